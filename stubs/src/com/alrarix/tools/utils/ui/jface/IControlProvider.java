/*
 * Stand-in for the maker's IControlProvider (its UI widgets bundle can't be had).
 */
package com.alrarix.tools.utils.ui.jface;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** Makes the control that shows an item, and brings it up to date with the item. */
public interface IControlProvider<T, C extends Control> {

    C createControl(Composite parent, T item);

    void updateControl(C control, T item);
}

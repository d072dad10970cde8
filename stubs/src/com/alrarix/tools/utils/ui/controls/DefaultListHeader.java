/*
 * Stand-in for the maker's DefaultListHeader (its UI widgets bundle can't be had).
 */
package com.alrarix.tools.utils.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** The header of a group of list rows: the group's text on a band. */
public class DefaultListHeader extends Composite {

    private final Label label;

    public DefaultListHeader(Composite parent, int style) {
        super(parent, style);
        setBackgroundMode(SWT.INHERIT_FORCE);
        FillLayout layout = new FillLayout();
        layout.marginWidth = 5;
        layout.marginHeight = 3;
        setLayout(layout);
        label = new Label(this, SWT.NONE);
    }

    public void setText(String text) {
        label.setText(text);
    }
}

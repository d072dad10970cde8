/*
 * Stand-in for the maker's QNXHeaderProvider (its UI widgets bundle can't be had).
 */
package com.alrarix.tools.utils.ui.core;

import com.alrarix.tools.utils.ui.controls.DefaultListHeader;
import com.alrarix.tools.utils.ui.jface.IControlProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/** Makes the group headers of a list: the group's text on the given background. */
public class QNXHeaderProvider implements IControlProvider<String, DefaultListHeader> {

    private final Color background;

    public QNXHeaderProvider(Color background) {
        this.background = background;
    }

    @Override
    public DefaultListHeader createControl(Composite parent, String group) {
        DefaultListHeader header = new DefaultListHeader(parent, SWT.NONE);
        header.setBackground(background);
        updateControl(header, group);
        return header;
    }

    @Override
    public void updateControl(DefaultListHeader header, String group) {
        header.setText(group);
    }
}

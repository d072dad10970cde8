/*
 * Stand-in for the maker's CList (its UI widgets bundle can't be had).
 */
package com.alrarix.tools.utils.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** A scrollable list that stacks its row controls, the children of {@link #getBody()}, vertically. */
public class CList extends ScrolledComposite {

    private final Composite body;

    public CList(Composite parent, int style) {
        super(parent, style);
        body = new Composite(this, SWT.NONE);
        body.setBackgroundMode(SWT.INHERIT_DEFAULT);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        body.setLayout(layout);
        setContent(body);
        setExpandHorizontal(true);
        setExpandVertical(true);
        addListener(SWT.Resize, new Listener() {
            @Override
            public void handleEvent(Event event) {
                updateSize();
            }
        });
    }

    public Composite getBody() {
        return body;
    }

    /** Lays the rows out again once they changed. */
    public void updateSize() {
        body.layout(true, true);
        setMinSize(body.computeSize(getClientArea().width, SWT.DEFAULT));
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        body.setBackground(color);
    }

    /**
     * Whether a click on a row selects it. This stand-in never selects rows, which is what every
     * caller asks for.
     */
    public void setHandleSelection(boolean handleSelection) {
    }
}

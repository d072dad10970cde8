/*
 * Stand-in for the maker's LargeListItem (its UI widgets bundle can't be had).
 */
package com.alrarix.tools.utils.ui.controls;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/** A list row: a title over a description, with its buttons on the right. */
public class LargeListItem extends Composite {

    private final Label title;
    private final Label description;
    private final Composite buttons;
    private final Map<String, Button> buttonsById = new HashMap<String, Button>();

    public LargeListItem(Composite parent, int style) {
        super(parent, style);
        setBackgroundMode(SWT.INHERIT_FORCE);
        setLayout(new GridLayout(2, false));
        title = new Label(this, SWT.NONE);
        title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(new RowLayout());
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 2));
        description = new Label(this, SWT.NONE);
        description.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setDescription(String text) {
        description.setText(text);
    }

    public void setTitleFont(Font font) {
        title.setFont(font);
    }

    public void setDescriptionFont(Font font) {
        description.setFont(font);
    }

    /** Adds a button that runs onPress when pressed; a hidden button takes no room. */
    public void addButton(String id, String text, final Runnable onPress) {
        final Button button = new Button(buttons, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new RowData());
        button.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                onPress.run();
            }
        });
        Listener exclude = new Listener() {
            @Override
            public void handleEvent(Event event) {
                ((RowData) button.getLayoutData()).exclude = event.type == SWT.Hide;
            }
        };
        button.addListener(SWT.Show, exclude);
        button.addListener(SWT.Hide, exclude);
        buttonsById.put(id, button);
    }

    public Button getButton(String id) {
        return buttonsById.get(id);
    }
}

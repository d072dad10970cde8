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
import org.eclipse.swt.widgets.Label;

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
    public Button addButton(String id, String text, final Runnable onPress) {
        final Button button = new Button(buttons, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new RowData());
        button.addListener(SWT.Selection, e -> onPress.run());
        button.addListener(SWT.Show, e -> ((RowData) button.getLayoutData()).exclude = false);
        button.addListener(SWT.Hide, e -> ((RowData) button.getLayoutData()).exclude = true);
        buttonsById.put(id, button);
        return button;
    }

    public Button getButton(String id) {
        return buttonsById.get(id);
    }
}

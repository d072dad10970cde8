/*
 * Stand-in for the maker's TabRenderer (its UI widgets bundle can't be had): it draws the tabs as
 * the platform's own renderer does.
 */
package com.alrarix.tools.utils.ui.jface;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolderRenderer;

public class TabRenderer extends CTabFolderRenderer {

    public TabRenderer(CTabFolder parent) {
        super(parent);
    }
}

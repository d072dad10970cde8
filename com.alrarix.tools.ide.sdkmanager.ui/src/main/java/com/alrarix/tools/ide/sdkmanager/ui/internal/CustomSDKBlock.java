/*
 * Builds a white tab that lists locally configured SDK installs with no "p2install" app info
 * entry, sorted by name, with a button to add one through a wizard. Each row has a Remove button;
 * rows in use show a disabled Lock label instead. Confirming a removal deletes that SDK's XML
 * file. Both the wizard's OK and a removal call populateCustomSDKs, which reloads the
 * configuration and resets the viewer input. The row provider is an inner class so its rows can
 * call populateCustomSDKs on the viewer that createContents builds.
 */
package com.alrarix.tools.ide.sdkmanager.ui.internal;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.core.QnxConfig.InstallData;
import com.alrarix.tools.ide.sdkmanager.ui.nls.Messages;
import com.alrarix.tools.ide.ui.wizard.ConfigureSDKPlatformWizard;
import com.alrarix.tools.utils.ui.controls.CList;
import com.alrarix.tools.utils.ui.controls.DefaultListHeader;
import com.alrarix.tools.utils.ui.controls.LargeListItem;
import com.alrarix.tools.utils.ui.jface.CListViewer;
import com.alrarix.tools.utils.ui.jface.IControlProvider;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class CustomSDKBlock {
    
    private Font titleFont;
    private Font italicFont;
    
    /**
     * INSTALLED is the normal row state. UNINSTALLING lasts only while setState shows the
     * confirmation dialog, which then either deletes the file and repopulates or returns the row
     * to INSTALLED.
     */
    private enum State {
        INSTALLED, UNINSTALLING
    };
    
    /**
     * The provider for the items in the view.
     * Provides the control to display an individual row in the SDK list.
     */
    class CustomSdkItemControlProvider implements IControlProvider<InstallData, LargeListItem> {
        /**
         * Key used to add the row button in createControl and to fetch it again in setState.
         */
        private static final String ACTION_BUTTON = "action"; //$NON-NLS-1$
        private Font titleFont;
        private Font descriptionFont;
        /**
         * Read only in createControl, so a change affects only rows created after it; defaults to
         * true.
         */
        private boolean drawSeparator = true;

        public CustomSdkItemControlProvider(Font titleFont, Font descriptionFont) {
            this.titleFont = titleFont;
            this.descriptionFont = descriptionFont;
        }
        
        public void setDrawSeparator(boolean drawSeparator) {
            this.drawSeparator = drawSeparator;
        }
        
        @Override
        public LargeListItem createControl(Composite parent, final InstallData listItem) {
            final LargeListItem control = new LargeListItem(parent, 0);
            // Created with an empty label; the updateControl call at the end of createControl
            // gives it its text through setState.
            control.addButton(ACTION_BUTTON, "", new Runnable() { //$NON-NLS-1$
                @Override
                public void run() {
                    setState(control, listItem, State.UNINSTALLING);
                }
            } );
            
            if(drawSeparator) {
                control.addPaintListener( new PaintListener() {
                    @Override
                    public void paintControl(PaintEvent e) {
                        Rectangle clientArea = control.getClientArea();
                        e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
                        // Draws across the bottom pixel row; for a client area 40 high the line
                        // lies at y = 39.
                        e.gc.drawLine(0, clientArea.height - 1, clientArea.width, clientArea.height - 1);
                    }
                });
            }
            
            control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            control.setTitleFont(titleFont);
            control.setDescriptionFont(descriptionFont);
            updateControl(control, listItem);
            return control;
        }
        
        @Override
        public void updateControl(LargeListItem control, InstallData listItem) {
            control.setTitle(listItem.getName().trim());            
            // Each update resets the row to INSTALLED, which is how a cancelled removal gets its
            // Remove or Lock button back.
            setState(control, listItem, State.INSTALLED);
        }
        
        private void setState(LargeListItem control, InstallData listItem, State state) {
            Button actionButton = control.getButton(ACTION_BUTTON);
            // Hidden while uninstalling. The text is first set to Remove so that a row no longer
            // in use does not keep the Lock label.
            actionButton.setVisible(state == State.INSTALLED);
            actionButton.setText(Messages.CustomSDKBlock_Action_Button_Remove);
            
            // Not uninstalling, but the SDK is in use, so don't allow the user to remove it.  
            if(state == State.INSTALLED && isInUse(listItem)) {
                actionButton.setText(Messages.CustomSDKBlock_Action_Button_Lock);
                actionButton.setEnabled(false);
            } 
            
            if(state == State.UNINSTALLING) {
                String name = listItem.getName();
                
                boolean ok = MessageDialog.openConfirm(
                        PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
                        Messages.CustomSDKBlock_Delete_SDK_Confirmation_Title, NLS.bind(
                                Messages.CustomSDKBlock_Delete_SDK_Confirmation_Description,
                                name));
                
                if(ok) {
                    // Remove the SDK's configuration file from the local system.
                    IPath path = new Path(QNXIdePlugin.getQNXConfigDirs().get(0));
                    path = path.append("qconfig"); //$NON-NLS-1$
                    File output = new File(path.append(name + ".xml").toOSString()); //$NON-NLS-1$
                    output.delete();
                    populateCustomSDKs();
                } else {
                    // On Cancel the row returns to INSTALLED through updateControl.
                    updateControl(control, listItem);
                }
            }
        }
        
        private boolean isInUse(InstallData listItem) {
            return QNXIdePlugin.isInstallUsed(listItem.getName());
        }
    }
    
    /**
     * titleFont is used for row titles and italicFont for row descriptions, both passed on to the
     * row provider.
     */
    public CustomSDKBlock(Font titleFont, Font italicFont) {
        this.titleFont = titleFont;
        this.italicFont = italicFont;
    }
    
    public Composite createContents(Composite parent, int style) {
        Color WHITE = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
        
        Composite tabContent = new Composite(parent, 0);
        tabContent.setBackground(WHITE);
        GridLayout gridLayout = new GridLayout();
        tabContent.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        tabContent.setLayoutData(gridData);
        
        // build the list viewer, sorting the SDKs by name
        ViewerComparator comparator = new ViewerComparator() {
            /*
             * (non-Javadoc)
             * @see
             * org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer
             * , java.lang.Object, java.lang.Object)
             */
            public int compare(Viewer viewer, Object o1, Object o2) {
                InstallData sdk1 = (InstallData) o1;
                InstallData sdk2 = (InstallData) o2;
                // Uses case-sensitive String.compareTo, so "Zeta" sorts before "alpha".
                return sdk1.getName().compareTo(sdk2.getName());
            }
        };
        fListViewer = new CListViewer<InstallData, String, LargeListItem, DefaultListHeader, Control>(tabContent, SWT.H_SCROLL | SWT.V_SCROLL, 0);
        ((CList) fListViewer.getControl()).setHandleSelection(false);
        fListViewer.getControl().setBackground(WHITE);
        fListViewer.setContentProvider( new ArrayContentProvider());
        fListViewer.setItemControlProvider( new CustomSdkItemControlProvider(titleFont, italicFont) );
        fListViewer.setComparator(comparator);
        fListViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        
        final Button addSDKButton = new Button(tabContent, SWT.FLAT);
        // Needs the Activator to be started, since the icon comes from its image registry under
        // CUSTOM_ICON.
        addSDKButton.setImage(Activator.getDefault().getImageRegistry().get(Activator.CUSTOM_ICON));
        addSDKButton.setText(Messages.CustomSDKBlock_Add_New_SDK);
        addSDKButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        addSDKButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                IWizard wizard = new ConfigureSDKPlatformWizard();
                WizardDialog wizardDialog = new WizardDialog(addSDKButton.getShell(), wizard);
                    
                // The list reloads only when the wizard ends with OK.
                if (wizardDialog.open() == Window.OK) {
                    populateCustomSDKs();
                }
            }
        });

        // Runs last because populateCustomSDKs uses fListViewer; calling it before createContents
        // would meet a null viewer.
        populateCustomSDKs();
        
        return tabContent;
    }

    /**
     * Assigned in createContents, and the same instance is reused by every populateCustomSDKs
     * call.
     */
    private CListViewer<InstallData, String, LargeListItem, DefaultListHeader, Control> fListViewer; 
    
    public void populateCustomSDKs() {
        QnxConfig config = QNXIdePlugin.getQnxConfig();
        
        try {
            // A reload failure is logged and the list is built from whatever the configuration
            // still holds.
            config.reload();
        }
        catch (IOException e) {
            QNXIdePlugin.error("Unable to reload QNX configuration directory", e); //$NON-NLS-1$
        }
        
        // Copied into a new list so the Guava filter view below sits over a list that nothing else
        // changes.
        List<InstallData> list = Lists.newArrayList(config.getInstalls());
        Collection<InstallData> installDatas = Collections2.filter(list, new Predicate<InstallData>() {
            @Override
            public boolean apply(InstallData data) {
                // Keeps only installs with no "p2install" app info entry.
                if(data.getAppInfos().get("p2install") == null) { //$NON-NLS-1$
                    return true;
                }
                return false;
            }
        });
        fListViewer.setInput(installDatas);
        fListViewer.refresh();
    }
    
}

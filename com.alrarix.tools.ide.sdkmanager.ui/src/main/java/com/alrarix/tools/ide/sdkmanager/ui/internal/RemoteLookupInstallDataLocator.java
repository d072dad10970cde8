/*
 * Offers an interactive fallback when no suitable installed SDK is found for a requested version.
 * findShell first locates the workbench's active shell, and if there is none, nothing is shown.
 * Otherwise the user is asked whether to search the remote repository, and on confirmation the SDK
 * manager wizard opens for that version. Both paths of locateInstallData return null, so this
 * locator never yields install data itself.
 */
package com.alrarix.tools.ide.sdkmanager.ui.internal;

import com.alrarix.tools.ide.core.IInstallDataLocator;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.utils.ExtendedVersion;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SwtCallable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class RemoteLookupInstallDataLocator implements IInstallDataLocator {

    public RemoteLookupInstallDataLocator() {
    }

    public QnxConfig.InstallData locateInstallData(final ExtendedVersion version) {
        final Shell shell = findShell();
        if(shell == null) {
            return null;
        }
        // syncExec runs the dialogs on the UI thread and waits, so the caller blocks until the
        // user has answered every dialog.
        shell.getDisplay().syncExec(new Runnable() {
            public void run() {
                if(MessageDialog.openConfirm(shell, "Unable to locate installed SDK",
                        "Unable to locate a suitable SDK installed on your machine." +
                        " Would you like to automatically search for one in the remote repository?")) {
                    IWizard wiz = new SDKManagerWizard(version);
                    WizardDialog dlg = new WizardDialog(shell, wiz);
                    // The restart notice appears only when the wizard finished rather than being
                    // cancelled.
                    if(dlg.open() == Window.OK) {
                        MessageDialog.openInformation(shell, "Installing SDK", "Once your SDK has been installed you will be prompted to restart Momentics." +
                                " After restart, you will need to select the newly installed SDK using the toolbar or global preference and rebuild your project before launching.");
                    }
                }
            }
        });
        return null;
    }

    /**
     * Returns null when the workbench isn't running, when it has no display, or when no shell of
     * this application is active or the active one is disposed.
     */
    private Shell findShell() {
        if(!PlatformUI.isWorkbenchRunning()) return null;
        IWorkbench workbench = PlatformUI.getWorkbench();
        if(workbench == null) return null;
        final Display display = workbench.getDisplay();
        if(display == null) return null;
        // The caller may be a background job, and only the UI thread may ask for the active shell.
        Shell shell = display.syncCall(new SwtCallable<Shell, RuntimeException>() {
            public Shell call() {
                return display.getActiveShell();
            }
        });
        // A disposed shell can't parent the dialogs opened in locateInstallData.
        if(shell == null || shell.isDisposed()) return null;
        return shell;
    }

}

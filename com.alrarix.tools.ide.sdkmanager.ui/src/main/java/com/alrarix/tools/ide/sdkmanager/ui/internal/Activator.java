/*
 * Runs this bundle's lifecycle and gives it shared helpers. On start it stores the shared
 * instance, then registers a listener with the SDK manager singleton. When an IDE update finishes,
 * that listener asks the user to restart on the UI thread. On stop the listener is removed before
 * the instance is cleared. The static trace, log and status helpers, and the image registry keys,
 * are used across the UI bundle; the log helpers need the instance set by start.
 */
package com.alrarix.tools.ide.sdkmanager.ui.internal;

import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManagerListener;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.ui.dialogs.ApplyProfileChangesDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.sdkmanager.ui"; //$NON-NLS-1$
	public static final String TRACE = PLUGIN_ID + "/debug"; //$NON-NLS-1$

    /**
     * Prints to standard output in two cases: when no instance exists (before start or after
     * stop), or when the plugin is debugging and the TRACE option reads "true".
     * Boolean.valueOf(null) is false, so a missing option turns tracing off.
     */
    public static void trace(String trace) {
        if (Activator.getInstance() == null) {
            System.out.println(trace);
        } else {
            String value = Platform.getDebugOption(TRACE);
            if (Activator.getInstance().isDebugging() && Boolean.valueOf(value).booleanValue()) {
                System.out.println(trace);
            }
        }
    }

    /**
     * Return the instance of the plugin.
     *
     * @return returns Activator
     */
    public static Activator getInstance() {
        return plugin;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set after super.start so getInstance, getDefault and the log helpers see the started
        // plugin before the listener is registered.
        Activator.plugin = this;

        restartHandler = new ISDKManagerListener() {
            
            @Override
            public void handleEvent(Event event) {
                // Only UPDATE_IDE_COMPLETE events act; every other event type is ignored.
                if(event.getType() == EventType.UPDATE_IDE_COMPLETE) {
                    final IWorkbench workbench = PlatformUI.getWorkbench();
                    if(workbench != null) {
                        Display display = workbench.getDisplay();
                        if(display != null) {
                            // syncExec runs the prompt on the UI thread and blocks the thread that
                            // sent the event until the dialog is closed.
                            display.syncExec(new Runnable() {
                                @Override
                                public void run() {
                                    // The shell stays null when no workbench window is active, and
                                    // that null is passed on to promptForRestart.
                                    Shell shell = null;
                                    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                                    if (window != null) {
                                        shell = window.getShell();
                                    }
                                    // The workbench restarts only when the user's answer comes
                                    // back as PROFILE_RESTART.
                                    if(ApplyProfileChangesDialog.promptForRestart(shell, true) == ApplyProfileChangesDialog.PROFILE_RESTART) {
                                        workbench.restart();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        };
        
        ISDKManager.INSTANCE.addListener(restartHandler);    
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // The same listener instance kept in restartHandler is removed, in reverse order of start,
        // before the shared instance is cleared.
        ISDKManager.INSTANCE.removeListener(restartHandler);
        plugin = null;
        super.stop(context);
    }

    /**
     * Return the plugin instance.
     *
     * @return returns an instance of the Activator class
     */
    public static Activator getDefault() {
        return plugin;
    }

    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
        super.initializeImageRegistry(reg);
        // Each image is registered under one of the key constants declared below. CustomSDKBlock
        // reads CUSTOM_ICON for its add button.
        reg.put(BANNER_SDK_MANAGER, imageDescriptorFromPlugin(PLUGIN_ID,"$nl$/icons/wizban/banner-discovery.png")); //$NON-NLS-1$
        reg.put(LOCK_ICON, imageDescriptorFromPlugin(PLUGIN_ID, "$nl$/icons/full/obj16/lock.png")); //$NON-NLS-1$
        reg.put(GOLD_ICON, imageDescriptorFromPlugin(PLUGIN_ID, "$nl$/icons/api_baseline_gold_icon.png")); //$NON-NLS-1$
        reg.put(BETA_ICON, imageDescriptorFromPlugin(PLUGIN_ID, "$nl$/icons/api_baseline_beta_icon.png")); //$NON-NLS-1$
        reg.put(CUSTOM_ICON, imageDescriptorFromPlugin(PLUGIN_ID, "$nl$/icons/api_baseline_custom_icon.png")); //$NON-NLS-1$    
    }
    
    public static final String BANNER_SDK_MANAGER = "sdk_manager"; //$NON-NLS-1$
    public static final String LOCK_ICON = "lock_icon"; //$NON-NLS-1$
    public static final String GOLD_ICON = "gold_icon"; //$NON-NLS-1$
    public static final String BETA_ICON = "beta_icon"; //$NON-NLS-1$
    public static final String CUSTOM_ICON = "custom_icon"; //$NON-NLS-1$
    
    public static void log(IStatus status) {
        // Needs a started plugin, because getInstance returns null outside start and stop.
        getInstance().getLog().log(status);
    }

    public static void log(int code, String msg, Throwable e) {
        log(status(code, msg, e));
    }

    public static void error(String msg, Throwable e) {
        log(status(IStatus.ERROR, msg, e));
    }

    public static void warning(String msg, Throwable e) {
        log(status(IStatus.WARNING, msg, e));
    }

    /**
     * Builds an IStatus with plugin id PLUGIN_ID and code -1. For a CoreException whose status
     * severity equals the requested one, such as ERROR and ERROR, the target is wrapped alone in a
     * MultiStatus. For differing severities, such as WARNING requested and ERROR in the target, a
     * new WARNING Status comes first and the target follows as a sibling, and the MultiStatus
     * takes the highest child severity. Any other throwable, null included, gives a plain Status.
     */
    public static IStatus status(int severity, String msg, Throwable e) {
        IStatus status;
        if (e instanceof CoreException) {
            IStatus target = ((CoreException) e).getStatus();
            if (target.getSeverity() == severity) {
                status = new MultiStatus(PLUGIN_ID, -1, new IStatus[] { target }, msg, e);
            } else {
                IStatus parent = new Status(severity, PLUGIN_ID, -1, msg, e);
                status = new MultiStatus(PLUGIN_ID, -1, new IStatus[] { parent, target }, msg, null);
            }
        } else {
            status = new Status(severity, PLUGIN_ID, -1, msg, e);
        }
        return status;
    }

    /**
     * Restart dialog handler
     */
    private ISDKManagerListener restartHandler;

    /**
     * The shared instance.
     */
    private static Activator plugin;

}

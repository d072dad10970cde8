package com.alrarix.tools.ide.sdkmanager.ui.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

public class ActivatorTest {

    /**
     * A cause already at the requested severity becomes the only child. Any other cause comes
     * after a new child of the requested severity.
     */
    @Test
    void statusKeepsTheCoreExceptionsSeverity() {
        IStatus error = new Status(IStatus.ERROR, "cause", "failed"); //$NON-NLS-1$ //$NON-NLS-2$
        assertArrayEquals(new IStatus[] { error }, Activator.status(IStatus.ERROR, "message", new CoreException(error)).getChildren()); //$NON-NLS-1$

        IStatus warning = new Status(IStatus.WARNING, "cause", "odd"); //$NON-NLS-1$ //$NON-NLS-2$
        IStatus[] children = Activator.status(IStatus.ERROR, "message", new CoreException(warning)).getChildren(); //$NON-NLS-1$
        assertEquals(2, children.length);
        assertEquals(IStatus.ERROR, children[0].getSeverity());
        assertSame(warning, children[1]);
    }

    @Test
    void warningGoesToThePluginsLog() {
        final List<IStatus> logged = new ArrayList<IStatus>();
        ILogListener listener = new ILogListener() {
            @Override
            public void logging(IStatus status, String plugin) {
                logged.add(status);
            }
        };
        // The listener is removed in finally so it never outlives the test, even when warning
        // throws.
        Platform.addLogListener(listener);
        try {
            Activator.warning("careful", null); //$NON-NLS-1$
        } finally {
            Platform.removeLogListener(listener);
        }
        // Only the first logged status is checked, and any others logged meanwhile are ignored.
        assertEquals(Activator.PLUGIN_ID, logged.get(0).getPlugin());
        assertEquals(IStatus.WARNING, logged.get(0).getSeverity());
    }

    /**
     * After an install whose restart prompt is declined, the workbench stays open with its one
     * window.
     */
    @Test
    void declinedRestartPromptAfterInstallKeepsTheWorkbench() throws Exception {
        UIScript.reset();
        ISDKManager.INSTANCE.refresh(false, null);
        UIScript.install(ISDKManager.INSTANCE.getAvailableSDKs().iterator().next(), false);
        assertFalse(PlatformUI.getWorkbench().isClosing());
        assertEquals(1, PlatformUI.getWorkbench().getWorkbenchWindowCount());
    }
}

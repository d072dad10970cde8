package com.alrarix.tools.ide.sdkmanager.ui.internal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.internal.SDKManager;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Plays steps against the dialogs that a blocking call opens, as a user would: each step waits
 * for its condition, polled from the UI thread's event loop, then acts. A failure or a timeout
 * closes the open dialogs so the call returns, and is thrown from {@link #run(Runnable)}.
 */
class UIScript {

    static final String API_LEVELS = "com.alrarix.tools.ide.sdkmanager.ui.apiLevels"; //$NON-NLS-1$
    static final String SDK_MANAGER = "com.alrarix.tools.ide.sdkmanager.ui.sdkManager"; //$NON-NLS-1$
    /**
     * This is read once when the class loads, and reset puts it back after a test changes the
     * property. It must be set at start, since System.setProperty rejects null.
     */
    static final String SAMPLE = System.getProperty(SDKManager.REPOSITORY);

    /** A step: once {@link #ready()} holds, {@link #act()} runs. */
    abstract static class Step {
        private final String what;

        Step(String what) {
            this.what = what;
        }

        abstract boolean ready();

        void act() {
        }
    }

    /**
     * The display is taken at construction, so a script must be built on the UI thread, because
     * elsewhere getCurrent gives null.
     */
    private final Display display = Display.getCurrent();
    /**
     * This runs poll, which reschedules this runnable while steps remain.
     */
    private final Runnable poller = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    private final Deque<Step> steps = new ArrayDeque<Step>();
    private Throwable failure;
    private long deadline;

    /** Back to no installs, no workspace SDK, the sample repository and an active workbench window. */
    static void reset() throws Exception {
        System.setProperty(SDKManager.REPOSITORY, SAMPLE);
        // listFiles gives null when the directory is missing, which is treated as no entries.
        File[] entries = new File(QNXIdePlugin.getQNXConfigDirs().get(0), "qconfig").listFiles(); //$NON-NLS-1$
        for (File entry : entries == null ? new File[0] : entries) {
            entry.delete();
        }
        // The configuration is reloaded so it matches the emptied directory.
        QNXIdePlugin.getQnxConfig().reload();
        InstanceScope.INSTANCE.getNode(QNXIdePlugin.PREFERENCES).remove(QNXIdePlugin.WORKSPACE_SDK);
        final Shell workbench = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
        // Activation may take effect only later, so an empty call waits for it through the event
        // loop.
        workbench.forceActive();
        new UIScript().when(new Step("an active workbench window") { //$NON-NLS-1$
            @Override
            boolean ready() {
                return workbench.getDisplay().getActiveShell() == workbench;
            }
        }).run(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Steps play in the order added, and each waits until the one before it has acted.
     */
    UIScript when(Step step) {
        steps.add(step);
        return this;
    }

    /** Answers the restart prompt that follows an install with "No". */
    UIScript declineRestart() {
        return when(new Step("the restart prompt") { //$NON-NLS-1$
            @Override
            boolean ready() {
                // The prompt is recognized by its "Restart Now" button and answered with "No".
                return button(null, "Restart Now") != null; //$NON-NLS-1$
            }

            @Override
            void act() {
                click(button(null, "No")); //$NON-NLS-1$
            }
        });
    }

    /** Installs the SDK through the SDK manager, and declines the restart prompt that follows. */
    static void install(final IInstallableSdkComponent sdk, final boolean switchToNewest) {
        new UIScript().declineRestart().run(new Runnable() {
            @Override
            public void run() {
                // The SDK is the only one to install, and the other two lists are empty.
                ISDKManager.INSTANCE.runUpdate(Collections.singletonList(sdk), Collections.<IInstallableSdkComponent> emptyList(),
                        Collections.<IInstallableSdkComponent> emptyList(), switchToNewest, null, null);
            }
        });
    }

    /** Runs the workbench command of that id: see {@link #run(Runnable)}. */
    void runCommand(final String id) {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(id, null);
                } catch (Exception e) {
                    // The exception is wrapped so that a checked one still reaches fail through
                    // run's catch.
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** Runs the call, which may block in a dialog, and waits until every step has been played. */
    void run(Runnable call) {
        // One 60-second limit covers all steps of this run, not each step separately.
        deadline = System.currentTimeMillis() + 60000;
        // The poller is scheduled before the call, so steps are polled every 50 ms from inside the
        // modal loop of any dialog the call opens.
        display.timerExec(50, poller);
        try {
            call.run();
        } catch (Throwable t) {
            // A throwing call is recorded and clears the steps, so the loop below ends at once.
            fail(t);
        }
        // A call that returns before its steps have played, such as one that only starts a thread,
        // keeps events flowing here.
        while (!steps.isEmpty() && failure == null) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        if (failure != null) {
            // The failure is rethrown on the test's thread, kept as the cause.
            throw new AssertionError(failure);
        }
    }

    private void poll() {
        // Returning without rescheduling ends polling once all steps are done or one has failed.
        if (steps.isEmpty() || failure != null) {
            return;
        }
        // The poller is rescheduled before anything can return or throw, so waiting goes on.
        display.timerExec(50, poller);
        try {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + steps.peek().what); //$NON-NLS-1$
            }
            try {
                if (!steps.peek().ready()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                return;
            }
            // The step is removed before it acts, so a failing act is never retried.
            steps.poll().act();
        } catch (Throwable t) {
            fail(t);
        }
    }

    private void fail(Throwable t) {
        failure = t;
        steps.clear();
        for (Shell shell : display.getShells()) {
            // Only dialogs are closed: shells of a Window that have a parent shell. This leaves
            // the top-level workbench window open.
            if (shell.getData() instanceof Window && shell.getParent() != null) {
                shell.close();
            }
        }
    }

    /** The open dialog of that type, or null. */
    static <W extends Window> W window(Class<W> type) {
        for (Shell shell : Display.getCurrent().getShells()) {
            // Only a visible shell counts, and the first match in the display's shell order is
            // returned.
            if (type.isInstance(shell.getData()) && shell.isVisible()) {
                return type.cast(shell.getData());
            }
        }
        return null;
    }

    /**
     * The search is depth first with the root first, so get(0) is the first match in tree order.
     */
    static <T extends Control> List<T> find(Control root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    /** The shown button of that label under root (in any open shell when root is null), or null. */
    static Button button(Control root, String text) {
        for (Control top : root == null ? Display.getCurrent().getShells() : new Control[] { root }) {
            for (Button button : find(top, Button.class)) {
                // The mnemonic "&" is dropped before comparing, and hidden buttons are skipped.
                if (button.getVisible() && button.getText().replace("&", "").equals(text)) { //$NON-NLS-1$ //$NON-NLS-2$
                    return button;
                }
            }
        }
        return null;
    }

    static void click(Control control) {
        // A disabled control fails the step. Otherwise the Selection event goes straight to its
        // listeners, with no mouse input.
        assertTrue(control.isEnabled(), "enabled"); //$NON-NLS-1$
        control.notifyListeners(SWT.Selection, new Event());
    }

    /** The texts of the labels under the control, in order. */
    static List<String> labels(Control control) {
        List<String> texts = new ArrayList<String>();
        for (Label label : find(control, Label.class)) {
            texts.add(label.getText());
        }
        return texts;
    }
}

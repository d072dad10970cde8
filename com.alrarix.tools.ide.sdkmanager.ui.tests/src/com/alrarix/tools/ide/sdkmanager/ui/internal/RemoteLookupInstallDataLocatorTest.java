/*
 * Calls RemoteLookupInstallDataLocator.locateInstallData for version 10.3.1 in the IDE core's
 * place and answers the dialogs it opens through UIScript steps, which are played in queue order.
 * The first test accepts the "Unable to locate installed SDK" question with OK, records what the
 * SDK wizard lists, then cancels. The second runs the lookup on its own thread, checks that the
 * question shows while the lookup is still blocked, and cancels it. Both tests expect null back.
 */
package com.alrarix.tools.ide.sdkmanager.ui.internal;

import static com.alrarix.tools.ide.sdkmanager.ui.internal.UIScript.button;
import static com.alrarix.tools.ide.sdkmanager.ui.internal.UIScript.click;
import static com.alrarix.tools.ide.sdkmanager.ui.internal.UIScript.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alrarix.tools.ide.core.QnxConfig.InstallData;
import com.alrarix.tools.ide.sdkmanager.ui.internal.UIScript.Step;
import com.alrarix.tools.utils.ExtendedVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class RemoteLookupInstallDataLocatorTest {

    @BeforeEach
    void reset() throws Exception {
        // Clears the qconfig entries and the workspace SDK, and restores the repository property
        // that other tests point at a missing file.
        UIScript.reset();
    }

    /** The IDE core's part: it asks the locator for an SDK of the version a project needs. */
    @Test
    void searchListsOnlyMatchingSdksAndReturnsNull() {
        // Lists rather than locals, so that the anonymous steps and runnable can store what they
        // see.
        final List<String> listed = new ArrayList<String>();
        final List<InstallData> located = new ArrayList<InstallData>();
        new UIScript().when(new Step("the question") { //$NON-NLS-1$
            @Override
            boolean ready() {
                // window returns null while no MessageDialog is open, so this throws, and
                // UIScript.poll counts the throw as not ready yet.
                return window(MessageDialog.class).getShell().getText().equals("Unable to locate installed SDK"); //$NON-NLS-1$
            }

            @Override
            void act() {
                click(button(window(MessageDialog.class).getShell(), "OK")); //$NON-NLS-1$
            }
        }).when(new Step("the listed SDKs") { //$NON-NLS-1$
            @Override
            boolean ready() {
                // Throws while the wizard's table is absent or empty, which again only means not
                // ready.
                return SDKManagerWizardTest.items().get(0).startsWith("Native SDK"); //$NON-NLS-1$
            }

            @Override
            void act() {
                listed.addAll(SDKManagerWizardTest.items());
                click(button(null, "Cancel")); //$NON-NLS-1$
            }
        }).run(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread and blocks in the dialogs while UIScript's timer plays the
                // steps.
                located.add(new RemoteLookupInstallDataLocator().locateInstallData(new ExtendedVersion("10.3.1"))); //$NON-NLS-1$
            }
        });
        // The expected labels keep their exact spacing: two spaces before "(recommended)" and a
        // trailing space on the last one.
        assertEquals(Arrays.asList("Native SDK 10.3.1  (recommended)", "Native SDK 10.3.1 debug symbols", "Native SDK 10.3.1 "), listed); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertNull(located.get(0));
    }

    /** The IDE core may ask from a job's thread: the question is still put, and declining returns null. */
    @Test
    void lookupFromABackgroundThreadAsksAndReturnsNull() {
        // Synchronized because the lookup thread adds to it while the UI thread's steps read it.
        final List<Object> located = Collections.synchronizedList(new ArrayList<Object>());
        final Thread lookup = new Thread() {
            @Override
            public void run() {
                try {
                    located.add(new RemoteLookupInstallDataLocator().locateInstallData(new ExtendedVersion("10.3.1"))); //$NON-NLS-1$
                } catch (RuntimeException e) {
                    // Records the exception so that the final assertion shows it, rather than
                    // leaving it on the lookup thread.
                    located.add(e);
                }
            }
        };
        new UIScript().when(new Step("the question") { //$NON-NLS-1$
            @Override
            boolean ready() {
                // Also ready if the lookup returned without asking, so that act fails at once
                // instead of after UIScript's 60 second deadline.
                return !located.isEmpty() || window(MessageDialog.class).getShell().getText().equals("Unable to locate installed SDK"); //$NON-NLS-1$
            }

            @Override
            void act() {
                // Nothing may have returned yet, because the lookup must still be waiting on the
                // question.
                assertEquals(Collections.emptyList(), located);
                click(button(window(MessageDialog.class).getShell(), "Cancel")); //$NON-NLS-1$
            }
        }).when(new Step("the lookup to return") { //$NON-NLS-1$
            @Override
            boolean ready() {
                // Keeps UIScript's event loop running until the thread records its result, because
                // run returns only once every step has played.
                return !located.isEmpty();
            }
        }).run(new Runnable() {
            @Override
            public void run() {
                // start rather than run, so the lookup is off the UI thread and run falls through
                // to the event loop that dispatches the dialog.
                lookup.start();
            }
        });
        // Exactly one result, null, and no exception.
        assertEquals(Collections.singletonList(null), located);
    }
}

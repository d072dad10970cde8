/*
 * Tests SDKManagerDialog, opened through the API levels command or directly. UIScript steps find
 * rows by their first label, click the buttons in those rows and answer the message dialogs that
 * follow. rows and row read the dialog's CList tabs, message filters the open MessageDialog by its
 * title, and installFromRow queues the install, the restart decline and the regrouping check that
 * two tests share. After the dialog closes, the tests check the entry files QnxConfig keeps in the
 * user's config folder.
 */
package com.alrarix.tools.ide.sdkmanager.ui.internal;

import static com.alrarix.tools.ide.sdkmanager.ui.internal.UIScript.button;
import static com.alrarix.tools.ide.sdkmanager.ui.internal.UIScript.click;
import static com.alrarix.tools.ide.sdkmanager.ui.internal.UIScript.find;
import static com.alrarix.tools.ide.sdkmanager.ui.internal.UIScript.labels;
import static com.alrarix.tools.ide.sdkmanager.ui.internal.UIScript.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.sdk.manager.core.APIBaselineHelper;
import com.alrarix.tools.ide.sdk.manager.core.APIBaselineHelper.InstallableSDKWrapper;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.internal.SDKManager;
import com.alrarix.tools.ide.sdkmanager.ui.internal.UIScript.Step;
import com.alrarix.tools.utils.ui.controls.CList;
import com.alrarix.tools.utils.ui.controls.LargeListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class SDKManagerDialogTest {

    @BeforeEach
    void reset() throws Exception {
        UIScript.reset();
    }

    static Shell dialog() {
        // Throws NullPointerException when no SDKManagerDialog is visible, because window returns
        // null; steps rely on UIScript.poll treating that throw as not ready.
        return window(SDKManagerDialog.class).getShell();
    }

    /** The first text of each header and row of the tab's list: gold, beta, then Custom. */
    static List<String> rows(int tab) {
        List<String> rows = new ArrayList<String>();
        // The tab index counts the CLists found in the dialog in depth-first order; the tests use
        // 0 for the first list and 2 for the custom SDKs.
        for (Control row : find(dialog(), CList.class).get(tab).getBody().getChildren()) {
            // Header rows such as "Installed:" are body children too, so each child must hold at
            // least one label or get(0) throws.
            rows.add(labels(row).get(0));
        }
        return rows;
    }

    static LargeListItem row(String title) {
        // Searches every tab; when two rows share a title, the first in widget-tree order wins.
        for (LargeListItem row : find(dialog(), LargeListItem.class)) {
            if (labels(row).get(0).equals(title)) {
                return row;
            }
        }
        return null;
    }

    /** Once the dialog shows, closes it with OK. */
    static Step closeDialog(String what) {
        return new Step(what) {
            @Override
            boolean ready() {
                // dialog() throws instead of returning null while none is open, so this waits
                // through poll's catch and then holds.
                return dialog() != null;
            }

            @Override
            void act() {
                click(button(dialog(), "OK")); //$NON-NLS-1$
            }
        };
    }

    static Shell message(String title) {
        Shell shell = window(MessageDialog.class).getShell();
        // Null when the open message has another title, so a step waiting for one title ignores
        // other messages; when no message is open at all, window's null makes this throw.
        return shell.getText().equals(title) ? shell : null;
    }

    /** Installs "Native SDK 10.2.0" from its row, and waits for it under "Installed:". */
    static UIScript installFromRow(UIScript script) {
        // Appends to the script, so steps already queued, such as closeDialog in the reopen test,
        // play first.
        return script.when(new Step("the gold rows") { //$NON-NLS-1$
            @Override
            boolean ready() {
                return row("Native SDK 10.2.0") != null; //$NON-NLS-1$
            }

            @Override
            void act() {
                click(button(row("Native SDK 10.2.0"), "Install")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }).declineRestart().when(new Step("the SDK under Installed:") { //$NON-NLS-1$
            @Override
            boolean ready() {
                // subList throws while fewer than three rows show, which counts as not ready;
                // after the install, the SDK must sit between the two headers.
                return rows(0).subList(0, 3).equals(Arrays.asList("Installed:", "Native SDK 10.2.0", "Available:")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }

            @Override
            void act() {
                click(button(dialog(), "OK")); //$NON-NLS-1$
            }
        });
    }

    @Test
    void installFromRowGroupsItUnderInstalled() {
        // runCommand opens the dialog through the API levels command and returns only once the
        // three steps have played.
        installFromRow(new UIScript()).runCommand(UIScript.API_LEVELS);
        assertTrue(QnxConfig.entryFile("Native SDK 10.2.0").isFile()); //$NON-NLS-1$
    }

    /** The same dialog opened a second time lists and regroups its rows as the first time. */
    @Test
    void reopenedDialogRegroupsAfterInstall() {
        // One instance, created before the script runs, so that both open calls reuse the same
        // dialog object.
        final SDKManagerDialog reopened = new SDKManagerDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        // The first opening is closed at once with OK, and the install steps then play against the
        // second opening.
        installFromRow(new UIScript().when(closeDialog("the first opening"))).run(new Runnable() { //$NON-NLS-1$
            @Override
            public void run() {
                reopened.open();
                reopened.open();
            }
        });
        assertTrue(QnxConfig.entryFile("Native SDK 10.2.0").isFile()); //$NON-NLS-1$
    }

    /** Updating an API level whose newest version is installed already keeps it installed. */
    @Test
    void updateOfAnInstalledUpdateKeepsIt() throws Exception {
        // Refreshes the SDK manager before buildBaselines groups its SDKs into API levels.
        ISDKManager.INSTANCE.refresh(true, null);
        for (final InstallableSDKWrapper level : APIBaselineHelper.buildBaselines()) {
            if (level.getName().equals("Native SDK 10.2.0")) { //$NON-NLS-1$
                // Installs the level's update SDKs first, without switching the workspace SDK, so
                // the update finds them already installed.
                UIScript.install(level.getSDKsForUpdate(), false);
                // run ends only once a restart prompt has been declined, so the update must still
                // reach that prompt or time out.
                new UIScript().declineRestart().run(new Runnable() {
                    @Override
                    public void run() {
                        new SdkDownloadAdapter(level, null).update(null, null);
                    }
                });
            }
        }
        assertTrue(QnxConfig.entryFile("Native SDK 10.2.0").isFile()); //$NON-NLS-1$
    }

    @Test
    void customTabRemovesConfirmedSdkAndLocksTheUsedOne() throws Exception {
        // Written out of name order; the custom tab is still expected to list Custom A before
        // Custom B.
        QnxConfig.write("Custom B", Collections.singletonMap("base", "/")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        QnxConfig.write("Custom A", Collections.singletonMap("base", "/")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Marks Custom B as the workspace SDK, so its row must show a disabled Locked button
        // instead of Remove.
        QNXIdePlugin.setWorkspaceSdk("Custom B"); //$NON-NLS-1$
        new UIScript().when(new Step("the custom rows") { //$NON-NLS-1$
            @Override
            boolean ready() {
                return row("Custom A") != null; //$NON-NLS-1$
            }

            @Override
            void act() {
                // The custom tab's rows are expected with no "Installed:" or "Available:" headers.
                assertEquals(Arrays.asList("Custom A", "Custom B"), rows(2)); //$NON-NLS-1$ //$NON-NLS-2$
                assertFalse(button(row("Custom B"), "Locked").isEnabled()); //$NON-NLS-1$ //$NON-NLS-2$
                click(button(row("Custom A"), "Remove")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }).when(new Step("the confirmation") { //$NON-NLS-1$
            @Override
            boolean ready() {
                return message("Remove SDK") != null; //$NON-NLS-1$
            }

            @Override
            void act() {
                click(button(message("Remove SDK"), "OK")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }).when(new Step("the row to go") { //$NON-NLS-1$
            @Override
            boolean ready() {
                // Waits for the list to drop the removed row, not just for the confirmation to
                // close.
                return rows(2).equals(Arrays.asList("Custom B")); //$NON-NLS-1$
            }

            @Override
            void act() {
                click(button(dialog(), "OK")); //$NON-NLS-1$
            }
        }).runCommand(UIScript.API_LEVELS);
        // Confirming removes the entry file as well as the row.
        assertFalse(QnxConfig.entryFile("Custom A").exists()); //$NON-NLS-1$
    }

    @Test
    void unreadableRepositoryShowsError() {
        // The missing file makes the refresh fail; reset points the property back at the sample in
        // the next test.
        System.setProperty(SDKManager.REPOSITORY, "/missing/repository.xml"); //$NON-NLS-1$
        new UIScript().when(new Step("the error") { //$NON-NLS-1$
            @Override
            boolean ready() {
                return message("Error Refreshing Available SDKs") != null; //$NON-NLS-1$
            }

            @Override
            void act() {
                boolean explained = false;
                for (String text : labels(message("Error Refreshing Available SDKs"))) { //$NON-NLS-1$
                    // Passes when any of the message's labels starts with the explanation,
                    // wherever it sits among them.
                    explained |= text.startsWith("Unable to download SDK information"); //$NON-NLS-1$
                }
                assertTrue(explained);
                click(button(message("Error Refreshing Available SDKs"), "OK")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }).when(closeDialog("the dialog")).runCommand(UIScript.API_LEVELS); //$NON-NLS-1$
    }
}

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
import com.alrarix.tools.ide.sdk.manager.core.internal.SDKManager;
import com.alrarix.tools.utils.ui.controls.CList;
import com.alrarix.tools.utils.ui.controls.LargeListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class SDKManagerDialogTest {

    @BeforeEach
    void reset() throws Exception {
        UIScript.reset();
    }

    static Shell dialog() {
        return window(SDKManagerDialog.class).getShell();
    }

    /** The first text of each header and row of the tab's list: gold, beta, then Custom. */
    static List<String> rows(int tab) {
        List<String> rows = new ArrayList<String>();
        for (Control row : find(dialog(), CList.class).get(tab).getBody().getChildren()) {
            rows.add(labels(row).get(0));
        }
        return rows;
    }

    static LargeListItem row(String title) {
        for (LargeListItem row : find(dialog(), LargeListItem.class)) {
            if (labels(row).get(0).equals(title)) {
                return row;
            }
        }
        return null;
    }

    static Shell message(String title) {
        Shell shell = window(MessageDialog.class).getShell();
        return shell.getText().equals(title) ? shell : null;
    }

    @Test
    void installFromRowGroupsItUnderInstalled() {
        new UIScript().when("the gold rows", () -> row("Native SDK 10.2.0") != null, //$NON-NLS-1$
                () -> click(button(row("Native SDK 10.2.0"), "Install"))) //$NON-NLS-1$ //$NON-NLS-2$
                .declineRestart()
                .when("the SDK under Installed:", () -> rows(0).subList(0, 3).equals(List.of("Installed:", "Native SDK 10.2.0", "Available:")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        () -> click(button(dialog(), "OK"))) //$NON-NLS-1$
                .run(() -> UIScript.executeCommand(UIScript.API_LEVELS));
        assertTrue(QnxConfig.entryFile("Native SDK 10.2.0").isFile()); //$NON-NLS-1$
    }

    @Test
    void customTabRemovesConfirmedSdkAndLocksTheUsedOne() throws Exception {
        QnxConfig.write("Custom B", Map.of("base", "/")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        QnxConfig.write("Custom A", Map.of("base", "/")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        QNXIdePlugin.setWorkspaceSdk("Custom B"); //$NON-NLS-1$
        new UIScript().when("the custom rows", () -> row("Custom A") != null, () -> { //$NON-NLS-1$ //$NON-NLS-2$
            assertEquals(List.of("Custom A", "Custom B"), rows(2)); //$NON-NLS-1$ //$NON-NLS-2$
            assertFalse(button(row("Custom B"), "Locked").isEnabled()); //$NON-NLS-1$ //$NON-NLS-2$
            click(button(row("Custom A"), "Remove")); //$NON-NLS-1$ //$NON-NLS-2$
        }).when("the confirmation", () -> message("Remove SDK") != null, () -> click(button(message("Remove SDK"), "OK"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                .when("the row to go", () -> rows(2).equals(List.of("Custom B")), () -> click(button(dialog(), "OK"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .run(() -> UIScript.executeCommand(UIScript.API_LEVELS));
        assertFalse(QnxConfig.entryFile("Custom A").exists()); //$NON-NLS-1$
    }

    @Test
    void unreadableRepositoryShowsError() {
        System.setProperty(SDKManager.REPOSITORY, "/missing/repository.xml"); //$NON-NLS-1$
        new UIScript().when("the error", () -> message("Error Refreshing Available SDKs") != null, () -> { //$NON-NLS-1$ //$NON-NLS-2$
            assertTrue(labels(message("Error Refreshing Available SDKs")).stream().anyMatch(text -> text.startsWith("Unable to download SDK information"))); //$NON-NLS-1$ //$NON-NLS-2$
            click(button(message("Error Refreshing Available SDKs"), "OK")); //$NON-NLS-1$ //$NON-NLS-2$
        }).when("the dialog", () -> dialog() != null, () -> click(button(dialog(), "OK"))) //$NON-NLS-1$ //$NON-NLS-2$
                .run(() -> UIScript.executeCommand(UIScript.API_LEVELS));
    }
}

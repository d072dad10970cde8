/*
 * Drives the SDK manager wizard, which the SDK manager command opens, through UIScript steps that
 * read the current WizardPage's first table. check ticks an item and sends the selection event the
 * page listens to, because changing a widget from code sends none. The tests install a checked SDK
 * and check that the SDK manager's listener list is back to its old size. They also trigger a
 * refresh against a missing repository, filter by release and search terms, and check that the
 * used SDK stays unchecked on the uninstall page.
 */
package com.alrarix.tools.ide.sdkmanager.ui.internal;

import static com.alrarix.tools.ide.sdkmanager.ui.internal.UIScript.button;
import static com.alrarix.tools.ide.sdkmanager.ui.internal.UIScript.click;
import static com.alrarix.tools.ide.sdkmanager.ui.internal.UIScript.find;
import static com.alrarix.tools.ide.sdkmanager.ui.internal.UIScript.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.internal.SDKManager;
import com.alrarix.tools.ide.sdkmanager.ui.internal.UIScript.Step;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class SDKManagerWizardTest {

    @BeforeEach
    void reset() throws Exception {
        UIScript.reset();
    }

    static WizardPage page() {
        // Throws while no WizardDialog is visible, because window then returns null; steps count
        // the throw as not ready.
        return (WizardPage) window(WizardDialog.class).getCurrentPage();
    }

    static Table table() {
        // The first Table anywhere under the page's control.
        return find(page().getControl(), Table.class).get(0);
    }

    /** The texts of the page's list, once it lists SDKs. */
    static List<String> items() {
        List<String> texts = new ArrayList<String>();
        // Empty until the table holds rows, so callers that index the result throw until then.
        for (TableItem item : table().getItems()) {
            texts.add(item.getText());
        }
        return texts;
    }

    /** Waits until the page lists SDKs. */
    abstract static class ListedSdks extends Step {
        ListedSdks() {
            super("the listed SDKs"); //$NON-NLS-1$
        }

        @Override
        boolean ready() {
            // Gives later steps a shared wait condition, so a subclass only supplies act.
            return !items().isEmpty();
        }
    }

    static void check(String text) {
        Table table = table();
        // indexOf gives -1 for a text that isn't listed, and getItem then throws.
        TableItem item = table.getItem(items().indexOf(text));
        item.setChecked(true);
        table.setSelection(item);
        Event event = new Event();
        event.item = item;
        // setChecked and setSelection send no events, so the Selection event is sent by hand with
        // the item set, as a real click would.
        table.notifyListeners(SWT.Selection, event);
    }

    @Test
    void finishInstallsTheCheckedSdk() throws Exception {
        // Reads the SDK manager's private listener list by reflection and takes its size before
        // the wizard opens.
        Field field = SDKManager.class.getDeclaredField("listeners"); //$NON-NLS-1$
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(ISDKManager.INSTANCE);
        int registered = listeners.size();
        new UIScript().when(new Step("the listed SDKs") { //$NON-NLS-1$
            @Override
            boolean ready() {
                return items().contains("Native SDK 10.3.1 debug symbols"); //$NON-NLS-1$
            }

            @Override
            void act() {
                check("Native SDK 10.3.1 debug symbols"); //$NON-NLS-1$
                // Finish starts the install, whose restart prompt the queued declineRestart step
                // answers.
                click(button(null, "Finish")); //$NON-NLS-1$
            }
        }).declineRestart().runCommand(UIScript.SDK_MANAGER);
        // The expected entry name differs from the list label "Native SDK 10.3.1 debug symbols".
        assertTrue(QnxConfig.entryFile("Native SDK 10.3.1 debug").isFile()); //$NON-NLS-1$
        // The same size after the wizard closes, so every listener it added must be gone.
        assertEquals(registered, listeners.size(), "listeners left by the closed wizard"); //$NON-NLS-1$
    }

    @Test
    void unreadableRepositoryShowsWarning() {
        new UIScript().when(new ListedSdks() {
            @Override
            void act() {
                // Set only after the SDKs are listed, so the first listing reads the sample and
                // the refresh from the link reads the missing file.
                System.setProperty(SDKManager.REPOSITORY, "/missing/repository.xml"); //$NON-NLS-1$
                click(find(page().getControl(), Link.class).get(0));
                // Checked directly after the click, so the warning must already be set when the
                // refresh's listener returns.
                assertEquals(IMessageProvider.WARNING, page().getMessageType());
                assertTrue(page().getMessage().startsWith("Unable to download SDK information"), page().getMessage()); //$NON-NLS-1$
                click(button(null, "Cancel")); //$NON-NLS-1$
            }
        }).runCommand(UIScript.SDK_MANAGER);
    }

    @Test
    void installPageFiltersByReleaseAndSearchTerms() {
        new UIScript().when(new Step("the listed SDKs") { //$NON-NLS-1$
            @Override
            boolean ready() {
                // Waits for a beta item, so that the unfiltered list is complete before filtering.
                return items().contains("Native SDK 10.3.2 Beta "); //$NON-NLS-1$
            }

            @Override
            void act() {
                Combo release = find(page().getControl(), Combo.class).get(0);
                release.select(release.indexOf("10.2")); //$NON-NLS-1$
                // select sends no event, so the page is told of the release change by hand.
                release.notifyListeners(SWT.Selection, new Event());
                assertEquals(Arrays.asList("External Native SDK 10.2.0", "Native SDK 10.2.0 "), Arrays.asList(items().get(0), items().get(2))); //$NON-NLS-1$ //$NON-NLS-2$
                // Typing sends no Selection event, so the filtered list shows only after the
                // search delay, which the next step waits for.
                find(page().getControl(), Text.class).get(0).setText("external, preview"); //$NON-NLS-1$
            }
        }).when(new Step("the search after its delay") { //$NON-NLS-1$
            @Override
            boolean ready() {
                return items().size() == 2;
            }

            @Override
            void act() {
                assertTrue(items().get(1).endsWith("Preview 2 1"), items().get(1)); //$NON-NLS-1$
                Text search = find(page().getControl(), Text.class).get(0);
                search.setText("EXTERNAL"); //$NON-NLS-1$
                // DefaultSelection, the Enter key, applies the search at once; the upper-case
                // terms must still match "External".
                search.notifyListeners(SWT.DefaultSelection, new Event());
                assertEquals(Arrays.asList("External Native SDK 10.2.0"), items()); //$NON-NLS-1$
                click(button(null, "Cancel")); //$NON-NLS-1$
            }
        }).runCommand(UIScript.SDK_MANAGER);
    }

    @Test
    void uninstallPageKeepsTheSdkInUseUnchecked() throws Exception {
        ISDKManager.INSTANCE.refresh(false, null);
        // Installs the first available SDK with switchToNewest true; the uninstall page is then
        // expected to mark it "(used)".
        UIScript.install(ISDKManager.INSTANCE.getAvailableSDKs().iterator().next(), true);
        new UIScript().when(new ListedSdks() {
            @Override
            void act() {
                click(button(null, "Next >")); //$NON-NLS-1$
            }
        }).when(new Step("the uninstall page") { //$NON-NLS-1$
            @Override
            boolean ready() {
                // Throws while the table is empty, then waits for the uninstall page's first row
                // to carry the "(used)" suffix.
                return items().get(0).endsWith(" (used)"); //$NON-NLS-1$
            }

            @Override
            void act() {
                TableItem item = table().getItem(0);
                item.setChecked(true);
                Event event = new Event();
                event.item = item;
                // SWT.CHECK marks the event as a checkbox toggle, and the page is expected to
                // clear the check it sets.
                event.detail = SWT.CHECK;
                table().notifyListeners(SWT.Selection, event);
                assertFalse(item.getChecked());
                click(button(null, "Cancel")); //$NON-NLS-1$
            }
        }).runCommand(UIScript.SDK_MANAGER);
    }
}

/*
 * Stand-in for the IDE's SDK platform wizard (the maker's IDE UI bundle can't be had): it asks a
 * name and an existing SDK folder, and Finish writes a custom install entry, with no "p2install"
 * app info, into the user's config folder.
 */
package com.alrarix.tools.ide.ui.wizard;

import com.alrarix.tools.ide.core.QnxConfig;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ConfigureSDKPlatformWizard extends Wizard {

    private final SdkPage page = new SdkPage();

    public ConfigureSDKPlatformWizard() {
        setWindowTitle("Add SDK"); //$NON-NLS-1$
        addPage(page);
    }

    @Override
    public boolean performFinish() {
        try {
            QnxConfig.write(page.name.getText().trim(), Collections.singletonMap("base", page.folder.getText())); //$NON-NLS-1$
            return true;
        } catch (IOException e) {
            page.setErrorMessage(e.getMessage());
            return false;
        }
    }

    private static class SdkPage extends WizardPage {
        private Text name;
        private Text folder;

        SdkPage() {
            super("sdk"); //$NON-NLS-1$
            setTitle("Add SDK"); //$NON-NLS-1$
            setDescription("Name an SDK installed on this machine and give its folder."); //$NON-NLS-1$
        }

        @Override
        public void createControl(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout(2, false));
            name = field(composite, "Name:"); //$NON-NLS-1$
            folder = field(composite, "SDK folder:"); //$NON-NLS-1$
            validate();
            setControl(composite);
        }

        private Text field(Composite parent, String label) {
            new Label(parent, SWT.NONE).setText(label);
            Text text = new Text(parent, SWT.BORDER);
            text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            text.addListener(SWT.Modify, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    validate();
                }
            });
            return text;
        }

        private void validate() {
            String problem = name.getText().trim().isEmpty() ? "Enter the SDK's name." //$NON-NLS-1$
                    : !new File(folder.getText()).isDirectory() ? "Enter the folder of an SDK on this machine." : null; //$NON-NLS-1$
            setErrorMessage(problem);
            setPageComplete(problem == null);
        }
    }
}

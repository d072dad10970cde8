/*
 * Handles the SDK update command by opening the SDK manager wizard with no version preset,
 * parented on the shell active for the event.
 */
package com.alrarix.tools.ide.sdkmanager.ui.internal;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class SDKUpdateCommandHandler extends AbstractHandler {


    public SDKUpdateCommandHandler() {
    }

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWizard wiz = new SDKManagerWizard();
        WizardDialog dlg = new WizardDialog(HandlerUtil.getActiveShell(event), wiz);
        // The dialog result is ignored, and execute returns null either way.
        dlg.open();
        return null;
    }

}

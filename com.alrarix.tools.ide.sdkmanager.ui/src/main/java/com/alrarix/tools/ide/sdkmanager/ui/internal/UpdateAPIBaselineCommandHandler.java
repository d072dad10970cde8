/*
 * Opens the SDK manager dialog on the event's active shell with no project, waits until the dialog
 * closes, and returns null as the command result.
 */
package com.alrarix.tools.ide.sdkmanager.ui.internal;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class UpdateAPIBaselineCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		final SDKManagerDialog dlg = new SDKManagerDialog(HandlerUtil.getActiveShell(event));
		dlg.open();
		
		return null;
	}	

}

/*
 * Stand-in for the maker's DownloadableItemControlProvider (its UI widgets bundle can't be had).
 */
package com.alrarix.tools.utils.ui.jface;

import com.alrarix.tools.utils.ui.controls.LargeListItem;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Rows for downloadable items: Install when the item is not installed, Update when an update is
 * available, Uninstall when it is installed. A press runs the operation in a job; the row shows
 * the job's task while it runs, and is brought up to date when it ends.
 */
public class DownloadableItemControlProvider<T extends IDownloadAdapter> implements IControlProvider<T, LargeListItem> {

    /** The operation a job runs on an item. */
    public enum State {
        INSTALLING, UPDATING, UNINSTALLING
    }

    private static final String INSTALL = "install"; //$NON-NLS-1$
    private static final String UPDATE = "update"; //$NON-NLS-1$
    private static final String UNINSTALL = "uninstall"; //$NON-NLS-1$

    @Override
    public LargeListItem createControl(Composite parent, final T item) {
        final LargeListItem control = new LargeListItem(parent, SWT.NONE);
        control.addButton(INSTALL, "Install", pressed(control, item, State.INSTALLING)); //$NON-NLS-1$
        control.addButton(UPDATE, "Update", pressed(control, item, State.UPDATING)); //$NON-NLS-1$
        control.addButton(UNINSTALL, "Uninstall", pressed(control, item, State.UNINSTALLING)); //$NON-NLS-1$
        updateControl(control, item);
        return control;
    }

    @Override
    public void updateControl(LargeListItem control, T item) {
        show(control, item, item.getJob() != null);
    }

    private void show(LargeListItem control, T item, boolean running) {
        control.getButton(INSTALL).setVisible(!running && !item.isInstalled());
        control.getButton(UPDATE).setVisible(!running && item.hasUpdateAvailable());
        control.getButton(UNINSTALL).setVisible(!running && item.isInstalled());
        if (running) {
            control.setDescription(item.getTaskName() + "..."); //$NON-NLS-1$
        }
        control.layout(true, true);
    }

    private Runnable pressed(final LargeListItem control, final T item, final State state) {
        return new Runnable() {
            @Override
            public void run() {
                DownloadableItemControlProvider.this.run(control, item, state);
            }
        };
    }

    private void run(final LargeListItem control, final T item, final State state) {
        if (state == State.UNINSTALLING && (!item.canUninstall() || item.isInUse())) {
            MessageDialog.openInformation(control.getShell(), item.getCannotUninstallTitle(), item.getCannotUninstallMessage());
            return;
        }
        final Display display = control.getDisplay();
        Job job = new Job(item.getTaskName()) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                final IStatus status = state == State.INSTALLING ? item.install(this, monitor)
                        : state == State.UPDATING ? item.update(this, monitor) : item.uninstall(this, monitor);
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        finished(control, item, state, status);
                    }
                });
                return Status.OK_STATUS;
            }
        };
        job.schedule();
        show(control, item, true);
    }

    private void finished(LargeListItem control, T item, State state, IStatus status) {
        item.jobFinished(state, status);
        if (!control.isDisposed()) {
            updateControl(control, item);
        }
        if (status.matches(IStatus.ERROR)) {
            ErrorDialog.openError(Display.getCurrent().getActiveShell(), item.getTaskName(), null, status);
        }
    }
}

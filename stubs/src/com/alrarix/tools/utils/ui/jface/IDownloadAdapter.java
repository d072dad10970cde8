/*
 * Stand-in for the maker's IDownloadAdapter (its UI widgets bundle can't be had).
 */
package com.alrarix.tools.utils.ui.jface;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/** Something a list row can install, update and uninstall, as used by {@link DownloadableItemControlProvider}. */
public interface IDownloadAdapter {

    String getTaskName();

    String getCannotUninstallTitle();

    String getCannotUninstallMessage();

    boolean isInstalled();

    boolean hasUpdateAvailable();

    boolean isInUse();

    boolean canUninstall();

    IStatus install(Job job, IProgressMonitor progress);

    IStatus update(Job job, IProgressMonitor progress);

    IStatus uninstall(Job job, IProgressMonitor progress);

    /** Called on the UI thread once the job that ran the operation has ended. */
    void jobFinished(DownloadableItemControlProvider.State state, IStatus status);

    /** The job running an operation on this item, or null. */
    Job getJob();
}

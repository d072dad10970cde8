/*
 * Stand-in for the maker's SDK manager interface (its SDK manager core can't be had); the manager
 * is internal.SDKManager.
 */
package com.alrarix.tools.ide.sdk.manager.core;

import com.alrarix.tools.ide.sdk.manager.core.internal.SDKManager;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.ProvisionException;

public interface ISDKManager {

    ISDKManager INSTANCE = new SDKManager();

    /** Loads the repository, unless one is loaded and force is false, and tells the listeners. */
    void refresh(boolean force, IProgressMonitor monitor) throws ProvisionException;

    String[] getAvailableReleases();

    Collection<IInstallableSdkComponent> getAvailableSDKs();

    Collection<IInstallableSdkComponent> getInstalledSDKs();

    /**
     * Installs, updates and uninstalls those components; switchToNewest then selects the newest
     * installed SDK for the workspace.
     */
    IStatus runUpdate(List<IInstallableSdkComponent> install, List<IInstallableSdkComponent> update,
            List<IInstallableSdkComponent> uninstall, boolean switchToNewest, IProject project, IProgressMonitor monitor);

    /** A job doing {@link #runUpdate}. */
    Job createUpdateJob(List<IInstallableSdkComponent> install, List<IInstallableSdkComponent> update,
            List<IInstallableSdkComponent> uninstall, boolean switchToNewest);

    void addListener(ISDKManagerListener listener);

    void removeListener(ISDKManagerListener listener);
}

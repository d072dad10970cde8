/*
 * Wraps one InstallableSDKWrapper so a download list can show it and act on it. Install, uninstall
 * and update each pass the work to ISDKManager.INSTANCE.runUpdate as three component lists: the
 * first for installs, the second for updates and the third for uninstalls. Each of those calls
 * also records its Job under this object's lock. jobFinished clears the job, and getJob reads it
 * under the same lock. The status queries read the wrapped SDK.
 */
package com.alrarix.tools.ide.sdkmanager.ui.internal;

import com.alrarix.tools.ide.sdk.manager.core.APIBaselineHelper.InstallableSDKWrapper;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdkmanager.ui.nls.Messages;
import com.alrarix.tools.utils.ui.jface.DownloadableItemControlProvider;
import com.alrarix.tools.utils.ui.jface.IDownloadAdapter;

import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class SdkDownloadAdapter implements IDownloadAdapter {

	private InstallableSDKWrapper sdk;
	/**
	 * Holds the job from the latest install, uninstall or update, and is null before the first one
	 * or after jobFinished; every read and write synchronizes on this object.
	 */
	private Job job;
	
	/**
	 * Project context passed on when installing; may be null.
	 */
	private IProject project;
	
	public SdkDownloadAdapter(InstallableSDKWrapper sdk, IProject project) {
		this.sdk = sdk;
		this.project = project;
	}

	public InstallableSDKWrapper getSdk() {
		return sdk;
	}

	@Override
	public String getTaskName() {
		return Messages.SdkDownloadAdapter_TaskName;
	}

	@Override
	public String getCannotUninstallTitle() {
		return Messages.SdkDownloadAdapter_CannotUninstallTitle;
	}

	@Override
	public String getCannotUninstallMessage() {
		return Messages.SdkDownloadAdapter_CannotUninstallMessage;
	}

	@Override
	public boolean isInstalled() {
		return sdk.isInstalled();
	}

	@Override
	public boolean hasUpdateAvailable() {
		return sdk.hasUpdateAvailable();
	}

	@Override
	public IStatus install(Job job, IProgressMonitor progress) {
		synchronized(this) {
			this.job = job;
		}
		// Install puts the single install component in the first list and is the only call that
		// passes true and the project. Uninstall passes false and a null project instead.
		return ISDKManager.INSTANCE.runUpdate(Collections.singletonList(sdk.getSDKForInstall()), Collections.<IInstallableSdkComponent> emptyList(), Collections.<IInstallableSdkComponent> emptyList(), true, project, progress);
	}

	@Override
	public IStatus uninstall(Job job, IProgressMonitor progress) {
		synchronized(this) {
			this.job = job;
		}
		return ISDKManager.INSTANCE.runUpdate(Collections.<IInstallableSdkComponent> emptyList(), Collections.<IInstallableSdkComponent> emptyList(), sdk.getSDKsForUninstall(), false, null, progress);
	}

	@Override
	public boolean isInUse() {
		// The result is true as soon as any one uninstall component is in use, and false when the
		// list is empty.
		for(IInstallableSdkComponent comp : sdk.getSDKsForUninstall()) {
			if(comp.isInUse()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IStatus update(Job job, IProgressMonitor progress) {
		synchronized(this) {
			this.job = job;
		}
		IInstallableSdkComponent sdkToUpdate = sdk.getSDKsForUpdate();
		// An installed component is passed in the second list, the updates; one that is not
		// installed is passed in the first list, which install also uses.
		if(sdkToUpdate.isInstalled()) {
			return ISDKManager.INSTANCE.runUpdate(Collections.<IInstallableSdkComponent> emptyList(), Collections.<IInstallableSdkComponent> singletonList(sdkToUpdate), Collections.<IInstallableSdkComponent> emptyList(), false, null, progress);
		} else {
			return ISDKManager.INSTANCE.runUpdate(Collections.<IInstallableSdkComponent> singletonList(sdkToUpdate), Collections.<IInstallableSdkComponent> emptyList(), Collections.<IInstallableSdkComponent> emptyList(), false, null, progress);
		}
	}

	@Override
	public boolean canUninstall() {
		// One uninstallable component is enough for true, not all of them; an empty list gives
		// false.
		for(IInstallableSdkComponent comp : sdk.getSDKsForUninstall()) {
			if(comp.canUninstall()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void jobFinished(DownloadableItemControlProvider.State state, IStatus iStatus) {
		synchronized(this) {
			// The state and status are ignored here; finishing only drops the job reference, so
			// getJob then returns null.
			job = null;
		}
	}

	@Override
	public Job getJob() {
		synchronized(this) {
	        return job;
		}
	}
	


}

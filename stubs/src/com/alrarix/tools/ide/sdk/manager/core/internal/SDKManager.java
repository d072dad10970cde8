/*
 * Stand-in for the maker's SDK manager (its SDK manager core can't be had). The remote SDK
 * repository is a file on this machine, named by the system property
 * com.alrarix.tools.ide.sdk.manager.repository (see InstallDescriptor); what is installed are the
 * IDE core's install entries that carry the app info "p2install".
 */
package com.alrarix.tools.ide.sdk.manager.core.internal;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.core.QnxConfig.InstallData;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManagerListener;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManagerListener.Event;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManagerListener.EventType;
import com.alrarix.tools.ide.sdk.manager.core.internal.installdescriptor.InstallDescriptor;
import com.alrarix.tools.utils.ExtendedVersion;
import com.google.common.collect.Iterables;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.ProvisionException;

public class SDKManager implements ISDKManager {

    public static final String REPOSITORY = "com.alrarix.tools.ide.sdk.manager.repository"; //$NON-NLS-1$
    private static final String P2INSTALL = "p2install"; //$NON-NLS-1$

    private final List<ISDKManagerListener> listeners = new CopyOnWriteArrayList<ISDKManagerListener>();
    private volatile InstallDescriptor descriptor;

    /** Whether each segment that the filter gives equals the SDK's. */
    public static boolean doVersionsMatch(ExtendedVersion sdk, ExtendedVersion filter) {
        for (int i = 0; filter.getSegment(i) != null; i++) {
            if (!filter.getSegment(i).equals(sdk.getSegment(i))) {
                return false;
            }
        }
        return true;
    }

    /** A failed load leaves no repository loaded. */
    @Override
    public void refresh(boolean force, IProgressMonitor monitor) throws ProvisionException {
        if (force || descriptor == null) {
            descriptor = null;
            descriptor = InstallDescriptor.load(new File(System.getProperty(REPOSITORY, ""))); //$NON-NLS-1$
        }
        try {
            QNXIdePlugin.getQnxConfig().reload();
        } catch (IOException e) {
            QNXIdePlugin.error("Unable to read the SDK installs", e); //$NON-NLS-1$
        }
        fire(EventType.REFRESH_COMPLETE);
    }

    @Override
    public String[] getAvailableReleases() {
        List<String> releases = availableValues("release"); //$NON-NLS-1$
        return releases.toArray(new String[releases.size()]);
    }

    @Override
    public Collection<IInstallableSdkComponent> getAvailableSDKs() {
        return new ArrayList<IInstallableSdkComponent>(available());
    }

    @Override
    public Collection<IInstallableSdkComponent> getInstalledSDKs() {
        return new ArrayList<IInstallableSdkComponent>(installed());
    }

    /** The components of the loaded repository. */
    public static List<SdkComponent> available() {
        InstallDescriptor loaded = ((SDKManager) INSTANCE).descriptor;
        return loaded == null ? Collections.<SdkComponent> emptyList() : loaded.getComponents();
    }

    /** The distinct values of that attribute over the loaded repository's components, in its order. */
    public static List<String> availableValues(String attribute) {
        Set<String> values = new LinkedHashSet<String>();
        for (SdkComponent sdk : available()) {
            values.add(sdk.get(attribute));
        }
        return new ArrayList<String>(values);
    }

    /** The installed components, as their install entries describe them. */
    public static List<SdkComponent> installed() {
        List<SdkComponent> installed = new ArrayList<SdkComponent>();
        for (InstallData data : QNXIdePlugin.getQnxConfig().getInstalls()) {
            if (data.getAppInfos().get(P2INSTALL) != null) {
                installed.add(new SdkComponent(data.getAppInfos()));
            }
        }
        return installed;
    }

    /**
     * An install or update writes the component's install entry in place of any other version of
     * it; an uninstall deletes the entry.
     */
    @Override
    public IStatus runUpdate(List<IInstallableSdkComponent> install, List<IInstallableSdkComponent> update,
            List<IInstallableSdkComponent> uninstall, boolean switchToNewest, IProject project, IProgressMonitor monitor) {
        try {
            for (IInstallableSdkComponent sdk : uninstall) {
                QnxConfig.entryFile(sdk.getName()).delete();
            }
            for (IInstallableSdkComponent sdk : Iterables.concat(install, update)) {
                SdkComponent component = (SdkComponent) sdk;
                for (SdkComponent old : installed()) {
                    if (old.getId().equals(component.getId())) {
                        QnxConfig.entryFile(old.getName()).delete();
                    }
                }
                Map<String, String> appInfos = new HashMap<String, String>(component.getAttributes());
                appInfos.put(P2INSTALL, component.getId());
                QnxConfig.write(component.getName(), appInfos);
            }
            QNXIdePlugin.getQnxConfig().reload();
        } catch (IOException e) {
            return new Status(IStatus.ERROR, "com.alrarix.tools.stubs", "Unable to update the SDKs", e); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (switchToNewest) {
            SdkComponent newest = null;
            for (SdkComponent sdk : installed()) {
                if (newest == null || sdk.getVersion().compareTo(newest.getVersion()) > 0) {
                    newest = sdk;
                }
            }
            if (newest != null) {
                QNXIdePlugin.setWorkspaceSdk(newest.getName());
            }
        }
        fire(EventType.REFRESH_COMPLETE);
        if (!install.isEmpty() || !update.isEmpty()) {
            fire(EventType.UPDATE_IDE_COMPLETE);
        }
        return Status.OK_STATUS;
    }

    @Override
    public Job createUpdateJob(final List<IInstallableSdkComponent> install, final List<IInstallableSdkComponent> update,
            final List<IInstallableSdkComponent> uninstall, final boolean switchToNewest) {
        return new Job("Updating SDKs") { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                return runUpdate(install, update, uninstall, switchToNewest, null, monitor);
            }
        };
    }

    private void fire(EventType type) {
        for (ISDKManagerListener listener : listeners) {
            listener.handleEvent(new Event(type));
        }
    }

    @Override
    public void addListener(ISDKManagerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ISDKManagerListener listener) {
        listeners.remove(listener);
    }
}

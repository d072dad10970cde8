/*
 * Stand-in for the maker's API baseline helper (its SDK manager core can't be had): each
 * component id of the repository is one API level, of one stream, and its versions are builds of
 * that level.
 */
package com.alrarix.tools.ide.sdk.manager.core;

import com.alrarix.tools.ide.sdk.manager.core.internal.SDKManager;
import com.alrarix.tools.ide.sdk.manager.core.internal.SdkComponent;
import com.alrarix.tools.utils.ExtendedVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class APIBaselineHelper {

    /** One API level, shown through its newest version in the repository. */
    public static class InstallableSDKWrapper {
        private final SdkComponent newest;

        InstallableSDKWrapper(SdkComponent newest) {
            this.newest = newest;
        }

        public String getName() {
            return newest.getName();
        }

        public ExtendedVersion getVersion() {
            return newest.getVersion();
        }

        public String getStream() {
            return newest.get("stream"); //$NON-NLS-1$
        }

        /** The devices the level supports, or null when unknown. */
        public List<String> getSupportedDevices() {
            String devices = newest.get("devices"); //$NON-NLS-1$
            return devices == null ? null : Arrays.asList(devices.split("\\s*,\\s*")); //$NON-NLS-1$
        }

        /** Whether any version of the level is installed. */
        public boolean isInstalled() {
            return !getSDKsForUninstall().isEmpty();
        }

        public boolean hasUpdateAvailable() {
            return newest.hasUpdateAvailable();
        }

        public IInstallableSdkComponent getSDKForInstall() {
            return newest;
        }

        /** The installed versions of the level. */
        public List<IInstallableSdkComponent> getSDKsForUninstall() {
            List<IInstallableSdkComponent> installed = new ArrayList<IInstallableSdkComponent>();
            for (SdkComponent sdk : SDKManager.installed()) {
                if (sdk.getId().equals(newest.getId())) {
                    installed.add(sdk);
                }
            }
            return installed;
        }

        public IInstallableSdkComponent getSDKsForUpdate() {
            return newest;
        }
    }

    /** One wrapper per API level of the loaded repository; none while no repository is loaded. */
    public static Collection<InstallableSDKWrapper> buildBaselines() {
        Map<String, SdkComponent> newest = new LinkedHashMap<String, SdkComponent>();
        for (SdkComponent sdk : SDKManager.available()) {
            SdkComponent known = newest.get(sdk.getId());
            if (known == null || known.getVersion().compareTo(sdk.getVersion()) < 0) {
                newest.put(sdk.getId(), sdk);
            }
        }
        List<InstallableSDKWrapper> baselines = new ArrayList<InstallableSDKWrapper>();
        for (SdkComponent sdk : newest.values()) {
            baselines.add(new InstallableSDKWrapper(sdk));
        }
        return baselines;
    }

    /** The streams of the loaded repository, in its order. */
    public static List<String> getAvailableSDKStreams() {
        return SDKManager.availableValues("stream"); //$NON-NLS-1$
    }
}

/*
 * Stand-in for the IDE core's plug-in class (the maker's IDE core bundle can't be had). Settings:
 * the system property com.alrarix.tools.ide.core.configDir names the user's config folder
 * (default ~/.alrarix-ide); the workspace's selected SDK is the preference "sdk" of the
 * workspace's node com.alrarix.tools.ide.core.
 */
package com.alrarix.tools.ide.core;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class QNXIdePlugin {

    public static final String CONFIG_DIR = "com.alrarix.tools.ide.core.configDir"; //$NON-NLS-1$
    public static final String PREFERENCES = "com.alrarix.tools.ide.core"; //$NON-NLS-1$
    public static final String WORKSPACE_SDK = "sdk"; //$NON-NLS-1$

    private static final QnxConfig config = new QnxConfig();

    /** The config folders; the first is the user's. */
    public static List<String> getQNXConfigDirs() {
        String home = new File(System.getProperty("user.home"), ".alrarix-ide").getPath(); //$NON-NLS-1$ //$NON-NLS-2$
        return Collections.singletonList(System.getProperty(CONFIG_DIR, home));
    }

    public static QnxConfig getQnxConfig() {
        return config;
    }

    /** Whether the workspace's selected SDK is the install of that name. */
    public static boolean isInstallUsed(String installName) {
        return installName.equals(preferences().get(WORKSPACE_SDK, null));
    }

    /** Selects the install of that name as the workspace's SDK. */
    public static void setWorkspaceSdk(String installName) {
        IEclipsePreferences preferences = preferences();
        preferences.put(WORKSPACE_SDK, installName);
        try {
            preferences.flush();
        } catch (BackingStoreException e) {
            error("Unable to save the workspace SDK", e); //$NON-NLS-1$
        }
    }

    private static IEclipsePreferences preferences() {
        return InstanceScope.INSTANCE.getNode(PREFERENCES);
    }

    public static void error(String message, Throwable e) {
        ILog.of(QNXIdePlugin.class).error(message, e);
    }
}

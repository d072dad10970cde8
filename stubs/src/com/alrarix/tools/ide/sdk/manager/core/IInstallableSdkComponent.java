/*
 * Stand-in for the maker's installable SDK component (its SDK manager core can't be had).
 */
package com.alrarix.tools.ide.sdk.manager.core;

import com.alrarix.tools.utils.ExtendedVersion;

public interface IInstallableSdkComponent {

    enum Type {
        NDK, EXTERNAL_NDK, CASCADES_PREVIEW, SYMBOLS
    }

    String getName();

    ExtendedVersion getVersion();

    String getRelease();

    Type getType();

    boolean isRecommended();

    boolean isInstalled();

    /** Whether an older version of this component is installed. */
    boolean hasUpdateAvailable();

    boolean canUninstall();

    /** Whether the workspace uses this installed component. */
    boolean isInUse();
}

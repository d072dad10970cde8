/*
 * Stand-in for the SDK manager core's components (its SDK manager core can't be had): one
 * component, read from its attributes id, name, version, type, release, stream, recommended and
 * devices. Its install entry carries the same attributes.
 */
package com.alrarix.tools.ide.sdk.manager.core.internal;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.utils.ExtendedVersion;

import java.util.Map;

public class SdkComponent implements IInstallableSdkComponent {

    private final Map<String, String> attributes;

    public SdkComponent(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public String get(String attribute) {
        return attributes.get(attribute);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    /** The installable unit's id; its versions share it. */
    public String getId() {
        return get("id"); //$NON-NLS-1$
    }

    @Override
    public String getName() {
        return get("name"); //$NON-NLS-1$
    }

    @Override
    public ExtendedVersion getVersion() {
        return new ExtendedVersion(get("version")); //$NON-NLS-1$
    }

    @Override
    public String getRelease() {
        return get("release"); //$NON-NLS-1$
    }

    @Override
    public Type getType() {
        return Type.valueOf(get("type")); //$NON-NLS-1$
    }

    @Override
    public boolean isRecommended() {
        return Boolean.parseBoolean(get("recommended")); //$NON-NLS-1$
    }

    @Override
    public boolean isInstalled() {
        return SDKManager.installed().contains(this);
    }

    @Override
    public boolean hasUpdateAvailable() {
        if (isInstalled()) {
            return false;
        }
        for (SdkComponent sdk : SDKManager.installed()) {
            if (sdk.getId().equals(getId()) && sdk.getVersion().compareTo(getVersion()) < 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canUninstall() {
        return isInstalled() && !isInUse();
    }

    @Override
    public boolean isInUse() {
        return isInstalled() && QNXIdePlugin.isInstallUsed(getName());
    }

    /** The same id and version. */
    @Override
    public boolean equals(Object other) {
        return other instanceof SdkComponent && getId().equals(((SdkComponent) other).getId())
                && get("version").equals(((SdkComponent) other).get("version")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}

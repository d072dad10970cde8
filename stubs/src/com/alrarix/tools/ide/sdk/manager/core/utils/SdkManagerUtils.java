/*
 * Stand-in for the maker's SDK manager utilities (its SDK manager core can't be had).
 */
package com.alrarix.tools.ide.sdk.manager.core.utils;

import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.internal.SdkComponent;

public class SdkManagerUtils {

    /** Whether the two components are versions of the same installable unit. */
    public static boolean twoSDKsContainSameIuId(IInstallableSdkComponent a, IInstallableSdkComponent b) {
        return ((SdkComponent) a).getId().equals(((SdkComponent) b).getId());
    }
}

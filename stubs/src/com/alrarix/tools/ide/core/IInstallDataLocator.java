/*
 * Stand-in for the IDE core's IInstallDataLocator (the maker's IDE core bundle can't be had).
 */
package com.alrarix.tools.ide.core;

import com.alrarix.tools.utils.ExtendedVersion;

/** Asked by the IDE core for an install of that version when none is found; null when none. */
public interface IInstallDataLocator {

    QnxConfig.InstallData locateInstallData(ExtendedVersion version);
}

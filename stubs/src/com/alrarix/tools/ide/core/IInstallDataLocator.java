/*
 * Stand-in for the IDE core's IInstallDataLocator (the maker's IDE core bundle can't be had).
 */
package com.alrarix.tools.ide.core;

import com.alrarix.tools.utils.ExtendedVersion;

/**
 * Finds an install of that version when none is found; null when none. In the IDE, the IDE core
 * would ask it; in this build nothing registers or calls it, and RemoteLookupInstallDataLocatorTest
 * does the IDE core's part.
 */
public interface IInstallDataLocator {

    QnxConfig.InstallData locateInstallData(ExtendedVersion version);
}

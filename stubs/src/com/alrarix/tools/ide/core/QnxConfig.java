/*
 * Stand-in for the IDE core's QnxConfig (the maker's IDE core bundle can't be had): the SDK
 * installs the IDE knows, one entry file qconfig/<install name>.xml per install in the config
 * folders, holding the install's app infos as java.util.Properties XML.
 */
package com.alrarix.tools.ide.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class QnxConfig {

    public static class InstallData {
        private final String name;
        private final Map<String, String> appInfos;

        InstallData(String name, Map<String, String> appInfos) {
            this.name = name;
            this.appInfos = appInfos;
        }

        public String getName() {
            return name;
        }

        /** What the application that made the install recorded; the SDK manager's has "p2install". */
        public Map<String, String> getAppInfos() {
            return appInfos;
        }
    }

    private volatile List<InstallData> installs = Collections.emptyList();

    /** Reads the install entries of the config folders again. */
    public void reload() throws IOException {
        List<InstallData> found = new ArrayList<InstallData>();
        for (String dir : QNXIdePlugin.getQNXConfigDirs()) {
            File[] files = new File(dir, "qconfig").listFiles(new FilenameFilter() { //$NON-NLS-1$
                @Override
                public boolean accept(File folder, String name) {
                    return name.endsWith(".xml"); //$NON-NLS-1$
                }
            });
            for (File file : files == null ? new File[0] : files) {
                Properties properties = new Properties();
                try (InputStream in = new FileInputStream(file)) {
                    properties.loadFromXML(in);
                }
                Map<String, String> appInfos = new HashMap<String, String>();
                for (String key : properties.stringPropertyNames()) {
                    appInfos.put(key, properties.getProperty(key));
                }
                found.add(new InstallData(file.getName().replaceFirst("\\.xml$", ""), appInfos)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        installs = found;
    }

    /** The installs as last read by {@link #reload()}. */
    public List<InstallData> getInstalls() {
        return installs;
    }

    /** The entry file of the install of that name in the user's config folder. */
    public static File entryFile(String installName) {
        return new File(new File(QNXIdePlugin.getQNXConfigDirs().get(0), "qconfig"), installName + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Writes the entry of an install into the user's config folder. */
    public static void write(String installName, Map<String, String> appInfos) throws IOException {
        File file = entryFile(installName);
        file.getParentFile().mkdirs();
        Properties properties = new Properties();
        properties.putAll(appInfos);
        try (OutputStream out = new FileOutputStream(file)) {
            properties.storeToXML(out, null);
        }
    }
}

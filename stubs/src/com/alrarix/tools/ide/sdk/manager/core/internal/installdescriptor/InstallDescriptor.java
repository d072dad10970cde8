/*
 * Stand-in for the SDK manager core's install descriptor (its SDK manager core can't be had): the
 * parsed description of the SDK repository. The repository is an XML file on this machine: a
 * <repository> element holding one <sdk> element per component, with the attributes id, name,
 * version, type (NDK, EXTERNAL_NDK, CASCADES_PREVIEW or SYMBOLS), release, stream, recommended
 * (true or false) and devices (comma separated; left out when the supported devices are unknown).
 */
package com.alrarix.tools.ide.sdk.manager.core.internal.installdescriptor;

import com.alrarix.tools.ide.sdk.manager.core.internal.SdkComponent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.equinox.p2.core.ProvisionException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class InstallDescriptor {

    /** The repository could not be read. */
    public static class InstallDescriptorLoadException extends ProvisionException {
        private static final long serialVersionUID = 1L;

        public InstallDescriptorLoadException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final List<SdkComponent> components = new ArrayList<SdkComponent>();

    private InstallDescriptor() {
    }

    public static InstallDescriptor load(File repository) throws InstallDescriptorLoadException {
        InstallDescriptor descriptor = new InstallDescriptor();
        try {
            NodeList sdks = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(repository).getElementsByTagName("sdk"); //$NON-NLS-1$
            for (int i = 0; i < sdks.getLength(); i++) {
                NamedNodeMap attributes = sdks.item(i).getAttributes();
                Map<String, String> values = new HashMap<String, String>();
                for (int j = 0; j < attributes.getLength(); j++) {
                    values.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
                }
                descriptor.components.add(new SdkComponent(values));
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new InstallDescriptorLoadException("Unable to read the SDK repository " + repository, e); //$NON-NLS-1$
        }
        return descriptor;
    }

    /** The components, in the repository's order. */
    public List<SdkComponent> getComponents() {
        return components;
    }
}

/*
 * Stand-in for the maker's CCL configuration API, which no registry serves. Only the members the
 * validator calls.
 */
package com.norbevia.cclcfgapi;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Hands out configurations read from the XML file named by the system property ccl.config.
 */
public class CCLConfigurationFactory {
    public static final String PROPERTY_CONFIG_FILE = "ccl.config";

    public static ICCLConfiguration getInstance() {
        return new FileConfiguration();
    }

    private static class FileConfiguration implements ICCLConfiguration {
        private Element m_root = null;

        public void init() throws Exception {
            String path = System.getProperty(PROPERTY_CONFIG_FILE);
            if (path == null || path.length() == 0) {
                throw new IllegalStateException("system property " + PROPERTY_CONFIG_FILE + " is not set");
            }
            try {
                Document document = new SAXReader().read(new File(path));
                m_root = document.getRootElement();
            } catch (DocumentException e) {
                throw new IllegalStateException("cannot read CCL configuration " + path, e);
            }
        }

        public String getValue(String name, boolean option) throws Exception {
            Element element = getValueElement(name, option);
            return (element == null) ? "" : element.getText();
        }

        public Element getValueElement(String name, boolean option) throws Exception {
            if (m_root == null) {
                throw new IllegalStateException("CCL configuration not initialized");
            }
            return m_root.element(name);
        }
    }
}

package ca.melrara.dita.label;

import ca.melrara.editor.TransferFlowLoader;

import java.util.Properties;

/**
 * Element labels read once from a properties file and shared through ElementLabelsHolder.
 */
public class ElementLabels {

    /**
     * Element labels, keyed by element name.
     */
    private final Properties properties;

    ElementLabels(final String propertyFile) {
        properties = TransferFlowLoader.loadProperties(propertyFile);
    }

    public static ElementLabels getInstance() {
        return ElementLabelsHolder.elementLabels;
    }

    /**
     * Looks up the label of an element.
     *
     * @param key the XML element name
     * @return a human friendly name for the element
     */
    public final String getValue(final String key) {
        // Null when the element has no label.
        return properties.getProperty(key, null);
    }

}

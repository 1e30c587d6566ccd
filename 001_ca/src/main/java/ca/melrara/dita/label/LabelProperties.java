package ca.melrara.dita.label;

import ca.melrara.editor.TransferFlowLoader;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Labels loaded once in the constructor; the constructor is package-private, so instances come
 * from this package.
 */
public class LabelProperties {
    /**
     * Labels, keyed by name.
     */
    private final Properties properties;

    LabelProperties(final String propertyFile) {
        properties = TransferFlowLoader.loadProperties(propertyFile);
    }

    /**
     * Looks up the label for a key.
     *
     * @param key the name to look up
     * @return the label, or null if there is none
     */
    public final String getValue(final String key) {
        // Null when the key is missing.
        return properties.getProperty(key, null);
    }


    /**
     * Keys typed as Object, as Properties returns them.
     */
    public final Enumeration<Object> keys() {
        return properties.keys();
    }
}

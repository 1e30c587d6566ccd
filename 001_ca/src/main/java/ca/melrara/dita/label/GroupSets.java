/*
 * Reads a properties file into a static map from each key to the set of its space-separated words.
 * GroupSetsHolder builds the single instance lazily, and the constructor fills the shared static
 * map; getGroups forces that load before returning it.
 */
package ca.melrara.dita.label;

import ca.melrara.editor.TransferFlowLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class GroupSets {

    private static final Map<String, Set<String>> groups = new HashMap<>();

    GroupSets(final String fileName) {
        final Properties properties = TransferFlowLoader.loadProperties(fileName);
        for (final String key : properties.stringPropertyNames()) {
            final String value = properties.getProperty(key, null);
            if (value == null || value.isEmpty())
                continue;
            final Set<String> values = new HashSet<>();
            // The split is on single spaces, so duplicates collapse ("x y x" gives {x, y}), but a
            // double space adds an empty string to the set.
            for (final String string : value.split(" "))
                values.add(string);
            groups.put(key, values);
        }
    }

    public static GroupSets getInstance() {
        return GroupSetsHolder.groupSets;
    }

    public static Map<String, Set<String>> getGroups() {
        getInstance();
        return groups;
    }
}

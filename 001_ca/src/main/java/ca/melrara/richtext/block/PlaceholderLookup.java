package ca.melrara.richtext.block;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Looks up placeholder text for empty elements, read from
 * PlaceholderText.properties.
 */
public class PlaceholderLookup {
    
    // a list of strings keyed by the concatenated names of the ancestor and
    // node names.
    private final Properties properties;

    // private constructor
    private PlaceholderLookup() {
        // constructs the table
        properties = new Properties();
        loadProperties(properties, "PlaceholderText.properties");
    }

    // returns the singleton instance
    public static PlaceholderLookup getInstance() {
        // the holder class is initialized on first use, so the instance is created once, on the
        // first call
        return PlaceholderHolder.INSTANCE;
    }

    // loads the properties file from disk
    private static void loadProperties(Properties properties, String fileName) {
        // try to find the file in the application's support directory
        File file = new File(System.getProperty("user.dir"),
                "support/" + fileName);
        // the lookup order is the support folder under user.dir, then user.home, then the class
        // path; a file on disk stops the search
        if (!file.exists()) {
            file = new File(System.getProperty("user.home"),
                    fileName);
        }
        if (file.exists()) {
            // read from disk
            FileReader reader = null;
            try {
                reader = new FileReader(file);
                properties.load(reader);
            } catch (IOException ioExc) {
                // on a read failure the message is printed and the table keeps whatever was
                // loaded, possibly nothing, so lookups may return null
                System.out.println("Failed to read " + fileName + ". " + ioExc.getMessage());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException closeExc) {
                        // nothing more to do
                    }
                }
            }
        }
        else {
            // read resource inside JAR
            InputStream in = PlaceholderLookup.class.getClassLoader().getResourceAsStream(fileName);
            if (in==null) {
                System.out.println(fileName + " cannot be found.");
            }
            else try {
                properties.load(in);
            }
            catch (IOException ioExc) {
                System.out.println("Failed to read " + fileName + ". " + ioExc.getMessage());
            }
            finally {
                try {
                    in.close();
                } catch (IOException closeExc) {
                    // nothing more to do
                }
            }
        }
    }

    // reads the value for the given property name
    public final String getProperty(String name) {
        // a missing key gives null
        return properties.getProperty(name, null);
    }

    // grab any useful string for the given node tag name
    public final String placeholderFor(Node2 child) {
        // if there is more than one child in the node don't bother
        if (child instanceof ParentNode &&
                ((ParentNode) child).childCount() > 1) {
            // a node with more than one child never gets placeholder text
            return null;
        }
        // search for a keyed string property for this node
        ParentNode parent = child.getParent();
        // try custom strings for the given element and its parent
        String val = null;
        if (parent != null) {
            // keys are tried in this order: parent.child, parent.*, child.parent, child; e.g. for
            // li in ul that is ul.li, ul.*, li.ul, li
            val = getProperty(parent.getName()+ "."+child.getName());
        }
        // try custom string for the parent of this element
        if (val == null && parent != null) {
            val = getProperty(parent.getName() + ".*");
        }
        // no place holder text if there are sibling elements
        if (val!=null && parent!=null && parent.countMatching() > 1) {
            // this sibling rule applies only to the keys found by the parent name
            return null;
        }
        // searches for a custom string given an element name context above
        if (val == null) {
            if (parent != null) {
                val = getProperty(child.getName()+ "." + parent.getName());
            }
            if (val == null) {
                val = getProperty(child.getName());
            }
        }
        // an empty value counts as no placeholder
        if (val == null || val.isEmpty()) {
            return null;
        }
        return val;
    }

    // constructor used by the singleton holder
    PlaceholderLookup(byte unused) {
        // lets PlaceholderHolder, a separate class in the package, reach the private constructor;
        // the byte value is ignored
        this();
    }
}

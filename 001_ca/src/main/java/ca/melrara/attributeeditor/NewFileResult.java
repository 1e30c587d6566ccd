/*
 * Mutable holder the wizard's result converter fills: only cancelled for other buttons, every
 * field when Create closes.
 */
package ca.melrara.attributeeditor;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import ca.melrara.dita.DitaType;

public final class NewFileResult {

    // Public Instance Variables
    public   String        name;
    public   Path          path;
    public   DitaType      type;
    public   boolean       newWindow;
    public   boolean       cancelled;
    public   List<File>    files;
}

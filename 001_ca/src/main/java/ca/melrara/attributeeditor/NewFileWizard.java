/*
 * Builds and runs the modal dialog that collects the type, title, path and, for maps, the
 * referenced files of a new topic or map. showNewMapWizard and showNewTopicWizard call showModal,
 * which constructs the dialog on the JavaFX thread and blocks the calling thread until it closes.
 * The result converter then fills the shared NewFileResult. The package-private fields are shared
 * with the listener and handler classes: these read and rewrite the title, path and references
 * fields and call updateCreateButton, which decides whether Create is enabled.
 */
package ca.melrara.attributeeditor;

import ca.melrara.Codex;
import ca.melrara.dita.DitaType;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class NewFileWizard extends Dialog<NewFileResult> {

    /**
     * Label and "*.ext" patterns for the references file chooser, loaded once from the actions
     * resource bundle in the AppInfo locale.
     */
    static final String       openDialogLabel;
    static final List<String> extensionPatterns;

    static {
        ResourceBundle bundle = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
        //noinspection ConstantConditions
        openDialogLabel = bundle.getString("file.open.dialog.label");

        extensionPatterns = new LinkedList<>();
        // Extension keys are numbered from 1, and the loop reads consecutive keys until one is
        // empty. getString throws for a missing key, which ends the loop through the catch below,
        // so a gap stops the list: keys .1 and .3 without .2 yield one pattern.
        int  idx = 1;
        try {
            String ext;
            while (((ext = bundle.getString("file.open.dialog.extension." + idx)) != null) && (ext.length() != 0)) {
                String pattern = "*." + ext;
                extensionPatterns.add(pattern);
                idx += 1;
            }
        } catch (Exception e) {
            // stop at the first missing extension key
        }
    }

    // Constructors --------------------------------------------------------------------------------

    private NewFileWizard(NewFileResult result, boolean isMap) {
        // The constructor sets the title, header and icon according to isMap, builds the content,
        // and installs the result converter that writes into the caller's result object.
        ResourceBundle bundle;

        // Define the Dialog properties

        bundle = ResourceBundle.getBundle("UIBundle", AppInfo.locale);
        setTitle(bundle.getString((isMap ? "newFileWizard.newMap.title" : "newFileWizard.newTopic.title")));
        setHeaderText(bundle.getString((isMap ? "newFileWizard.newMap.header" : "newFileWizard.newTopic.header")));
        this.initStyle(StageStyle.UTILITY);
        this.setGraphic(new ImageView(getClass().getClassLoader().getResource("ui/toolbar/" + (isMap ? "NewMap_Up.png" : "NewTopic_Up.png")).toString()));

        // Build the DialogPane

        DialogPane pane = this.getDialogPane();
        buildLayout(pane, isMap);

        Stage window = (Stage) getDialogPane().getScene().getWindow();
        window.setAlwaysOnTop(true);

        // buildLayout adds exactly one button with OK_DONE, Create, so the filter yields it and
        // the converter below can tell Create apart from Cancel.
        FilteredList<ButtonType> typeList = getDialogPane().getButtonTypes()
                .filtered(t -> {
                    if (t.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
                        return true;
                    }
                    return false;
                });

        if ((typeList != null) && (typeList.size() == 1)) {
            ButtonType closeButtonType = typeList.get(0);
            // The converter runs when the dialog closes; any button other than Create marks the
            // result cancelled and leaves its other fields unset.
            setResultConverter(buttonType -> {
                // Cancel Mode
                if (buttonType != closeButtonType) {
                    result.cancelled = true;
                    return null;
                }
                // Do not cancel
                Preferences userPrefs = Preferences.userNodeForPackage(Codex.class);
                userPrefs.putBoolean("newFileWizard.newWindow", newWindowCheckBox.isSelected());
                result.cancelled = false;
                result.name      = nameField.getText();
                result.path      = Paths.get(pathField.getText());
                result.type      = type;
                result.newWindow = newWindowCheckBox.isSelected();
                result.files     = selectedFiles;
                return result;
            });
        }
    }

    // Builders ------------------------------------------------------------------------------------

    // Instance Variables
    DitaType      type;
    /**
     * Title field; each edit drives NameTextListener, which may rewrite pathField.
     */
    TextField     nameField;
    TextField     pathField;
    /**
     * Created only in the map wizard; in the topic wizard it stays null, as does
     * referencesBrowseButton.
     */
    TextField     referencesField;
    Button        referencesBrowseButton = null;
    /**
     * The Create button node, looked up from its ButtonType; it stays disabled until
     * updateCreateButton finds the input valid.
     */
    Node          createButton;
    @SuppressWarnings("CanBeFinal")
    private CheckBox      newWindowCheckBox;
    CheckBox      overwriteCheckBox;
    /**
     * Set by BrowseFileHandler; null until files are chosen or after the chooser is cancelled;
     * copied into the result on Create.
     */
    List<File>    selectedFiles          = null;

    /**
     * Lays out a five-column grid with one row per control group, then wires listeners and
     * handlers once all fields hold their initial values.
     */
    private void buildLayout(DialogPane pane, boolean isMap) {
        GridPane grid;
        Label    label;
        ResourceBundle bundle = ResourceBundle.getBundle("UIBundle", AppInfo.locale);

        // Buttons and state
        ButtonType cType = new ButtonType(bundle.getString("newFileWizard.button.create"), ButtonBar.ButtonData.OK_DONE);
        ButtonType xType = ButtonType.CANCEL;
        pane.getButtonTypes().addAll(cType, xType);
        createButton = pane.lookupButton(cType);
        // Create starts disabled because no title has been entered yet.
        createButton.setDisable(true);

        // Layout
        grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(10, 10, 10, 10));
        // Five 150-pixel columns: labels in column 0, fields spanning columns 1 to 3 or 1 to 4,
        // browse buttons in column 4.
        ColumnConstraints column1 = new ColumnConstraints(150);
        ColumnConstraints column2 = new ColumnConstraints(150);
        ColumnConstraints column3 = new ColumnConstraints(150);
        ColumnConstraints column4 = new ColumnConstraints(150);
        ColumnConstraints column5 = new ColumnConstraints(150);
        grid.getColumnConstraints().addAll(column1, column2, column3, column4, column5);

        int idx1;

        DitaType[] types;
        // Map wizards offer two types, topic wizards five; the first of each list is preselected
        // and becomes the initial type.
        if (isMap) {
            types = new DitaType[] {DitaType.MAP, DitaType.BOOKMAP};
        } else {
            types = new DitaType[] {DitaType.TOPIC, DitaType.CONCEPT, DitaType.GENERAL_TASK, DitaType.TASK, DitaType.REFERENCE};
        }

        // Type (label)
        idx1  = 0;
        label = new Label(bundle.getString("newFileWizard.type.label"));
        label.setTextAlignment(TextAlignment.RIGHT);
        grid.add(label, 0, idx1);
        GridPane.setHalignment(label, HPos.RIGHT);

        // Type (option buttons)
        ToggleGroup  group = new ToggleGroup();

        // Each type takes two rows, its radio button and then a description spanning four columns.
        // For a map the types fill rows 0 to 3 and the title is row 4; for a topic they fill rows
        // 0 to 9 and the title is row 10.
        for (DitaType _type: types) {
            RadioButton topicRadio = new RadioButton(_type.getLocalName());
            topicRadio.setToggleGroup(group);
            topicRadio.setSelected(idx1 == 0);
            topicRadio.setUserData(_type);
            grid.add(topicRadio, 1, idx1);
            if (idx1 == 0) {
                this.type = _type;
            }
            idx1 += 1;


            label = new Label(bundle.getString("newFileWizard." + _type.getShortName() + ".label"));
            label.setWrapText(true);
            label.setTextAlignment(TextAlignment.LEFT);
            label.setTextFill(Color.LIGHTSLATEGREY);
            label.setLabelFor(topicRadio);
            grid.add(label, 1, idx1, 4, 1);
            GridPane.setValignment(label, VPos.TOP);

            idx1 += 1;
        }

        // Title (label)
        label = new Label(bundle.getString("newFileWizard.title.label"));
        label.setTextAlignment(TextAlignment.RIGHT);
        grid.add(label, 0, idx1);
        GridPane.setHalignment(label, HPos.RIGHT);

        // Title (field)
        nameField = new TextField();
        grid.add(nameField, 1, idx1, 4, 1);
        idx1 += 1;
        // The focus request is queued on the FX thread so it runs after construction has finished.
        Platform.runLater(() -> nameField.requestFocus());

        // Path (label)
        label = new Label(bundle.getString("newFileWizard.path.label"));
        label.setTextAlignment(TextAlignment.RIGHT);
        grid.add(label, 0, idx1);
        GridPane.setHalignment(label, HPos.RIGHT);

        // Path (field)
        pathField = new TextField();
        Preferences userPrefs = Preferences.userNodeForPackage(Codex.class);
        // The path starts as the saved directory preference or the home directory; it is set
        // before PathTextListener is attached, so no validation runs yet.
        pathField.setText(userPrefs.get("save.directory", System.getProperty("user.home")));
        grid.add(pathField, 1, idx1, 3, 1);

        // Path (browse button)
        Button pathBrowseButton = new Button(bundle.getString("license.button.browse"));
        pathBrowseButton.setPrefWidth(150);
        grid.add(pathBrowseButton, 4, idx1);
        idx1 += 1;

        if (isMap) {
            // Map References (label)
            label = new Label(bundle.getString("newFileWizard.references.label"));
            label.setTextAlignment(TextAlignment.RIGHT);
            grid.add(label, 0, idx1);
            GridPane.setHalignment(label, HPos.RIGHT);

            //  Map References (field)
            referencesField = new TextField();
            referencesField.setEditable(false);
            // The references field is display-only and is filled by BrowseFileHandler.
            referencesField.setDisable(true);
            grid.add(referencesField, 1, idx1, 3, 1);

            // Map References (browse button)
            referencesBrowseButton = new Button(bundle.getString("license.button.browse"));
            referencesBrowseButton.setPrefWidth(150);
            grid.add(referencesBrowseButton, 4, idx1);
            idx1 += 1;
        }

        // Open in New Window (checkbox)
        newWindowCheckBox = new CheckBox(bundle.getString("newFileWizard.newWindow.label"));
        newWindowCheckBox.setIndeterminate(false);
        newWindowCheckBox.setSelected(userPrefs.getBoolean("newFileWizard.newWindow", false));
        grid.add(newWindowCheckBox, 1, idx1, 2, 1);

        // Overwrite Existing (checkbox)
        overwriteCheckBox = new CheckBox(bundle.getString("newFileWizard.overwriteFile.label"));
        overwriteCheckBox.setIndeterminate(false);
        overwriteCheckBox.setSelected(userPrefs.getBoolean("newFileWizard.overwrite", false));
        // Overwrite starts disabled; PathTextListener enables it only when the path names an
        // existing regular file.
        overwriteCheckBox.setDisable(true);
        grid.add(overwriteCheckBox, 3, idx1, 2, 1);


        pane.setContent(grid);

        // Add listeners to the Nodes
        newWindowCheckBox.selectedProperty().addListener(new NewWindowListener(this));
        overwriteCheckBox.selectedProperty().addListener(new OverwriteListener(this));
        nameField.textProperty().addListener(new NameTextListener(this));
        pathField.textProperty().addListener(new PathTextListener(this));
        group.selectedToggleProperty().addListener(new TypeToggleListener(this));

        // Add event handlers to the buttons
        pathBrowseButton.setOnAction(new BrowseDirectoryHandler(this, userPrefs, pane));
        if (referencesBrowseButton != null) {
            referencesBrowseButton.setOnAction(new BrowseFileHandler(this, userPrefs, pane));
        }
    }

    // Update methods ------------------------------------------------------------------------------

    static String toCamelCase(String raw) {
        // Turns a title into a file base name: punctuation is removed, each word's first letter is
        // upper-cased and whitespace is dropped, so "e-mail setup" gives "EmailSetup". An empty
        // title returns "" early.
        if (raw.length() == 0) {
            return "";
        }

        // Remove punctuation
        String step1 = raw.replaceAll("[^\\w\\s]", "");

        // Convert all first letters to Upper Case
        StringBuilder step2    = new StringBuilder();
        // newWord starts true so the first letter is capitalized, and it becomes true again only
        // right after a whitespace character.
        boolean       newWord  = true;
        for (int idx = 0; idx < step1.length(); idx++) {
            char ch = step1.charAt(idx);
            // Only alphabetic characters at a word start are raised, so "2nd draft" gives
            // "2ndDraft": after '2' newWord is false and 'n' stays lower case.
            if (newWord && Character.isAlphabetic(ch)) {
                char upper = Character.toUpperCase(ch);
                if ((upper != 0) && (upper != ch)) {
                    ch = upper;
                }
            }
            step2.append(ch);

            newWord  = Character.isWhitespace(ch);
        }

        // Return the result without whitespace
        return step2.toString()
                    .replaceAll("[\\s]", "");
    }

    // Display methods -----------------------------------------------------------------------------

    private static NewFileResult showModal(boolean isMap) {
        // Runs the wizard on the JavaFX thread and blocks the calling thread until it closes. The
        // caller must not be the JavaFX application thread, because the posted task runs on that
        // thread and could not start while it waits here.
        NewFileResult result;

        // Block until the dialog is closed
        result = new NewFileResult();
        NewFileResult myResult = result;
        // A one-element array lets the lambda set the flag, since captured locals must be
        // effectively final; it is read and written only while holding result's monitor.
        final boolean[] done = {false};
        Platform.runLater(() -> {
            try {
                NewFileWizard dialog = new NewFileWizard(myResult, isMap);
                dialog.showAndWait();
            } finally {
                synchronized (myResult) {
                    done[0] = true;
                    myResult.notify();
                }
            }
        });
        synchronized (result) {
            try {
                // Looping on the flag handles wakeups before the dialog is done, and skips waiting
                // entirely if notify already ran before this thread took the monitor.
                while (!done[0]) {
                    result.wait();
                }
            } catch (InterruptedException e) {
                // On interruption the result is returned as it stands, possibly before the dialog
                // has closed.
                Log.write("Wait for NewFileWizard was interrupted.");
            }
        }
        return result;
    }

    /**
     * Blocks until the map wizard closes; callers should check cancelled before reading the other
     * fields.
     */
    public static NewFileResult showNewMapWizard() {
        return showModal(true);
    }

    public static NewFileResult showNewTopicWizard() {
        return showModal(false);
    }
    // Event Processing ----------------------------------------------------------------------------

    static void updateCreateButton(NewFileWizard dialog) {
        // Each check ORs into invalidData, and Create is enabled only if none fails. The title is
        // tested in its camel-case form, so a title of only punctuation such as "!!" counts as
        // blank.
        boolean invalidData = false;

        // nameField may not be blank
        invalidData |= toCamelCase(dialog.nameField.getText()).isEmpty();

        // Path field may not be blank
        invalidData |= dialog.pathField.getText().isEmpty();

        // Path field may not be a directory or a read-only file,
        // and its parent directory must exist and be writable
        if (!invalidData) {
            Path path = Paths.get(dialog.pathField.getText());
            Path parent = path.getParent();
            // For "/docs/Guide.x", the path is rejected if that file exists read-only or is a
            // folder, or if "/docs" is missing or not writable; a bare "Guide.x" has no parent and
            // is rejected.
            invalidData |= (Files.exists(path) && !Files.isWritable(path));
            invalidData |= Files.isDirectory(path);
            invalidData |= (parent == null);
            if (parent != null) {
                invalidData |= !Files.exists(parent);
                invalidData |= !Files.isWritable(parent);
            }
        }

        // If enabled, the overwrite checkbox must be checked
        invalidData |= (!dialog.overwriteCheckBox.isDisabled() && !dialog.overwriteCheckBox.isSelected());

        // The overwrite rule above reads the disabled state that PathTextListener sets just before
        // calling this method.
        dialog.createButton.setDisable(invalidData);

    }
}

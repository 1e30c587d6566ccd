package ca.melrara.attribute.editor;

import ca.melrara.plugin.AppInfo;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.editor.attribute.event.RangeEvent;
import ca.melrara.editor.attribute.listener.RangeListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel holding the component that edits an attribute, followed either by a
 * button or by icons that warn about invalid values.
 * 
 */

public abstract class AttributeEditor extends JPanel {

	private static final String invalidInitialTooltip;
	private static final String invalidEnteredTooltip;
	static {
		// Tooltips come from UIBundle for the application locale. A missing key throws
		// MissingResourceException while the class loads.
		final ResourceBundle bundle = ResourceBundle.getBundle("UIBundle", AppInfo.locale);

		invalidInitialTooltip = bundle.getString("attributeEditor.tooltip.invalidInitialValue");
		invalidEnteredTooltip = bundle.getString("attributeEditor.tooltip.invalidEnteredValue");
	}

	private static final Image loadedIcon = TransferFlowLoader.loadImage("ui/AttributeEditorIcons/Invalid_Value_Loaded.png");
	private static final Image enteredIcon = TransferFlowLoader.loadImage("ui/AttributeEditorIcons/Invalid_Value_Entered.png");

	/**
	 * The spacer is sized like the entered-warning icon, so the row keeps its width when a warning
	 * replaces the spacer.
	 */
	private final Component spacer = Box.createRigidArea(new Dimension(enteredIcon.getWidth(null), enteredIcon.getHeight(null)));
	private final JLabel loadedWarning = new JLabel(new ImageIcon(loadedIcon));
	private final JLabel enteredWarning = new JLabel(new ImageIcon(enteredIcon));

	private final JButton button;
	private final Component editor;

	private final List<RangeListener> validationListeners = new Vector<RangeListener>();

	/**
	 * Without a button, the row is the editor, the spacer and both hidden warnings. Only this
	 * layout supports the warning methods.
	 */
	public AttributeEditor(JComponent cmpnt) {

		editor = cmpnt;
		button = null;

		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

		add(editor);
		add(spacer);
		enteredWarning.setVisible(false);
		loadedWarning.setVisible(false);
		enteredWarning.setToolTipText(invalidEnteredTooltip);
		loadedWarning.setToolTipText(invalidInitialTooltip);

		add(loadedWarning);
		add(enteredWarning);

	}

	/**
	 * With a button, no spacer or warning labels are added, and the show methods below do nothing.
	 */
	public AttributeEditor(JComponent cmpnt, final JButton button) {

		this.editor = cmpnt;
		this.button = button;

		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

		add(editor);
		add(button);

	}

	public final Component getEditor() {
		return editor;
	}

	public final JButton getButton() {
		return button;
	}

	/**
	 * Activates a warning that is shown when the a value has been entered, and
	 * is invalid.
	 */
	public final void showEnteredWarning() {

		if (button == null) {
			// The state is read before and after the change, so listeners hear only about real
			// transitions.
			final int previous = currentState();

			// After each show method, exactly one of the spacer, the entered warning and the
			// loaded warning is visible.
			spacer.setVisible(false);
			enteredWarning.setVisible(true);
			loadedWarning.setVisible(false);

			fireStateChanged(currentState(), previous);
		}

	}

	/**
	 * Activates a warning that is shown when the a value has been loaded, and
	 * is invalid.
	 */
	public final void showLoadedWarning() {

		if (button == null) {
			final int previous = currentState();

			spacer.setVisible(false);
			enteredWarning.setVisible(false);
			loadedWarning.setVisible(true);

			fireStateChanged(currentState(), previous);
		}

	}

	/**
	 * Removes any previous warning icons.
	 */
	public final void showNormal() {

		if (button == null) {
			final int previous = currentState();

			spacer.setVisible(true);
			enteredWarning.setVisible(false);
			loadedWarning.setVisible(false);

			fireStateChanged(currentState(), previous);
		}

	}

	/**
	 * Returns 1 for the entered warning, 2 for the loaded warning and 3 for normal. These values
	 * are sent in range events.
	 */
	private int currentState() {

		if (enteredWarning.isVisible()) {
			return 1;
		} else if (loadedWarning.isVisible()) {
			return 2;
		} else {
			return 3;
		}

	}

	/**
	 * Adds a listener that is notified when the warning state changes.
	 */
	public final void addValidationListener(RangeListener listener) {
		validationListeners.add(listener);
	}

	/**
	 * An unchanged state sends nothing. For example, calling showNormal twice notifies listeners
	 * only once.
	 */
	private void fireStateChanged(int current, int previous) {

		if (!validationListeners.isEmpty() && current != previous) {

			RangeEvent event = new RangeEvent(this, current, previous);
			for (final RangeListener listener : validationListeners) {
				listener.onRange(event);
			}
		}

	}

	/**
	 * True when the editor has been updated, false otherwise.
	 */
	public abstract boolean isChanged();

	/**
	 * Return the attribute key.
	 */
	public abstract String getAttributeName();

	/**
	 * Returns the attribute value.
	 */
	public abstract String getValue();
}

/*
 * Builds an attribute editor panel that ends with an icon-only "Add" button, which has hover and
 * pressed icons, instead of warning icons. Pressing the button goes through AddActionListener to
 * fireIndexedNameEvent. That method gives every registered IndexedNameListener the same event,
 * with index 1 and no attribute name. Because a button is passed to the parent, the parent's
 * warning methods have no effect on these editors.
 */
package ca.melrara.attribute.editor;

import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.editor.attribute.event.IndexedNameEvent;
import ca.melrara.editor.attribute.listener.IndexedNameListener;

import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * This panel provides an "Add" button that allows an Attribute to be added.
 */
public abstract class AddableAttributeEditor extends AttributeEditor {

	private static final Icon addListener = new ImageIcon(TransferFlowLoader.loadImage("ui/AttributeEditorIcons/add_attribute_base.png"));

	private static final Icon addSelectIcon = new ImageIcon(TransferFlowLoader.loadImage("ui/AttributeEditorIcons/add_attribute_select.png"));

	private static final Icon addHoverIcon = new ImageIcon(TransferFlowLoader.loadImage("ui/AttributeEditorIcons/add_attribute_hover.png"));

	private final List<IndexedNameListener> listeners = new Vector<IndexedNameListener>();

	public AddableAttributeEditor(JComponent cmpnt) {

		// Passing a button selects the parent constructor that lays out only the editor and the
		// button, so getButton below returns this button and not null.
		super(cmpnt, new JButton(addListener));

		final JButton button = getButton();
		button.setRolloverIcon(addHoverIcon);
		button.setPressedIcon(addSelectIcon);
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);

		button.addActionListener(new AddActionListener(this));

	}

	/**
	 * Adds a listener that is notified when the "Add" button is pressed.
	 */
	public final void addListener(final IndexedNameListener listener) {
		listeners.add(listener);
	}

	protected final void fireIndexedNameEvent() {
		if (!listeners.isEmpty()) {

			IndexedNameEvent event = new IndexedNameEvent(this, 1, null);
			for (final IndexedNameListener listener : listeners) {
				listener.onIndexedName(event);
			}
		}
	}

}

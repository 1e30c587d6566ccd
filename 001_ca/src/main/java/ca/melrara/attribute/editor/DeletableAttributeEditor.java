/*
 * Builds an attribute editor panel that ends with an icon-only delete button, which has hover and
 * pressed icons, in place of the warning icons. Pressing the button goes through
 * DeleteActionListener to fireIndexedNameEvent. That method gives every registered
 * IndexedNameListener one shared event, with index 2 and the attribute key passed to the
 * constructor. Because a button is passed to the parent, the parent's warning methods have no
 * effect here.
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
 * Text attribute editor that allows a single attribute to be removed.
 * 
 * 
 */
public abstract class DeletableAttributeEditor extends AttributeEditor {

	private static final Icon deleteBaseIcon = new ImageIcon(TransferFlowLoader.loadImage("ui/AttributeEditorIcons/delete_attribute_base.png"));

	private static final Icon deleteSelectIcon = new ImageIcon(TransferFlowLoader.loadImage("ui/AttributeEditorIcons/delete_attribute_select.png"));

	private static final Icon deleteHoverIcon = new ImageIcon(TransferFlowLoader.loadImage("ui/AttributeEditorIcons/delete_attribute_hover.png"));

	private final List<IndexedNameListener> listeners = new Vector<IndexedNameListener>();
	/**
	 * Key given at construction, possibly null, and carried as the name in every delete event.
	 */
	private final String attributeName;

	public DeletableAttributeEditor(final String key, final JComponent cmpnt) {

		super(cmpnt, new JButton(deleteBaseIcon));

		this.attributeName = key;

		final JButton button = getButton();
		button.setRolloverIcon(deleteHoverIcon);
		button.setPressedIcon(deleteSelectIcon);
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);

		button.addActionListener(new DeleteActionListener(this));

	}

	/**
	 * Adds a listener that is notified when the delete button is pressed.
	 */
	public final void addListener(final IndexedNameListener listener) {
		listeners.add(listener);
	}

	protected final void fireIndexedNameEvent() {
		if (!listeners.isEmpty()) {

			IndexedNameEvent event = new IndexedNameEvent(this, 2, attributeName);
			for (final IndexedNameListener listener : listeners) {
				listener.onIndexedName(event);
			}
		}
	}

}

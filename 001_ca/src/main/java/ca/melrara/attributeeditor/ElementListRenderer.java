/*
 * Renders the PhraseEntry items of the insert element list and delegates drawing to a wrapped
 * renderer. Marker texts starting with an asterisk become the dialog's localized labels, a
 * separator or an indented component, and ordinary entries get a tooltip.
 */
package ca.melrara.attributeeditor;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;

import ca.melrara.editor.attribute.phrase.PhraseEntry;
import ca.melrara.richtext.block.PlaceholderLookup;

final class ElementListRenderer implements ListCellRenderer {
	private ListCellRenderer delegate;
	private InsertElementDialog window;

	ElementListRenderer(InsertElementDialog w, ListCellRenderer r) {
		window = w;
		delegate = r;
	}

	@Override
	public final Component getListCellRendererComponent(JList l, Object value, int index, boolean selected, boolean focused) {
		PhraseEntry e = (PhraseEntry)value;
		String text = e == null ? null : e.getText();
		// A null entry, or one whose text is null, yields no component at all.
		if (text == null)
			return null;

		switch (text) {
			case "*c":
				return delegate.getListCellRendererComponent(l, InsertElementDialog.commentLabel, index, selected, focused);
			case "*n":
				return delegate.getListCellRendererComponent(l, InsertElementDialog.newNodeLabel, index, selected, focused);
			case "*pi":
				return delegate.getListCellRendererComponent(l, InsertElementDialog.piLabel, index, selected, focused);
			case "*s":
				return new JSeparator();
			default:
				// An exact "*s" was already turned into a plain separator above, so only longer
				// texts such as "*sX" reach window.makeIndented.
				if (text.startsWith("*s"))
					return window.makeIndented(text);
				Component result = delegate.getListCellRendererComponent(l, value, index, selected, focused);
				if (result instanceof JComponent) {
					JComponent j = (JComponent)result;
					// The tooltip is looked up by the entry's first name, and only a JComponent
					// result can carry it.
					j.setToolTipText(PlaceholderLookup.getInstance().getProperty(e.getFirstName()));
				} // end if
				return result;
		} // end switch
	} // end method getListCellRendererComponent()
} // end class ElementListRenderer

/*
 * Builds a panel with the configured background colour, centring the component that
 * TransferFlowLoader loads from panels.xml.
 */
package ca.melrara.treepanel;

import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.plugin.Pair;
import ca.melrara.plugin.SupportProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JPanel;

public final class PanelLoader extends JFrame {

	/**
	 * Falls back to light grey (246, 246, 246) when the property is absent.
	 */
	private static final Color background =
			SupportProperties.instance().getColor("richtexteditor.background.colour",
					new Color(246, 246, 246));

	public static JPanel createPanel(final Window owner) {

		final Pair<?, ?> pair = TransferFlowLoader.loadPanels(owner, "panels.xml");

		final JPanel panel = new JPanel (new BorderLayout());
		panel.setBackground(background);
		// The pair's right value must be a Component, or this cast throws ClassCastException.
		panel.add((Component) pair.right, BorderLayout.CENTER);
		return panel;
	}
}

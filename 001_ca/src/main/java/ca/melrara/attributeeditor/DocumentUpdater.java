package ca.melrara.attributeeditor;

import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.AppPreferences;
import ca.melrara.plugin.Declaration;
import ca.melrara.window.MainFrame;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The preferences dialog: the declaration written into new and into opened documents, and the
 * HTTP and HTTPS proxies. Values are stored only when the dialog is confirmed.
 */
public final class DocumentUpdater {

	private DocumentUpdater() {
	}

	/**
	 * Opened from the Preferences action.
	 *
	 * @param window the window asking, or null
	 * @param startup true when asked before any window exists
	 */
	public static void update(final MainFrame window, final boolean startup) {
		show(window, startup);
	}

	/**
	 * Shows the preferences modally. At start-up only the proxies are offered, since the
	 * declarations concern documents and the licence check may need the network.
	 *
	 * @param owner the parent frame, or null
	 * @param startup true when asked before any window exists
	 */
	public static void show(final JFrame owner, final boolean startup) {
		final ResourceBundle bundle = ResourceBundle.getBundle("UIBundle", AppInfo.locale);
		final JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));

		final JComboBox<Declaration> newDeclaration = new JComboBox<Declaration>(Declaration.all());
		final JComboBox<Declaration> oldDeclaration = new JComboBox<Declaration>(Declaration.all());
		if (!startup) {
			newDeclaration.setRenderer(new DeclarationRenderer());
			oldDeclaration.setRenderer(new DeclarationRenderer());
			newDeclaration.setSelectedItem(AppPreferences.newDeclaration());
			oldDeclaration.setSelectedItem(AppPreferences.oldDeclaration());
			panel.add(new JLabel(bundle.getString("preferences.declaration.new.label")));
			panel.add(newDeclaration);
			panel.add(new JLabel(bundle.getString("preferences.declaration.old.label")));
			panel.add(oldDeclaration);
		}

		final JTextField httpHost = new JTextField(AppPreferences.httpProxyHost(), 20);
		final JTextField httpPort = new JTextField(AppPreferences.httpProxyPort(), 6);
		final JTextField httpsHost = new JTextField(AppPreferences.httpsProxyHost(), 20);
		final JTextField httpsPort = new JTextField(AppPreferences.httpsProxyPort(), 6);
		panel.add(new JLabel(bundle.getString("preferences.httpProxy.host.label")));
		panel.add(httpHost);
		panel.add(new JLabel(bundle.getString("preferences.httpProxy.port.label")));
		panel.add(httpPort);
		panel.add(new JLabel(bundle.getString("preferences.httpsProxy.host.label")));
		panel.add(httpsHost);
		panel.add(new JLabel(bundle.getString("preferences.httpsProxy.port.label")));
		panel.add(httpsPort);

		final int answer = JOptionPane.showConfirmDialog(owner, panel, bundle.getString("preferences.title"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (answer != JOptionPane.OK_OPTION) {
			return;
		}
		if (!startup) {
			AppPreferences.setNewDeclaration((Declaration) newDeclaration.getSelectedItem());
			AppPreferences.setOldDeclaration((Declaration) oldDeclaration.getSelectedItem());
		}
		AppPreferences.setHttpProxyHost(httpHost.getText().trim());
		AppPreferences.setHttpProxyPort(httpPort.getText().trim());
		AppPreferences.setHttpsProxyHost(httpsHost.getText().trim());
		AppPreferences.setHttpsProxyPort(httpsPort.getText().trim());
	}

	/** Shows each declaration under its localized name. */
	private static final class DeclarationRenderer extends DefaultListCellRenderer {
		@Override
		public java.awt.Component getListCellRendererComponent(final JList<?> list, final Object value,
				final int index, final boolean selected, final boolean focused) {
			return super.getListCellRendererComponent(list,
					value instanceof Declaration ? ((Declaration) value).localizedName() : value,
					index, selected, focused);
		}
	}
}

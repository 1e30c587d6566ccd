/*
 * Lets the user re-edit an equation already in the document. editEquation finds the image under
 * the selection and its equation node, opens a MathFlowEditor loaded with that image, and acts on
 * the dialog's result code. On code 1, replaceEquation parses the returned MathML and builds a new
 * "foreign" row holding a base64 PNG element and the MathML tree. The editor then swaps that row
 * in for the old row and image.
 */
package ca.melrara.actions;

import ca.melrara.editor.ContentEditor;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.richtext.block.Node2;
import ca.melrara.html.element.GridRow;
import ca.melrara.html.element.ImageElement;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.Log;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.validation.MathFlowEditor;
import ca.melrara.window.MainFrame;

import com.dessci.mathflow.sdk.license.LicenseException;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.util.Base64;

public final class EditEquationAction extends AbstractAction
{		
	/**
	 * Names for the embedded picture element and its format attribute come from SupportProperties,
	 * with "img" and "format" passed as defaults.
	 */
	private static final String imageElementName = SupportProperties.instance().getString("image.label", "img");
	private static final String formatAttributeName = SupportProperties.instance().getString("image.attribute.format.label", "format");

	private static final String label;
	private static final KeyStroke accelerator;
	
	static
	{
		// These values are resolved once, at class load. A missing label key throws
		// MissingResourceException here, and the class then fails to initialise.
		ResourceBundle bundle = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		
		MessageFormat format = new MessageFormat("");

		String appName = AppInfo.getAppName();
		
		String pattern = bundle.getString("edit.equation.label");
		// The pattern's {0} is replaced by the application name. As in any MessageFormat pattern,
		// a single quote starts quoted text.
		format.applyPattern(pattern);
		label = format.format(new String[] { appName });
		
		String key = null;
		// A missing accelerator key is swallowed, so key stays null and no shortcut is set.
		try
		{
			key = bundle.getString("edit.equation.accelerator");
		}
		catch (Exception ex) { }
		
		// Only the first character counts. It widens to an int key code, so "E" gives the key
		// whose code equals 'E', held with the platform menu-shortcut modifier.
		accelerator = (key == null || key.length() == 0 ? null : KeyStroke.getKeyStroke(key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}
	
	public EditEquationAction()
	{
		super(label);

		if (accelerator != null)
			putValue(ACCELERATOR_KEY, accelerator);
	}
	

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		
		// A source of any other type makes the action do nothing.
		if (source instanceof DocumentMenuItem)
		{
			MainFrame frame = ((DocumentMenuItem)source).getDocument();
			
			editEquation(frame);
		}
		else if (source instanceof ToolButton)
		{
			MainFrame frame = ((ToolButton)source).getApp();
			
			editEquation(frame);
		}
		else if (source instanceof ToolboxButton)
		{
			MainFrame frame = ((ToolboxButton)source).getApp();
			
			editEquation(frame);
		}
	}


	private void editEquation(MainFrame frame)
	{
		if (frame == null)
			return;
		
		ContentEditor editor = frame.getActiveDocument().interaction;
				
		// If the selection holds no image, or the image has no equation node under it, the command
		// silently does nothing.
		ImageElement equationImageElement = TransferFlowLoader.findImageInRange(editor.createSnapshot());
		if (equationImageElement == null)
			return;
		
		Node2 equationNode = TransferFlowLoader.findAltNode(equationImageElement);
		if (equationNode == null)
			return;

		// The equation node's parent must be a GridRow; that row is the one replaced later.
		GridRow transferFlowRow = (GridRow)equationNode.getParent();
		
		MathFlowEditor editorDialog = null;
		
		int callbackInfo;
		
		try
		{
			// loadSource seeds the dialog with the existing image. The result code is read
			// straight after show(), so show() is expected to return only once the dialog has
			// closed.
			editorDialog = new MathFlowEditor(frame);
			editorDialog.loadSource(equationImageElement);
			editorDialog.show();
			callbackInfo = editorDialog.getCallbackInfo();
		}
		catch (LicenseException ex)
		{					
			callbackInfo = 2;
		}
		catch (Exception ex)
		{
			Log.write("MathFlow code threw an unexpected exception.\n"+ex.getMessage());
			
			// If construction failed, the dialog is null and the licence message follows.
			// Otherwise the dialog's own code decides, and that code may still be 1.
			callbackInfo = (editorDialog == null) ? 2 : editorDialog.getCallbackInfo();
		}		


		// Code 1 only comes from a dialog that was created, so editorDialog is non-null in that
		// branch. Codes other than 1 and 2 leave the document untouched.
		switch (callbackInfo)
		{
		case 1:
		{
			replaceEquation(editor, equationImageElement, transferFlowRow, editorDialog.getMathML(), editorDialog.getImage(), editorDialog.getPngBytes());
			break;
		}
		case 2:
		{
			ResourceBundle bundle = ResourceBundle.getBundle("UIBundle", AppInfo.locale);

			JOptionPane.showMessageDialog(frame,
					bundle.getString("mathflow.licenseError.text"),
					bundle.getString("mathflow.licenseError.title"),
					JOptionPane.ERROR_MESSAGE);
					
			break;
		}
		default:
			break;
		}
	}


	/**
	 * Replaces the equation's row and image with those accepted in the editor dialog. This runs
	 * behind the MathFlow licence check, once the dialog has given its MathML, image and PNG.
	 */
	final void replaceEquation(ContentEditor editor, ImageElement equationImageElement, GridRow transferFlowRow, String mathML, BufferedImage image, byte[] png)
	{
			// update the equation value
			Document equationDocument = buildDocument(mathML);
			
			// Null means the MathML failed to parse and was logged, so the equation is left as it
			// was.
			if (equationDocument != null)
			{
				// The MIME encoder wraps the base64 text into 76-character lines separated by
				// CRLF.
				Base64.Encoder base64 = Base64.getMimeEncoder();
				String encodedImage = base64.encodeToString(png);
				
				AbstractHandlerFactory factory = equationImageElement.getHandler().getFactory();
				DocumentSession settings = editor.getView().getViewer();
				
				Element imgElement = equationDocument.createElement(imageElementName);
				imgElement.setAttribute(formatAttributeName, "png");
				imgElement.setAttribute("encoding", "base64");		
				imgElement.appendChild(equationDocument.createTextNode(encodedImage));
								
				Node2 imgNode = factory.createHandlers(settings, imgElement);
				Node2 mathMLNode = factory.createHandlers(settings, equationDocument.getDocumentElement());
				
				// The picture goes at index 0 and the MathML root at index 1, the same layout
				// InsertEquationAction builds.
				GridRow row = (GridRow)factory.createNode(settings, "foreign");
				row.insertChild(0, imgNode);
				row.insertChild(1, mathMLNode);
				
				editor.replaceNodeWithImage(equationImageElement, transferFlowRow, row, image);
			}
	}
	
	
	/**
	 * Returns null after logging when reading or parsing fails. The factory is otherwise left at
	 * its defaults, so parsing is not namespace-aware. A null xml makes StringReader throw
	 * NullPointerException, which the catch does not cover.
	 */
	private Document buildDocument(String xml)
	{
		Document document = null;
		
		try
		{
			try (StringReader reader = new StringReader(xml))
			{			
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// external general entities are not resolved
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				
				document = builder.parse(new InputSource(reader));
			}
		}
		catch (IOException | ParserConfigurationException | SAXException ex)
		{
			Log.write(getClass().getSimpleName() + ".buildDocument() threw an exception:\n"+ex.getMessage());
		}

		return document;
	}

}

/*
 * Creates a new equation with the MathFlow editor. insertEquation(MainFrame) opens an empty
 * MathFlowEditor and acts on its result code. On code 1, the overload taking MathML, image and PNG
 * parses the MathML and wraps a base64 PNG element and the MathML tree in a "foreign" row. It
 * nests that row in an "alt" node inside a new "image" element carrying the rendered image, lays
 * the element out and hands it to the editor.
 */
package ca.melrara.actions;

import ca.melrara.editor.ContentEditor;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.richtext.block.ParentNode;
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

public final class InsertEquationAction extends AbstractAction
{	
	/**
	 * Names for the embedded picture element and its format attribute are read from
	 * SupportProperties, with "img" and "format" given as defaults.
	 */
	private static final String imageElementName = SupportProperties.instance().getString("image.label", "img");
	private static final String formatAttributeName = SupportProperties.instance().getString("image.attribute.format.label", "format");

	private static final String label;
	private static final KeyStroke accelerator;
	
	static
	{
		ResourceBundle bundle = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		
		MessageFormat format = new MessageFormat("");

		String appName = AppInfo.getAppName();
		
		String pattern = bundle.getString("insert.equation.label");
		format.applyPattern(pattern);
		label = format.format(new String[] { appName });
		
		String key = null;
		try
		{
			key = bundle.getString("insert.equation.accelerator");
		}
		catch (Exception ex) { }
		
		// Only the first character of the accelerator value is used, as an int key code combined
		// with the menu-shortcut modifier. An absent or empty value leaves the action with no
		// shortcut.
		accelerator = (key == null || key.length() == 0 ? null : KeyStroke.getKeyStroke(key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}
	
	public InsertEquationAction()
	{
		super(label);

		if (accelerator != null)
			putValue(ACCELERATOR_KEY, accelerator);
	}
	

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		
		// Menu items, tool buttons and toolbox buttons each hand back the MainFrame; any other
		// source is ignored.
		if (source instanceof DocumentMenuItem)
		{
			MainFrame frame = ((DocumentMenuItem)source).getDocument();
			
			insertEquation(frame);
		}
		else if (source instanceof ToolButton)
		{
			MainFrame frame = ((ToolButton)source).getApp();
			
			insertEquation(frame);
		}
		else if (source instanceof ToolboxButton)
		{
			MainFrame frame = ((ToolboxButton)source).getApp();
			
			insertEquation(frame);
		}
	}


	private void insertEquation(MainFrame frame)
	{
		if (frame == null)
			return;
		
		MathFlowEditor editorDialog = null;
		
		int callbackInfo;
		
		try
		{
			// No source is loaded, so the dialog opens empty. The result code is read after show()
			// returns.
			editorDialog = new MathFlowEditor(frame);
			editorDialog.show();
			callbackInfo = editorDialog.getCallbackInfo();
		}
		catch (LicenseException ex)
		{					
			// A licence failure becomes code 2, which shows the licence error message.
			callbackInfo = 2;
		}
		catch (Exception ex)
		{
			Log.write("MathFlow code threw an unexpected exception.\n"+ex.getMessage());
			
			// A failure before the dialog exists is also reported as a licence error. Once the
			// dialog exists, its own code decides.
			callbackInfo = (editorDialog == null) ? 2 : editorDialog.getCallbackInfo();
		}		


		switch (callbackInfo)
		{
		case 1:
		{
			// Only a dialog that was created can yield code 1, so editorDialog is non-null here.
			insertEquation(frame, editorDialog.getMathML(), editorDialog.getImage(), editorDialog.getPngBytes());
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
		// Any other code adds nothing to the document.
		default:
			break;
		}
	}


	/**
	 * Puts the equation accepted in the editor dialog in at the caret. This runs behind the
	 * MathFlow licence check, once the dialog has given its MathML, image and PNG.
	 */
	final void insertEquation(MainFrame frame, String mathML, BufferedImage image, byte[] png)
	{
			// create the equation value
			Document equationDocument = buildDocument(mathML);
			
			// If the MathML could not be parsed, buildDocument has logged it and nothing is
			// inserted.
			if (equationDocument != null)
			{
				Base64.Encoder base64 = Base64.getMimeEncoder();
				String encodedImage = base64.encodeToString(png);
				
				// Here the factory comes from the active document's type, whereas
				// EditEquationAction takes it from the existing image's handler.
				AbstractHandlerFactory factory = frame.getActiveDocument().getDocumentType().getProvider();
				DocumentSession settings = frame.getActiveDocument().getViewer();
				
				Element imgElement = equationDocument.createElement(imageElementName);
				imgElement.setAttribute(formatAttributeName, "png");
				imgElement.setAttribute("encoding", "base64");		
				imgElement.appendChild(equationDocument.createTextNode(encodedImage));
								
				Node2 imgNode = factory.createHandlers(settings, imgElement);
				Node2 mathMLNode = factory.createHandlers(settings, equationDocument.getDocumentElement());
				
				// The picture goes at index 0 and the MathML root at index 1.
				GridRow row = (GridRow)factory.createNode(settings, "foreign");
				row.insertChild(0, imgNode);
				row.insertChild(1, mathMLNode);
				
				ParentNode altNode = (ParentNode)factory.createNode(settings, "alt");
				altNode.insertChild(0, row);
				
				// The element gets its rendered image and is laid out with the same settings
				// before the editor inserts it.
				ImageElement element = (ImageElement)factory.createNode(settings, "image");
				element.setEmbeddedImage(image);
				element.insertChild(0, altNode);
				element.layout(settings);
				
				ContentEditor editor = frame.getActiveDocument().interaction;
				editor.insertImageElement(element, (String)null, (String)null, (String)null);
			}
	}
	
	
	/**
	 * Returns null after logging on I/O, configuration or parse errors. A null xml instead throws
	 * NullPointerException from StringReader, which is outside the caught types.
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

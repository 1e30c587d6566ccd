/*
 * Pairs an EditorPane with the DocumentFile of one open document and records which view mode it
 * uses: XML, hybrid or WYSIWYG. The document's type, location, name and DOM are read and written
 * through the DocumentFile, and the view factory comes from the type's provider. All three mode
 * flags start false; once any mode setter has run, exactly one is true.
 */
package ca.melrara.plugin;

import ca.melrara.dita.DocumentFile;
import ca.melrara.dita.DitaType;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.window.EditorPane;

import java.net.URI;

import org.w3c.dom.Document;

public class DocumentSession {

  private final EditorPane settings;

  private boolean hybrid = false;
  private boolean wysiwyg = false;
  private boolean xml = false;

  private DocumentFile controller;

  public DocumentSession(EditorPane settings, DocumentFile controller) {
    this.settings = settings;
    this.controller = controller;
  }

  public final EditorPane getSettings() {
    return settings;
  }

  /**
   * Not cached: each call asks the DocumentFile for its type and then asks that type for its
   * provider.
   */
  public final AbstractHandlerFactory getDocumentView() {
    return controller.getType().getProvider();
  }

  public final void setWysiwygMode() {
    setMode(false, false, true);
  }

  public final void setHybridMode() {
    setMode(false, true, false);
  }

  public final void setXmlMode() {
    setMode(true, false, false);
  }

  public final boolean isWysiwyg() {
    return wysiwyg;
  }

  public final boolean isHybrid() {
    return hybrid;
  }

  public final boolean isXml() {
    return xml;
  }

  /**
   * Each public mode setter passes exactly one true flag. The assert runs only when assertions are
   * enabled; otherwise the fields are assigned as given.
   */
  private void setMode(boolean xml, boolean hybrid, boolean wysiwyg) {

    assert ((xml ? 1 : 0) + (hybrid ? 1 : 0) + (wysiwyg ? 1 : 0) == 1) : "Exactly one and only one of xml, hybrid, wysiwyg must be true.";
    this.xml = xml;
    this.hybrid = hybrid;
    this.wysiwyg = wysiwyg;
  }

  public final DitaType getDocument() {
    return controller.getType();
  }

  public final URI getLocation() {
    return controller.getLocation();
  }

  public final Document getDom() {
    return controller.getDom();
  }

  /**
   * Writes straight through to the DocumentFile; this class keeps no copy of the DOM.
   */
  public final void setDom(Document dom) {
    controller.setDom(dom);
  }

  public final String getName() {
    return controller.getName();
  }
}

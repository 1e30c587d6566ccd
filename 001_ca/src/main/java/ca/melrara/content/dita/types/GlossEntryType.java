/*
 * Describes the DITA glossary entry document kind: root glossentry, matching schema and DTD files,
 * a display name and a localized file-type label. A per-element table lists extra attribute names.
 * One shared instance is created lazily via GlossEntryHolder and returned by
 * getGlossEntryInstance.
 */
package ca.melrara.content.dita.types;

import ca.melrara.dita.label.DitaHandler;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.dita.DitaType;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public final class GlossEntryType extends DitaHandler
{
  //Member variables

  private static final String fileType;
  
  private static final Map<String, String[]> attributesByElement;
  static
  {
  
  
    // Runs once at class initialization; a missing bundle or filetype.glossentry key makes the
    // class fail to initialize.
    ResourceBundle localize = ResourceBundle.getBundle("CodexBundle", Locale.getDefault());
    fileType = localize.getString("filetype.glossentry");

    // Image gets both alt and longdescref, while hazardsymbol and object get only longdescref.
    attributesByElement = new HashMap<>();
    attributesByElement.put("hazardsymbol", new String[]{"longdescref"});
    attributesByElement.put("image", new String[]{"alt", "longdescref"});
    attributesByElement.put("object", new String[]{"longdescref"});      
  }
  
  
  //Base class methods
  
  @Override
  public final String getRootElementName() {return "glossentry";}
  
  @Override
  public final String getSchemaFile() {return "glossentry.xsd";}
  
  @Override
  public final String getDtdFile() {return "glossentry.dtd";}
  
  @Override
  public final String getDisplayName() {return "Glossary Entry";}

  @Override
  public final String getFileType() {return fileType;}

  public static AbstractHandlerFactory getGlossEntryInstance()
  {
    return GlossEntryHolder.instance;
  }
  
  private GlossEntryType()
  {
    super();
  }

  /** Gives the holder class in this package access to the private constructor. */
  GlossEntryType(byte marker)
  {
    this();
  }

  @Override
  public final DitaType getDocType() {return DitaType.GLOSSENTRY;}
  @Override
  public final Map<String, String[]> getAttributeDefaults() {return attributesByElement;}

  @Override
  public final ParentNode createRootNode()
  {
    // The cast fails with ClassCastException if createNode does not return a ParentNode for
    // glossentry.
    return (ParentNode)createNode(null, "glossentry");
  }

}

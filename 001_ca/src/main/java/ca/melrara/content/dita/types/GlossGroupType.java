/*
 * Describes the DITA glossary group document kind: root glossgroup, matching schema and DTD files,
 * a display name and a localized file-type label. A per-element table of extra attribute names is
 * also built. One shared instance is created lazily via GlossGroupHolder and returned by
 * getGlossGroupInstance.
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

public final class GlossGroupType extends DitaHandler
{
  //Member variables

  private static final String fileType;
  
  private static final Map<String, String[]> attributesByElement;
  static
  {
  
  
    // Runs once at class initialization with the default locale; a missing bundle or
    // filetype.glossgroup key makes the class fail to initialize.
    ResourceBundle localize = ResourceBundle.getBundle("CodexBundle", Locale.getDefault());
    fileType = localize.getString("filetype.glossgroup");

    attributesByElement = new HashMap<>();
    attributesByElement.put("hazardsymbol", new String[]{"longdescref"});
    attributesByElement.put("image", new String[]{"alt", "longdescref"});
    attributesByElement.put("object", new String[]{"longdescref"});      
  }
  
  
  //Base class methods
  
  @Override
  public final String getRootElementName() {return "glossgroup";}
  
  @Override
  public final String getSchemaFile() {return "glossgroup.xsd";}
  
  @Override
  public final String getDtdFile() {return "glossgroup.dtd";}
  
  @Override
  public final String getDisplayName() {return "Glossary Group";}

  @Override
  public final String getFileType() {return fileType;}

  public static AbstractHandlerFactory getGlossGroupInstance()
  {
    return GlossGroupHolder.instance;
  }
  
  private GlossGroupType()
  {
    super();
  }

  /** Gives the holder class in this package access to the private constructor. */
  GlossGroupType(byte marker)
  {
    this();
  }

  @Override
  public final DitaType getDocType() {return DitaType.GLOSSGROUP;}
  /**
   * Returns the shared static map itself rather than a copy, so a change a caller makes to it
   * reaches every later caller.
   */
  @Override
  public final Map<String, String[]> getAttributeDefaults() {return attributesByElement;}

  @Override
  public final ParentNode createRootNode()
  {
    return (ParentNode)createNode(null, "glossgroup");
  }

}

/*
 * Describes the composite DITA document kind, whose root is dita and whose schema and DTD are the
 * ditabase files. A localized file-type label and a table of extra attribute names per element are
 * built once in the static block. One shared instance comes lazily from DitaHolder through
 * getDitaInstance.
 */
package ca.melrara.content.dita.types;

import ca.melrara.dita.label.DitaHandler;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.richtext.block.ParentNode;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public final class DitaType extends DitaHandler
{
  //Member variables

  private static final String fileType;
  
  private static final Map<String, String[]> attributesByElement;
  static
  {
  
  
    // Evaluated once with the default locale of that moment; a missing filetype.dita key fails
    // class initialization.
    ResourceBundle localize = ResourceBundle.getBundle("CodexBundle", Locale.getDefault());
    fileType = localize.getString("filetype.dita");

    attributesByElement = new HashMap<>();
    attributesByElement.put("hazardsymbol", new String[]{"longdescref"});
    attributesByElement.put("image", new String[]{"alt", "longdescref"});
    attributesByElement.put("object", new String[]{"longdescref"});      
  }
  
  
  //Base class methods
  
  @Override
  public final String getRootElementName() {return "dita";}
  
  @Override
  public final String getSchemaFile() {return "ditabase.xsd";}
  
  @Override
  public final String getDtdFile() {return "ditabase.dtd";}
  
  @Override
  public final String getDisplayName() {return "Composite";}

  @Override
  public final String getFileType() {return fileType;}

  public static AbstractHandlerFactory getDitaInstance()
  {
    return DitaHolder.instance;
  }
  
  private DitaType()
  {
    super();
  }

  /** Gives the holder class in this package access to the private constructor. */
  DitaType(byte marker)
  {
    this();
  }

  /**
   * The other DitaType is written with its full package name because this class shares its simple
   * name and would otherwise hide it.
   */
  @Override
  public final ca.melrara.dita.DitaType getDocType() {return ca.melrara.dita.DitaType.DITA;}
  @Override
  public final Map<String, String[]> getAttributeDefaults() {return attributesByElement;}

  @Override
  public final ParentNode createRootNode()
  {
    return (ParentNode)createNode(null, "dita");
  }

}

/*
 * Describes the general task document kind. Its root element is task, as in TaskType; the two
 * kinds differ in schema and DTD files, display name, document type and default model key. The
 * file-type label comes from a resource bundle at class initialization. One shared instance is
 * created lazily through GeneralTaskHolder and returned by getGeneralTaskInstance.
 */
package ca.melrara.content.dita.types;

import ca.melrara.dita.label.DitaHandler;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.dita.DitaType;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public final class GeneralTaskType extends DitaHandler
{
  //Member variables

  private static final String fileType;
  
  private static final Map<String, String[]> attributesByElement;
  static
  {
  
  
    // A missing bundle or filetype.generalTask key throws during class initialization, so the
    // class cannot be loaded at all.
    ResourceBundle localize = ResourceBundle.getBundle("CodexBundle", Locale.getDefault());
    fileType = localize.getString("filetype.generalTask");

    attributesByElement = new HashMap<>();
    attributesByElement.put("hazardsymbol", new String[]{"longdescref"});
    attributesByElement.put("image", new String[]{"alt", "longdescref"});
    attributesByElement.put("object", new String[]{"longdescref"});      
  }
  
  
  //Base class methods
  
  @Override
  public final String getRootElementName() {return "task";}
  
  @Override
  public final String getSchemaFile() {return "generalTask.xsd";}
  
  @Override
  public final String getDtdFile() {return "generalTask.dtd";}
  
  @Override
  public final String getDisplayName() {return "General Task";}

  @Override
  public final String getFileType() {return fileType;}

  public static AbstractHandlerFactory getGeneralTaskInstance()
  {
    return GeneralTaskHolder.instance;
  }
  
  private GeneralTaskType()
  {
    super();
  }

  /** Gives the holder class in this package access to the private constructor. */
  GeneralTaskType(byte marker)
  {
    this();
  }

  @Override
  public final DitaType getDocType() {return DitaType.GENERAL_TASK;}
  @Override
  public final Map<String, String[]> getAttributeDefaults() {return attributesByElement;}

  @Override
  public final ParentNode createRootNode()
  {
    // Uses the same root name as TaskType; callers tell the two kinds apart by getDocType, not by
    // the root node.
    return (ParentNode)createNode(null, "task");
  }

  @Override
  public final String getDefaultModelName(DitaType docType)
  {
    final String result;
    // Any exception from obtaining the properties instance or reading model.default.generalTask is
    // caught and returned as null. Callers therefore see the same null for a failure as for an
    // absent value passed through as the null default.
    try
    {
      result = SupportProperties.instance().getString("model.default.generalTask", (String) null);
    }
    catch (Exception ex)
    {
      return null;
    }
    
    return result;
  }
  

}

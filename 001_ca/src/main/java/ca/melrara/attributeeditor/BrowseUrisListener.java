package ca.melrara.attributeeditor;

import ca.obnevio.CodexCMSPlugin;
import ca.melrara.plugin.PluginManager;
import ca.melrara.validation.ValidatedTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

/**
 * Prompts for one or more URIs with the current plugin and writes them, comma separated, into a text field.
 */
final class BrowseUrisListener implements ActionListener
{
  private URI uri;


  private ValidatedTextField textField;


  /**
   * Construct this listener.
   *
   * @param i_owner The owning dialog.
   * @param i_uri The <code>URI</code> to base the selection prompt on.
   * @param i_component The component to receive the selected <code>URI</code>'s.
   */
  BrowseUrisListener(HrefChooserDialog i_owner, URI i_uri, ValidatedTextField i_component)
  {
    uri = i_uri;

    textField = i_component;


    return;
  }


  /**
   * Implementation of abstract method. Prompts the User for a file using the current plugin.
   */
  @Override
  public final void actionPerformed(ActionEvent i_event)
  {
    // Without a current plugin the click does nothing and the field keeps its text.
    CodexCMSPlugin t_plugin = PluginManager.getInstance().getPlugin();


    if (t_plugin != null)
    {
      URI[] t_values = t_plugin.browseForMultiple(uri, 16L);


      // A null or empty result leaves the field unchanged instead of clearing it.
      if ((t_values != null) && (t_values.length > 0))
      {
        StringBuilder t_stringBuffer = new StringBuilder();


        for (int k  =0; k < t_values.length; k++)
        {
          // toASCIIString percent-encodes any non-ASCII characters, so the field holds only ASCII.
          t_stringBuffer.append(t_values[k].toASCIIString());


          // The separator goes only between entries: three URIs give "a, b, c" with no trailing
          // comma.
          if (k < (t_values.length - 1))
          {
            t_stringBuffer.append(", ");
          }
        }


        textField.setText(t_stringBuffer.toString());
      }
    } // END if t_plugin = null


    return;
  }
}

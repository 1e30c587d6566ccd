/*
 * Shows a processing instruction as its target and data joined by a space, for example "page" and
 * "break" read as "page break". On writing, the whole string goes to the handler's setData, with
 * no target split off.
 */
package ca.melrara.richtext.block;

import org.w3c.dom.ProcessingInstruction;
import ca.melrara.node_handler.ProcessingInstructionHandler;

public final class ProcessingInstructionBox extends EmbeddedNode
{
  public ProcessingInstructionBox(ProcessingInstructionHandler handler)
  {
    super(handler);
  }

  @Override
  public final String getText()
  {
    ProcessingInstructionHandler handler = (ProcessingInstructionHandler) this.getHandler();
    ProcessingInstruction pi = (ProcessingInstruction) handler.getNode();

    return pi.getTarget() + ' ' + pi.getData();
  }

  @Override
  public final void setText(String text)
  {
    ProcessingInstructionHandler handler = (ProcessingInstructionHandler) this.getHandler();

    handler.setData(text);
  }
}

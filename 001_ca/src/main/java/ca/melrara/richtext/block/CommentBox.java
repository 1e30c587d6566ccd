package ca.melrara.richtext.block;

import org.w3c.dom.Comment;
import ca.melrara.node_handler.CommentHandler;

public final class CommentBox extends EmbeddedNode
{
  public CommentBox(CommentHandler handler)
  {
    super(handler);
  }

  @Override
  public final String getText()
  {
    // The constructor only accepts a CommentHandler, so the node is a comment.
    return ((Comment) this.getHandler().getNode()).getData();
  }

  @Override
  public final void setText(String text)
  {
    ((Comment) this.getHandler().getNode()).setData(text);
  }
}

package ca.melrara.attributeeditor;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Forwards each action to DocumentActions.access$000 for its owner; the event itself is not used.
 */
final class MoveLeftHandler implements EventHandler<ActionEvent>
{

  private DocumentActions owner;

  MoveLeftHandler(final DocumentActions context) {
    this.owner = context;
  }

  @Override
  public final void handle(final ActionEvent event) {
    DocumentActions.access$000(this.owner);
  }

}

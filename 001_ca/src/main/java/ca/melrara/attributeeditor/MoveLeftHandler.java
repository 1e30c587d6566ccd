package ca.melrara.attributeeditor;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Pages the owner's view left on each action; the event itself is not used.
 */
final class MoveLeftHandler implements EventHandler<ActionEvent>
{

  private DocumentActions owner;

  MoveLeftHandler(final DocumentActions context) {
    this.owner = context;
  }

  @Override
  public final void handle(final ActionEvent event) {
    this.owner.moveLeft();
  }

}

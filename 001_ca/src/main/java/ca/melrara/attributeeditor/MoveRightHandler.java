package ca.melrara.attributeeditor;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Pages the owner's view right on each action; the event itself is not used.
 */
final class MoveRightHandler implements EventHandler<ActionEvent>
{

  private DocumentActions owner;

  MoveRightHandler(final DocumentActions context) {
    this.owner = context;
  }

  @Override
  public final void handle(final ActionEvent event) {
    this.owner.moveRight();
  }

}

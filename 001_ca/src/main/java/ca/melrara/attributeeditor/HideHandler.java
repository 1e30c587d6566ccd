package ca.melrara.attributeeditor;

import ca.melrara.window.MainFrame;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Binds a window at creation and hides the owner's view with it on each
 * action; the event is not used.
 */
final class HideHandler implements EventHandler<ActionEvent>
{

  private MainFrame window;
  private DocumentActions owner;

  HideHandler(final DocumentActions context, final MainFrame document) {
    this.owner = context;
    this.window = document;
  }

  @Override
  public final void handle(final ActionEvent event) {
    this.owner.hide(this.window);
  }

}

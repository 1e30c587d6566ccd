/*
 * Runnable that copies an action's enabled state onto its button, inverted into a disable flag.
 */
package ca.melrara.ui;

final class DisableSync implements Runnable {

  private ActionChangeListener bindings;

  DisableSync(ActionChangeListener bindings) {
    super();
    this.bindings = bindings;
  }

  @Override
  public void run() {
    bindings.button.setDisable(!bindings.action.isEnabled());
  }
}

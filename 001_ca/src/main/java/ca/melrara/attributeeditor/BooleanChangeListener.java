package ca.melrara.attributeeditor;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Passes only the new value to DocumentActions.setShowAtStartup; the source and old
 * value are ignored.
 */
final class BooleanChangeListener implements ChangeListener<Boolean>
{

  private DocumentActions owner;

  BooleanChangeListener(final DocumentActions context) {
    this.owner = context;
  }

  @Override
  public final void changed(final ObservableValue<? extends Boolean> source, final Boolean oldValue, final Boolean newValue) {
    this.owner.setShowAtStartup(newValue);
  }

}

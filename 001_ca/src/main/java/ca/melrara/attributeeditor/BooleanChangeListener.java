package ca.melrara.attributeeditor;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Passes only the new value, cast to Boolean, to DocumentActions.access$500; the source and old
 * value are ignored.
 */
final class BooleanChangeListener implements ChangeListener<Boolean>
{

  private DocumentActions owner;

  BooleanChangeListener(final DocumentActions context) {
    this.owner = context;
  }

  @Override
  public final void changed(final ObservableValue source, final Object oldValue, final Object newValue) {
    DocumentActions.access$500(this.owner, (Boolean)newValue);
  }

}

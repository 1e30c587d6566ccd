/*
 * Text field whose document re-runs its input verifier on each edit. It stores the result, colours
 * the text black or red, and tells the registered listeners. Without a validator every check
 * counts as valid.
 */
package ca.melrara.validation;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;

public final class ValidatedTextField extends JTextField {
	private List<ChangeListener> changeListeners = new Vector<ChangeListener> ();
	/**
	 * Stays false until the first edit triggers a check.
	 */
	private boolean valid = false;

	/**
	 * A null validator installs no verifier, so checkInput then always reports valid.
	 */
	public ValidatedTextField (Validator validators) {
		if (validators != null) setInputVerifier (new ValidatorInputVerifier (this, validators));
	}

	@Override
	protected final Document createDefaultModel () {return new ValidatingDocument (this);}

	public final boolean isInputValid () {return valid;}

	public final void setInputValid (boolean valid) {
		this.valid = valid;
		if (valid) setForeground (Color.black);
		else setForeground (Color.red);
		// Listeners are told on every check, even when validity has not changed.
		ChangeEvent changeEvent = new ChangeEvent (this);
		for (ChangeListener changeListener : changeListeners) changeListener.stateChanged (changeEvent);
	}

	public final void addValidityListener (ChangeListener changeListener) {changeListeners.add (changeListener);}

	public final void checkInput () {
		final InputVerifier inputVerifier = getInputVerifier ();
		setInputValid (inputVerifier == null || inputVerifier.verify (this));
	}
}

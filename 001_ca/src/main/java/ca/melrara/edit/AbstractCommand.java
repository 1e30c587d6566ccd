/*
 * Abstract base for commands; passes the enclosing range to BaseEdit unchanged.
 */
package ca.melrara.edit;

import ca.melrara.caret.TextRange;

public abstract class AbstractCommand extends BaseEdit {
	public AbstractCommand(TextRange enclosure) {
		super(enclosure);
	}
}

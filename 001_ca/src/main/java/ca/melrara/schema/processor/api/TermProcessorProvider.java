/*
 * Picks the handler that processes a given XSOM term.
 */
package ca.melrara.schema.processor.api;

import ca.melrara.schema.visit.TermHandler;

import com.sun.xml.xsom.XSTerm;

public interface TermProcessorProvider {
	TermHandler getTermProcessor(final XSTerm xsTerm);
}

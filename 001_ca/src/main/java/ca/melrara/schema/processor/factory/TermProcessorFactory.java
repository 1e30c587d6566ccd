/*
 * Singleton that maps each XSOM term kind to a newly created handler. It tries element
 * declaration, model group, model group declaration and the any-namespace wildcard, in that order.
 */
package ca.melrara.schema.processor.factory;

import ca.melrara.plugin.Log;
import ca.melrara.schema.parse.ElementTermHandler;
import ca.melrara.schema.parse.ModelGroupDeclHandler;
import ca.melrara.schema.parse.ModelGroupHandler;
import ca.melrara.schema.parse.WildcardTermHandler;
import ca.melrara.schema.visit.TermHandler;
import ca.melrara.schema.processor.api.TermProcessorProvider;

import com.sun.xml.xsom.XSTerm;
import com.sun.xml.xsom.XSWildcard;

public final class TermProcessorFactory implements TermProcessorProvider {

	/**
	 * Package-private, so outside code reaches the instance only through getInstance.
	 */
	TermProcessorFactory() {
	}

	/**
	 * Lazy init on demand using nested static class. This gives thread safety...
	 */
	public static TermProcessorFactory getInstance() {
		return TermProcessorFactoryHolder.INSTANCE;
	}

	@Override
	public final TermHandler getTermProcessor(final XSTerm xsTerm) {
		TermHandler termProcessor = null;
		// A null term returns null silently. Wildcards other than XSWildcard.Any, and any other
		// term class, are logged and also return null.
		if (xsTerm != null) {
			if (xsTerm.isElementDecl()) {
				termProcessor = new ElementTermHandler();
			} else if (xsTerm.isModelGroup()) {
				termProcessor = new ModelGroupHandler();
			} else if (xsTerm.isModelGroupDecl()) {
				termProcessor = new ModelGroupDeclHandler();
			} else if (xsTerm instanceof XSWildcard.Any) {
				termProcessor = new WildcardTermHandler();
			} else {
				Log.write(getClass().getSimpleName()
						+ ".getTermProcessor() - got an unexpected XSTerm - "
						+ xsTerm.getClass().getSimpleName());
			}
		}
		return termProcessor;
	}
}

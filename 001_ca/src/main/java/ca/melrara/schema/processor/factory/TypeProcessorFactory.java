/*
 * Singleton that hands out a new TypeBinder for each complex type. A simple type is logged and
 * gets null, and a null type also gets null.
 */
package ca.melrara.schema.processor.factory;

import ca.melrara.plugin.Log;
import ca.melrara.schema.visit.TypeBinder;
import ca.melrara.schema.processor.api.TypeProcessorProvider;

import com.sun.xml.xsom.XSType;

public final class TypeProcessorFactory implements TypeProcessorProvider {
	/**
	 * Package-private; the holder class creates the one shared instance.
	 */
	TypeProcessorFactory() {
	}

	/**
	 * Lazy init on demand using nested static class. This gives thread safety...
	 */
	public static TypeProcessorFactory getInstance() {
		return TypeProcessorFactoryHolder.INSTANCE;
	}

	@Override
	public final TypeBinder getTypeProcessor(final XSType xsType) {
		TypeBinder typeProcessor = null;
		if (xsType != null) {
			if (xsType.isComplexType()) {
				typeProcessor = new TypeBinder();
			} else {
				Log.write(getClass().getSimpleName()
						+ ".getTypeProcessor() - got an unexpected XSType - "
						+ xsType.getClass().getSimpleName());
			}
		}
		return typeProcessor;
	}
}

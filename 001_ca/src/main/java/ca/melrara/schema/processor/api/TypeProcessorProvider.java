/*
 * Picks the binder that processes a given XSOM schema type.
 */
package ca.melrara.schema.processor.api;

import ca.melrara.schema.visit.TypeBinder;

import com.sun.xml.xsom.XSType;

public interface TypeProcessorProvider {
	TypeBinder getTypeProcessor(final XSType xsType);
}

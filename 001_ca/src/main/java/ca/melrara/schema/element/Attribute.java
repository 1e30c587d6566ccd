/*
 * Holds one schema attribute's name, value text, description and required flag, plus a changeable
 * deprecation flag and optional facet info. Its suggested value does not come from the stored
 * value. It comes from a shared DefaultValues lookup keyed by element name and attribute name.
 */
package ca.melrara.schema.element;

import ca.melrara.xsd.facet.FacetNode;
import ca.melrara.schema.processor.api.DefaultValues;

public final class Attribute {
	/**
	 * One lookup object serves every Attribute, which is safe to share here because DefaultValues
	 * has no fields.
	 */
	private static final DefaultValues defaults = new DefaultValues();

	private final String name;
	private final String value;
	private final String description;
	private final boolean required;
	private boolean deprecated = false;

	private FacetNode info;

	public Attribute(final String name, final String value, final String description, final boolean required) {
		this.name = name;
		// A null value or description becomes an empty string, so getValue never returns null; the
		// name is stored exactly as given.
		this.value = (value == null ? "" : value);
		this.description = (description == null ? "" : description);
		this.required = required;
	}

	public final void setInfo(final FacetNode info) {
		this.info = info;
	}

	public final FacetNode getInfo() {
		return info;
	}

	public final String getName() {
		return name;
	}

	public final String getValue() {
		return value;
	}

	/**
	 * Ignores the stored value. For element "created" and an attribute named "date" it returns
	 * today's date as yyyy-MM-dd; an unknown pair is logged and yields an empty string.
	 */
	public final String resolveValue(final String elementName) {
		return defaults.getDefaultValue(elementName, this.name);
	}

	public final boolean isRequired() {
		return required;
	}

	public final void markDeprecated(final boolean deprecated) {
		this.deprecated = deprecated;
	}

	public final boolean isDeprecated() {
		return deprecated;
	}

	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		
		builder.append(name);
		builder.append(": ");
		if (value != null) {
			builder.append(value);
			builder.append(", ");
		}
		
		if (description != null) {
			builder.append(description);
			builder.append(", ");
		}
		
		builder.append("required = ");
		builder.append(Boolean.toString(required));
		builder.append(", deprecated = ");
		builder.append(Boolean.toString(deprecated));
		
		if (info != null) {
			builder.append(", ");
			builder.append(info.toString());
		}

		return builder.toString();
	}
}

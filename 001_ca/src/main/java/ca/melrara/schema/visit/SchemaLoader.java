package ca.melrara.schema.visit;

import ca.melrara.schema.element.Element2;

import java.util.Map;

/**
 * {@link SchemaLoader} loads a named schema and returns its top-level
 * elements keyed by name.
 *
 */
public interface SchemaLoader
{
	/**
	 * FileSchemaLoader returns null, not an empty map, when the schema cannot be found or parsed.
	 */
	Map<String, Element2> load(String schemaname);
}

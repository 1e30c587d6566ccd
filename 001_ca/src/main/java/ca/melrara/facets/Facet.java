package ca.melrara.facets;

/**
 * Base interface for all facet classes, each of which describes a constraint or restriction on a simple
 * content element or attribute.
 */
public abstract interface Facet {
}

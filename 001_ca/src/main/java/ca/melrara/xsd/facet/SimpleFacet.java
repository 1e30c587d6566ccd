/*
 * Declares no members of its own; LengthFacet, EnumerationFacet and others extend it.
 */
package ca.melrara.xsd.facet;

public class SimpleFacet extends FacetNode {
}

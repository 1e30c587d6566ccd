/*
 * Its class initialization loads the element labels file once, on first access.
 */
package ca.melrara.dita.label;

final class ElementLabelsHolder {
    static final ElementLabels elementLabels = new ElementLabels("DITAElementLabels12.properties");
}

/*
 * The group label properties load once, when this class is first touched.
 */
package ca.melrara.dita.label;

final class GroupLabelsHolder {
    static final LabelProperties groupLabels = new LabelProperties("DITAGroupLabels12.properties");
}

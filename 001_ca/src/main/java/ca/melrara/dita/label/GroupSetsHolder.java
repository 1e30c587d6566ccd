/*
 * Class initialization builds the single GroupSets and so fills its static groups map.
 */
package ca.melrara.dita.label;

final class GroupSetsHolder {
    static final GroupSets groupSets = new GroupSets("DITAGroups12.properties");
}

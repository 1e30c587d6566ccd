/*
 * Contract for tables that report a column count and a group count.
 */
package ca.melrara.html.element;

public interface TableLayout
{
	public int getColumnCount();

	public int countGroups();
}

/*
 * Supplies the caret range items that open and close a box at a given index.
 */
package ca.melrara.richtext.block;

import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.layout.item.RangeItem;

public interface MarkerSource
{
	RangeItem getStartMarker(DocumentSession session, int index);
	RangeItem getEndMarker(DocumentSession session, int index);
}

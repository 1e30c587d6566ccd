/*
 * Keeps a column number read from the "colnum" attribute, parsed once at construction and again
 * whenever that attribute is applied, with the layout invalidated after the change. The number
 * stays -1 until a value parses.
 */
package ca.melrara.table.layout;

import ca.melrara.richtext.block.TagBox;
import ca.melrara.element_handler.ElementHandler;

public final class ColumnSpec extends TagBox {

	private int columnNumber = -1;



	public ColumnSpec(ElementHandler elementHandler, String[] attributeNames) {
		super(elementHandler, attributeNames);
		parseColumnNumber(getAttribute("colnum"));
	}

	public final void setColumnNumber(int columnNumber) {
		this.columnNumber = columnNumber;
	}

	public final int getColumnNumber() {
		return columnNumber;
	}

	@Override
	public final void applyAttribute(String apName, Object value) {
		super.applyAttribute(apName, value);
		switch (apName) {
		    case "colnum":
				parseColumnNumber((String) value);
				invalidateLayout();
				break;

		    default:
				break;
		}
	}

	/**
	 * A missing or non-numeric value makes Integer.parseInt throw NumberFormatException, so a bad
	 * update leaves the last good number in place.
	 */
	private void parseColumnNumber(String colnum) {
		try {
			columnNumber = Integer.parseInt(colnum);
		} catch (NumberFormatException e) {
			// keep the previous column number
		}
	}
}

/*
 * Row type that only forwards its handler to PlainBlock's constructor.
 */
package ca.melrara.html.element;

import ca.melrara.element_handler.ElementHandler;

public final class PlainRow extends PlainBlock {

    public PlainRow(final ElementHandler h) {
        super(h);
    }
}

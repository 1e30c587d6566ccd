package ca.melrara.richtext.block;

import ca.melrara.editor.ModelChangeEvent;
import ca.melrara.layout.element.LayoutState;

import java.awt.Point;

// a node that lays itself out from a point within a width
public interface LayoutElement {
    // lays the node out from scratch
    void layout(LayoutState state, Point origin, int width);

    // lays the node out again, reusing the layout of parts that have not changed
    void relayout(LayoutState state, Point origin, int width);

    // lays the node out after the given change
    void layout(LayoutState state, Point origin, int width, ModelChangeEvent event);
}

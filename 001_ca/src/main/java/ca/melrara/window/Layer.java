package ca.melrara.window;

import javax.swing.JLayeredPane;

/**
 * Enumeration of the layer types supported by the EditorPane.
 *
 * <p>This enumeration includes the layers that are building blocks for the
 * EditorPane.
 *
 */
public enum Layer {
	/** Base layer of the document text. */
	TEXT_LAYER(JLayeredPane.DEFAULT_LAYER),

	/** Secondary highlights. */
	SECONDARY_HIGHLIGHT_LAYER(JLayeredPane.DEFAULT_LAYER.intValue() + 1),

	/** The target of the drop action. */
	DROP_TARGET_LAYER(JLayeredPane.DEFAULT_LAYER.intValue() + 2),

	GEOMETRY_LAYER(JLayeredPane.DEFAULT_LAYER.intValue() + 3),

	/** Primary highlights. */
	PRIMARY_HIGHLIGHT_LAYER(JLayeredPane.DEFAULT_LAYER.intValue() + 4),

	/** Contains the insertion caret. */
	INSERTION_CARET_LAYER(JLayeredPane.DEFAULT_LAYER.intValue() + 5),

	/** Contains the drop action caret. */
	DROP_CARET_LAYER(JLayeredPane.DEFAULT_LAYER.intValue() + 6),

	/** Contains the image of a dragged node. */
	DRAG_LAYER(JLayeredPane.DEFAULT_LAYER.intValue() + 7),

	/** Top layer is shown when the EditorPane has been deactivated. */
	INACTIVE_LAYER(JLayeredPane.DEFAULT_LAYER.intValue() + 8);

	/**
	 * Returns a new array, so changes to it do not affect the enum.
	 */
	public static Layer[] getLayers() {
        final Layer[] layers = values();

        return layers.clone();
	}

	/**
	 * JLayeredPane paints higher values above lower ones. The offsets run from 0 to 8 above
	 * DEFAULT_LAYER, so INACTIVE_LAYER covers every other layer and TEXT_LAYER lies beneath them
	 * all.
	 */
	private Integer zOrder;

	private Layer(final Integer zOrder) {
		this.zOrder = zOrder;
	}

	public final Integer getZOrder() {
		return zOrder;
	}
}

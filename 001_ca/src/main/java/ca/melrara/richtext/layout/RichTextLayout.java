package ca.melrara.richtext.layout;

import ca.melrara.editor.DocumentView;
import ca.melrara.editor.ModelChangeEvent;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.html.element.StepsBlock;
import ca.melrara.richtext.block.LayoutElement;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.html.element.ListBlock;
import ca.melrara.html.element.TableBox;
import ca.melrara.richtext.block.TableCell;
import ca.melrara.table.layout.Row;
import ca.melrara.table.layout.RowGroup;
import ca.melrara.table.layout.TableGroup;
import ca.melrara.editor.block.html.definition.BorderedTable;
import ca.melrara.editor.block.html.definition.DefinitionTable;
import ca.melrara.topic.layout.ColumnGroup;
import ca.melrara.topic.layout.FolderItem;
import ca.melrara.topic.layout.ItemBox;
import ca.melrara.topic.layout.LeafItem;
import ca.melrara.topic.layout.Table;
import ca.melrara.topic.layout.TableRow;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.widget.base.SelectionEvent;
import ca.melrara.widget.base.Widget;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.SupportProperties;

import java.awt.Point;
import java.awt.font.FontRenderContext;

/**
 * Root widget that lays out the whole document view and reports size changes through the fire
 * methods. Padding and tab size are read once, when the class loads.
 */
public final class RichTextLayout extends Widget {
    private static final int paddingTop;

    private static final int paddingBottom;

    private static final int paddingLeft;

    private static final int paddingRight;

    /**
     * Shared by every instance. getContentX adds it to the widget's x position.
     */
    private static final int tabSize;

    public static int getTabSize() {
        return tabSize;
    }

    public final int getContentX() {
        return getPosition().x + tabSize;
    }

    /**
     * Holds a value only during a layout pass and is reset to null afterwards, so callers outside
     * a pass get null.
     */
    private FontRenderContext fontRenderContext = null;

    public final FontRenderContext getFontRenderContext() {
        return fontRenderContext;
    }

    /**
     * Once true, paintContent relays out the existing layout instead of running layout().
     */
    private boolean laidOut = false;

    @Override
    public final int getCount() {
        return laidOut ? 1 : 0;
    }

    /**
     * Available width is this limit minus the start x. For example, width 500 and right padding 10
     * with x 10 gives 480.
     */
    public final int getRightLimit() {
        return getContentWidth() - paddingRight;
    }

    @Override
    public final void onEvent(final SelectionEvent event) {
        getContext().postEdit(event);
    }

    public RichTextLayout(final DocumentView documentView, final Paragraph paragraph) {
        super(documentView, paragraph);
    }

    /*
     * Root widget layout, which
     * layouts every node.
     */
    @Override
    public final void layout(final DocumentSession document, final FontRenderContext frc) {
        fontRenderContext = frc;

        // For non-XML documents in WYSIWYG mode the start moves right by ItemBox.ITEM_HEIGHT, and
        // the state receives the same indent below.
        if (!document.isXml() && getContext().getHost().getSettings().getViewer().isWysiwyg()) {
            setPosition(new Point(paddingLeft + ItemBox.ITEM_HEIGHT, paddingTop));
        } else {
            setPosition(new Point(paddingLeft, paddingTop));
        }

        final LayoutState state = new LayoutState(document, this);

        if (!document.isXml() && document.getSettings().getViewer().isWysiwyg()) {
            state.setIndent(ItemBox.ITEM_HEIGHT);
        }

        // Size before the pass, compared afterwards to choose which event to fire.
        final int width = getWidth();
        final int height = getHeight();

        ((LayoutElement) view).layout(state, getPosition(), getRightLimit() - getPosition().x);

        setWidth(view.getWidth(document));
        // Bottom padding is added to the view height. The width gets no padding.
        setHeight(view.getHeight(document) + paddingBottom);

        fontRenderContext = null;

        this.laidOut = true;

        //fire size change events
        if (height != getHeight()) {
            // A change in both dimensions fires fireResize, height only fires fireMove, width only
            // fires fireHover, and no change fires nothing.
            if (width != getWidth()) {
                fireResize(width, getWidth(), height, getHeight());
            } else {
                fireMove(height, getHeight());
            }
        } else if (width != getWidth()) {
            fireHover(width, getWidth());
        }
    }

    /**
     * Re-lays out the part of the document
     * around a changed node.
     *
     * @param document the document
     * @param frc      the font render context
     * @param child    the node that was updated (rendered)
     * @param event    the edit event
     */
    @Override
    public final void render(
            final DocumentSession document,
            final FontRenderContext frc,
            final LayoutElement child,
            final ModelChangeEvent event
    ) {
        // Children that are not Node2 are ignored and nothing is relaid out.
        if (!(child instanceof Node2)) {
            return;
        }

        //keep track of old, updated and updating elements
        Node2 updatedElement, updatingElement,
                oldSibling = (Node2) child;

        // updatedElement stays the changed node. updatingElement becomes the node that is actually
        // relaid out.
        updatingElement = updatedElement = (Node2) child;

        //walk up to the nearest list, table or topic node
        if (!document.isXml()) {
            // Follows getParent() links. The last StepsBlock or ListBlock seen becomes the
            // relayout root, and the first table, definition table, cell, list or topic item stops
            // the walk as oldSibling.
            while (oldSibling != null) {
                //remember nodes with indents
                if (oldSibling instanceof StepsBlock || oldSibling instanceof ListBlock) {
                    updatingElement = oldSibling;
                }

                //these elements should be updated
                if (oldSibling instanceof TableGroup ||
                        oldSibling instanceof DefinitionTable ||
                        oldSibling instanceof TableCell ||
                        oldSibling instanceof ListBlock ||
                        oldSibling instanceof LeafItem ||
                        oldSibling instanceof FolderItem
                ) {
                    break;
                }

                oldSibling = oldSibling.getParent();
            }

            //nothing found, use the changed node
            if (oldSibling == null) {
                // If no stop node is found, size changes are measured on the changed node itself.
                oldSibling = updatedElement;
            }

            //maybe we have to update an entire Table
            if ((updatingElement instanceof Row ||
                    updatingElement instanceof RowGroup || updatingElement instanceof TableRow || updatingElement instanceof ColumnGroup)) {
                // A Row or RowGroup is widened to the first TableGroup along the getParent()
                // chain, if there is one; a reltable row or header to its Table, whose column widths follow.
                ParentNode group = (ParentNode) updatingElement;
                while (!(group == null || group instanceof TableGroup || group instanceof Table)) {
                    group = group.getParent();
                }
                if (group != null) {
                    updatingElement = group;
                }
            }
        }

        //remember old calculated width
        final int width = oldSibling.getWidth(document);
        //remember old calculated height
        final int height = oldSibling.getHeight(document);

        // oldSibling's sizes were captured before layout. Comparing them afterwards decides
        // between a full relayout and a sideways shift.
        fontRenderContext = frc;

        //create new layout state
        final LayoutState state = new LayoutState(document, this);

        //calculate start position
        final Point p;
        //handle WYSIWYG indents
        if (!document.isXml() && document.getSettings().getViewer().isWysiwyg() && "title".equalsIgnoreCase(updatingElement.getName())) {
            // Same WYSIWYG indent as a full layout, applied only when the relaid node's tag name
            // is "title", ignoring case.
            state.setIndent(ItemBox.ITEM_HEIGHT);
            p = new Point(updatingElement.getX(), updatingElement.getY());
        } else {
            //start at the position the element was already placed at
            p = new Point(updatingElement.getX(), updatingElement.getY());
        }

        //apply the indents of the enclosing nodes
        layoutNext(state, updatingElement);

        //layout the modified element
        ((LayoutElement) updatingElement).layout(state, p, updatingElement.getAvailableWidth(), event);

        // A height change moves everything below, so the whole view is relaid out. A width-only
        // change shifts followers to the new right edge with a height delta of zero.
        if (oldSibling.getHeight(document) != height) {
            //height changed, everything below moves
            paintContent(document, frc);
            fontRenderContext = frc;
        } else if (oldSibling.getWidth(document) != width) {
            layoutChildren(document,
                    oldSibling,
                    oldSibling.getX() + oldSibling.getWidth(document),
                    oldSibling.getHeight(document) - height);
        }

        // A node with no getParent() link triggers layoutChildren(0) on the root node.
        // Otherwise its own children, when it is a ParentNode, and the flow from it are redone.
        if (updatedElement.getParent() == null) {
            getView().layoutChildren(0);
        } else {
            if (updatedElement instanceof ParentNode) {
                ((ParentNode) updatedElement).layoutChildren(updatedElement.getOffset());
            }

            TransferFlowLoader.relayoutFrom(updatedElement);
        }

        // Widget size before this update. Events are fired the same way as in layout().
        final int currentW = getWidth();
        final int currentH = getHeight();

        setWidth(view.getWidth(document));
        setHeight(view.getHeight(document) + paddingBottom);

        fontRenderContext = null;

        this.laidOut = true;

        if (currentH != getHeight()) {
            if (currentW != getWidth()) {
                fireResize(currentW, getWidth(), currentH, getHeight());
            } else {
                fireMove(currentH, getHeight());
            }
        } else if (currentW != getWidth()) {
            fireHover(currentW, getWidth());
        }

        // Runs last, after sizes are set and events are fired.
        view.clearDirty();
    }

    /**
     * Applies the indents of the enclosing nodes to the layout state.
     *
     * @param state    current layout state
     * @param affected the node that has been updated
     */
    private void layoutNext(final LayoutState state, final Node2 affected) {
        ParentNode nextFlowNode;
        // Recursion ends at a node with no getParent() link. As a result setIndent runs from
        // the outermost node down to the nearest one.
        if ((nextFlowNode = affected.getParent()) == null) {
            return; //end
        }

        //outermost nodes first
        layoutNext(state, nextFlowNode);

        //item boxes add no indent of their own
        if (!(nextFlowNode instanceof ItemBox)) {
            // ItemBox nodes are skipped and contribute no getIndent value.
            final int flag = nextFlowNode.getIndent(state.getDocument());
            state.setIndent(flag);
        }
    }

    @Override
    protected final void paintContent(final DocumentSession document, final FontRenderContext frc) {
        // Until layout() has run once, this delegates to it and returns.
        if (!laidOut) {
            layout(document, frc);
            return;
        }

        fontRenderContext = frc;

        final LayoutState state = new LayoutState(
                document, this
        );

        if (!document.isXml() && getContext().getHost().getSettings().getViewer().isWysiwyg()) {
            setPosition(new Point(paddingLeft + ItemBox.ITEM_HEIGHT, paddingTop));
        } else {
            setPosition(new Point(paddingLeft, paddingTop));
        }

        if (!document.isXml() && document.getSettings().getViewer().isWysiwyg()) {
            state.setIndent(ItemBox.ITEM_HEIGHT);
        }

        ((LayoutElement) view).relayout(state, getPosition(), getRightLimit() - getPosition().x);

        // Still the previous size, because setWidth and setHeight follow. laidOut is not touched
        // here.
        int width = getWidth();
        int height = getHeight();

        setWidth(view.getWidth(document));
        setHeight(view.getHeight(document) + paddingBottom);

        fontRenderContext = null;

        //fire size change events
        if (height != getHeight()) {
            if (width != getWidth()) {
                fireResize(width, getWidth(), height, getHeight());
            } else {
                fireMove(height, getHeight());
            }
        } else if (width != getWidth()) {
            fireHover(width, getWidth());
        }
    }

    /**
     * Shifts the nodes after the given node and
     * the trailing parts of the enclosing paragraphs.
     *
     * @param document   the document
     * @param sibling    the node that was recently updated
     * @param flagWidth  the right edge of the node
     * @param flagHeight the difference between last known height
     *                   of the node and current height
     */
    private void layoutChildren(final DocumentSession document, final Node2 sibling,
                                final int flagWidth, final int flagHeight) {
        // A node with no getParent() link causes nothing. Otherwise followers in every
        // enclosing node are shifted, then each Paragraph up the chain moves its trailing part by
        // flagHeight.
        ParentNode siblingViewFlow;
        if ((siblingViewFlow = sibling.getParent()) != null) {
            layoutSiblings(document,
                    siblingViewFlow,
                    siblingViewFlow.indexOfChild(sibling),
                    flagWidth,
                    flagHeight);

            //shift every enclosing paragraph
            for (; siblingViewFlow != null; siblingViewFlow = siblingViewFlow.getParent()) {
                // Skips links that are not Paragraphs. The for-update then continues past the
                // paragraph just shifted.
                while (siblingViewFlow != null && !(siblingViewFlow instanceof Paragraph)) {
                    siblingViewFlow = siblingViewFlow.getParent();
                }

                if (siblingViewFlow != null) {
                    ((Paragraph) siblingViewFlow).shiftTrailing(document, flagHeight);
                }
            }
        }
    }

    /*
     * Shifts the following children of every enclosing node,
     * skipping table parts of WYSIWYG documents
     */
    private void layoutSiblings(final DocumentSession document, ParentNode sibling, int siblingIndex,
                                final int shiftX, final int shiftY) {
        // Climbs getParent() links until null, re-reading siblingIndex at each level so that
        // only children after the current branch move.
        while (true) {
            // In WYSIWYG documents, table box, row, bordered table, column group and table row
            // levels are not shifted, but the climb continues through them.
            if (!document.isWysiwyg() ||
                    (!(sibling instanceof TableBox) &&
                            !(sibling instanceof Row) &&
                            !(sibling instanceof BorderedTable) &&
                            !(sibling instanceof ColumnGroup) &&
                            !(sibling instanceof TableRow))
            ) {
                // shift runs only for a nonzero vertical delta. placeChildren receives both
                // deltas in every case.
                if (shiftY != 0) {
                    int i = siblingIndex + 1;
                    while (i < sibling.childCount()) {
                        //shift the following children
                        sibling.childAt(i).shift(document, shiftY);
                        i++;
                    }
                }

                sibling.placeChildren(document, shiftX, shiftY);
            }

            final ParentNode parent;
            if ((parent = sibling.getParent()) == null) {
                break;
            }

            siblingIndex = parent.indexOfChild(sibling);
            sibling = parent;
        }
    }

    static {
        // Defaults are 10 for each padding and 30 for the tab size.
        paddingTop = SupportProperties.instance().getInt("richtexteditor.paddingTop", 10);
        paddingBottom = SupportProperties.instance().getInt("richtexteditor.paddingBottom", 10);

        paddingLeft = SupportProperties.instance().getInt("richtexteditor.paddingLeft", 10);
        paddingRight = SupportProperties.instance().getInt("richtexteditor.paddingRight", 10);

        tabSize = SupportProperties.instance().getInt("richtexteditor.tabSize", 30);
    }
}

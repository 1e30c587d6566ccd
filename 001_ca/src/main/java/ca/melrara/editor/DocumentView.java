package ca.melrara.editor;

import ca.melrara.tags.Annotation;
import ca.melrara.widget.base.SelectionEvent;
import ca.melrara.widget.base.Widget;
import ca.melrara.widget.base.WidgetListener;
import ca.melrara.richtext.layout.RichTextLayout;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;
import ca.melrara.richtext.block.Block;
import ca.melrara.richtext.block.ContentNode;
import ca.melrara.richtext.block.Decorator;
import ca.melrara.richtext.block.EmbeddedNode;
import ca.melrara.richtext.block.LayoutElement;
import ca.melrara.richtext.block.Layoutable;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TableCell;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.caret.Bias;
import ca.melrara.caret.HighlightPainter;
import ca.melrara.caret.TextPosition;
import ca.melrara.caret.TextRange;
import ca.melrara.dita.DitaType;
import ca.melrara.dita.XmlParser;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.Log;
import ca.melrara.window.EditorPane;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Editor view over one document session; its renderer is built once in the constructor and is
 * never replaced.
 */
public class DocumentView
{
	/**
	 * Capacity 1 because the constructor always registers this view itself as the first listener.
	 */
	private final List<DocumentView> listeners = new ArrayList<>(1);

	private final DocumentSession host;
	private final Widget renderer;
	private Annotation selection = null;
	private Annotation highlight = null;

	/**
	 * Re-renders the nearest enclosing LayoutElement of the changed node; if none is found,
	 * nothing is rendered.
	 */
	public void onModelChange(ModelChangeEvent change)
	{
		Node2 node;
		// Layoutable nodes are mapped to their layout node; embedded nodes climb to the enclosing
		// ContentNode when there is one.
		if((node = change.getState()) instanceof Layoutable)
		{
			node = ((Layoutable)node).getFlowAncestor();
		}
		else if(node instanceof EmbeddedNode)
		{
			ParentNode content;
			for(content = node.getParent(); content != null && !(content instanceof ContentNode); content = content.getParent()) {}
			if(content != null)
				node = content;
		}
		// The layout node can be null; the changed node's parent is then the starting point for
		// the climb.
		if(node == null)
			node = change.getState().getParent();
		for(; node != null && !(node instanceof LayoutElement); node = node.getParent())
		{
		}
		if(node != null)
			renderer.render(host, ((Graphics2D)host.getSettings().getGraphics()).getFontRenderContext(), (LayoutElement)node, change);
	}

	public DocumentSession getHost()
	{
		return host;
	}

	public void paint(Graphics2D graphics)
	{
		((Paragraph)getRootNode()).paint(host, graphics);
	}

	public void layout(Graphics2D graphics)
	{
		if(graphics != null)
		{
			renderer.layout(host, graphics.getFontRenderContext());
		}
	}

	public void render(Graphics2D graphics)
	{
		renderer.paint(host, graphics);
	}

	/** True while an edit has marked the document changed and no layout has taken it in yet. */
	public boolean hasPendingUpdate()
	{
		return getRootNode().isDirty();
	}

	/** Lays the whole document out again, taking in the pending changes. */
	public void flushUpdate()
	{
		renderer.paint(host, (Graphics2D)host.getSettings().getGraphics());
		getRootNode().clearDirty();
	}

	public Widget getRenderer()
	{
		return renderer;
	}

	public ParentNode getRootNode()
	{
		return renderer.getView();
	}

	public boolean canUndo()
	{
		EditorPane editor = host.getSettings();
		return editor.interaction.canUndo();
	}

	public void undo()
	{
		EditorPane editor = host.getSettings();
		editor.interaction.undo();
	}

	public boolean hasContent()
	{
		return renderer.isShown();
	}

	/**
	 * Synchronized so concurrent edits on this view notify the interaction and repaint one at a
	 * time. The range is passed on before revalidate and repaint run.
	 */
	public synchronized void postEdit(SelectionEvent event)
	{
		EditorPane editor = host.getSettings();
		editor.interaction.handleEdit(event);
		editor.revalidate();
		editor.repaint();
	}

	public DocumentView(DocumentSession host)
	{
		this.host = host;
		DitaType dita = host.getDocument();
		Paragraph root = null;

		// Create the content element if we didn't load one
		if(host.getDom() == null)
		{
			// Create a dummy DOM Document instance.
			// include some default content if available.
			DocumentBuilder builder = null;
			try
			{
				builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			}
			catch(ParserConfigurationException e)
			{
				Log.write(getClass().getSimpleName() + " failed to create a dummy document.");
			}
			Document document = builder == null ? null : builder.newDocument();
			AbstractHandlerFactory handlers = dita.getProvider();

			// Try the default model first.
			String defaultModel = handlers.getDefaultModelName(dita);
			// A default model is used only when it parses to exactly one node; any other count
			// falls through to createRoot.
			if(defaultModel != null)
			{
				NodeList nodes = new XmlParser().parseFragment(defaultModel);
				if(nodes != null && nodes.getLength() == 1)
					root = (Paragraph)handlers.createHandlers(host, nodes.item(0));
			}

			// Didn't find a model. Start from scratch using the provider.
			if(root == null)
				root = (Paragraph)dita.getProvider().createNode(host, dita, host.getName());

			// The element is adopted first because a DOM appendChild of a node owned by another
			// Document fails.
			document.adoptNode(root.getHandler().getNode());
			document.appendChild(root.getHandler().getNode());
			host.setDom(document);
		}
		// Build the root node from the loaded document.
		else root = (Paragraph)dita.getProvider().createHandlers(host, host.getDom().getDocumentElement());

		// Layout and create the renderer.
		root.layout(host);
		// The root is laid out before the renderer is built, so the renderer starts from a
		// laid-out tree.
		root.layoutChildren(0);
		renderer = new RichTextLayout(this, root);
		// Receive our own change events as well.
		addChildView(this);
	}

	/**
	 * Set a selection range
	 * 
	 * @param start Starting node.
	 * @param end Ending node.
	 */
	public void setSelection(Node2 start, Node2 end)
	{
		// Selections always use level 3. Highlights keep their default level until
		// setHighlightStyle changes it.
		selection = new HighlightPainter(host, (RichTextLayout)renderer, start, end);
		selection.setLevel(3);
	}

	/**
	 * Set a selection range
	 * 
	 * @param start Starting position.
	 * @param end Ending position.
	 */
	public void setSelectionRange(TextPosition start, TextPosition end)
	{
		selection = new HighlightPainter(host, (RichTextLayout)renderer, start, end);
		selection.setLevel(3);
	}

	public void clearSelection()
	{
		selection = null;
	}

	public void paintSelection(Graphics2D graphics)
	{
		if(selection != null)
		{
			// The antialiasing hint is left set on the caller's graphics after painting.
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			selection.paint(graphics);
		}
	}

	/**
	 * Set a highlight range
	 *
	 * @param start Starting position.
	 * @param end Ending position.
	 */
	public void setHighlightRange(TextPosition start, TextPosition end)
	{
		highlight = new HighlightPainter(host, (RichTextLayout)renderer, start, end);
	}

	/**
	 * Set a highlight range
	 *
	 * @param start Starting node.
	 * @param end Ending node.
	 */
	public void setHighlight(Node2 start, Node2 end)
	{
		highlight = new HighlightPainter(host, (RichTextLayout)renderer, start, end);
	}

	public void clearHighlight()
	{
		highlight = null;
	}

	/**
	 * Has no effect when no highlight is set.
	 */
	public void setHighlightStyle(int level)
	{
		if(highlight != null)
			highlight.setLevel(level);
	}

	public void paintHighlight(Graphics2D graphics)
	{
		if(highlight != null)
		{
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			highlight.paint(graphics);
		}
	}

	public boolean hitsHighlight(Point2D point)
	{
		if(highlight != null)
		{
			if(highlight.contains2(point))
				return true;
		}
		return false;
	}

	public Rectangle getHighlightBounds()
	{
		return highlight == null ? null : highlight.getBounds2();
	}

	public Dimension getPreferredSize()
	{
		return renderer.getSize();
	}

	/**
	 * Repaints only when the width changes; a change in height alone just stores the new size.
	 */
	public void resize(int width, int height)
	{
		int oldSize = renderer.getContentWidth();
		renderer.setContentSize(width, height);
		if(oldSize != width)
			renderer.paint(host, (Graphics2D)host.getSettings().getGraphics());
	}

	/**
	 * Locate the fragment at the given position.
	 *
	 * @param position
	 *            Character position to seek.
	 * @return The resulting fragment.
	 */
	public RangeItem findFragment(TextPosition position)
	{
		return getRenderer().getView().findOffsetBox(host, position);
	}

	public Node2 findLeaf(TextPosition position)
	{
		return getRenderer().getView().cursorFor(position);
	}

	/**
	 * Test a click location to see find the fragment at that location.
	 * 
	 * @param point The clicked location.
	 * @return The result of the test, or null if no point is given.
	 */
	public PlacedNode findHitAt(Point point)
	{
		if(point == null)
			return null;
		return getRenderer().getView().hitTest(host, point);
	}

	/**
	 * Test a point for the text position at that location.<br>
	 * Uses {@link #findHitAt} to locate the click location.
	 * 
	 * @param point The clicked or tapped location.
	 * @return The position of the fragment at that location.
	 */
	public TextPosition positionAt(Point point)
	{
		// Expects the hit at the point to be a RangeItem.
		return ((RangeItem)findHitAt(point)).getMetrics();
	}

	/**
	 * Compute the location above the given offset, with bias set to trailing<br>
	 * this is used by arrow-up and arrow-down navigation.
	 * 
	 * @param position
	 *            The starting position.
	 * @param x The alignment location.
	 * @return The nearest position.
	 */
	public TextPosition getPositionAbove(TextPosition position, int x)
	{
		TextPosition result, newPosition;
		// Returns the unchanged position when no line end can be found.
		if((result = getLineEnd(position)) == null)
			return position;
		RangeItem newFrag = findFragment(newPosition = result.toTrailing());
		if(newFrag == null)
			return result;
		RangeItem frag = findFragment(position); // current fragment
		// An x outside the renderer's horizontal span is replaced by the current fragment's x.
		if(x < renderer.getPosition().x || x > renderer.getPosition().x + renderer.getWidth())
			x = frag.getPosition().x;
		TableCell primal, findFragCell = findTableCell(frag.getNode()), newFragCell = findTableCell(newFrag.getNode());
		// Same cell, which includes both being outside any table, means the search runs on the
		// target line only.
		if(findFragCell == newFragCell)
		{
			if((frag = findFragmentOnLine((Block)newFrag.getNode(), new Point(x, newFrag.getPosition().y))) != null)
				return frag.getMetrics();
		}
		else
		{
			PlacedNode rowHit;
			if(findFragCell != null)
				primal = findFragCell.findNextCell(host, new Point(x, (int)findFragCell.getBounds(host).getMaxY()));
			else primal = (rowHit = newFragCell.getContentTable().hitTest(host, new Point(x, newFrag.getPosition().y))) == null || findTableCell(rowHit.getNode()) == null ? newFragCell :
				findTableCell(rowHit.getNode());
			// There is no cell below, so the search jumps to the position just past the end of the
			// current row.
			if(primal == null)
			{
				ParentNode parent = findFragCell.getContentTable();
				if((frag = findFragment(newPosition = new TextPosition(parent.getOffset() + parent.getLength(), Bias.LEADING))) == null)
					return result;
				if((frag = findFragmentOnLine((Block)frag.getNode(), new Point(x, frag.getPosition().y))) != null)
					return frag.getMetrics();
			}
			else
			{
				if((frag = findFragment(newPosition = new TextPosition(primal.getOffset(), Bias.LEADING))) == null)
					return result;
				if((frag = findFragmentOnLine((Block)frag.getNode(), new Point(x, frag.getPosition().y))) != null)
					return frag.getMetrics();
			}
		}
		// Fallback: the line end of the last position that was tried.
		return getLineEnd(newPosition);
	}

//	locate the next fragment on this line, bias leading
	private RangeItem findFragmentOnLine(Block seek, Point pt)
	{
		PlacedNode hit;
		RangeItem currentEnd;
		if((hit = seek.hitTest(host, pt)) != null && hit instanceof RangeItem)
			currentEnd = (RangeItem)hit;
		else currentEnd = seek.getFirstRange();
		Block block;
		for(RangeItem temp = findFragment(new TextPosition(seek.getOffset() + seek.getLength(), Bias.LEADING)); temp != null;
			temp = findFragment(new TextPosition(block.getOffset() + block.getLength(), Bias.LEADING)))
		{
			PlacedNode blockHit = (block = (Block)temp.getNode()).hitTest(host, pt);
			if(currentEnd != null && (!(blockHit instanceof RangeItem) || !(blockHit.getPosition().distance(pt) < currentEnd.getPosition().distance(pt))))
			{
				PlacedNode marker;
				if((marker = block.getEndMarker(host, pt.y)) != null && marker instanceof RangeItem && marker.getPosition().distance(pt) < currentEnd.getPosition().distance(pt))
					currentEnd = (RangeItem)marker;
				else if(block.getStartMarker(host, pt.y) == null)
					return currentEnd;
			}
			else currentEnd = (RangeItem)blockHit;
		}
		return currentEnd;
	}

	/**
	 * Compute the location beneath the given offset, with bias set to leading.<br>
	 * This is used by arrow-up and arrow-down navigation.
	 * 
	 * @param position
	 *            The starting position.
	 * @param x The alignment location.
	 * @return The nearest position.
	 */
	public TextPosition getPositionBelow(TextPosition position, int x)
	{
		TextPosition result, nextPosition;
		// Unlike getPositionAbove, this returns null when the line start cannot be found.
		if((result = getLineStart(position)) == null)
			return null;
		if((nextPosition = result.toLeading()) == null)
			return result;
		RangeItem nextFrag = findFragment(nextPosition); // fragment at next line start
		if(nextFrag == null)
			return result;
		Block seek = (Block)nextFrag.getNode();
		// A TextBox directly inside a table cell needs one more step before reaching the next real line.
		if(seek instanceof TextBox && ((TextBox)seek).getParent() instanceof TableCell)
		{
			if((nextPosition = nextPosition.toLeading()) == null)
				return result;
			if((nextFrag = findFragment(nextPosition)) == null)
				return result;
			seek = (Block)nextFrag.getNode();
		}
		RangeItem findFrag = findFragment(position); // current fragment
		if(x < renderer.getPosition().x || x > renderer.getPosition().x + renderer.getWidth())
			x = findFrag.getPosition().x;
		// The next cell is looked up only when the current fragment is in a cell. Outside tables
		// both values are null and compare equal.
		TableCell primal, findFragCell = findTableCell(findFrag.getNode()), nextFragCell = findFragCell == null ? null : findTableCell(nextFrag.getNode());
		RangeItem found;
		if(findFragCell == nextFragCell)
		{
			if((found = findFragmentOnLineReverse(seek, new Point(x, nextFrag.getPosition().y))) != null)
				return found.getMetrics();
		}
		else if((primal = findFragCell.findPreviousCell(host, new Point(x, findFragCell.getY()))) == null)
		{
			ParentNode parent = findFragCell.getContentTable();
			// With no cell above, the search continues at the last position before the current row
			// starts.
			if((nextFrag = findFragment(nextPosition = new TextPosition(parent.getOffset() - 1, Bias.TRAILING))) == null)
				return result;
			if((found = findFragmentOnLineReverse((Block)nextFrag.getNode(), new Point(x, nextFrag.getPosition().y))) != null)
				return found.getMetrics();
		}
		else
		{
			// Targets the last offset inside the cell below.
			if((nextFrag = findFragment(nextPosition = new TextPosition(primal.getOffset() + primal.getLength() - 1, Bias.TRAILING))) == null)
				return result;
			if((found = findFragmentOnLineReverse((Block)nextFrag.getNode(), new Point(x, nextFrag.getPosition().y))) != null)
				return found.getMetrics();
		}
		return nextPosition;
	}

//	locate the previous fragment on this line, bias trailing
	private RangeItem findFragmentOnLineReverse(Block seek, Point pt)
	{
		PlacedNode hit;
		RangeItem currentStart;
		if((hit = seek.hitTest(host, pt)) == null || !(hit instanceof RangeItem))
		{
			currentStart = seek.getEndMarker(host, pt.y);
			hit = seek.getStartMarker(host, pt.y);
			if(currentStart == null || hit instanceof RangeItem && hit.getPosition().distance(pt) < currentStart.getPosition().distance(pt))
				currentStart = (RangeItem)hit;
		}
		else currentStart = (RangeItem)hit;
		Block block;
		for(RangeItem temp = findFragment(new TextPosition(seek.getOffset() - 1, Bias.TRAILING)); temp != null;
			temp = findFragment(new TextPosition(block.getOffset() - 1, Bias.TRAILING)))
		{
			PlacedNode blockHit = (block = (Block)temp.getNode()).hitTest(host, pt);
			if(currentStart != null && (!(blockHit instanceof RangeItem) || !(blockHit.getPosition().distance(pt) < currentStart.getPosition().distance(pt))))
			{
				PlacedNode marker;
				if((marker = block.getStartMarker(host, pt.y)) != null && marker instanceof RangeItem && marker.getPosition().distance(pt) < currentStart.getPosition().distance(pt))
					currentStart = (RangeItem)marker;
				else if(block.getEndMarker(host, pt.y) == null || block.getOffset() == 0)
					return currentStart;
			}
			else currentStart = (RangeItem)blockHit;
		}
		return currentStart;
	}

	/**
	 * Returns the nearest TableCell ancestor, the node itself included, or null if there is none.
	 */
	private static TableCell findTableCell(Node2 node)
	{
		while(node != null && !(node instanceof TableCell))
			node = node.getParent();
		return (TableCell)node;
	}

	/**
	 * Compute the start of the line which contains this position.
	 * 
	 * @param position
	 *            The starting position.
	 * @return The position at the line start, or null.
	 */
	public TextPosition getLineStart(TextPosition position)
	{
		if(position == null)
			return null;
		RangeItem fragment;
		if((fragment = findFragment(position)) == null)
			return null;
		// Only the nearest ContentNode ancestor is used. Without one, the fragment's own position
		// is returned.
		for(ParentNode block = fragment.getNode().getParent(); block != null; block = block.getParent())
		{
			if(block instanceof ContentNode)
			{
				fragment = ((ContentNode)block).getStartMarker(host, fragment.getPosition().y);
				break;
			}
		}
		if(fragment == null)
			return null;
		return fragment.getMetrics();
	}

	/**
	 * Compute the end of the line which contains this position.
	 * 
	 * @param position
	 *            The offset from which to calculate.
	 * @return The highest offset in this line.
	 */
	public TextPosition getLineEnd(TextPosition position)
	{
		if(position == null)
			return null;
		RangeItem fragment;
		if((fragment = findFragment(position)) == null)
			return null;
		for(ParentNode block = fragment.getNode().getParent(); block != null; block = block.getParent())
		{
			if(block instanceof ContentNode)
			{
				fragment = ((ContentNode)block).getEndMarker(host, fragment.getPosition().y);
				break;
			}
		}
		if(fragment == null)
			return null;
		return fragment.getMetrics();
	}

	/**
	 * Locate the fragment which contains the last character.
	 * 
	 * @return The final text fragment, or NULL.<br>
	 */
	public RangeItem getEndFragment()
	{
		ParentNode root = getRootNode();
		// The last character sits at length minus 1, with trailing bias.
		return findFragment(new TextPosition(root.getLength() - 1, Bias.TRAILING));
	}

	/**
	 * Locate the nearest fragment for a click location in display coordinates.
	 * 
	 * @param point The location to test.
	 * @param backwards Are we going backwards?
	 * @param minDistance The distance below which a fragment is accepted.
	 * @return The resulting fragment, or NULL, if none is close enough.
	 */
	public RangeItem findFragmentNear(Point point, boolean backwards, int minDistance)
	{
		PlacedNode temp;
		RangeItem newFragment;
		if((temp = findHitAt(point)) == null)
			return null;
		// The distance must be strictly less than minDistance for the fragment to be accepted.
		if(temp instanceof RangeItem && ((RangeItem)temp).getPosition().distance(point) < minDistance)
			return (RangeItem)temp;
		ParentNode parent;
		Block loose;
		if((parent = temp.getNode().getParent()) == null)
			return null;
		if(backwards)
			loose = TransferFlowLoader.findPreviousChunk(parent, parent.indexOfChild(temp.getNode()));
		else loose = TransferFlowLoader.findNextChunk(parent, parent.indexOfChild(temp.getNode()), true);
		if(loose == null)
			return null;
		// Only TextBox chunks are searched. Any other neighbouring chunk gives null.
		if(loose instanceof TextBox)
		{
			ContentNode table = ((TextBox)loose).getFlowAncestor();
			// Going backwards, the probe sits below the flow ancestor's top inset; going forwards
			// it sits at its top edge.
			Point cutoffPoint = new Point(point.x, table.getY() + (backwards ? table.getTopInset(host) : 0));
			if((newFragment = table.hitTestRange(host, cutoffPoint)).getPosition().distance(point) < minDistance)
				return newFragment;
		}
		return null;
	}

	public void applyStyle(WidgetListener listener)
	{
		renderer.addListener(listener);
	}

	public void addChildView(DocumentView view)
	{
		listeners.add(view);
	}

	/**
	 * Listeners, this view included, are called in the order they were registered. Adding a
	 * listener during dispatch makes the ArrayList iterator throw.
	 */
	protected void fireEvent(ModelChangeEvent event)
	{
		if(!listeners.isEmpty())
		{
			Iterator<DocumentView> it = listeners.iterator();
			while(it.hasNext())
				it.next().onModelChange(event);
		}
	}

	public void notifyNodeChanged(Node2 node)
	{
		fireEvent(new ModelChangeEvent(this, node));
	}

	public void notifyNodeTextChanged(Node2 node, String oldText)
	{
		fireEvent(new ModelChangeEvent(this, 2, node, oldText));
	}

	/**
	 * Renders into a fixed 100x100 translucent image. Content beyond that is cut off.
	 */
	public BufferedImage renderToImage(TextRange range)
	{
		GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice device = environment.getDefaultScreenDevice();
		GraphicsConfiguration c = device.getDefaultConfiguration();
		BufferedImage i = c.createCompatibleImage(100, 100, Transparency.TRANSLUCENT);
		Graphics2D graphics = i.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		double x, y;
		if(range.isUseNodes())
		{
			RangeItem firstFrag = findFragment(range.minPosition);
			x = firstFrag.getPosition().getX();
			y = firstFrag.getPosition().getY() - firstFrag.getStart();
		}
		else
		{
			x = range.firstNode.getX();
			y = range.firstNode.getY();
		}
		// Shifts the drawing so the range's first item lands at the image origin.
		graphics.translate(-x, -y);
		if(range.isUseNodes())
			((Paragraph)getRootNode()).paintRange(host, graphics, range.minPosition, range.maxPosition);
		else for(Node2 node : TransferFlowLoader.siblingsBetween(range.firstNode, range.firstNode))
		{
			if(node instanceof Decorator)
				((Decorator)node).paint(host, graphics);
		}
		graphics.dispose();
		// Fade the image out with the distance from the top-left corner.
		WritableRaster raster = i.getRaster();
		double[] pixels = new double[4];
		for(int col = 0; col < raster.getWidth(); col++)
		{
			for(int row = 0; row < raster.getHeight(); row++)
			{
				pixels = raster.getPixel(col, row, pixels);
				// Fade factor from the distance to the corner. At (0,0) it is 1; at (30,40) the
				// distance is 50, so 0.5; at (60,80) and beyond it is 0.
				double d = (100.0 - Math.sqrt(col * col + row * row)) / 100.0;
				if(d < 0.0)
					d = 0.0;
				// Alpha is scaled along with the colour channels.
				pixels[0] *= d;
				pixels[1] *= d;
				pixels[2] *= d;
				pixels[3] *= d;
				raster.setPixel(col, row, pixels);
			}
		}
		return i;
	}
}

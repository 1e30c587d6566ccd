/*
 * Turns clipboard or drag-and-drop data into editor nodes, and walks and re-lays the editor's
 * Node2/ParentNode tree. fromTransferable picks a data flavor and either parses text or markup
 * into nodes through the document type's handler factory, or hands file, URI and image data to
 * fromObjectList, fromUri and fromImage. Those build reference or image elements, and
 * createReference fills in their href and format attributes. The other static helpers navigate the
 * tree by parent, child index, offset and length: common ancestors, sibling ranges, next or
 * previous Block, the Block at an offset, and image elements with math in their alt child. A few
 * loaders read a panel definition document, class-path images and properties files.
 */
package ca.melrara.editor;

import ca.melrara.caret.TextRange;
import ca.melrara.dita.DitaType;
import ca.melrara.dita.DocumentLoader;
import ca.melrara.dita.XmlParser;
import ca.melrara.dita.label.ElementLabels;
import ca.melrara.content.dita.types.MapType;
import ca.melrara.element_handler.XmlFileTypeAdapter;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.node_handler.Handler;
import ca.melrara.editor.attribute.event.OptionsEvent;
import ca.melrara.editor.attribute.listener.OptionsListener;
import ca.melrara.ui.rename.xmldoc.DocumentRegistry;
import ca.melrara.ui.rename.xmldoc.DragDocument;
import ca.melrara.treepanel.XmlTreePanel;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.Log;
import ca.melrara.plugin.OrderedProperties;
import ca.melrara.plugin.Pair;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;
import ca.melrara.richtext.block.Block;
import ca.melrara.richtext.block.EmbeddedNode;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.html.element.GridRow;
import ca.melrara.html.element.ImageBlock;
import ca.melrara.html.element.ImageElement;
import ca.melrara.html.element.LazyRow;

import java.awt.Component;
import java.awt.Image;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instances only forward options events to the editor they were built with; every other member is
 * static and needs no instance.
 */
public class TransferFlowLoader implements OptionsListener
{
   /**
    * Receives the links built from chosen options; set once by the constructor and never replaced.
    */
   private ContentEditor editManager;

   public TransferFlowLoader( ContentEditor editManager )
   {
      super();
      this.editManager = editManager;

   }

   @Override
   public final void onOptions(OptionsEvent event)
   {
      // An event whose option is null is ignored and inserts nothing; otherwise the option and its
      // values go to insertLink together.
      if(event.getOption() != null)
         editManager.insertLink(event.getOption(), event.getValues());
   }

   /**
    * Returns null when a flavor cannot be read, when a URI is malformed, or when a file list is
    * empty. Otherwise it returns a list, possibly empty. The best text flavor is tried first, then
    * the plain string flavor, then a file list, then an image, and finally a Unicode plain-text
    * reader.
    */
   public static List<Node2> fromTransferable( final EditorPane editorPane, Transferable clipboard )
   {
      // Set only when an InputStream flavor parses to a list holding a node named body; the parse
      // step below then uses these children instead of desc.
      NodeList childNodes = null;
      // Starts empty, so a flavor that yields nothing usable leads to parsing an empty fragment
      // rather than to a null result.
      String desc = "";

      try
      {
         // selectBestTextFlavor chooses among the offered flavors and gives null when none of them
         // is text, which sends control to the string, file, image and plain-text fallbacks.
         final DataFlavor bestTextFlavor = DataFlavor.selectBestTextFlavor(clipboard.getTransferDataFlavors());
         if ( bestTextFlavor != null && clipboard.isDataFlavorSupported(bestTextFlavor))
         {
            final String primaryType = bestTextFlavor.getPrimaryType();
            final String subType = bestTextFlavor.getSubType();
            final String mimeType = bestTextFlavor.getMimeType();
            Object contents = null;
            // A read failure leaves contents null, so none of the type branches below match and
            // desc stays empty instead of the method returning null.
            try { contents = clipboard.getTransferData(bestTextFlavor); }
            catch(final IOException ioc) { }
            if(contents instanceof String)
               desc = (String)contents;
            else if(contents instanceof InputStream)
            {
               final DocumentLoader docLoader = new DocumentLoader();
               // The stream is parsed with the flavor's MIME type, and the loop keeps the children
               // of the first node named body, matched without regard to case. If none is found,
               // childNodes stays null and the empty desc is parsed.
               final NodeList docNode = docLoader.parseStream((InputStream)contents, mimeType);
               childNodes = null;
               for(int i=0,len=docNode.getLength(); i<len; i++)
               {
                  Node node = docNode.item(i);
                  if(node.getNodeName().equalsIgnoreCase("body"))
                  {
                     childNodes = node.getChildNodes();
                     break;
                  }
               }
            }
               
               
               
            else if(contents instanceof List)
               return fromObjectList(editorPane, (List)contents);
            else if(contents instanceof StringReader)
               desc = readAll((StringReader)contents);
            else if(contents instanceof BufferedImage)
               return fromImage(editorPane, (BufferedImage)contents );
            else if("text".equals(primaryType) && "uri-list".equals(subType))
               return fromObject(editorPane, contents);
            
         }
         else if (clipboard.isDataFlavorSupported(DataFlavor.stringFlavor))
            desc = (String) clipboard.getTransferData(DataFlavor.stringFlavor);
         else {
            // Reached only when there is no usable best text flavor and no string flavor. Each
            // file in the list becomes a reference node through fromUri, and files it cannot read
            // are dropped.
            if (clipboard.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            {
               final List<File> files = (List<File>)clipboard.getTransferData(DataFlavor.javaFileListFlavor);
               // A null or empty file list gives null, not an empty list.
               if(files == null || files.isEmpty())
                  return null;
               final List<Node2> fileNodes = new LinkedList<>();
               for(File file : files)
               {
                  final Node2 fileNode = fromUri(editorPane, file.toURI());
                  if(fileNode != null)
                     fileNodes.add(fileNode);
               }
               return fileNodes;
            }
            // The image flavor is taken as a BufferedImage and wrapped by fromImage.
            if (clipboard.isDataFlavorSupported(DataFlavor.imageFlavor))
               return fromImage(editorPane, (BufferedImage)clipboard.getTransferData(DataFlavor.imageFlavor));
            // Last resort: plain Unicode text. readAll drops the line breaks, so "a" and "b" on
            // two lines arrive as "ab".
            desc = readAll(DataFlavor.getTextPlainUnicodeFlavor().getReaderForText(clipboard));
         }

      }
      catch (final UnsupportedFlavorException ufe)
      { return null; }
      catch (final IOException ioe)
      { return null; }
      catch(final URISyntaxException urie)
      { return null; }

      // The document type supplies the handler factory that turns each parsed DOM node into an
      // editor node.
      final DitaType docType = editorPane.getDocumentType();
      final List<Node2> nodes = new LinkedList<Node2>();

      final NodeList childList ;
      if(childNodes != null)
         childList = childNodes;
      else
      {
         // Parses desc as an XML fragment; the top-level nodes of the fragment become the pasted
         // nodes.
         childList = new XmlParser().parseFragment(desc);
      }
         
      // A null parse result gives an empty list rather than null.
      if (childList != null)
      {
         final AbstractHandlerFactory cruncher = docType.getProvider();
         final DocumentSession viewer = editorPane.getViewer();

         for (int i = 0, childCount = childList.getLength(); i < childCount; i++)
         {
            Node child = childList.item(i);
            final Node2 node;
            // Parent nodes are laid out against the viewer before being returned; leaf nodes are
            // added just as the factory created them.
            if ((node = cruncher.createHandlers( viewer, child)) instanceof ParentNode )
               ((ParentNode)node).layout(viewer);
            
            nodes.add(node);
         }
      }
      return nodes;
   }

   /**
    * Wraps the image in a one-element list holding a single ImageElement. Any exception while
    * creating it is logged and gives null rather than an empty list.
    */
   private static List<Node2> fromImage( final EditorPane editorPane,
                                         final BufferedImage image )
   {
      final ImageElement imgNode;
      try { imgNode = ImageElement.createFromImage(editorPane, image); }
      catch (final Exception npe)
      {
         Log.write("EditManager.transferableToFlowElements got exception creating image element.\n\t"+npe.getMessage());
         return null;
      }
      final List<Node2> nodes = new LinkedList<>();
      nodes.add(imgNode);
      return nodes;
   }

   /**
    * Reads every line and concatenates them with the line terminators removed, for example "a\nb"
    * becomes "ab". An IOException yields null, even if some lines were already read.
    */
   private static String readAll(final Reader stringReader)
   {
      String data = null;
      try
      {
         BufferedReader reader = new BufferedReader(stringReader);
         StringBuilder buf = new StringBuilder();
         String line;
         while((line = reader.readLine()) != null)
            buf.append(line);
         data = buf.toString();
      }
      catch(final IOException ioc){ }
      return data;
   }

   /**
    * Handles a text/uri-list transfer whose data was not matched by an earlier type. Only an
    * InputStreamReader is read as a URI string.
    */
   private static List<Node2> fromObject( final EditorPane editorPane, final Object contents )
   {
      String uriString = null;
      if(contents instanceof InputStreamReader)
      {
         Reader reader = (Reader)contents;
         uriString = readAll(reader);
         if("unsupported type".equalsIgnoreCase(uriString))
            uriString = null;
      }
      // Any other object, or a reader returning the text "unsupported type", falls back to one new
      // empty node: a topicref in map and bookmap documents, otherwise an image.
      if(uriString== null)
      {
         final AbstractHandlerFactory cruncher = MapType.getMapInstance();
         final DocumentSession viewer = editorPane.getViewer();
         final DitaType docType = viewer.getDocument();
         String tag = (docType == DitaType.MAP || docType == DitaType.BOOKMAP)
                                 ? "topicref"
                                 : "image";
         final Node2 node = cruncher.createNode(viewer, tag);
         final List<Node2> content = new LinkedList<>();
         content.add(node);
         return content;
      }
      // A single URI string is wrapped in a one-element list so that it takes the same path as
      // file and URI lists. A malformed string gives null.
      try
      {
         final List<URI> list = new ArrayList<>(1);
         final URI uri = new URI(uriString);
         list.add(uri);
         return fromObjectList(editorPane,list);
      }
      catch(URISyntaxException urie)
      { return null; }

   }

   /**
    * Converts File, String, Path and URI items to a URI and skips any other item type. In map
    * documents each item becomes a reference through fromUri; otherwise it becomes an image
    * element. A String that is not a valid URI throws out of the whole method, so no nodes are
    * returned for that list.
    */
   private static List<Node2> fromObjectList( final EditorPane editorPane, final List list ) throws URISyntaxException
   {
      final List<Node2> nodes = new LinkedList<>();
      for(int i=0,len=list.size(); i<len; i++)
      {
         final URI uri;
         final Object item = list.get(i);
         if(item instanceof File)
            uri = ((File)item).toURI();
         else if(item instanceof String)
            uri = new URI((String)item);
         else if(item instanceof Path)
            uri = ((Path)item).toUri();
         else if(item instanceof URI)
            uri = (URI)item;
         else
            continue;

         final Node2 node;
         if(editorPane.getDocumentType().isMap())
            node = fromUri(editorPane, uri);
         else
            node = ImageElement.createFromUri( editorPane, uri);
         // Items for which no node could be built are left out instead of being added as null.
         if(node != null)
         {
            nodes.add(node);
         }
      }
      return nodes;
   }

   /**
    * Reads the document type at the URI and builds a reference whose href is relativized against
    * the current document's folder. Any exception is logged and gives null.
    */
   private static Node2 fromUri( final EditorPane editorPane2, final URI uri)
   {
      final XmlParser parser = new XmlParser();
      try
      {
         return createReference(editorPane2, uri, parser.readDocTypeFromUri(uri), true);
      }
      catch( final Exception ioe)
      {
         Log.write("Got exception in EditManager.filesToFlowElements()\n"+ioe.getMessage());
      }
      return null;
   }
   /**
    * Builds a reference for each dropped URI and returns null for a null or empty list. A relative
    * URI is resolved against the document location only to find its document type; the href
    * written is the URI as given, because createReference gets origUri with relativizing turned
    * off.
    */
   public static List<Node2> fromUriList( final EditorPane editorPane, final List<URI> uriList )
   {
      if(uriList == null || uriList.isEmpty())
         return null;
      final List<Node2> dropNodes = new LinkedList<> ();
      for(URI uri : uriList)
      {
         final URI origUri = uri;
         final URI x;
         if(!uri.isAbsolute())
         {
            x = editorPane.getDocumentLocation();
            if( x != null )
               uri = x.resolve(uri);
         }
         // A URI whose type cannot be determined is skipped, because createReference returns null
         // for a null type.
         final DitaType docType = DitaType.fromUri(uri);
         final Node2 node;
         if ((node = createReference( editorPane, origUri, docType, false)) != null)
            dropNodes.add(node);
      }
      return dropNodes;
   }

   /**
    * Creates a mapref for map types and a topicref for other types through the map handler
    * factory, with format ditamap or dita to match. A null URI or type gives null.
    */
   private static Node2 createReference( final EditorPane editorPane, final URI origUri, final DitaType docType, final boolean loadLambda)
   {
      if(origUri == null || docType == null)
         return null;
      final Node2 node = MapType.getMapInstance().createNode(editorPane.getViewer(), docType.isMap() ? "mapref" : "topicref");
      if(node != null)
      {

         URI uri = origUri;
         // When loadLambda is set and the current document has a location, href is made relative
         // to that document's parent folder. Otherwise the URI is written unchanged.
         if(loadLambda)
         {
            final URI mapUri = editorPane.getDocumentLocation();
            if( mapUri != null )
            {
               final URI mapDir = DocumentLoader.getParentUri(mapUri);
               uri = DocumentLoader.relativize(mapDir, origUri);
            }
         }
         // toASCIIString escapes any non-ASCII characters, so the href attribute holds only ASCII.
         node.setAttribute("href", uri.toASCIIString());
         node.setAttribute("format", docType.isMap()?"ditamap":"dita");
      }
      return node;
   }

   /**
    * Finds two nodes that share a parent and contain the given nodes, ordered by child index, so
    * that the span between them can be taken as a sibling range. A null or repeated node gives
    * that node paired with itself. When one node is an ancestor of the other, the ancestor is
    * paired with itself. Null when both nodes are null or no shared level is found.
    */
   public static Pair<Node2, Node2> commonAncestors( Node2 sourceNode, final Node2 firstNode )
   {
      if (sourceNode == null && firstNode == null)
         return null;

      if(firstNode == null || sourceNode == firstNode)
      {
         // Single node
         return new Pair<Node2, Node2>(sourceNode, sourceNode);
      }
      if( sourceNode == null)
      {
         return new Pair<Node2, Node2>(firstNode, firstNode);
      }
      // Siblings are ordered by their index in the common parent, so the pair's left always comes
      // first in the document.
      if( sourceNode.getParent() == firstNode.getParent())
      {
         // Same parent
         if(sourceNode.getParent().indexOfChild(sourceNode) < sourceNode.getParent().indexOfChild(firstNode))
            return new Pair<Node2, Node2>(sourceNode, firstNode);
         else
            return new Pair<Node2, Node2>(firstNode, sourceNode);
      }

      // Climbs outward from the source node, and for each of its ancestors climbs the first node's
      // chain. The nearest level at which the two chains meet or become siblings wins.
      for( ; sourceNode != null; sourceNode = sourceNode.getParent())
         for( Node2 node2=firstNode; node2!= null; node2 = node2.getParent())
         {
            if( node2 == sourceNode)
               return new Pair<Node2, Node2>(sourceNode, sourceNode);
            if( node2.getParent() == sourceNode.getParent())
            {
               if(sourceNode.getParent().indexOfChild(sourceNode) < sourceNode.getParent().indexOfChild(node2))
                  return new Pair<Node2, Node2>(sourceNode, node2);
               else
                  return new Pair<Node2, Node2>(node2, sourceNode);
            }
         }
      return null;
   }

   /**
    * Lists the shared parent's children from the lower to the higher of the two indexes, both
    * included, whichever node is passed first; indexes 4 and 2 give children 2, 3 and 4. A root
    * first node gives just itself and lastNode is ignored. Nodes with different parents give null.
    */
   public static List<Node2> siblingsBetween( final Node2 firstNode, final Node2 lastNode)
   {
      if(firstNode == null || lastNode == null)
         return null;
      if(firstNode.getParent() == null)
      {
         final List<Node2> justMe = new ArrayList<>(1);
         justMe.add(firstNode);
         return justMe;
      }
      final ParentNode parent;
      if((parent = firstNode.getParent()) != lastNode.getParent())
         return null;
      final int firstNdx = parent.indexOfChild(firstNode);
      final int lastNdx = parent.indexOfChild(lastNode);
      final int min = Math.min(firstNdx,  lastNdx);
      final int max = Math.max(firstNdx,  lastNdx);
      final List<Node2> list = new ArrayList<>(max-min+1);
      for(int j=min; j<=max; j++)
         list.add(parent.childAt(j));
      return list;
   }

   /**
    * True when the node itself or any ancestor is a GridRow, LazyRow or ImageBlock; the walk stops
    * at the root.
    */
   public static boolean hasMediaAncestor( Node2 node )
   {
      while(node != null)
         if(node instanceof GridRow || node instanceof LazyRow || node instanceof ImageBlock)
            return true;
         else
            node = node.getParent();
      return false;
   }

   /**
    * Climbs to the root, so the result covers the whole tree whichever node is passed; the node
    * must not be null.
    */
   public static Collection<String> collectTitles( Node2 node )
   {
      while(node.getParent() != null)
         node = node.getParent();
      // A TreeSet keeps the names sorted and lists a repeated name once.
      Set<String> set = new TreeSet<>();
      addTitles(node, set);
      return set;
   }

   /**
    * Depth-first walk that records the name of every ImageBlock and also descends into the
    * children of any ParentNode, including an ImageBlock that is one.
    */
   private static void addTitles( Node2 node, Set<String> set)
   {
      if( node instanceof ImageBlock )
         set.add(node.getName());
      if( node instanceof ParentNode )
         for( ListIterator<Node2> it = ((ParentNode)node).childIterator(); it.hasNext(); )
            addTitles( (Node2)it.next(), set);
   }



   /**
    * Searches forward from child index ndx for the first non-leaf child that is a Block,
    * descending into non-leaf ParentNode children from their first child. With isAscending set,
    * the search then continues in the parent after this node. Nested calls pass false, so a
    * descent never climbs out of its subtree.
    */
   public static Block findNextChunk( ParentNode node, int ndx, boolean isAscending)
   {
      // A leaf node ends the search with null.
      while(!node.isLeaf())
      {
         for(int j=ndx, jlen=node.childCount(); j<jlen; j++)
         {
            final Node2 node3 = node.childAt(j);
            if(!node3.isLeaf())
            {
               if( node3 instanceof Block)
                  return (Block)node3;
               if( node3 instanceof ParentNode )
               {
                  final Block lowerBlock = findNextChunk((ParentNode) node3, 0, false);
                  if(lowerBlock != null)
                     return lowerBlock;
               }
            }
         }
         final ParentNode parent = node.getParent();
         if(!isAscending || parent == null)
            return null;
         isAscending = true;
         // Adding 1 starts the parent's scan at the sibling after the subtree just searched, so
         // that subtree is not visited again.
         ndx = parent.indexOfChild(node) + 1;
         node = parent;
      }
      return null;
   }

   /**
    * Mirror of findNextChunk going backwards. Children are scanned from ndx down to 0, nested
    * ParentNodes are searched from their last child, and the search always climbs to the parent
    * until the root is reached.
    */
   public static Block findPreviousChunk( ParentNode node, int ndx)
   {
      while(!node.isLeaf())
      {
         for(int j=ndx; j>=0; j--)
         {
            final Node2 node3 = node.childAt(j);
            if(!node3.isLeaf())
            {
               if( node3 instanceof Block)
                  return (Block)node3;
               if( node3 instanceof ParentNode )
               {
                  final ParentNode parent3 = (ParentNode)node3;
                  final Block lowerBlock = findPreviousChunk(parent3, parent3.childCount() - 1);
                  if(lowerBlock != null)
                     return lowerBlock;
               }
            }
         }
         final ParentNode parent = node.getParent();
         if( parent == null)
            return null;
         // Subtracting 1 starts the parent's scan at the sibling before the subtree just searched.
         ndx = parent.indexOfChild(node) - 1;
         node = parent;
      }
      return null;
   }

   /**
    * Recomputes the offsets of everything after node, level by level up to the root. For example,
    * with node at offset 10 and length 5 followed by blocks of lengths 3 and 4, those blocks get
    * offsets 15 and 18 and the running offset ends at 22.
    */
   public static void relayoutFrom( Node2 node )
   {
      while(node != null)
      {
         final ParentNode parent = node.getParent();
         if(parent == null)
            return;
         // When the parent reports node as its last content, the walk restarts from the parent and
         // this call ends, so nothing further is shifted at this level.
         if(parent.isLastContent(node))
         {
            relayoutFrom(parent);
            return;
         }
         // The running offset starts just past node's own span, which must already be correct.
         int offset = node.getOffset() + node.getLength();
         int ndx = parent.indexOfChild(node);
         for(int j = ++ndx; j<parent.childCount(); j++)
         {
            final Node2 node2 = parent.childAt(j);
            if( node2 instanceof Block)
            {
               final Block block = (Block)node2;
               block.setOffset(offset);
               offset += block.getLength();
            }
            else
            {
               // A sibling that is not a Block is cast to ParentNode. layoutChildren positions its
               // subtree and returns the offset where the next sibling begins.
               final ParentNode node3 = (ParentNode)node2;
               node3.setOffset(offset);
               offset = node3.layoutChildren( offset);
            }
         }
         node = parent;
      }
   }

   /**
    * Finds the Block whose half-open range from offset to offset plus length contains the offset,
    * searching children depth-first and taking the first match. A block at 10 with length 5 covers
    * 10 to 14, so offset 15 falls to the next block. Offsets outside the node, and leaf nodes that
    * are not Blocks, give null.
    */
   public static Block chunkAt( final Node2 node, final int offset)
   {
      if(offset < node.getOffset() || offset >= node.getOffset() + node.getLength() )
         return null;
      if(node instanceof Block)
      {
         if(offset >= node.getOffset() && offset < node.getOffset() + node.getLength() )
            return (Block)node;
      }
      else
      {
         if(node.isLeaf())
            return null;
         for( ListIterator<Node2> it = ((ParentNode)node).childIterator(); it.hasNext(); )
         {
            final Block block2 =  chunkAt( it.next(), offset);
            if(block2 != null)
               return block2;
         }
      }
      return null;
   }

   /**
    * Finds the nodes at both ends of the caret range, either by offset in the layout or from the
    * range's stored nodes. The method then looks for an image element with math alt content.
    */
   public static ImageElement findImageInRange( final TextRange caretRange )
   {
      Node2 firstNode;
      Node2 lastNode;
      // With isUseNodes the ends are looked up by offset in the layout, which must be a Node2 for
      // the casts to hold.
      if(caretRange.isUseNodes())
      {
         firstNode = (Node2)chunkAt((Node2)caretRange.getLayout(), caretRange.minPosition.getOffset());
         lastNode =  (Node2)chunkAt((Node2)caretRange.getLayout(), caretRange.maxPosition.getOffset());
      }
      else
      {
         firstNode = caretRange.firstNode;
         lastNode = caretRange.lastNode;
      }

      // The range must start and end in the same node.
      if(firstNode != lastNode)
         return null;

      return findImageNode(firstNode);
   }

   /* Look for an ImageElement ancestor that has a math node in its alt element.
    *
    */
   public static ImageElement findImageNode( Node2 node )
   {
      // Climbs from the node to the root and returns the nearest ImageElement whose alt child
      // holds a math node. Image elements without one are passed over and the climb goes on; a
      // null node gives null.
      for (; node != null; node = node.getParent())
         if (node instanceof ImageElement)
         {
            final ImageElement imgNode = (ImageElement) node;
            final Node2 altNode = findAltNode( imgNode);
            if(altNode != null )
               return imgNode;
         }
      return null;
   }

   /**
    * Only the first child named alt is examined, because the loop breaks after it. Within it, each
    * GridRow child is searched, and the math node itself is returned, not the alt node.
    */
   public static Node2 findAltNode(final ImageElement imgNode)
   {
      for( final ListIterator<Node2> it2 = imgNode.childIterator(); it2.hasNext(); )
      {
         Node2 node2 = it2.next();
         if("alt".equals(node2.getName()))
         {
            final ParentNode altNode = (ParentNode)node2;
            for(final ListIterator<Node2> it = altNode.childIterator(); it.hasNext(); )
            {
               node2 = (Node2) it.next();
               if( node2 instanceof GridRow)
               {
                  final GridRow row = (GridRow)node2;
                  final Node2 mathNode;
                  if( (mathNode = findMathNode((ParentNode)row)) != null)
                     return mathNode;
               }
            }
            break;
         }
      }
      return null;
   }

   /**
    * Returns the first direct child whose handler is an XmlFileTypeAdapter wrapping a DOM Element
    * with tag name math. The comparison is exact on the qualified name, so a prefixed name such as
    * m:math does not match.
    */
   private static Node2 findMathNode( final ParentNode  parntNode)
   {
      for( final ListIterator<Node2> it = parntNode.childIterator(); it.hasNext(); )
      {
         final Node2 childNode = it.next();
         final Handler htchHandler = childNode.getHandler();
         if( htchHandler instanceof XmlFileTypeAdapter )
         {
            final Node xmlNode = htchHandler.getNode();
            if( Element.class.isAssignableFrom(xmlNode.getClass()) && "math".equals(((Element)xmlNode).getTagName()))
               return childNode;
         }
      }
      return null;
   }

   public static boolean hasMathObject( final ParentNode rowNode )
   {
      // A null row counts as having no math object.
      if(rowNode == null || findMathNode((ParentNode)rowNode) == null)
         return false;
      return true;
   }

   /**
    * Any non-null node other than an EmbeddedNode or ImageBlock counts as content; the scanning
    * helpers below skip everything else.
    */
   public static boolean isContentNode( final Node2 node )
   {
      if(node == null || node instanceof EmbeddedNode || node instanceof ImageBlock)
         return false;
      return true;
   }

   /**
    * Scans backwards from ndx and returns the first content node. An index past the end is clamped
    * to the last child, so with 3 children ndx 7 starts at index 2. A negative ndx, or a scan that
    * passes index 0, gives null.
    */
   public static Node2 previousContent( final ParentNode parent, int ndx )
   {
      if(ndx < 0)
         return null;
      if(ndx >= parent.childCount())
         ndx = parent.childCount() - 1;
      Node2 node = parent.childAt(ndx);
      while(node != null && !isContentNode( node))
         if(--ndx < 0)
            node = null;
         else
            node = parent.childAt( ndx);
      return node;
   }

   /**
    * Scans forward from ndx and returns the first content node. A negative ndx starts at 0, and an
    * index at or past the end gives null.
    */
   public static Node2 nextContent( final ParentNode parent, int ndx )
   {
      if(ndx < 0)
         ndx = 0;
      if( ndx >= parent.childCount())
         return null;
      Node2 node = parent.childAt(ndx);
      while( node != null && !isContentNode( node))
      {
         ++ndx;
         if(ndx >= parent.childCount())
            node = null;
         else
            node = parent.childAt( ndx);
      }
      return node;
   }

   /**
    * True when the node has a parent and no content node follows it among its siblings. A root
    * node is neither first nor last content.
    */
   public static boolean isLastContent( final Node2 node)
   {
      final ParentNode parent;
      if((parent = node.getParent()) != null && null == nextContent(parent, parent.indexOfChild(node) + 1))
         return true;
      return false;
   }

   /**
    * True when the node has a parent and no content node precedes it among its siblings.
    */
   public static boolean isFirstContent( final Node2 node)
   {
      final ParentNode parent;
      if((parent = node.getParent()) != null && null == previousContent(parent, parent.indexOfChild(node) - 1))
         return true;
      return false;
   }



   /* Retrieve a document that defines what XML documents must be loaded
    * into which tab panels.
    */
   public static Pair<String, JTabbedPane> loadPanels( final Window parent, final String defFile )
   {
      // The definition is looked up in DocumentRegistry; if no document is registered under
      // defFile the method gives null.
      final DragDocument defDoc;
      if((defDoc = DocumentRegistry.getDocument(defFile)) == null)
         return null;

      final Document doc =  defDoc.getDocument();
      // Only the first panels element found anywhere in the document is used. Its label attribute
      // becomes the left value of the result.
      final NodeList children = doc.getElementsByTagName("panels");
      if(children == null || children.getLength() == 0)
      {
         Log.write("Document is missing <panels>.");
         return null;
      }
      final Element element = (Element)children.item(0);
      final String label = element.getAttribute("label");

      final JTabbedPane panels = new JTabbedPane();
      final NodeList children2 = element.getChildNodes();
      // Each direct panel child becomes a tab built by XmlTreePanel.create from its filename
      // attribute, wrapped in a scroll pane and titled with the pair's left value. Other elements,
      // text nodes and null pairs add no tab.
      for(int j=0,len=children2.getLength(); j<len; j++)
      {
         final Node node = children2.item(j);
         final Pair<String, ? extends Component> tabPair;
         if(node instanceof Element)
         {
            Element element2 = ((Element)node);
            switch(element2.getTagName())
            {
               case "panel":
            	  tabPair = XmlTreePanel.create(parent, element2.getAttribute("filename"));
                  break;
               default:
                  tabPair = null;
            }
         }
         else
            tabPair = null;
         if( tabPair != null )
         {
           final JScrollPane scrollPane = new JScrollPane(tabPair.right);
           panels.addTab(tabPair.left, scrollPane);
         }
      }
      return new Pair<>(label, panels);
   }


   /** Retrieves an Image.*/
   public static Image loadImage( final String name)
   {
      // The name is a class-path resource path resolved through MainFrame's class loader. A
      // missing resource gives null, and try-with-resources closes the stream either way.
      try (
         final InputStream stream = MainFrame.class.getClassLoader().getResourceAsStream(name))
      {
         if( stream == null )
            return null;

         // ImageIO.read returns null when no registered reader understands the data; read failures
         // are logged and also give null.
         return ImageIO.read(stream);
      }
      catch( final IOException ioe )
      {
         Log.write("Util.loadImage() failed to retrieve the image "+name+".\n\t"+ioe.getMessage()+'\n');
      }
      return null;
   }

   /**
    * Looks for support/name under the working directory, then for name in the user's home
    * directory, and last for a class-path resource; only the first source found is read. Missing
    * or unreadable sources are logged and give an empty properties object, never null.
    */
   public static Properties loadProperties( final String name)
   {
      final Properties properties = new OrderedProperties();

      File file = new File(System.getProperty("user.dir"), "support/"+name);
      if(!file.exists())
         file = new File( System.getProperty("user.home"), name);
      if(!file.exists())
      {
         InputStream istream = ElementLabels.class.getClassLoader().getResourceAsStream(name);
         if(istream == null)
            Log.write("Util.loadProperties() cannot find "+name);
         else
            try (InputStream in = istream) { properties.load(in); }
            catch( final IOException ioe )
            {
               Log.write("\"Util.loadProperties() failed to read "+name+".\n\t"+ioe.getMessage());
            }
      }
      else
         try (FileReader reader = new FileReader(file)) { properties.load(reader); }
         catch( final IOException ioe )
         {
            Log.write("\"Util.loadProperties() failed to read "+name+".\n\t"+ioe.getMessage());
         }
      return properties;
   }
}

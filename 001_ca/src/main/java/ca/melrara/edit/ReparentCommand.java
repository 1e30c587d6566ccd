/*
 * Undoable edit that splits a text box at a caret position and, in its wrapper form, also splits
 * each ancestor of the box up to the wrapper, so the siblings that follow the split move into a
 * parallel chain of cloned ancestors placed right after the originals. execute first runs prepare,
 * which records the box's text and splits it, and then reparentUpTo climbs the tree cloning each
 * parent. undo reverses the work through restoreAncestors from the wrapper downward, or directly
 * through restoreContainer, and then restores the document snapshot held in the range. Nodes are
 * held as NodeRef and resolved with get() at each use.
 */
package ca.melrara.edit;

import ca.melrara.caret.TextPosition;
import ca.melrara.caret.TextRange;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.NodeRef;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TextBox;

/**
 * Splits a text box at the given position and, when a wrapper is
 * given, also splits every ancestor up to and including the wrapper.
 */
public final class ReparentCommand extends BaseEdit {
  private final NodeRef container;
  private final NodeRef wrapper;
  private final TextPosition tool;
  /**
   * Part returned by splitAt, set by prepare and detached again by restoreContainer.
   */
  private NodeRef oldNode;
  /**
   * Clone of the wrapper made by reparentUpTo; only the wrapper form sets it.
   */
  private NodeRef newNode;
  /**
   * Container text from before the split, put back by undo.
   */
  private String savedName;
  /**
   * Passed to splitAt; true only in the wrapper form.
   */
  private boolean wrapping;
  
  /**
   * Plain form: splits only the text box and clones no ancestors.
   */
  public ReparentCommand(
    TextRange state, 
    TextBox container, 
    TextPosition tool) 
  {
    super(state);
    this.savedName = null;
    this.wrapping = false;
    this.container = new NodeRef(container);
    this.wrapper = null;
    this.tool = tool;
  }
  
  /**
   * Wrapper form: wrapper must be an ancestor of container that has a parent, or reparentUpTo
   * returns null before it reaches it.
   */
  public ReparentCommand(
    TextRange state, 
    ParentNode wrapper, 
    TextBox container, 
    TextPosition tool,
    boolean preserve)
  {
    super(state);
    this.savedName = null;
    this.wrapping = false;
    this.container = new NodeRef(container);
    this.wrapper = new NodeRef(wrapper);
    this.tool = tool;
    this.wrapping = true;
  }
  
  @Override
  public final boolean execute() {
    // Both forms run prepare first; the wrapper form clones ancestors only once the split has
    // succeeded.
    if (wrapper == null)
      executed = prepare();
    else if (!prepare())
      executed = false;
    else {
      Node2 node = (TextBox)container.get();
      Node2 wrapperNode = wrapper.get();
      newNode = new NodeRef(reparentUpTo((ParentNode)wrapperNode, node));
      executed = true;
    }
    
    if (executed) {
      // The node passed is the parent of the highest node changed: the container's parent in the
      // plain form, the wrapper's parent otherwise.
      document.removeNode(wrapper == null ? container.get().getParent() : 
        wrapper.get().getParent());
      document.setSelectionAt(tool);
    }
    
    return executed;
  }
  
  private boolean prepare() {
    DocumentSession session = state.getOwner().getView().getViewer();
    Node2 node = container.get();
    // Saved before splitting so undo can restore the full text.
    savedName = node.getText();
    
    // split the text box, keeping the split-off part
    TextBox which;
    // A null result means no split happened, and execute then reports failure.
    if ((which = ((TextBox)node).splitAt(session, tool, wrapping)) == null)
      return false;
    
    oldNode = new NodeRef(which);
    return true;
  }
  
  /**
   * Climbs from start, cloning each parent and moving the children after the current node into the
   * clone, until the wrapper itself has been cloned; returns that clone, or null if it reaches a
   * parent with no parent of its own first.
   */
  private Node2 reparentUpTo(ParentNode top, Node2 start)
  {
    ParentNode bottom = null;
    Node2 move = start;
    
    do {
      // stop below the root
      if ((bottom = move.getParent()) == null || bottom.getParent() == null) return null;
      
      // create a new clone without children 
      DocumentSession session = state.getOwner().getView().getViewer();
      // Same element name as the original, built by the original's own handler factory; attributes
      // are copied next.
      ParentNode node = (ParentNode)bottom.getHandler().getFactory().createNode(
        session, bottom.getName(), false);
      for (java.util.Map.Entry<String, String> attribute : bottom.getAttributes2().entrySet())
        node.setAttribute(attribute.getKey(), attribute.getValue());
      
      int count = 0;
      
      // move all siblings after the start position into the clone
      for (int index = bottom.indexOfChild(move) + 1; index < bottom.childCount(); ) {
        // index never advances: removing a child shifts the next one into the same slot, while
        // count keeps their order in the clone. Example: bottom holds [a, move, b, c]; index
        // starts at 2, b and then c go to clone slots 0 and 1, leaving [a, move].
        Node2 child = bottom.childAt(index);
        bottom.removeChild(child);
        node.insertChild(count++, child);
      }
      
      // insert the clone right after the original
      ParentNode parent = bottom.getParent();
      parent.insertChild(parent.indexOfChild(bottom) + 1, node);
      // The next round splits bottom's own parent just after bottom, so the chain grows one level
      // at a time until bottom is the wrapper.
      move = bottom;
      
      if (bottom == top)
        return node;
    } while (move != null);
    
    return null;
  }
  
  @Override
  public final void redo() {
    // Redo runs the whole split again, creating fresh clones and a fresh split-off part.
    execute();
  }
  
  @Override
  public final void undo() {
    if (wrapper == null)
      restoreContainer();
    else {
      ParentNode top = (ParentNode)wrapper.get();
      restoreAncestors(top);
    }
    
    document.removeNode(wrapper == null ? container.get().getParent() : 
      wrapper.get().getParent());
    // The snapshot held in state is restored last, after the tree has been merged back.
    document.restoreSnapshot(state);
  }
  
  /**
   * Returns with no change when the split-off part no longer resolves, is detached or is not a
   * TextBox; otherwise restores savedName into the container and detaches the part.
   */
  private void restoreContainer() {
    Node2 srcNode = container.get();
    Node2 splitNode;
    
    if ((splitNode = oldNode.get()) == null ||
        splitNode.getParent() == null ||
        !(splitNode instanceof TextBox))
      return;
    
    ((TextBox)srcNode).setText(savedName);
    splitNode.getParent().removeChild(splitNode);
  }
  
  /**
   * Walks down from the wrapper, merging each clone back into the original it was split from.
   */
  private void restoreAncestors(ParentNode parent) {  
    while (true) {
      // Read before merging: after the split, the last child of each original is the next node
      // down the chain, and merging appends other children after it.
      Node2 child = parent.childAt(parent.childCount() - 1);
      
      ParentNode parent2 = parent.getParent();
      
      // move the children of the split-off clone back to the end
      ParentNode ext = (ParentNode)
        parent2.childAt(parent2.indexOfChild(parent) + 1);
      
      // Children are taken from the front and appended, so they keep their order.
      while (ext.childCount() > 0) {
        Node2 movec = ext.childAt(0);
        ext.removeChild(movec);
        parent.insertChild(parent.childCount(), movec);
      }
      
      parent2.removeChild(ext);
      
      // Stops once the chain reaches the text box, whose own split restoreContainer undoes.
      if (child instanceof TextBox)
        break;
      
      parent = (ParentNode)child;
    }
    
    restoreContainer();
  }
  
  public final Node2 getNewNode() {
    return newNode.get();
  }
  
  public final Node2 getOldNode() {
    return oldNode.get();
  }
}

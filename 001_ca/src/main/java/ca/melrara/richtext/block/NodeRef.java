package ca.melrara.richtext.block;

/**
 * A durable handle on a node. It keeps the node and its path of child indexes from the root, so
 * it finds the node again after re-layout, and after an undo that put a new node in its place.
 */
public final class NodeRef {
    // the root the path starts at
    private final Node2 root;
    // the node last found
    private Node2 node;
    // the child indexes from the root down to the node
    private int[] path;

    public NodeRef(Node2 node) {
        this(node.getRoot(), node);
    }

    public NodeRef(ParentNode root, Node2 node) {
        this((Node2) root, node);
    }

    private NodeRef(Node2 root, Node2 node) {
        this.root = (root == null) ? node : root;
        this.node = node;
        this.path = pathOf(node);
    }

    // returns the node, or null when neither the node nor its path is in the tree any more
    public Node2 get() {
        if (node != null && pathOf(node) != null) {
            path = pathOf(node);
            return node;
        }
        if (path == null) {
            return null;
        }
        Node2 n = root;
        for (int index : path) {
            if (!(n instanceof ParentNode)) {
                return null;
            }
            n = ((ParentNode) n).childAt(index);
            if (n == null) {
                return null;
            }
        }
        node = n;
        return n;
    }

    // returns the indexes from the root down to the node, or null if the node is not below it
    private int[] pathOf(Node2 n) {
        int depth = 0;
        Node2 p = n;
        while (p != root) {
            if (p == null || p.getParent() == null) {
                return null;
            }
            p = p.getParent();
            depth++;
        }
        int[] result = new int[depth];
        for (p = n; p != root; p = p.getParent()) {
            result[--depth] = p.getParent().indexOfChild(p);
        }
        return result;
    }
}

package ca.melrara.richtext.block;
import ca.melrara.node_handler.Handler;
public abstract class Node2 {
    protected Handler handler;
    public Node2(Handler handler) { this.handler = handler; }
}

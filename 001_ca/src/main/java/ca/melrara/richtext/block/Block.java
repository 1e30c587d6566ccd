package ca.melrara.richtext.block;
import ca.melrara.node_handler.Handler;
public abstract class Block extends Node2 {
    public Block(Handler handler) { super(handler); }
}

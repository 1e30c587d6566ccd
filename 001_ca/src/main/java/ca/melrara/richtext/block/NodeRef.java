package ca.melrara.richtext.block;
public final class NodeRef {
}

package ca.melrara.richtext.block;
public interface LayoutElement {
}

package ca.melrara.richtext.block;
public interface Decorator {
}

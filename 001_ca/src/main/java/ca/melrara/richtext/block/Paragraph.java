package ca.melrara.richtext.block;
import ca.melrara.element_handler.ElementHandler;
public class Paragraph extends ParentNode implements LayoutElement, Decorator {
    public Paragraph(ElementHandler handler) { super(handler); }
}

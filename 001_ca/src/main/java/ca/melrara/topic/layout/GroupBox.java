package ca.melrara.topic.layout;

import ca.melrara.widget.toggle.TopicIconBase;
import ca.melrara.element_handler.ElementHandler;

public final class GroupBox extends TopicRef {

    /**
     * Built once per box, so every layout pass that asks for a trailer gets this same ditamap icon
     * instance.
     */
    private final TopicIconBase ditamapIcon = new ca.melrara.widget.toggle.DitamapIcon(this);

   /*-- public methods ----------------------------------------------------------------------------------------------*/

    public GroupBox(ElementHandler handler) {
        super(handler);
    }

    /**
     * Gets the trailing icon for the GroupBox.
     *
     * @return The trailing icon that is always ditamap.
     */
    @Override
    protected final TopicIconBase createTrailer() {
        return ditamapIcon;
    }
}

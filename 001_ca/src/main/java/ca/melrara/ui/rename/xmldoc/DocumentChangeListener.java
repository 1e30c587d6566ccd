/*
 * Callback that DragDocument invokes, last-registered first, after each node addition or label
 * change and before it saves the file.
 */
package ca.melrara.ui.rename.xmldoc;

import java.util.EventListener;

public interface DocumentChangeListener extends EventListener {
    void documentChanged(final DocumentChangeEvent ev);
}

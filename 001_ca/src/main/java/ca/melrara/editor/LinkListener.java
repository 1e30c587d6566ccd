/*
 * Callback interface that receives a found URI together with a selection string.
 */
package ca.melrara.editor;

import java.net.URI;

public interface LinkListener
{
	void onLink(URI found, String selection);
}

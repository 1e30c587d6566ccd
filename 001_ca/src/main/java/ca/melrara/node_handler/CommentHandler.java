/*
 * Handler for DOM comments, with the fixed name "#comment", never reported as known.
 */
package ca.melrara.node_handler;

public final class CommentHandler
extends Handler {
	@Override
	public final boolean getAttributeTypes() {
		return false;
	}
	@Override
	public final String getAttributeNames() {
		return "#comment";
	}
}

/*
 * Chains placeable elements into a doubly linked list, so each element can tell whether it begins
 * or ends its run.
 */
package ca.melrara.layout.element;

import ca.melrara.richtext.block.Node2;

public abstract class LinkedElement extends BaseElement implements Placeable {
	private LinkedElement previous = null;
	private LinkedElement next = null;

	public LinkedElement(Node2 parent) {
		super(parent);
	}

	/**
	 * This links both ways by also setting previous.next to this; passing null clears only this
	 * element's back link.
	 */
	public final void setPrevious(LinkedElement previous){
		this.previous = previous;

		if(previous==null){
			return;
		}
		previous.next = this;
	}

	public final LinkedElement getNext(){
		return next;
	}

	/**
	 * True when no later element has been linked to this one through setPrevious.
	 */
	public final boolean isLast(){
		if(next==null){
			return true;
		}
		return false;
	}

	// First if every preceding element is a hidden text run.
	public final boolean isFirst(){
		if(previous==null){
			return true;
		}

		LinkedElement probe = previous;
		while(probe!=null){
			if(!(probe instanceof TextRun2)){
				return false;
			}
			TextRun2 tr = (TextRun2)probe;
			if(!tr.isHidden()){
				return false;
			}

			probe = probe.previous;
		}
		return true;
	}
}

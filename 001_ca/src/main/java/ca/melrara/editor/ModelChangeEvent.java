/*
 * Immutable Swing change event that hands listeners a node, an integer mode and an optional
 * payload, all fixed at construction.
 */
package ca.melrara.editor;

import ca.melrara.richtext.block.Node2;

import javax.swing.event.ChangeEvent;

/**
 * A change event carrying a node together with a mode and an optional payload.
 */
public final class ModelChangeEvent extends ChangeEvent
{
    private final Node2 state;
    private final int mode;
    private final Object payload;

    public ModelChangeEvent(Object source, Node2 state)
    {
        // The two-argument form fills in mode 1 and a null payload, so listeners must allow
        // getPayload() to return null.
        this(source, 1, state, null);
    }

    public ModelChangeEvent(Object source, int mode, Node2 state, Object payload)
    {
        super(source);
        this.state = state;
        this.mode = mode;
        this.payload = payload;
    }

    public final Node2 getState()
    {
        return state;
    }

    public final int getMode()
    {
        return mode;
    }

    public final Object getPayload()
    {
        return payload;
    }
}

/*
 * Serializable base of ObjectBase; hashCode and equals keep Object's identity behaviour, while
 * toString returns null unless a subclass overrides it.
 */
package name.validation;

import java.io.Serializable;

/**
 * A minimal {@link Serializable} object foundation.
 */

public class SerializableBase
    implements Serializable
{
    @Override
    public String toString()
    {
        return null;
    }


    @Override
    public int hashCode()
    {
        return super.hashCode();
    }


    @Override
    public boolean equals(Object o)
    {
        return super.equals(o);
    }
}

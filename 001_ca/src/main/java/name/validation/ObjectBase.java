package name.validation;

/**
 * Intermediate base class; adds no members to {@link SerializableBase}.
 */

public class ObjectBase
    extends SerializableBase
{
}

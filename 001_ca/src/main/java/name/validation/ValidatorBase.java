package name.validation;

/**
 * Base class of the validators; adds no members of its own.
 */

public class ValidatorBase
    extends ObjectBase
{
    /**
     * The only constructor, public and without arguments, so subclasses chain to it implicitly.
     */
    public ValidatorBase()
    {
        super();
    }
}

package unnamed;

/**
 * Mutable boolean box, so a value can be changed from inside anonymous classes or callbacks.
 */
public class BooleanHolder
{
    /** The value. */
    public boolean value;

    /**
     * Instantiates a new boolean holder.
     *
     * @param value the value
     */
    public BooleanHolder(boolean value)
    {
        this.value = value;
    }
}

/**
 * Takes a label and returns a new instance that keeps nothing.
 */
public final class Trace
{
    private Trace(String info)
    {
    }
    public static Trace create(String info)
    {
    	return new Trace(info);
    }    
}

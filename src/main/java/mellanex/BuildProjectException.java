/*
 * Checked exception that carries only a message string.
 */
package mellanex;

public class BuildProjectException extends Exception{
    
    public BuildProjectException(String message)
    {
        super(message);
    }    
}

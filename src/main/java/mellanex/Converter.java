/*
 * Declares a public class with no fields or methods.
 */
package mellanex;

public class Converter {

    
    
}

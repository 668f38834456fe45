package gmj2meconverter;

import java.util.ArrayList;

/**
 * Lines of text written by the conversion: what was converted, and what was not or failed.
 */
public class ConverterLogger {
    public ArrayList messageList = new ArrayList();
    public ArrayList errorList = new ArrayList();
}

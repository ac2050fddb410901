/*
 * Holds the charset name "UTF-8", which Util.getXmlPull passes to its parser.
 */
package zalletro.util;

public class Constant {

    public static final String ENCODE = "UTF-8";
}

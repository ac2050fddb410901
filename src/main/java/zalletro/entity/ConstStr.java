/*
 * Holds the literal "RequireActive" as one shared string constant.
 */
package zalletro.entity;

public class ConstStr {

    public static final String serverRequireActive = "RequireActive";
}

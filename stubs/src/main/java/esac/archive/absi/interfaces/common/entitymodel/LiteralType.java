/*
 * Stand-in (stubs/) for the ABSI framework's LiteralType: the type of an attribute's values.
 */
package esac.archive.absi.interfaces.common.entitymodel;

public enum LiteralType {
    STRING, DATE, BOOLEAN, INTEGER, LONG
}

/*
 * Stand-in (stubs/) for the ABSI framework's RetrievalElement: one product of a retrieval, its values by key.
 */
package esac.archive.absi.modules.common.retrievalbean;

import java.util.Hashtable;

public class RetrievalElement {

    /** Key of the product type among the values */
    public static final String PRODUCT_TYPE_KEY = "PRODUCT_TYPE";

    private static final String RETRIEVAL_TYPE_KEY = "RetrievalType";

    private final Hashtable<String, Object> values;

    public RetrievalElement(Hashtable<String, Object> values) {
        this.values = values;
    }

    /**
     * @return the value under that key; for RetrievalType, the retrieval type's name, PRODUCT when none was set
     */
    public Object getValue(String key) {
        Object value = values.get(key);
        if (RETRIEVAL_TYPE_KEY.equals(key)) {
            return (value == null) ? "PRODUCT" : value.toString();
        }
        return value;
    }

    /** @return the product type, or null when none was given */
    public Object getProductType() {
        return values.get(PRODUCT_TYPE_KEY);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

/*
 * Stand-in (stubs/) for the ABSI framework's ResultBeanItem: one record, its values by key in insertion order.
 */
package esac.archive.absi.modules.common.resultbean;

import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResultBeanItem implements IResultBeanItem {

    private final Map<Object, Object> attributes = new LinkedHashMap<Object, Object>();

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    @SuppressWarnings("rawtypes")
    public Map getAttributes() {
        return attributes;
    }
}

// Stand-in for the B4J runtime's anywheresoftware.b4a.objects.collections.Map: a wrapper of a
// java.util.Map that keeps the order of insertion.
package anywheresoftware.b4a.objects.collections;

import java.util.LinkedHashMap;

import anywheresoftware.b4a.AbsObjectWrapper;

public class Map extends AbsObjectWrapper<java.util.Map<Object, Object>> {
    /**
     * Starts a new, empty map; entries put before are dropped.
     */
    public void Initialize() {
        setObject(new LinkedHashMap<Object, Object>());
    }

    public Object Put(Object key, Object value) {
        return getObject().put(key, value);
    }

    public Object Get(Object key) {
        return getObject().get(key);
    }

    public int getSize() {
        return getObject().size();
    }

    public boolean ContainsKey(Object key) {
        return getObject().containsKey(key);
    }
}

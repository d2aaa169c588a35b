package vodutils;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.PropertyPreFilter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * fastjson property filter of a VOD request: the names it holds are left out of the JSON body.
 * removeParam(name) leaves one more parameter out.
 */
public class VodQueryParams implements PropertyPreFilter {
    /**
     * Synchronized so removeParam and apply can run on different threads. A null names array
     * excludes nothing.
     */
    private final Set<String> excluded = Collections.synchronizedSet(new HashSet<String>());

    public VodQueryParams(String... names) {
        if (names != null) {
            Collections.addAll(excluded, names);
        }
    }

    public void removeParam(String name) {
        excluded.add(name);
    }

    @Override
    public boolean apply(JSONSerializer serializer, Object object, String name) {
        // Returning false leaves the property out of the JSON.
        return !excluded.contains(name);
    }
}

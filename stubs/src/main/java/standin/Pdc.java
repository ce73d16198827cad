// Stand-in for a Paper server, not Paper's code: plays the host's part for ChestTrade (see README.md).
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Persistent data of an item meta or a block entity. */
public class Pdc implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // Stores the value as given; a custom PersistentDataType's toPrimitive and fromPrimitive
        // never run, unlike Bukkit.
        values.put(key, type.getComplexType().cast(value));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        return has(key, type) ? type.getComplexType().cast(values.get(key)) : null;
    }

    @Override
    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C value = get(key, type);
        return value != null ? value : defaultValue;
    }

    public boolean isEmpty() { return values.isEmpty(); }

    public Pdc copy() {
        Pdc copy = new Pdc();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public String toString() { return values.toString(); }
}

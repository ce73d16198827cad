// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    protected MemorySection defaults;

    @Override
    public Set<String> getKeys(boolean deep) {
        // Ignores deep; Bukkit's getKeys also lists nested paths when deep is true.
        return new LinkedHashSet<>(map.keySet());
    }

    private Object get(String path, Object def) {
        int dot = path.indexOf('.');
        Object value = map.get(dot < 0 ? path : path.substring(0, dot));
        if (dot >= 0) {
            return value instanceof MemorySection section ? section.get(path.substring(dot + 1), def) : def;
        }
        return value != null ? value : def;
    }

    private Object get(String path) {
        return get(path, defaults != null ? defaults.get(path, null) : null);
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path);
            else map.put(path, value instanceof Map<?, ?> m ? section(m) : value);
            return;
        }
        String head = path.substring(0, dot);
        if (!(map.get(head) instanceof MemorySection)) {
            if (value == null) return;
            map.put(head, new MemorySection());
        }
        ((MemorySection) map.get(head)).set(path.substring(dot + 1), value);
    }

    protected static MemorySection section(Map<?, ?> values) {
        MemorySection section = new MemorySection();
        values.forEach((k, v) -> section.set(String.valueOf(k), v));
        return section;
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        return value != null ? value.toString() : null;
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : null;
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public long getLong(String path) {
        // Uses 0 without consulting defaults, whereas Bukkit's getLong falls back to the default
        // configuration's value.
        return getLong(path, 0L);
    }

    @Override
    public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            // Adds nulls and nested values as text, which Bukkit's getStringList skips.
            list.forEach(item -> result.add(String.valueOf(item)));
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof MemorySection section ? section : null;
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((k, v) -> result.put(k, v instanceof MemorySection s ? s.toMap() : v));
        return result;
    }
}

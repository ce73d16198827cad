// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = () -> String.class;
    PersistentDataType<Integer, Integer> INTEGER = () -> Integer.class;
    PersistentDataType<Byte, Boolean> BOOLEAN = () -> Boolean.class;

    Class<C> getComplexType();
}

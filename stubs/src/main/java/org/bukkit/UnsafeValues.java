// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit;

import org.bukkit.advancement.Advancement;

public interface UnsafeValues {
    Advancement loadAdvancement(NamespacedKey key, String advancement);

    boolean removeAdvancement(NamespacedKey key);
}

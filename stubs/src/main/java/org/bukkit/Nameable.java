// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit;

import net.kyori.adventure.text.Component;

public interface Nameable {
    void customName(Component customName);
}

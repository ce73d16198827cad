// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public interface OfflinePlayer {
    boolean isOnline();

    String getName();

    UUID getUniqueId();

    boolean hasPlayedBefore();

    Player getPlayer();
}

// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    /**
     * Replaces any server already set; Bukkit's setServer throws UnsupportedOperationException
     * once a server exists.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }

    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static Player getPlayer(UUID id) { return server.getPlayer(id); }

    public static UnsafeValues getUnsafe() { return server.getUnsafe(); }

    public static Advancement getAdvancement(NamespacedKey key) { return server.getAdvancement(key); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
}

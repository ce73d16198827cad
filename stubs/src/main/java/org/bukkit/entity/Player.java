// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    void spawnParticle(Particle particle, Location location, int count,
                       double offsetX, double offsetY, double offsetZ, double extra);

    AdvancementProgress getAdvancementProgress(Advancement advancement);
}

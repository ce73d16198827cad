/*
 * Once per second, for each online player, scans the blocks within 16 blocks on every axis and
 * spawns particles above each chest, trapped chest or barrel that TradeChestListener.isTradeChest
 * accepts. The particles are sent only to that player. start must be called to schedule the task;
 * Bukkit then calls run on the main server thread.
 */
package com.dormemex.chesttrade.listeners;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Spawns particles above trade chests near each online player.
 * Particles are only shown to the player they were found for.
 */
public class TradeChestParticleTask extends BukkitRunnable {

    /**
     * The scan covers 33 blocks per axis, so 33 × 33 × 33 = 35,937 block lookups per player each
     * run.
     */
    private static final int SEARCH_RADIUS = 16;
    private static final int PARTICLE_COUNT = 3;
    private static final Particle PARTICLE_TYPE = Particle.HAPPY_VILLAGER;

    private static final Set<Material> VALID_CONTAINERS = Set.of(
        Material.CHEST, Material.TRAPPED_CHEST, Material.BARREL
    );

    private final Plugin plugin;

    public TradeChestParticleTask(Plugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        runTaskTimer(plugin, 20L, 20L); // Every second
    }

    @Override
    public void run() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            spawnParticlesNearPlayer(player);
        }
    }

    private void spawnParticlesNearPlayer(Player player) {
        Location playerLoc = player.getLocation();
        int px = playerLoc.getBlockX();
        int py = playerLoc.getBlockY();
        int pz = playerLoc.getBlockZ();

        for (int x = px - SEARCH_RADIUS; x <= px + SEARCH_RADIUS; x++) {
            for (int y = py - SEARCH_RADIUS; y <= py + SEARCH_RADIUS; y++) {
                for (int z = pz - SEARCH_RADIUS; z <= pz + SEARCH_RADIUS; z++) {
                    Block block = player.getWorld().getBlockAt(x, y, z);

                    // The cheap material check runs first, so isTradeChest is called only for
                    // container blocks.
                    if (!VALID_CONTAINERS.contains(block.getType())) continue;
                    if (!TradeChestListener.isTradeChest(block)) continue;

                    // Centres the particles over the block, 0.2 above its top face.
                    Location particleLoc = block.getLocation().add(0.5, 1.2, 0.5);
                    // The offsets 0.3, 0.2 and 0.3 set the random spread on x, y and z, and 0.01
                    // is the particle speed.
                    player.spawnParticle(PARTICLE_TYPE, particleLoc, PARTICLE_COUNT, 0.3, 0.2, 0.3, 0.01);
                }
            }
        }
    }
}

package com.dormemex.chesttrade.data;

import com.dormemex.chesttrade.ChestTrade;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Trade Chest Registry
 * Stores information about registered (player-placed) Trade Chests
 */
public class TradeChestRegistry {

    /**
     * Created lazily on first getInstance(), which must come after ChestTrade.instance is set.
     */
    private static TradeChestRegistry instance;
    private final File dataFile;
    /**
     * Not final because load() replaces it with the parsed file.
     */
    private YamlConfiguration data;

    // Map: Location key → ChestData
    private final Map<String, ChestData> chests = new HashMap<>();

    // Player last login times (for abandonment system)
    private final Map<UUID, Long> lastLoginTimes = new HashMap<>(); // Player UUID → Last login timestamp

    // Jailed players
    private final Set<UUID> jailedPlayers = new HashSet<>(); // Players currently jailed

    public static TradeChestRegistry getInstance() {
        if (instance == null) {
            instance = new TradeChestRegistry();
        }
        return instance;
    }

    /**
     * Loads data.yml immediately, so the first getInstance() call reads from disk.
     */
    private TradeChestRegistry() {
        dataFile = new File(ChestTrade.getInstance().getDataFolder(), "data.yml");
        load();
    }

    /**
     * Load registry from file
     */
    public void load() {
        // With no file, the maps are left as they are. They are empty on the first load.
        if (!dataFile.exists()) {
            data = new YamlConfiguration();
            return;
        }

        data = YamlConfiguration.loadConfiguration(dataFile);
        chests.clear();

        ConfigurationSection chestsSection = data.getConfigurationSection("chests");
        if (chestsSection != null) {
            for (String key : chestsSection.getKeys(false)) {
                ConfigurationSection chestData = chestsSection.getConfigurationSection(key);
                if (chestData != null) {
                    String ownerStr = chestData.getString("owner");
                    if (ownerStr != null) {
                        // Entries without an owner are skipped. A missing tier defaults to 1 and a
                        // missing creation time to now. A malformed owner string makes
                        // UUID.fromString throw, which aborts the whole load.
                        ChestData cd = new ChestData(
                            UUID.fromString(ownerStr),
                            chestData.getString("owner-name", "Unknown"),
                            chestData.getInt("tier", 1),
                            chestData.getLong("created", System.currentTimeMillis())
                        );
                        chests.put(key, cd);
                    }
                }
            }
        }

        // Load player login times
        lastLoginTimes.clear();
        ConfigurationSection loginsSection = data.getConfigurationSection("last-logins");
        if (loginsSection != null) {
            for (String uuidStr : loginsSection.getKeys(false)) {
                // Each key must be a valid UUID string, or UUID.fromString throws and the load
                // stops here.
                lastLoginTimes.put(UUID.fromString(uuidStr), loginsSection.getLong(uuidStr));
            }
        }

        // Load jailed players
        jailedPlayers.clear();
        List<String> jailedList = data.getStringList("jailed-players");
        for (String uuidStr : jailedList) {
            jailedPlayers.add(UUID.fromString(uuidStr));
        }

        ChestTrade.getInstance().getLogger().info("Loaded " + chests.size() + " Trade Chests from registry");
    }

    /**
     * Save registry to file
     */
    public void save() {
        // The section is cleared and rewritten in full. Without this, removed chests would stay in
        // the file and come back on the next load.
        data.set("chests", null);

        for (Map.Entry<String, ChestData> entry : chests.entrySet()) {
            String path = "chests." + entry.getKey();
            ChestData cd = entry.getValue();
            data.set(path + ".owner", cd.owner.toString());
            data.set(path + ".owner-name", cd.ownerName);
            data.set(path + ".tier", cd.tier);
            data.set(path + ".created", cd.created);
        }

        // Save player login times
        data.set("last-logins", null);
        for (Map.Entry<UUID, Long> entry : lastLoginTimes.entrySet()) {
            data.set("last-logins." + entry.getKey().toString(), entry.getValue());
        }

        // Save jailed players
        List<String> jailedList = new ArrayList<>();
        for (UUID uuid : jailedPlayers) {
            jailedList.add(uuid.toString());
        }
        // Order follows HashSet iteration, so the list order in the file is not stable between
        // saves.
        data.set("jailed-players", jailedList);

        try {
            // A failed write is only logged. The in-memory state stays as it is.
            data.save(dataFile);
        } catch (IOException e) {
            ChestTrade.getInstance().getLogger().severe("Failed to save Trade Chest registry: " + e.getMessage());
        }
    }

    /**
     * Register a new Trade Chest
     *
     * @param location chest location
     * @param owner owner UUID
     * @param ownerName owner name
     * @param tier chest tier
     */
    public void register(Location location, UUID owner, String ownerName, int tier) {
        String key = locationToKey(location);
        chests.put(key, new ChestData(owner, ownerName, tier, System.currentTimeMillis()));
        // Replaces any entry at the same block, including its creation time. Every change rewrites
        // the whole file.
        save();
    }

    /**
     * Unregister a Trade Chest
     *
     * @param location chest location
     */
    public void unregister(Location location) {
        String key = locationToKey(location);
        // Writes only when an entry was actually removed.
        if (chests.remove(key) != null) {
            save();
        }
    }

    /**
     * Check if location is a registered Trade Chest
     *
     * @param location location to check
     * @return true if registered
     */
    public boolean isRegistered(Location location) {
        return chests.containsKey(locationToKey(location));
    }

    /**
     * Get chest data for a location
     *
     * @param location chest location
     * @return ChestData or null
     */
    public ChestData getChestData(Location location) {
        return chests.get(locationToKey(location));
    }

    /**
     * Count Trade Chests owned by a player
     *
     * @param owner player UUID
     * @return number of chests
     */
    public int countPlayerChests(UUID owner) {
        int count = 0;
        for (ChestData cd : chests.values()) {
            if (cd.owner.equals(owner)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Get all Trade Chests owned by a player
     *
     * @param owner player UUID
     * @return list of chest locations
     */
    public List<Location> getPlayerChests(UUID owner) {
        List<Location> locations = new ArrayList<>();
        for (Map.Entry<String, ChestData> entry : chests.entrySet()) {
            if (entry.getValue().owner.equals(owner)) {
                Location loc = keyToLocation(entry.getKey());
                if (loc != null) {
                    locations.add(loc);
                }
            }
        }
        return locations;
    }

    /**
     * Update player's last login time
     *
     * @param player player UUID
     */
    public void updateLastLogin(UUID player) {
        lastLoginTimes.put(player, System.currentTimeMillis());
        save();
    }

    /**
     * Get player's last login time
     *
     * @param player player UUID
     * @return last login timestamp, or current time if never logged
     */
    public long getLastLogin(UUID player) {
        // An owner with no recorded login is treated as having logged in just now. Their chests
        // therefore never count as abandoned.
        return lastLoginTimes.getOrDefault(player, System.currentTimeMillis());
    }

    /**
     * Set player's last login time (FOR TESTING ONLY)
     *
     * @param player player UUID
     * @param timestamp last login timestamp
     */
    public void setLastLoginForTesting(UUID player, long timestamp) {
        lastLoginTimes.put(player, timestamp);
        save();
    }

    /**
     * Check if a Trade Chest is abandoned
     *
     * @param location chest location
     * @return true if abandoned (owner inactive for configured days)
     */
    public boolean isAbandoned(Location location) {
        if (!ChestTrade.getInstance().getConfig().getBoolean("abandonment.enabled", false)) {
            return false; // Abandonment system disabled
        }

        ChestData cd = getChestData(location);
        if (cd == null) {
            return false;
        }

        int days = ChestTrade.getInstance().getConfig().getInt("abandonment.days", 30);
        // The 24L forces long arithmetic. 30 days is 2,592,000,000 ms, which exceeds the int
        // maximum.
        long thresholdMs = days * 24L * 60L * 60L * 1000L;
        long lastLogin = getLastLogin(cd.owner);

        // Strictly greater: a chest exactly at the threshold is not yet abandoned.
        return System.currentTimeMillis() - lastLogin > thresholdMs;
    }

    /**
     * Get days until chest becomes abandoned
     *
     * @param location chest location
     * @return days remaining, 0 if already abandoned, or -1 if abandonment is disabled or the chest is not registered
     */
    public int getDaysUntilAbandonment(Location location) {
        if (!ChestTrade.getInstance().getConfig().getBoolean("abandonment.enabled", false)) {
            return -1; // Abandonment system disabled
        }

        ChestData cd = getChestData(location);
        if (cd == null) {
            return -1;
        }

        int days = ChestTrade.getInstance().getConfig().getInt("abandonment.days", 30);
        long thresholdMs = days * 24L * 60L * 60L * 1000L;
        long lastLogin = getLastLogin(cd.owner);
        long elapsed = System.currentTimeMillis() - lastLogin;
        long remaining = thresholdMs - elapsed;

        if (remaining <= 0) {
            return 0; // Already abandoned
        }

        // Whole days are floored and then 1 is added. E.g. 30 days with 10.5 elapsed leaves 19.5
        // days, which gives 19 + 1 = 20.
        return (int) (remaining / (24L * 60L * 60L * 1000L)) + 1; // Round up
    }

    /**
     * Convert location to storage key
     */
    private String locationToKey(Location loc) {
        // Format is "world:x:y:z" using block coordinates, so every position inside one block
        // shares a key. A world name containing ':' splits into more than 4 parts and cannot be
        // turned back into a location.
        return loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
    }

    /**
     * Convert storage key to location
     */
    private Location keyToLocation(String key) {
        String[] parts = key.split(":");
        if (parts.length != 4) {
            return null;
        }

        // Keys for unloaded worlds yield null. getPlayerChests and getAllChests drop them without
        // removing them.
        var world = org.bukkit.Bukkit.getWorld(parts[0]);
        if (world == null) {
            return null;
        }

        try {
            int x = Integer.parseInt(parts[1]);
            int y = Integer.parseInt(parts[2]);
            int z = Integer.parseInt(parts[3]);
            // The rebuilt location is the block's integer corner, not the original position.
            return new Location(world, x, y, z);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Chest data structure
     */
    public static class ChestData {
        public final UUID owner;
        public final String ownerName;
        public final int tier;
        public final long created;

        public ChestData(UUID owner, String ownerName, int tier, long created) {
            this.owner = owner;
            this.ownerName = ownerName;
            this.tier = tier;
            this.created = created;
        }
    }

    /**
     * Get all chest locations and data
     */
    public List<Map.Entry<Location, ChestData>> getAllChests() {
        List<Map.Entry<Location, ChestData>> result = new ArrayList<>();
        for (Map.Entry<String, ChestData> entry : chests.entrySet()) {
            Location loc = keyToLocation(entry.getKey());
            if (loc != null) {
                result.add(new java.util.AbstractMap.SimpleEntry<>(loc, entry.getValue()));
            }
        }
        return result;
    }

    /**
     * Clean up registry - remove entries where block doesn't exist
     * @return number of entries removed
     */
    public int cleanup() {
        List<String> toRemove = new ArrayList<>();

        for (String key : chests.keySet()) {
            Location loc = keyToLocation(key);
            if (loc == null) {
                String[] parts = key.split(":");
                // Keys whose world is not loaded are kept. Only keys that cannot be parsed are
                // removed here.
                if (parts.length == 4 && org.bukkit.Bukkit.getWorld(parts[0]) == null) continue; // World not loaded, skip
                toRemove.add(key);
                continue;
            }

            // Check if block exists
            if (loc.getWorld() == null) continue; // World not loaded, skip

            org.bukkit.block.Block block = loc.getBlock();
            org.bukkit.Material type = block.getType();

            // Any block that is not a chest, trapped chest or barrel drops the entry.
            if (type != org.bukkit.Material.CHEST &&
                type != org.bukkit.Material.TRAPPED_CHEST &&
                type != org.bukkit.Material.BARREL) {
                toRemove.add(key);
            }
        }

        // Removal is deferred until after the loop, because removing from keySet() during the
        // for-each would throw ConcurrentModificationException.
        for (String key : toRemove) {
            chests.remove(key);
        }

        if (!toRemove.isEmpty()) {
            save();
        }

        return toRemove.size();
    }

    // ==================== JAIL SYSTEM ====================

    /**
     * Jail a player
     *
     * @param player player UUID
     */
    public void jail(UUID player) {
        // Saves even when the player was already jailed.
        jailedPlayers.add(player);
        save();
    }

    /**
     * Unjail a player
     *
     * @param player player UUID
     */
    public void unjail(UUID player) {
        jailedPlayers.remove(player);
        save();
    }

    /**
     * Check if player is jailed
     *
     * @param player player UUID
     * @return true if jailed
     */
    public boolean isJailed(UUID player) {
        return jailedPlayers.contains(player);
    }

    /**
     * Get count of jailed players
     *
     * @return number of jailed players
     */
    public int getJailedCount() {
        return jailedPlayers.size();
    }
}

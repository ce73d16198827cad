// Stand-in for a Paper server, not Paper's code: plays the host's part for ChestTrade (see README.md).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;

/** A player, online or known from an earlier join; keeps what it was sent for the host to read. */
public class StandinPlayer implements Player {
    private final StandinServer server;
    private final String name;
    private final UUID id;
    boolean online;
    boolean playedBefore;
    public boolean op;
    private final StandinInventory inventory = new StandinInventory(36, () -> this);
    public ItemStack cursor;
    public View view;
    public Location location;
    public final List<String> messages = new ArrayList<>();
    public final List<String> actionBars = new ArrayList<>();
    public final List<String> particles = new ArrayList<>();
    public final List<String> toasts = new ArrayList<>();
    private final Map<NamespacedKey, Progress> progress = new HashMap<>();

    StandinPlayer(StandinServer server, String name) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = new Location(server.world, 0.5, 64, 0.5);
    }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return id; }

    @Override
    public boolean isOnline() { return online; }

    @Override
    public boolean hasPlayedBefore() { return playedBefore; }

    @Override
    public Player getPlayer() { return online ? this : null; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.echo("[" + name + "] " + message);
    }

    @Override
    public void sendMessage(Component message) { sendMessage(Meta.plain(message)); }

    @Override
    public void sendActionBar(Component message) {
        actionBars.add(Meta.plain(message));
        server.echo("[" + name + " action bar] " + Meta.plain(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        String byDefault = server.permissionDefaults.getOrDefault(permission, "op");
        // Only the defaults true and op grant here, so a permission defaulting to not op is denied
        // to all, while Bukkit grants it to non-operators.
        return byDefault.equals("true") || byDefault.equals("op") && op;
    }

    @Override
    public StandinInventory getInventory() { return inventory; }

    @Override
    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(),
            location.getYaw(), location.getPitch());
    }

    @Override
    public StandinWorld getWorld() { return server.world; }

    @Override
    public StandinBlock getTargetBlockExact(int maxDistance) {
        double yaw = Math.toRadians(location.getYaw());
        double pitch = Math.toRadians(location.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch);
        double dy = -Math.sin(pitch);
        double dz = Math.cos(yaw) * Math.cos(pitch);
        // Steps 0.05 blocks at a time and treats each non-air block as a full cube, unlike
        // Bukkit's exact trace against block shapes.
        for (double d = 0; d <= maxDistance; d += 0.05) {
            StandinBlock block = server.world.getBlockAt((int) Math.floor(location.getX() + dx * d),
                (int) Math.floor(location.getY() + 1.62 + dy * d), (int) Math.floor(location.getZ() + dz * d));
            if (!block.getType().isAir()) return block;
        }
        return null;
    }

    @Override
    public RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode fluidCollisionMode) {
        // Truncates maxDistance to whole blocks, so 4.5 searches 4, and ignores the fluid mode.
        StandinBlock hit = getTargetBlockExact((int) maxDistance);
        return hit == null ? null : new RayTraceResult(hit);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        particles.add(particle + " " + location.getX() + " " + location.getY() + " " + location.getZ() + " x" + count);
    }

    @Override
    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        StandinServer.Adv adv = (StandinServer.Adv) advancement;
        return progress.computeIfAbsent(adv.key, k -> new Progress(adv));
    }

    /** This player's progress on one advancement; completing one that shows a toast records the toast. */
    class Progress implements AdvancementProgress {
        private final StandinServer.Adv advancement;
        private final Set<String> awarded = new HashSet<>();

        Progress(StandinServer.Adv advancement) {
            this.advancement = advancement;
        }

        @Override
        public List<String> getRemainingCriteria() {
            return advancement.criteria.stream().filter(c -> !awarded.contains(c)).toList();
        }

        @Override
        public List<String> getAwardedCriteria() { return new ArrayList<>(awarded); }

        @Override
        public boolean awardCriteria(String criteria) {
            if (!advancement.criteria.contains(criteria) || !awarded.add(criteria)) return false;
            // Needs every criterion here; Minecraft's requirements groups can let one criterion of
            // a group suffice.
            if (awarded.size() == advancement.criteria.size() && advancement.showToast) {
                toasts.add(advancement.title + " / " + advancement.description);
                server.echo("[" + name + " toast] " + advancement.title + " / " + advancement.description);
            }
            return true;
        }

        @Override
        public boolean revokeCriteria(String criteria) { return awarded.remove(criteria); }
    }
}

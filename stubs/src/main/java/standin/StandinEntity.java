// Stand-in for a Paper server, not Paper's code: plays the host's part for ChestTrade (see README.md).
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.ItemStack;

/** An entity at a location: a plain one (a creeper, a copper golem), or one of the kinds below. */
public class StandinEntity implements Entity {
    private final Location location;
    private final UUID id = UUID.randomUUID();

    public StandinEntity(Location location) {
        this.location = location;
    }

    @Override
    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    @Override
    public World getWorld() { return location.getWorld(); }

    @Override
    public UUID getUniqueId() { return id; }

    /** An item frame, hanging in front of the block its attached face points to. */
    public static class Frame extends StandinEntity implements ItemFrame {
        private final BlockFace attachedFace;

        public Frame(Location location, BlockFace attachedFace) {
            super(location);
            this.attachedFace = attachedFace;
        }

        @Override
        public BlockFace getAttachedFace() { return attachedFace; }
    }

    /** An experience orb. */
    public static class Orb extends StandinEntity implements ExperienceOrb {
        public int experience;

        Orb(Location location) { super(location); }

        @Override
        public void setExperience(int value) { experience = value; }
    }

    /** A dropped item stack. */
    public static class Drop extends StandinEntity implements Item {
        public final ItemStack stack;

        Drop(Location location, ItemStack stack) {
            super(location);
            this.stack = stack;
        }
    }
}

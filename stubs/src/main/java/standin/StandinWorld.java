// Stand-in for a Paper server, not Paper's code: plays the host's part for ChestTrade (see README.md).
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** The one world: blocks by position (AIR where nothing was set) and the entities in it. */
public class StandinWorld implements World {
    private final String name;
    private final Map<Long, Tile> tiles = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();

    /** What stands at one position: its type, facing and, for block entities, their data. */
    static class Tile {
        Material type;
        BlockFace facing;
        Pdc pdc = new Pdc();
        Component customName;
        StandinInventory inventory;
        Tile partner;
    }

    public StandinWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    /** The one world is the main one, whose dimension is the overworld. */
    @Override
    public NamespacedKey getKey() { return new NamespacedKey("minecraft", "overworld"); }

    @Override
    public StandinBlock getBlockAt(int x, int y, int z) { return new StandinBlock(this, x, y, z); }

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    Tile tile(int x, int y, int z) { return tiles.get(key(x, y, z)); }

    /** Sets a block; two chests of one type side by side join as a double chest. */
    public void setType(StandinBlock block, Material type, BlockFace facing) {
        Tile old = tiles.remove(key(block.getX(), block.getY(), block.getZ()));
        if (old != null && old.partner != null) old.partner.partner = null;
        if (type.isAir()) return;
        Tile tile = new Tile();
        tile.type = type;
        tile.facing = facing;
        if (StandinBlock.isContainer(type)) {
            tile.inventory = new StandinInventory(27, () -> block.getState() instanceof InventoryHolder h ? h : null);
        }
        tiles.put(key(block.getX(), block.getY(), block.getZ()), tile);
        if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
            for (BlockFace face : new BlockFace[] {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST}) {
                Tile other = block.getRelative(face).tile();
                if (other != null && other.type == type && other.partner == null) {
                    tile.partner = other;
                    other.partner = tile;
                    break;
                }
            }
        }
    }

    /** Moves what stands at one position to another (a piston's push). */
    void move(StandinBlock from, StandinBlock to) {
        Tile tile = from.tile();
        setType(to, tile == null ? Material.AIR : tile.type, tile == null ? null : tile.facing);
        Tile moved = to.tile();
        if (tile != null && moved != null) {
            moved.pdc = tile.pdc;
            moved.customName = tile.customName;
            if (tile.inventory != null) moved.inventory.addItem(nonNull(tile.inventory.getContents()));
        }
        setType(from, Material.AIR, null);
    }

    private static ItemStack[] nonNull(ItemStack[] items) {
        return Arrays.stream(items).filter(Objects::nonNull).toArray(ItemStack[]::new);
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        StandinEntity.Drop drop = new StandinEntity.Drop(location, item.clone());
        entities.add(drop);
        return drop;
    }

    /** Host side: the item stacks dropped in this world so far. */
    public List<ItemStack> drops() {
        return entities.stream().filter(e -> e instanceof StandinEntity.Drop)
            .map(e -> ((StandinEntity.Drop) e).stack).toList();
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        // Only experience orbs can be spawned here; Bukkit's spawn creates any spawnable entity
        // class.
        if (clazz != ExperienceOrb.class) throw new IllegalArgumentException("Cannot spawn " + clazz.getSimpleName());
        StandinEntity.Orb orb = new StandinEntity.Orb(location);
        entities.add(orb);
        return clazz.cast(orb);
    }
}

// Stand-in for a Paper server, not Paper's code: plays the host's part for ChestTrade (see README.md).
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.TileState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A position in the world; its state is a snapshot that reaches the block on update(). */
public class StandinBlock implements Block {
    private final StandinWorld world;
    private final int x;
    private final int y;
    private final int z;

    StandinBlock(StandinWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    static boolean isContainer(Material type) {
        return type == Material.CHEST || type == Material.TRAPPED_CHEST || type == Material.BARREL;
    }

    StandinWorld.Tile tile() { return world.tile(x, y, z); }

    /** Host side: sets this block, facing the given way (for wall signs) or null. */
    public void setType(Material type, BlockFace facing) { world.setType(this, type, facing); }

    @Override
    public Material getType() {
        StandinWorld.Tile tile = tile();
        return tile == null ? Material.AIR : tile.type;
    }

    @Override
    public BlockState getState() {
        StandinWorld.Tile tile = tile();
        if (tile == null) return new State(this, null);
        if (tile.type == Material.BARREL) return new BarrelState(this, tile);
        if (isContainer(tile.type)) return new ChestState(this, tile);
        return tile.type.name().endsWith("SIGN") ? new TileSnapshot(this, tile) : new State(this, null);
    }

    @Override
    public StandinBlock getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }

    @Override
    public StandinBlock getRelative(int modX, int modY, int modZ) { return world.getBlockAt(x + modX, y + modY, z + modZ); }

    @Override
    public Location getLocation() { return new Location(world, x, y, z); }

    @Override
    public StandinWorld getWorld() { return world; }

    @Override
    public int getX() { return x; }

    @Override
    public int getY() { return y; }

    @Override
    public int getZ() { return z; }

    @Override
    public BlockData getBlockData() {
        StandinWorld.Tile tile = tile();
        if (tile != null && tile.facing != null) {
            BlockFace facing = tile.facing;
            return (Directional) () -> facing;
        }
        return new BlockData() {};
    }

    @Override
    public boolean breakNaturally() {
        StandinWorld.Tile tile = tile();
        if (tile == null) return false;
        // The block drops an item of its own type with no regard to the tool, so a wall sign drops
        // its wall-sign material, unlike Paper, where it drops the sign item.
        world.dropItemNaturally(getLocation(), new ItemStack(tile.type));
        if (tile.inventory != null) {
            for (ItemStack item : tile.inventory.getContents()) {
                if (item != null) world.dropItemNaturally(getLocation(), item);
            }
        }
        setType(Material.AIR, null);
        return true;
    }

    /** The custom name of this block entity as plain text, or null. */
    public String customName() {
        StandinWorld.Tile tile = tile();
        return tile == null || tile.customName == null ? null : Meta.plain(tile.customName);
    }

    /** The live inventory of this container: 54 slots when it is half of a double chest. */
    Inventory inventory(StandinWorld.Tile tile) {
        if (tile.partner == null) return tile.inventory;
        StandinBlock other = null;
        for (BlockFace face : new BlockFace[] {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST}) {
            if (getRelative(face).tile() == tile.partner) other = getRelative(face);
        }
        // The left half is chosen by position alone (the half toward larger x or z is the right
        // one), while Minecraft decides it by the way the chests face.
        boolean left = other.x > x || other.z > z;
        StandinBlock leftBlock = left ? this : other;
        StandinBlock rightBlock = left ? other : this;
        Inventory[] joined = new Inventory[1];
        joined[0] = new StandinInventory.Joined(leftBlock.tile().inventory, rightBlock.tile().inventory,
            () -> new DoubleChest(joined[0], (Chest) leftBlock.getState(), (Chest) rightBlock.getState()));
        return joined[0];
    }

    /** A plain block's state. */
    static class State implements BlockState {
        final StandinBlock block;
        final StandinWorld.Tile tile;

        State(StandinBlock block, StandinWorld.Tile tile) {
            this.block = block;
            this.tile = tile;
        }

        @Override
        public StandinBlock getBlock() { return block; }

        @Override
        public boolean update() { return true; }
    }

    /** A block entity's state: a copy of its persistent data and custom name. */
    static class TileSnapshot extends State implements TileState {
        final Pdc pdc;
        Component customName;

        TileSnapshot(StandinBlock block, StandinWorld.Tile tile) {
            super(block, tile);
            this.pdc = tile.pdc.copy();
            this.customName = tile.customName;
        }

        @Override
        public Pdc getPersistentDataContainer() { return pdc; }

        @Override
        public boolean update() {
            if (block.tile() != tile) return false;
            tile.pdc = pdc.copy();
            tile.customName = customName;
            return true;
        }

        public void customName(Component customName) { this.customName = customName; }

        public Inventory getInventory() { return block.inventory(tile); }
    }

    static class ChestState extends TileSnapshot implements Chest {
        ChestState(StandinBlock block, StandinWorld.Tile tile) { super(block, tile); }

        @Override
        public Inventory getBlockInventory() { return tile.inventory; }
    }

    static class BarrelState extends TileSnapshot implements Barrel {
        BarrelState(StandinBlock block, StandinWorld.Tile tile) { super(block, tile); }
    }
}

// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
    Material getType();

    BlockState getState();

    Block getRelative(BlockFace face);

    Block getRelative(int modX, int modY, int modZ);

    Location getLocation();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    BlockData getBlockData();

    boolean breakNaturally();
}

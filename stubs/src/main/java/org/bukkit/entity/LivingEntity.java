// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.entity;

import org.bukkit.FluidCollisionMode;
import org.bukkit.block.Block;
import org.bukkit.util.RayTraceResult;

public interface LivingEntity extends Entity {
    Block getTargetBlockExact(int maxDistance);

    RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode fluidCollisionMode);
}

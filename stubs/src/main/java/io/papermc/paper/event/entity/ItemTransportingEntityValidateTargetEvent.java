// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package io.papermc.paper.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityEvent;

public class ItemTransportingEntityValidateTargetEvent extends EntityEvent {
    private final Block block;
    private boolean allowed = true;

    public ItemTransportingEntityValidateTargetEvent(Entity entity, Block block) {
        super(entity);
        this.block = block;
    }

    public Block getBlock() { return block; }

    public boolean isAllowed() { return allowed; }

    public void setAllowed(boolean allowed) { this.allowed = allowed; }
}

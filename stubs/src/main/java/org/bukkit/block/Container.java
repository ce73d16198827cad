// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.block;

import org.bukkit.Nameable;
import org.bukkit.inventory.InventoryHolder;

public interface Container extends TileState, InventoryHolder, Nameable {
}

// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.block;

import org.bukkit.persistence.PersistentDataHolder;

public interface TileState extends BlockState, PersistentDataHolder {
}

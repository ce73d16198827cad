// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.inventory.meta;

import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends PersistentDataHolder {
    void displayName(Component displayName);

    boolean hasDisplayName();

    void lore(List<? extends Component> lore);

    boolean hasLore();

    boolean hasEnchants();
}

// Stand-in for a Paper server, not Paper's code: plays the host's part for ChestTrade (see README.md).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Material;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

/** Item meta: display name, lore, enchantments and persistent data. */
public class Meta implements ItemMeta, Cloneable {
    private Component displayName;
    private List<Component> lore;
    private TreeSet<String> enchants = new TreeSet<>();
    private Pdc pdc = new Pdc();

    public static Meta of(Material type) {
        // Only enchanted books get their own meta type here; Bukkit's item factory has meta types
        // for many more materials.
        return type == Material.ENCHANTED_BOOK ? new Book() : new Meta();
    }

    @Override
    public void displayName(Component displayName) { this.displayName = displayName; }

    public String displayName() { return displayName == null ? null : plain(displayName); }

    @Override
    public boolean hasDisplayName() { return displayName != null; }

    @Override
    public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    @Override
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }

    @Override
    public boolean hasEnchants() { return !enchants.isEmpty(); }

    /** Host side: enchants the item (stores the enchantment on an enchanted book). */
    public Meta enchant(String enchantment) {
        enchants.add(enchantment);
        return this;
    }

    @Override
    public Pdc getPersistentDataContainer() { return pdc; }

    /**
     * An empty lore list still counts as content here, so hasItemMeta turns true; Bukkit judges
     * emptiness by hasLore, which is false for it.
     */
    public boolean isEmpty() { return displayName == null && lore == null && enchants.isEmpty() && pdc.isEmpty(); }

    @Override
    public Meta clone() {
        try {
            Meta copy = (Meta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new TreeSet<>(enchants);
            copy.pdc = pdc.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "{name=" + displayName() + ", lore=" + (lore == null ? null : lore.stream().map(Meta::plain).toList())
            + ", enchants=" + enchants + ", data=" + pdc + "}";
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Meta of an enchanted book: its enchantments are stored, not applied. */
    public static class Book extends Meta implements EnchantmentStorageMeta {
        @Override
        public boolean hasEnchants() { return false; }

        @Override
        public boolean hasStoredEnchants() { return super.hasEnchants(); }
    }
}

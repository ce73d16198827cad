// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows;
    private final Map<Character, Material> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    public ShapedRecipe shape(String... shape) {
        rows = shape;
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        // Takes any symbol, even one not in the shape, and shape checks nothing; Bukkit rejects
        // both.
        ingredients.put(key, ingredient);
        return this;
    }

    public String[] getShape() { return rows.clone(); }

    public Map<Character, ItemStack> getIngredientMap() {
        Map<Character, ItemStack> map = new HashMap<>();
        ingredients.forEach((c, m) -> map.put(c, new ItemStack(m)));
        return map;
    }

    @Override
    public ItemStack getResult() { return result.clone(); }
}

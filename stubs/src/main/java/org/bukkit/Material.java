// Stand-in for the Bukkit API, which no reachable registry serves: only what the plug-in and the stand-in server call.
package org.bukkit;

/**
 * Most Bukkit materials, such as STONE, are absent here and give null.
 */
public enum Material {
    GRAY_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE,
    BARRIER, COMPASS, REDSTONE, ARROW,
    IRON_INGOT, GOLD_INGOT, BREAD, EMERALD, COOKED_BEEF, DIAMOND, EXPERIENCE_BOTTLE, GOLDEN_APPLE, ENDER_PEARL;

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

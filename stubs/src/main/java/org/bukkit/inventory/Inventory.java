// Stand-in for the Bukkit API, which no reachable registry serves: only what the plug-in and the stand-in server call.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** Adds the items, stacking them; returns, by argument index, what did not fit. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}

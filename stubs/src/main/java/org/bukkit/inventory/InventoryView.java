// Stand-in for the Bukkit API, which no reachable registry serves: only what the plug-in and the stand-in server call.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** An inventory as one player sees it open, under its title. */
public class InventoryView {
    private final HumanEntity player;
    private final Inventory topInventory;
    private final String title;

    public InventoryView(HumanEntity player, Inventory topInventory, String title) {
        this.player = player;
        this.topInventory = topInventory;
        this.title = title;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public Inventory getTopInventory() {
        return topInventory;
    }

    public String getTitle() {
        return title;
    }
}

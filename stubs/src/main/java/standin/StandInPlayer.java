// Stand-in for a Minecraft server, which is not rebuilt here: it loads one plug-in and drives it from console lines.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.entity.Player;

/** An online player; all it receives is printed under its name. */
class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final boolean op;
    private final UUID uniqueId;
    private final StandInInventory inventory;
    InventoryView openView;

    StandInPlayer(StandInServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
        // Bukkit servers in offline mode derive UUIDs the same way, but online-mode servers use
        // the account's UUID, which this never does.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.inventory = new StandInInventory(36, "Inventory", this::print);
    }

    private void print(String text) {
        server.print(name, text);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public void sendMessage(String message) {
        print(ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(op, permission);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        String title = ((StandInInventory) inventory).title;
        openView = new InventoryView(this, inventory, title);
        print("opens \"" + ChatColor.stripColor(title) + "\" (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (meta == null || meta.getDisplayName() == null) continue;
            StringBuilder line = new StringBuilder("  " + slot + " " + item.getType() + " \"" + meta.getDisplayName() + "\"");
            if (meta.getLore() != null) {
                for (String lore : meta.getLore()) line.append(" | ").append(lore);
            }
            print(ChatColor.stripColor(line.toString()));
        }
        return openView;
    }

    @Override
    public void closeInventory() {
        if (openView == null) return;
        print("closes \"" + ChatColor.stripColor(openView.getTitle()) + "\"");
        openView = null;
    }

    @Override
    public Location getLocation() {
        // A fresh Location on every call, where Bukkit gives the player's current position.
        return new Location();
    }

    @Override
    public World getWorld() {
        // This world prints the drop and returns an empty Item, where Bukkit spawns an item entity
        // in the world.
        return (location, item) -> {
            print("drops " + item.getType() + " x" + item.getAmount() + " at its feet");
            return new Item() { };
        };
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print("hears " + sound + " (volume " + volume + ", pitch " + pitch + ")");
    }
}

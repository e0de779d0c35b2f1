// Stand-in for a Minecraft server, which is not rebuilt here: it loads one plug-in and drives it from console lines.
package standin;

import java.util.HashMap;
import java.util.function.Consumer;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A chest-like inventory, or a player's own when it tells its owner what it receives. */
class StandInInventory implements PlayerInventory {
    final String title;
    private final ItemStack[] items;
    private final Consumer<String> owner;

    StandInInventory(int size, String title, Consumer<String> owner) {
        this.items = new ItemStack[size];
        this.title = title;
        this.owner = owner;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int left = stack.getAmount();
            // Fills slots in index order, while CraftBukkit tops up partial stacks of the type
            // before taking empty slots.
            for (int slot = 0; slot < items.length && left > 0; slot++) {
                if (items[slot] == null) {
                    items[slot] = new ItemStack(stack.getType(), 0);
                } else if (items[slot].getType() != stack.getType()) {
                    continue;
                }
                int moved = Math.min(left, stack.getMaxStackSize() - items[slot].getAmount());
                items[slot].setAmount(items[slot].getAmount() + moved);
                left -= moved;
            }
            if (left < stack.getAmount() && owner != null) {
                owner.accept("receives " + stack.getType() + " x" + (stack.getAmount() - left));
            }
            if (left > 0) leftover.put(i, new ItemStack(stack.getType(), left));
        }
        return leftover;
    }
}

// Stand-in for Minecraft's ItemCooldowns: the items a player can't use for a while, counted down
// each player tick.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> cooldowns = new HashMap<>();

    public boolean isOnCooldown(Item item) {
        return cooldowns.containsKey(item);
    }

    /** Puts the item on cooldown for that many ticks, in place of what was left. */
    public void addCooldown(Item item, int ticks) {
        cooldowns.put(item, ticks);
    }

    /** The later forms, by the stack's item. */
    public boolean isOnCooldown(ItemStack stack) {
        return isOnCooldown(stack.getItem());
    }

    public void addCooldown(ItemStack stack, int ticks) {
        addCooldown(stack.getItem(), ticks);
    }

    public void tick() {
        cooldowns.replaceAll((item, ticks) -> ticks - 1);
        cooldowns.values().removeIf(ticks -> ticks <= 0);
    }

    public void removeCooldown(Item item) {
        cooldowns.remove(item);
    }
}

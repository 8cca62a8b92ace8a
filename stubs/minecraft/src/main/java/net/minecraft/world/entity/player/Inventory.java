// Stand-in for Minecraft's Inventory: a player's items. The stand-in's players carry items only in
// their equipment slots (hands and armour).
package net.minecraft.world.entity.player;

import java.util.function.Predicate;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public boolean contains(Predicate<ItemStack> predicate) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (predicate.test(player.getItemBySlot(slot))) {
                return true;
            }
        }
        return false;
    }
}

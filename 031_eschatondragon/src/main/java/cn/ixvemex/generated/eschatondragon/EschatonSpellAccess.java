/*
 * Reports whether a player carries a given spell ID in the spell list of any held or
 * Curios-equipped item. It checks the main hand and off hand first, then every slot of every
 * Curios stack handler, and returns on the first match. A null player or a missing Curios
 * inventory gives false.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class EschatonSpellAccess {
    private EschatonSpellAccess() {
    }

    public static boolean hasEquippedSpell(Player player, ResourceLocation spell) {
        if (player == null) {
            return false;
        }
        if (hasSpell(player.getMainHandItem(), spell) || hasSpell(player.getOffhandItem(), spell)) {
            return true;
        }
        ICuriosItemHandler inventory = CuriosApi.getCuriosInventory(player).orElse(null);
        if (inventory == null) {
            return false;
        }
        for (Map.Entry<String, ICurioStacksHandler> entry : inventory.getCurios().entrySet()) {
            IDynamicStackHandler stacks = entry.getValue().getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                if (hasSpell(stacks.getStackInSlot(i), spell)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasSpell(ItemStack stack, ResourceLocation spell) {
        if (stack.isEmpty()) {
            return false;
        }
        // Stacks without the GeneratedMod.SPELLS component return null here and count as having no
        // spells.
        EschatonSpells spells = stack.get(GeneratedMod.SPELLS.get());
        return spells != null && spells.spells().contains(spell);
    }
}

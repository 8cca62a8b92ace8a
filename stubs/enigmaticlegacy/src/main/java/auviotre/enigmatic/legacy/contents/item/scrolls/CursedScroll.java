package auviotre.enigmatic.legacy.contents.item.scrolls;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Stand-in for Enigmatic Legacy's cursed scroll, written from part 031's compat mixin and its
 * caller (EschatonEnigmaticCompat): only the curve that the mixin raises. The amount is the curses
 * on the entity's equipment to the power 1 - decay, decay 0.1 (031's default, as the stand-in has
 * no decayFactor config).
 */
public class CursedScroll {
    public static float getCurseAmount(LivingEntity entity) {
        long curses = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            curses += entity.getItemBySlot(slot).getEnchantments().keySet().stream().filter(Enchantment::isCurse).count();
        }
        return (float) Math.pow(curses, 0.9);
    }
}

package com.brisarel;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Anyone wearing the complete «无愿» set cannot have effects removed: the
 * {@link MobEffectEvent.Remove} event is cancelled.
 */
public final class UnfulfilledGuard {

    private UnfulfilledGuard() {}

    /** Whether all four armor slots hold pieces of the «无愿» material. */
    public static boolean wearsFullUnfulfilled(LivingEntity entity) {
        int n = 0;
        for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            ItemStack stack = entity.m_6844_(slot);
            // Only ArmorItem pieces of the UNFULFILLED material count; other curios or items in an
            // armor slot do not.
            if (stack.m_41720_() instanceof ArmorItem armor
                    && armor.m_40401_() == ModArmorMaterials.UNFULFILLED) {
                n++;
            }
        }
        // All four slots must match, so three pieces give no protection.
        return n >= 4;
    }

    /**
     * Highest priority cancels the removal before lower-priority listeners react to it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        EventListenerGuard.run("UnfulfilledGuard.onEffectRemoved", () -> onEffectRemovedInner(event));
    }

    private static void onEffectRemovedInner(MobEffectEvent.Remove event) {
        LivingEntity entity = event.getEntity();
        // Only the presence of the full set matters.
        if (!wearsFullUnfulfilled(entity)) return;
        // Every removal is blocked, including beneficial cleanses such as milk, while the full set
        // is worn.
        event.setCanceled(true);
    }
}

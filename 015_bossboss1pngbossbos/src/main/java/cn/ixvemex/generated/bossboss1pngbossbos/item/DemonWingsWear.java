/*
 * Answers whether a living entity has the demon wings on. It checks the chest slot first and then,
 * only when the curios mod is loaded, the Curios inventory through the nested CurioWorn class.
 * Every Curios call sits in a try that turns any Throwable into false or the empty stack. Keeping
 * those calls inside CurioWorn means the Curios API types are only touched after the mod check
 * passes.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public final class DemonWingsWear {
    private DemonWingsWear() {}

    public static boolean isChestWorn(LivingEntity entity) {
        return entity.m_6844_(EquipmentSlot.CHEST).m_150930_(GeneratedMod.DEMON_WINGS.get());
    }

    public static boolean isCurioWorn(LivingEntity entity) {
        if (!ModList.get().isLoaded("curios")) {
            return false;
        }

        try {
            return CurioWorn.worn(entity, GeneratedMod.DEMON_WINGS.get());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Gives the same result as isChestWorn or isCurioWorn, but fetches the registry item only
     * once.
     */
    public static boolean isWorn(LivingEntity entity) {
        Item wings = GeneratedMod.DEMON_WINGS.get();
        if (entity.m_6844_(EquipmentSlot.CHEST).m_150930_(wings)) {
            return true;
        }

        if (!ModList.get().isLoaded("curios")) {
            return false;
        }

        try {
            return CurioWorn.worn(entity, wings);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The chest slot wins when it holds the wings. Otherwise the result is the first Curios match,
     * or the empty stack when there is none.
     */
    public static ItemStack wornStack(LivingEntity entity) {
        Item wings = GeneratedMod.DEMON_WINGS.get();
        ItemStack chest = entity.m_6844_(EquipmentSlot.CHEST);
        if (chest.m_150930_(wings)) {
            return chest;
        }

        return curioStack(entity);
    }

    public static ItemStack curioStack(LivingEntity entity) {
        if (!ModList.get().isLoaded("curios")) {
            return ItemStack.f_41583_;
        }

        try {
            return CurioWorn.stack(entity, GeneratedMod.DEMON_WINGS.get());
        } catch (Throwable ignored) {
            return ItemStack.f_41583_;
        }
    }

    private static final class CurioWorn {
        static boolean worn(LivingEntity entity, Item wings) {
            // An entity without a Curios handler yields an empty Optional, which maps to false.
            return CuriosApi.getCuriosHelper().getCuriosHandler(entity)
                    .map(handler -> handler.findFirstCurio(wings).isPresent())
                    .orElse(false);
        }

        /**
         * Two fallbacks apply: no handler at all, or a handler with no matching curio, and both
         * give the empty stack.
         */
        static ItemStack stack(LivingEntity entity, Item wings) {
            return CuriosApi.getCuriosHelper().getCuriosHandler(entity)
                    .map(handler -> handler.findFirstCurio(wings)
                            .map(SlotResult::stack)
                            .orElse(ItemStack.f_41583_))
                    .orElse(ItemStack.f_41583_);
        }
    }
}

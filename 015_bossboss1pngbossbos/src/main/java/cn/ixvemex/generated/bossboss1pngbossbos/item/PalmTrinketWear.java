/*
 * Decides whether an entity counts as wearing the palm manual: with Curios loaded it asks the
 * Curios handler for any curio slot holding the manual, otherwise it checks two of a player's item
 * stacks for it.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.ModList;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * 统一的“这个佩件现在真的戴着吗”判定。没有 Curios 时退回原版手持判定，避免直接引用
 * curios 类后在无 Curios 环境下类加载失败。
 */
public final class PalmTrinketWear {
    private PalmTrinketWear() {
    }

    public static boolean isWorn(LivingEntity entity) {
        Item manual = GeneratedMod.TATHAGATA_PALM_MANUAL.get();
        if (ModList.get().isLoaded(TathagataPalmManualItems.CURIOS_MOD_ID)) {
            try {
                // Any Throwable from the Curios lookup is reported as not worn.
                return CurioWorn.worn(entity, manual);
            } catch (Throwable ignored) {
                return false;
            }
        }
        // Without Curios only players are checked, so any other living entity never counts as
        // wearing it.
        if (entity instanceof Player player) {
            return player.m_21205_().m_150930_(manual) || player.m_21206_().m_150930_(manual);
        }
        return false;
    }

    private static final class CurioWorn {
        static boolean worn(LivingEntity entity, Item manual) {
            return CuriosApi.getCuriosHelper().getCuriosHandler(entity)
                .map(handler -> handler.findFirstCurio(manual).isPresent())
                .orElse(false);
        }
    }
}

/*
 * Decides whether an entity carries the freedom watch. With curios loaded only a Curios slot
 * counts; without it, only a player's main or off hand counts.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.ModList;

import top.theillusivec4.curios.api.CuriosApi;

public final class FreedomWatchWear {
    private FreedomWatchWear() {}

    public static boolean worn(LivingEntity entity) {
        Item watch = GeneratedMod.FREEDOM_WATCH.get();
        // When Curios is present the hand check is never reached, so a watch held in hand gives
        // false, and so does any exception from the Curios lookup.
        if (ModList.get().isLoaded("curios")) {
            try {
                return CurioWorn.worn(entity, watch);
            } catch (Throwable ignored) {
                return false;
            }
        }

        // Without Curios, non-player entities always give false.
        if (entity instanceof Player player) {
            return player.m_21205_().m_150930_(watch) || player.m_21206_().m_150930_(watch);
        }

        return false;
    }

    private static final class CurioWorn {
        static boolean worn(LivingEntity entity, Item watch) {
            return CuriosApi.getCuriosHelper().getCuriosHandler(entity)
                    .map(handler -> handler.findFirstCurio(watch).isPresent())
                    .orElse(false);
        }
    }
}

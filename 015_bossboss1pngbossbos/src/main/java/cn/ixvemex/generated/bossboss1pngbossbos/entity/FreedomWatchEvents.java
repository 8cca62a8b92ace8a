/*
 * Listens at low priority for attacks on the side where the level's f_46443_ flag is clear, and
 * zeroes the target's f_19802_ when FreedomWatchWear.worn accepts the attacker and TimeStopManager
 * reports the target frozen.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.item.FreedomWatchWear;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "boss_boss_1_png_boss_bos")
public final class FreedomWatchEvents {
    /**
     * The private constructor leaves only the static listener.
     */
    private FreedomWatchEvents() {
    }

    // Clears invulnerability frames on time-stopped targets hit by a watch wearer
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void attack(AttackEntityEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!FreedomWatchWear.worn(event.getEntity())) return;
        if (event.getTarget() instanceof LivingEntity target
                && TimeStopManager.frozen(target)) {
            target.f_19802_ = 0;
        }
    }
}

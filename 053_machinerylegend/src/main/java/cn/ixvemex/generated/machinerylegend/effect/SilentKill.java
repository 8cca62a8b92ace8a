/*
 * Players go through ordinary damage and then kill, so their normal death handling runs. Other
 * victims are never hurt. On the server their loot is dropped first and they are then taken out of
 * the world. Twilight Forest bosses also get their postmortem step, but only when the boss loot
 * rule allows it.
 */
package cn.ixvemex.generated.machinerylegend.effect;

import cn.ixvemex.generated.machinerylegend.compat.TwilightForestBossCompat;
import cn.ixvemex.generated.machinerylegend.mixin.LivingEntityLootAccessor;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Single server-side execution path for unconditional deaths. Non-player victims drop their
 * death loot and are removed without a death announcement.
 */
public final class SilentKill {
    private SilentKill() {
    }

    public static void kill(LivingEntity victim, DamageSource source) {
        if (victim instanceof Player player) {
            // Float.MAX_VALUE exceeds any health; if the player is still alive afterwards, kill()
            // is called as well.
            player.hurt(source, Float.MAX_VALUE);
            if (player.isAlive()) {
                player.kill();
            }
            return;
        }

        // A victim that is already removed is skipped, so its loot cannot drop twice.
        if (victim.isRemoved()) {
            return;
        }

        ServerLevel level = victim.level() instanceof ServerLevel serverLevel ? serverLevel : null;
        if (level != null) {
            ((LivingEntityLootAccessor) victim).machineryLegendDropAllDeathLoot(level, source);
        }

        if (level != null && TwilightForestBossCompat.isBoss(victim)) {
            if (TwilightForestBossCompat.shouldSpawnLoot(victim)) {
                TwilightForestBossCompat.postmortem(victim, level, source);
            }
            // Bosses leave with the KILLED removal reason instead of being discarded.
            victim.remove(Entity.RemovalReason.KILLED);
            return;
        }

        // Discarding skips hurt/kill and the death handling they trigger.
        victim.discard();
    }
}

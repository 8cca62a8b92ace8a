/*
 * Spawns a style-0 aegis barrier with a set lifetime for a caster, closing any aegis the caster
 * already owns, whatever its style.
 */
package cn.ixvemex.generated.idxianidxianaquapir.event;

import cn.ixvemex.generated.idxianidxianaquapir.entity.BarrierEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class QingYuanShield {
    public static final int HEALTH_PER_LEVEL = 5;

    public static final int MAX_LEVEL = 8;

    private QingYuanShield() {
    }

    /**
     * Returns the new barrier, or null when the level has f_46443_ set, the caster fails m_6084_,
     * a player has m_5833_ set, or the level is not a ServerLevel.
     */
    public static BarrierEntity summon(LivingEntity caster, int spellLevel, int lifetimeTicks) {
        if (caster == null || caster.m_9236_().f_46443_ || !caster.m_6084_()) return null;
        if (caster instanceof Player player && player.m_5833_()) return null;
        closeOwnedAegis(caster);
        if (caster.m_9236_() instanceof ServerLevel level) {
            // spellLevel 10 is capped at 8 for 40 health, 0 becomes 1 for 5 health; a lifetime
            // below 1 becomes 1 tick.
            int clamped = Math.max(1, Math.min(MAX_LEVEL, spellLevel));
            int health = HEALTH_PER_LEVEL * clamped;
            return BarrierEntity.spawnAegis(level, caster, health, 0, Math.max(1, lifetimeTicks));
        }
        return null;
    }

    public static void closeOwnedAegis(LivingEntity caster) {
        BarrierEntity shield = BarrierProtection.ownedAegis(caster);
        if (shield != null) {
            shield.close();
        }
    }
}

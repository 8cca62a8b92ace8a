/*
 * Keeps a style-1 aegis barrier on a caster and refills it every 15 seconds. The next refill tick
 * is stored in the caster's persistent data under REFRESH_KEY. summon replaces any owned aegis and
 * starts the timer. ensure is called again and again to respawn or refill the shield when due.
 * dismiss removes the style-1 shield and both keys. Shield health is HEALTH_PER_LEVEL times the
 * level, which is the amplifier plus one, capped at MAX_LEVEL.
 */
package cn.ixvemex.generated.idxianidxianaquapir.event;

import cn.ixvemex.generated.idxianidxianaquapir.entity.BarrierEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public final class PresenceShield {
    private static final String REFRESH_KEY = "immortal_spells:aegis_next_refresh";
    public static final String BROKEN_KEY = "immortal_spells:aegis_broken";

    public static final int HEALTH_PER_LEVEL = 5;
    public static final int MAX_LEVEL = 5;
    public static final int REFRESH_INTERVAL_TICKS = 20 * 15;

    private PresenceShield() {
    }

    public static void summon(LivingEntity caster, int amplifier) {
        if (caster == null || caster.m_9236_().f_46443_ || !caster.m_6084_()) return;
        // Amplifier 0 gives level 1 and 5 health; amplifier 7 is capped at level 5 and 25 health;
        // a negative amplifier still gives level 1.
        int level = Math.max(1, Math.min(MAX_LEVEL, amplifier + 1));
        int health = HEALTH_PER_LEVEL * level;
        BarrierEntity existing = BarrierProtection.ownedAegis(caster);
        // Any owned aegis is closed first, whatever its style, so the caster keeps only one.
        if (existing != null) existing.close();
        if (caster.m_9236_() instanceof ServerLevel serverLevel) BarrierEntity.spawnAegis(serverLevel, caster, health, 1);
        caster.getPersistentData().m_128356_(REFRESH_KEY, caster.m_9236_().m_46467_() + REFRESH_INTERVAL_TICKS);
    }

    public static void ensure(LivingEntity caster, int amplifier) {
        if (caster.m_9236_().f_46443_ || !caster.m_6084_()) return;
        int level = Math.max(1, Math.min(MAX_LEVEL, amplifier + 1));
        int health = HEALTH_PER_LEVEL * level;
        long now = caster.m_9236_().m_46467_();
        CompoundTag persistent = caster.getPersistentData();
        // A missing key counts as due, so the first ensure call on a new caster spawns a shield at
        // once.
        boolean due = !persistent.m_128441_(REFRESH_KEY) || now >= persistent.m_128454_(REFRESH_KEY);
        BarrierEntity shield = BarrierProtection.ownedAegis(caster);
        // An aegis of another style, such as the style-0 one from QingYuanShield, is left alone.
        if (shield != null && shield.aegisStyle() != 1) return;
        if (shield == null) {
            if (!due) return;
            if (caster.m_9236_() instanceof ServerLevel serverLevel) BarrierEntity.spawnAegis(serverLevel, caster, health, 1);
            persistent.m_128356_(REFRESH_KEY, now + REFRESH_INTERVAL_TICKS);
            return;
        }
        // A changed amplifier resets health at once without moving the timer; otherwise health is
        // refilled only when due.
        if (shield.maxShieldHealth() != health) {
            shield.setShieldHealth(health);
        } else if (due) {
            shield.setShieldHealth(health);
            persistent.m_128356_(REFRESH_KEY, now + REFRESH_INTERVAL_TICKS);
        }
    }

    public static void dismiss(LivingEntity caster) {
        BarrierEntity shield = BarrierProtection.ownedAegis(caster);
        if (shield != null && shield.aegisStyle() == 1) shield.close();
        caster.getPersistentData().m_128473_(BROKEN_KEY);
        caster.getPersistentData().m_128473_(REFRESH_KEY);
    }
}

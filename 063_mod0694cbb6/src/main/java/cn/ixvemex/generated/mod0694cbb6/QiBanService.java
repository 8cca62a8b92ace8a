/*
 * Silences a living target for a limited time after a chance roll. tryApply records the end tick
 * and the target's earlier flag in SILENCED and in the entity's persistent data, and tick
 * re-imposes the silence on each call until isSilenced reports it over. remove puts the saved flag
 * back. SILENCED is weakly keyed, so an entry lasts only while the entity object stays reachable,
 * and the persistent key lets tick restore the flag when the map has no entry. Bosses never count
 * as silenced, and DaoAuthorityService.blocksActions makes isSilenced report true regardless of
 * the map.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Temporary target silence. */
public final class QiBanService {
    /**
     * endsAt is a game tick of the target's level. previousNoAi is the flag value to put back when
     * the silence ends.
     */
    private record State(long endsAt, boolean previousNoAi) {}

    private static final Map<LivingEntity, State> SILENCED = new WeakHashMap<>();

    /**
     * Saved with the entity so the original NoAI flag can be restored after a reload.
     */
    private static final String PREVIOUS_NO_AI_KEY = "slashblade_brainhole_sa_se.qi_ban_previous_no_ai";

    public static boolean active(LivingEntity attacker) {
        // Needs a non-null attacker whose blade state from m_21205_ passes enabled. A stack
        // without blade state gives false.
        return attacker != null && !attacker.m_9236_().f_46443_ && !attacker.m_5833_()
                && BladeCompat.state(attacker.m_21205_()).map(QiBanService::enabled).orElse(false);
    }

    public static boolean enabled(ISlashBladeState state) {
        return AddonConfig.get().enabled() && AddonConfig.get().seEnabled()
                && AddonData.effectEnabled(GeneratedMod.QI_BAN)
                && state.hasSpecialEffect(GeneratedMod.QI_BAN);
    }

    public static void tryApply(LivingEntity attacker, LivingEntity target) {
        if (!active(attacker)) return;
        tryApply(attacker, target, true);
    }

    public static void tryApply(LivingEntity attacker, LivingEntity target, boolean enabled) {
        if (!enabled || attacker == null || target == null || attacker.m_9236_().f_46443_
                || MyriadBossCombat.boss(target) != null
                || !AbsoluteDamageService.allowed(attacker, target)) return;
        if (DaoAuthorityService.immune(target)) return;
        if (attacker.m_217043_().m_188501_() >= AbilityTuning.QI_CHANCE.get()) return;
        // For example, at tick 1000 with a 60-tick duration, ends is 1060, and isSilenced stops
        // reporting true from tick 1060 on.
        long ends = target.m_9236_().m_46467_() + AbilityTuning.QI_DURATION.ticks();
        State old = SILENCED.get(target);
        // Re-silencing keeps the value saved the first time. Reading m_21525_ again after this
        // method has called m_21557_(true) would save the silenced value in place of the original.
        boolean previous = old != null ? old.previousNoAi() : target instanceof Mob mob && mob.m_21525_();
        SILENCED.put(target, new State(ends, previous));
        target.getPersistentData().m_128379_(PREVIOUS_NO_AI_KEY, previous);
        target.m_5810_();
        if (target instanceof Mob mob) {
            mob.m_21573_().m_26573_();
            mob.m_6710_(null);
            mob.m_21561_(false);
            mob.m_21557_(true);
        }
        if (target instanceof ServerPlayer player) {
            player.m_5661_(Component.m_237115_("message.slashblade_brainhole_sa_se.qi_ban"), true);
        }
    }

    public static boolean isSilenced(LivingEntity entity) {
        if (entity == null) return false;
        // Boss entities are removed from the map and never count as silenced, even when an entry
        // exists.
        if (MyriadBossCombat.boss(entity) != null) {
            remove(entity);
            return false;
        }
        if (DaoAuthorityService.blocksActions(entity)) return true;
        State state = SILENCED.get(entity);
        if (state == null) return false;
        // Failing m_6084_, becoming immune or reaching endsAt ends the silence through remove,
        // which restores the saved flag.
        if (!entity.m_6084_() || DaoAuthorityService.immune(entity)
                || entity.m_9236_().m_46467_() >= state.endsAt()) {
            remove(entity);
            return false;
        }
        return true;
    }

    public static void tick(LivingEntity entity) {
        // While actions are blocked, only m_5810_ runs, and both the restore and the expiry steps
        // below are skipped.
        if (DaoAuthorityService.blocksActions(entity)) {
            entity.m_5810_();
            return;
        }
        // A saved key without a map entry means the silence outlived its entry. The saved flag
        // goes back onto a Mob and the key is removed.
        if (!SILENCED.containsKey(entity) && entity.getPersistentData().m_128441_(PREVIOUS_NO_AI_KEY)) {
            if (entity instanceof Mob mob) mob.m_21557_(entity.getPersistentData().m_128471_(PREVIOUS_NO_AI_KEY));
            entity.getPersistentData().m_128473_(PREVIOUS_NO_AI_KEY);
        }
        if (!isSilenced(entity)) return;
        entity.m_5810_();
        if (entity instanceof Mob mob) {
            mob.m_21573_().m_26573_();
            mob.m_6710_(null);
            mob.m_21561_(false);
            mob.m_21557_(true);
        }
    }

    public static void remove(LivingEntity entity) {
        State state = SILENCED.remove(entity);
        if (state != null && entity instanceof Mob mob) mob.m_21557_(state.previousNoAi());
        if (state != null) entity.getPersistentData().m_128473_(PREVIOUS_NO_AI_KEY);
    }

    public static void clear() {
        // Iterates over a copy because remove changes SILENCED during the loop.
        for (java.util.Map.Entry<LivingEntity, State> entry : List.copyOf(SILENCED.entrySet())) {
            remove(entry.getKey());
        }
        SILENCED.clear();
    }

    private QiBanService() {}
}

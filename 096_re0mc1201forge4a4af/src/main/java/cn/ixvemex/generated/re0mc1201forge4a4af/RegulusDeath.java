/*
 * Kills a target with one huge true-damage hit and credits fame to a player. When the hit leaves
 * the target alive, it stores a retry window and owner UUID in the target's persistent data. tick
 * must be called every tick for such entities: it retries every 4 ticks until the kill lands, the
 * entity dies, or the window passes. heartStopped routes players to a self-kill with a forced
 * death and other entities to the player who owns their stop effect.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class RegulusDeath {
    private static final String RETRY_UNTIL = "regulus_kill_retry_until";
    private static final String RETRY_OWNER = "regulus_kill_retry_owner";
    private static final float KILL_DAMAGE = 1_000_000.0F;
    /**
     * Retry window length in game ticks, added to the level's game time when scheduled.
     */
    private static final long RETRY_TICKS = 60L;

    private RegulusDeath() {
    }

    /**
     * Returns true while a retry is still pending, so callers can tell the entity is marked for
     * death.
     */
    public static boolean tick(LivingEntity e) {
        CompoundTag data = e.getPersistentData();
        long until = data.m_128454_(RETRY_UNTIL);
        if (until <= 0) return false;
        if (!e.m_6084_() || e.m_9236_().m_46467_() > until) {
            data.m_128473_(RETRY_UNTIL);
            data.m_128473_(RETRY_OWNER);
            return false;
        }
        // Retries only on ticks divisible by 4, about 15 attempts over the 60-tick window.
        if (e.f_19797_ % 4 == 0) {
            ServerPlayer owner = findPlayer(e, data.m_128461_(RETRY_OWNER));
            if (strike(e, owner)) {
                data.m_128473_(RETRY_UNTIL);
                data.m_128473_(RETRY_OWNER);
            }
        }
        return true;
    }

    public static void killBy(ServerPlayer killer, LivingEntity target) {
        if (target == null || !target.m_6084_()) return;
        if (!strike(target, killer)) scheduleRetry(target, killer);
    }

    private static boolean strike(LivingEntity target, ServerPlayer credited) {
        // Fame is read before the hit so creditKill can skip granting when the kill already raised
        // fame through another path.
        double fameBefore = RegulusFame.fameOf(credited);
        clearDeathBlocks(target);
        RegulusDamage.trueHurt(target, credited, KILL_DAMAGE);
        if (target.m_6084_()) return false;
        RegulusFame.creditKill(credited, target, fameBefore);
        return true;
    }

    /**
     * 心脏停止后的死亡结算：玩家由自己承担这次击杀，仍存活时强制死亡；
     * 其他实体的击杀归于停止效果的施加者。
     */
    public static void heartStopped(LivingEntity target) {
        if (target == null || !target.m_6084_()) return;
        ServerPlayer stopCredit = RegulusStop.stopOwnerOf(target);
        if (target instanceof ServerPlayer sp) {
            RegulusLionsHeart.clearWorn(sp);
            RegulusLionsHeart.removeState(sp);
            RegulusLionsHeart.clearCountdown(sp);
            sp.m_5661_(Component.m_237113_("\u00a74\u5fc3\u810f\u2026\u2026\u505c\u4e86\u3002"), false);
            // Credit goes to the player themself; grantKill rejects target equal to player, so no
            // fame is granted.
            killBy(sp, sp);
            if (sp.m_6084_()) {
                // Forced death when the hit failed: health set to 0, then die with a true-damage
                // source.
                sp.m_21153_(0.0F);
                sp.m_6667_(RegulusDamage.trueDamage(sp.m_9236_(), sp));
            }
        } else {
            RegulusLionsHeart.removeState(target);
            killBy(stopCredit, target);
        }
    }

    /**
     * Strips the three effects and the "Life" key before a kill hit.
     */
    public static void clearDeathBlocks(LivingEntity e) {
        e.m_21195_(JujutsucraftModMobEffects.INFINITY_EFFECT.get());
        e.m_21195_(JujutsucraftModMobEffects.COMEDIAN.get());
        e.m_21195_(JujutsucraftModMobEffects.ZONE.get());
        e.getPersistentData().m_128473_("Life");
    }

    private static void scheduleRetry(LivingEntity e, ServerPlayer credited) {
        CompoundTag data = e.getPersistentData();
        data.m_128356_(RETRY_UNTIL, e.m_9236_().m_46467_() + RETRY_TICKS);
        // An empty owner string is stored when nobody is credited; findPlayer turns it back into
        // null.
        data.m_128359_(RETRY_OWNER, credited == null ? "" : credited.m_20149_());
    }

    private static ServerPlayer findPlayer(LivingEntity e, String uuid) {
        if (uuid == null || uuid.isEmpty() || e.m_20194_() == null) return null;
        try {
            // A malformed UUID string yields null instead of throwing.
            return e.m_20194_().m_6846_().m_11259_(UUID.fromString(uuid));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static void stopLionsHeart(ServerPlayer player) {
        RegulusLionsHeart.clearWorn(player);
        RegulusLionsHeart.removeState(player);
    }
}

/*
 * Server-side combat logic for a RegulusConyasEntity, run once per call to tick. Each call runs
 * the heart and stomp helpers, picks a target, and then either idles or fights: it chases, fires
 * RegulusNpcSkills moves when their cooldowns allow, and switches to phase two 1200 ticks after
 * combat began. Phase and cooldowns live in persistent data as absolute tick values, so they
 * outlast a single call.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class RegulusNpcBrain {

    private static final String PHASE_KEY = "regulus_conyas_phase";
    private static final String COMBAT_START_KEY = "regulus_conyas_combat_start";
    private static final String ATTACK_CD_KEY = "regulus_conyas_attack_cd";
    private static final String STOMP_CD_KEY = "regulus_conyas_stomp_cd";
    private static final String ULT_CD_KEY = "regulus_conyas_ult_cd";
    private static final String STOP_CD_KEY = "regulus_conyas_stop_cd";

    private static final int PHASE_TWO_TICKS = 20 * 60;   // 进入战斗 1 分钟后变身
    private static final double CHASE_RANGE = 40.0;
    private static final double ATTACK_RANGE = 24.0;

    private RegulusNpcBrain() {
    }

    public static void tick(RegulusConyasEntity npc) {
        if (!npc.m_6084_() || npc.m_9236_().m_5776_()) {
            return;
        }
        RegulusNpcHeart.tick(npc);
        // The first check is repeated because RegulusNpcHeart.tick runs in between; if that call
        // changed the result, nothing below runs.
        if (!npc.m_6084_()) {
            return;
        }
        Level raw = npc.m_9236_();
        if (!(raw instanceof ServerLevel level)) {
            return;
        }
        // While m_21525_ is true or the npc is frozen or stopped, neither the target nor the
        // skills update, and the stomp tick does not run either.
        if (npc.m_21525_() || RegulusStop.isFrozen(npc) || RegulusNpcSkills.isStopped(npc)) {
            return;
        }
        RegulusStomp.tick(npc);
        LivingEntity target = pickTarget(npc);
        npc.m_6710_(target);
        long now = level.m_46467_();
        if (target == null) {
            npc.m_21573_().m_26573_();
            RegulusNpcSpeech.tickIdle(npc, now);
            return;
        }
        RegulusNpcSpeech.tickBattle(npc, now);
        CompoundTag data = npc.getPersistentData();
        // A missing key reads as 0, so the start tick is stamped once on first contact and never
        // cleared here; with a start of 5000, phase two fires on the first tick where now is at
        // least 6200.
        if (data.m_128454_(COMBAT_START_KEY) <= 0L) {
            data.m_128356_(COMBAT_START_KEY, now);
        }
        // Phase two is stored as PHASE_KEY 2, so once reached it persists, and the transition
        // effects and broadcast run only once.
        boolean phaseTwo = data.m_128451_(PHASE_KEY) >= 2;
        if (!phaseTwo && now - data.m_128454_(COMBAT_START_KEY) >= PHASE_TWO_TICKS) {
            data.m_128405_(PHASE_KEY, 2);
            phaseTwo = true;
            level.m_8767_(ParticleTypes.f_123767_, npc.m_20185_(), npc.m_20186_() + 1.0, npc.m_20189_(), 50, 0.6, 0.9, 0.6, 0.15);
            level.m_8767_(ParticleTypes.f_123746_, npc.m_20185_(), npc.m_20186_() + 1.2, npc.m_20189_(), 40, 0.5, 0.9, 0.5, 0.05);
            level.m_6263_(null, npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 1.0F, 0.8F);
            broadcast(level, npc, "\u00a74\u96f7\u53e4\u52d2\u65af\u00b7\u67ef\u5c3c\u4e9a\u65af\uff1a\u00a7c\u7b2c\u4e8c\u9636\u6bb5 \u2014\u2014 \u300c\u5f3a\u6b32\u300d\u4e0d\u6253\u7b97\u518d\u966a\u4f60\u73a9\u4e86\u3002");
        }
        npc.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double distance = npc.m_20270_(target);
        // Beyond a distance of 4 it moves toward the target with 1.25 as the speed argument;
        // within that it stops and fights in place.
        if (distance > 4.0) {
            npc.m_21573_().m_5624_(target, 1.25);
        } else {
            npc.m_21573_().m_26573_();
        }
        // Each cooldown key holds the tick at which its skill is next ready: stomp needs at least
        // three enemies from countEnemies, then waits 200 ticks, or 120 in phase two.
        if (countEnemies(npc) >= 3 && now >= data.m_128454_(STOMP_CD_KEY)) {
            RegulusNpcSkills.stomp(npc, phaseTwo);
            data.m_128356_(STOMP_CD_KEY, now + (phaseTwo ? 120 : 200));
        }
        if (distance <= ATTACK_RANGE && now >= data.m_128454_(ATTACK_CD_KEY)) {
            RegulusNpcSkills.pickAndThrow(npc, target, phaseTwo);
            data.m_128356_(ATTACK_CD_KEY, now + (phaseTwo ? 15 : 40));
        }
        if (phaseTwo && distance <= 30.0 && now >= data.m_128454_(ULT_CD_KEY)) {
            boolean stopReady = now >= data.m_128454_(STOP_CD_KEY);
            // When STOP_CD_KEY has passed and the m_188499_ roll is true, stopTarget is tried;
            // otherwise hurl is used.
            if (stopReady && npc.m_217043_().m_188499_()) {
                if (RegulusNpcSkills.stopTarget(npc, target)) {
                    // STOP_CD_KEY is pushed 600 ticks out only when stopTarget returns true, but
                    // ULT_CD_KEY below is set in every case, so a failed stop still costs the
                    // 140-tick wait.
                    data.m_128356_(STOP_CD_KEY, now + 600);
                    broadcast(level, npc, "\u00a7b\u96f7\u53e4\u52d2\u65af\u00b7\u67ef\u5c3c\u4e9a\u65af\uff1a\u00a7f\u300c\u505c\u6b62\u300d\u00a77\u2014\u2014\u4f60\u7684\u65f6\u95f4\u505c\u5728\u8fd9\u91cc\u4e86\u3002");
                }
            } else {
                RegulusNpcSkills.hurl(npc, target);
            }
            data.m_128356_(ULT_CD_KEY, now + 140);
        }
    }

    private static LivingEntity pickTarget(RegulusConyasEntity npc) {
        LivingEntity current = npc.m_5448_();
        // An existing target is kept out to 48, while new ones must be under CHASE_RANGE 40, so a
        // target between 40 and 48 is not dropped.
        if (current != null && current.m_6084_() && !(current instanceof RegulusNpc) && npc.m_20270_(current) <= 48.0) {
            return current;
        }
        Level raw = npc.m_9236_();
        if (!(raw instanceof ServerLevel level)) {
            return null;
        }
        LivingEntity best = null;
        double bestDistance = CHASE_RANGE;
        for (ServerPlayer player : level.m_6907_()) {
            // Players are skipped if not alive or if m_5833_ or m_7500_ is true; the nearest one
            // strictly under 40 wins, and mobs targeting the npc are considered only when no
            // player qualifies.
            if (!player.m_6084_() || player.m_5833_() || player.m_7500_()) {
                continue;
            }
            double distance = npc.m_20270_(player);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = player;
            }
        }
        if (best != null) {
            return best;
        }
        // 没有可追的玩家时，找正在以自己为目标的生物
        for (Mob attacker : level.m_6443_(Mob.class, npc.m_20191_().m_82400_(CHASE_RANGE),
                e -> e != npc && !(e instanceof RegulusNpc) && e.m_6084_() && e.m_5448_() == npc)) {
            double distance = npc.m_20270_(attacker);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = attacker;
            }
        }
        return best;
    }

    private static int countEnemies(RegulusConyasEntity npc) {
        Level raw = npc.m_9236_();
        if (!(raw instanceof ServerLevel level)) {
            return 0;
        }
        int count = 0;
        for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                npc.m_20191_().m_82400_(16.0), e -> isEnemy(e, npc))) {
            count++;
        }
        return count;
    }

    private static boolean isEnemy(LivingEntity entity, RegulusConyasEntity npc) {
        if (entity == npc || !entity.m_6084_() || entity instanceof RegulusNpc) {
            return false;
        }
        // Players count unless m_7500_ or m_5833_ is true; of the other entities only Monster
        // subclasses count, so no other mob adds to the stomp threshold.
        if (entity instanceof Player player) {
            return !player.m_7500_() && !player.m_5833_();
        }
        return entity instanceof Monster;
    }

    private static void broadcast(ServerLevel level, RegulusConyasEntity npc, String text) {
        for (ServerPlayer player : level.m_6907_()) {
            // Players whose m_20280_ value to the npc exceeds 4096 (64 squared) do not receive the
            // line.
            if (player.m_20280_(npc) > 64.0 * 64.0) {
                continue;
            }
            player.m_5661_(Component.m_237113_(text), false);
        }
    }
}

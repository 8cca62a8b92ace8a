/*
 * Drives a TORMENTOR stalker through a one-shot state machine. It first stands still facing the
 * player that observer returns within PLAYER_RANGE. It then rushes that player, pins them once
 * they are within catch range, and drains their health in chunks. The per-tick method dispatches
 * on the phase field, and each handler either advances the phase or calls leave. leave releases
 * any held player, clears the charge flags and switches to DONE, where the mob is removed after a
 * short delay. The start method resets every counter, and errors from sounds, messages, doors,
 * locks or the whole tick are reported instead of propagated.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class TormentorGoal extends Goal {

    /**
     * STARE leads to RUSH, then HOLDING, then DONE. STARE, RUSH and HOLDING can each jump straight
     * to DONE through leave when the player is lost.
     */
    private enum Phase { STARE, RUSH, HOLDING, DONE }

    private static final double PLAYER_RANGE = 96.0;

    /**
     * Horizontal distance moved per charge tick. chargeAt clamps it to the remaining flat
     * distance, so the mob never overshoots the player's column.
     */
    private static final double CHARGE_SPEED = 0.62;

    /**
     * Speed for path navigation. A new path is requested only every REPATH_INTERVAL ticks of
     * lifetime, and only while not charging.
     */
    private static final double NAV_SPEED = 2.6;

    private static final int REPATH_INTERVAL = 8;

    private static final int DOOR_INTERVAL = 6;

    /**
     * Caps how many blocks groundY probes downward for one charge step before it falls back to the
     * player's Y.
     */
    private static final int MAX_GROUND_SCAN = 512;

    /**
     * Every STALL_TICKS ticks of lifetime, RUSH compares the current distance with the one from
     * the previous check. Closing less than STALL_PROGRESS in that window switches to charging.
     */
    private static final int STALL_TICKS = 40;

    private static final double STALL_PROGRESS = 1.5;

    private static final double CATCH_RANGE = 2.0;

    /**
     * STARE ends on its STARE_TICKS-th tick and plays its sound once, when phaseTicks equals
     * STARE_SOUND_AT exactly.
     */
    private static final int STARE_TICKS = 40;

    private static final int STARE_SOUND_AT = 15;

    private static final float STARE_VOLUME = 4.0f;

    private static final int DRAIN_TICKS = 40;

    /**
     * While holding, a hit lands at most every HURT_INTERVAL ticks. Each hit is capped at
     * HURT_CHUNK and also at the health above 0.5.
     */
    private static final int HURT_INTERVAL = 10;

    private static final float HURT_CHUNK = 5.0f;

    /**
     * Once more than DRAIN_TIMEOUT hold ticks have passed, health is set straight to 0.5 and the
     * goal leaves.
     */
    private static final int DRAIN_TIMEOUT = 120;

    private static final int LOCK_TICKS = 80;

    /**
     * Checked only in RUSH against lifeTicks, so the 40 STARE ticks count toward it.
     */
    private static final int LIFETIME_TICKS = 1200;

    /**
     * Number of ticks spent in DONE before the mob is removed.
     */
    private static final int VANISH_DELAY = 2;

    private static final float FOOTSTEP_VOLUME = 4.0f;

    private final StalkerEntity mob;

    private Phase phase = Phase.STARE;

    /**
     * Counts from start across all phases and is never reset mid-run. The repath, stall and
     * lifetime checks all use it.
     */
    private int lifeTicks;

    /**
     * Reset only on the switch from STARE to RUSH.
     */
    private int phaseTicks;

    private int doneTicks;

    private int stallTicks;
    /**
     * Pre-decremented each RUSH tick. Starting from 0 means doors are checked on the first RUSH
     * tick.
     */
    private int doorCooldown;

    private int drainTicks;

    /**
     * Pre-decremented each hold tick. Starting from 0 means the first hold tick already deals
     * damage.
     */
    private int hurtCooldown;

    /**
     * Double.MAX_VALUE makes the first stall check count as progress, so that check only records a
     * baseline.
     */
    private double lastDistance;

    /**
     * Once set it stays set until the next start, and navigation is no longer requested.
     */
    private boolean charging;

    /**
     * Captured when holding begins. The mob is snapped back to it every hold tick.
     */
    private Vec3 holdPosition;

    private Player victim;

    public TormentorGoal(StalkerEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private Level level() {
        return mob.m_9236_();
    }

    @Override
    public boolean m_8036_() {
        // Unlike the continue check below, starting also requires level().m_5776_() to be false.
        return !level().m_5776_() && mob.m_6084_()
                && mob.getVariant() == StalkerEntity.Variant.TORMENTOR;
    }

    @Override
    public boolean m_8045_() {
        return mob.m_6084_() && mob.getVariant() == StalkerEntity.Variant.TORMENTOR;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        phase = Phase.STARE;
        lifeTicks = 0; phaseTicks = 0; doneTicks = 0; stallTicks = 0; doorCooldown = 0;
        drainTicks = 0; hurtCooldown = 0;
        charging = false; holdPosition = null; victim = null;
        lastDistance = Double.MAX_VALUE;
        mob.setModelVisible(true);
        mob.setPeek(1.0F);
        try {
            PathNavigation navigation = mob.m_21573_();
            if (navigation instanceof GroundPathNavigation ground) {
                ground.m_26477_(true);
                ground.m_148214_(true);
            }
        } catch (Throwable error) {
            GeneratedMod.reportError("折磨者（开门设置）", error);
        }

        try {
            // If no observer is found, the greeting is simply skipped.
            Player hello = mob.observer(PLAYER_RANGE);
            if (hello != null && hello.m_6084_()) {
                hello.m_5661_(Component.m_237113_("Hello"), true);
            }
        } catch (Throwable error) {
            GeneratedMod.reportError("折磨者（Hello 提示）", error);
        }
        try {
            level().m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                    GeneratedMod.TORMENTOR_STEPS.get(), SoundSource.HOSTILE, FOOTSTEP_VOLUME, 1.0f);
        } catch (Throwable error) {
            GeneratedMod.reportError("折磨者（脚步声）", error);
        }
    }

    @Override
    public void m_8041_() {
        // Clears f_19794_ and m_20242_ in case the goal stops mid-charge, so the mob is not left
        // with them set.
        mob.m_21573_().m_26573_();
        releaseVictim();
        mob.f_19794_ = false;
        mob.m_20242_(false);
        phase = Phase.DONE;
    }

    @Override
    public void m_8037_() {
        try {
            // Both counters advance before dispatch, so a handler sees phaseTicks of 1 on its
            // first tick.
            lifeTicks++;
            phaseTicks++;
            switch (phase) {
                case STARE -> tickStare();
                case RUSH -> tickRush();
                case HOLDING -> tickHolding();
                case DONE -> tickDone();
            }
        } catch (Throwable error) {
            GeneratedMod.reportError("折磨者（状态机）", error);
            try {
                // If leave itself throws, the cleanup is done by hand and the mob is removed at
                // once instead of after VANISH_DELAY.
                leave();
            } catch (Throwable ignored) {
                releaseVictim();
                mob.f_19794_ = false;
                mob.m_20242_(false);
                mob.m_146870_();
            }
        }
    }

    private void tickStare() {
        Player player = mob.observer(PLAYER_RANGE);
        if (player == null || !player.m_6084_()) {
            leave();
            return;
        }
        // Navigation is stopped and motion zeroed every tick, so the mob stays put while it turns
        // toward the player.
        mob.m_21573_().m_26573_();
        mob.m_20256_(Vec3.f_82478_);
        mob.m_21563_().m_24960_(player, 60.0f, 60.0f);
        if (phaseTicks == STARE_SOUND_AT) {
            playStareSound();
        }
        if (phaseTicks >= STARE_TICKS) {
            phase = Phase.RUSH;
            phaseTicks = 0;
            lastDistance = Double.MAX_VALUE;
        }
    }

    private void playStareSound() {
        try {
            level().m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                    GeneratedMod.TORMENTOR_STARE.get(), SoundSource.HOSTILE, STARE_VOLUME, 1.0f);
        } catch (Throwable error) {
            GeneratedMod.reportError("折磨者（站定音效）", error);
        }
    }

    private void tickRush() {
        Player player = mob.observer(PLAYER_RANGE);
        if (player == null || !player.m_6084_()) {
            leave();
            return;
        }
        if (lifeTicks >= LIFETIME_TICKS) {
            leave();
            return;
        }
        mob.m_21563_().m_24960_(player, 60.0f, 60.0f);

        double distance = mob.m_20270_(player);
        // Catching is tested before doors and pathing, so a player within CATCH_RANGE is grabbed
        // on that same tick.
        if (distance <= CATCH_RANGE) {
            startHolding(player);
            return;
        }

        if (--doorCooldown <= 0) {
            doorCooldown = DOOR_INTERVAL;
            openDoorsNearby();
        }

        // New paths are requested only when lifeTicks is a multiple of REPATH_INTERVAL, for
        // example 48, 56 and 64.
        if (!charging && lifeTicks % REPATH_INTERVAL == 0) {
            mob.m_21573_().m_5624_(player, NAV_SPEED);
        }

        if (charging) {
            chargeAt(player);
            return;
        }
        // Pathing made too little progress: switch to charging straight through terrain
        if (lifeTicks % STALL_TICKS == 0) {
            // RUSH starts at lifeTicks 41, so the check at 80 records a baseline and the check at
            // 120 compares. For example, 20.0 followed by 19.0 is only 1.0 of progress, which is
            // below 1.5 and starts the charge.
            if (lastDistance - distance < STALL_PROGRESS) {
                charging = true;
                mob.m_21573_().m_26573_();
                // Both flags are cleared again by leave, by the stop method and by the tick's
                // error fallback.
                mob.f_19794_ = true;
                mob.m_20242_(true);
                chargeAt(player);
                return;
            }
            // The baseline moves only after enough progress. Once charging starts, this code is
            // not reached again.
            lastDistance = distance;
        }
    }

    // Steps horizontally toward the player and snaps onto the highest solid block below
    private void chargeAt(Player player) {
        Vec3 from = mob.m_20182_();
        Vec3 to = player.m_20182_();
        double dx = to.f_82479_ - from.f_82479_;
        double dz = to.f_82481_ - from.f_82481_;
        double flat = Math.sqrt(dx * dx + dz * dz);
        // Skips the step when the mob is already on the player's column, which also avoids
        // dividing by a near-zero length.
        if (flat < 1.0e-4) {
            return;
        }
        // Example: offsets of 3.0 in x and 4.0 in z give flat 5.0. The mob then moves
        // 0.62*0.6=0.372 in x and 0.62*0.8=0.496 in z.
        double step = Math.min(CHARGE_SPEED, flat);
        double nextX = from.f_82479_ + dx / flat * step;
        double nextZ = from.f_82481_ + dz / flat * step;
        mob.m_20256_(Vec3.f_82478_);
        // Motion is zeroed and the position written directly, so the charge moves the mob only by
        // this computed step.
        mob.m_6034_(nextX, groundY(player, nextX, nextZ), nextZ);
    }

    private double groundY(Player player, double x, double z) {
        Level level = level();
        // The scan starts one block above the higher of mob and player, so a charge can climb
        // onto raised ground.
        int startY = Mth.m_14107_(Math.max(mob.m_20186_(), player.m_20186_())) + 1;
        // The scan stops above minY or after MAX_GROUND_SCAN probes. The first position whose
        // m_60812_ shape fails m_83281_ yields y + 1.0, standing the mob on top of it.
        int minY = level.m_141937_();
        int budget = MAX_GROUND_SCAN;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int bx = Mth.m_14107_(x);
        int bz = Mth.m_14107_(z);
        for (int y = startY; y > minY && budget-- > 0; y--) {
            pos.m_122178_(bx, y, bz);
            BlockState state = level.m_8055_(pos);
            if (!state.m_60812_(level, pos).m_83281_()) {
                return y + 1.0;
            }
        }
        // If no such block is found, the player's own Y is used.
        return player.m_20186_();
    }

    private void openDoorsNearby() {
        Level level = level();
        BlockPos base = mob.m_20183_();
        // Covers the 3x3 columns around the mob at its own level and one above, 18 positions. Only
        // a closed door state that passes isDoorLower is opened.
        for (BlockPos pos : BlockPos.m_121940_(
                base.m_7918_(-1, 0, -1), base.m_7918_(1, 1, 1))) {
            BlockState state = level.m_8055_(pos);
            if (BlockFilters.isDoor(state)
                    && BlockFilters.isDoorLower(state)
                    && !BlockFilters.isDoorOpen(state)) {
                BlockFilters.openDoor(mob, level, pos.m_7949_(), state);
            }
        }
    }

    private void startHolding(Player player) {
        phase = Phase.HOLDING;
        victim = player;
        // The mob is frozen here, and the player is locked only if they are a ServerPlayer.
        holdPosition = mob.m_20182_();
        mob.m_21573_().m_26573_();
        mob.m_20256_(Vec3.f_82478_);
        mob.setModelVisible(true);
        try {
            if (player instanceof ServerPlayer serverPlayer) {
                BehindLock.lock(serverPlayer, serverPlayer.m_20182_(), mob, LOCK_TICKS);
            }
        } catch (Throwable error) {
            GeneratedMod.reportError("折磨者（定住玩家）", error);
        }
    }

    private void tickHolding() {
        if (victim == null || !victim.m_6084_()) {
            leave();
            return;
        }
        // Counts hold ticks for the DRAIN_TIMEOUT check. It is reset only by start.
        drainTicks++;
        if (holdPosition != null) {
            mob.m_20256_(Vec3.f_82478_);
            mob.m_6034_(holdPosition.f_82479_, holdPosition.f_82480_, holdPosition.f_82481_);
        }
        mob.m_21563_().m_24960_(victim, 60.0f, 60.0f);

        float health = victim.m_21223_();
        // Draining stops once health is at or below 0.5.
        if (health <= 0.5f) {
            leave();
            return;
        }
        if (drainTicks > DRAIN_TIMEOUT) {
            victim.m_21153_(0.5f);
            leave();
            return;
        }

        if (--hurtCooldown > 0) {
            return;
        }
        hurtCooldown = HURT_INTERVAL;
        // Example: at 12.0 health a hit is 5.0, and at 3.0 health it is 2.5. A zero or negative
        // result ends the hold.
        float damage = Math.min(HURT_CHUNK, health - 0.5f);
        if (damage <= 0.0f) {
            leave();
            return;
        }
        victim.f_19802_ = 0;
        boolean damaged = victim.m_6469_(StalkerEntity.stalkerAttack(mob),
                StalkerEntity.scaledAttackDamage(mob, damage));
        // If m_6469_ reports no damage, health is lowered directly by the unscaled amount, with a
        // floor of 0.5.
        if (!damaged) {
            victim.m_21153_(Math.max(0.5f, health - damage));
        }
        if (victim.m_21223_() <= 0.5f) {
            leave();
        }
    }

    private void leave() {
        releaseVictim();
        mob.m_21573_().m_26573_();
        // The model is hidden at once, while DONE waits VANISH_DELAY ticks before removal.
        mob.setModelVisible(false);
        mob.f_19794_ = false;
        mob.m_20242_(false);
        doneTicks = 0;
        phase = Phase.DONE;
    }

    private void tickDone() {
        doneTicks++;
        if (doneTicks >= VANISH_DELAY) {
            mob.m_146870_();
        }
    }

    private void releaseVictim() {
        try {
            if (victim instanceof ServerPlayer serverPlayer) {
                BehindLock.release(serverPlayer);
            }
        } catch (Throwable error) {
            GeneratedMod.reportError("折磨者（放开玩家）", error);
        }
        // victim is cleared even when the release call throws, so later checks see no held player.
        victim = null;
    }
}

/*
 * Drives a DESPAIR-variant stalker through a fixed server-side sequence: three still phases in
 * which it is held at its spawn point facing the victim, then a chase that ends with a lethal hit
 * once within reach. Start plays the music loudly, blinds the nearest observer and pins them
 * through BehindLock. Every exit goes through leave, which hides the model, stops the music for
 * the level and releases that lock; the DONE phase then waits a couple of ticks and calls
 * m_146870_. Each tick re-reads the victim from the mob's observer query, and any throwable in the
 * state machine falls back to leave.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * 绝望清除者（DESPAIR）的状态机 Goal。
 *
 * <p>流程：
 * <ol>
 *   <li>QUESTION（40t）：原地停驻并面向受害者，模型可见；</li>
 *   <li>INTRO（50t）：原地停驻；</li>
 *   <li>BEAUTIFUL（50t）：原地停驻；</li>
 *   <li>CHASE：追击受害者，进入 {@link #CATCH_RANGE} 即秒杀并离场。</li>
 * </ol>
 * 入场时播放音乐、给受害者失明并钉住玩家；超过 {@link #LIFETIME_TICKS} 则留言放过。
 */
public class DespairCullerGoal extends Goal {

    /**
     * Radius passed to observer, both for the intro target and for the per-tick victim lookup.
     */
    private static final double PLAYER_RANGE = 96.0;
    /** 提问阶段时长。 */
    private static final int QUESTION_TICKS = 40;
    /** INTRO 阶段时长。 */
    private static final int INTRO_A_TICKS = 50;
    /** BEAUTIFUL 阶段时长。 */
    private static final int INTRO_B_TICKS = 50;
    /** 入场时给玩家的失明时长 7.5s（150t）。 */
    private static final int BLINDNESS_TICKS = 150;
    /** 入场音乐的播放音量（比普通音效更响）。 */
    private static final float QUESTION_VOLUME = 4.0F;
    /** 钉身锁在失明时长之外的余量。 */
    private static final int LOCK_MARGIN = 20;
    /** 极限存活 60s，超时留言放过。 */
    private static final int LIFETIME_TICKS = 60 * 20;
    /** 追击速度。 */
    private static final double CHASE_SPEED = 1.9;
    /**
     * The chase repaths on ticks where lifeTicks is a multiple of this, so a chase starting at
     * lifeTicks 141 first repaths at 144.
     */
    private static final int REPATH_INTERVAL = 8;
    /**
     * Reload value for the door countdown; doorCooldown starts at 0, so the first chase tick opens
     * doors at once and then every sixth tick.
     */
    private static final int DOOR_INTERVAL = 6;
    /** 秒杀距离。 */
    private static final double CATCH_RANGE = 2.0;
    /** 离场后到移除实体的 tick 数。 */
    private static final int VANISH_DELAY = 2;

    /**
     * setPhase pushes a numeric code for each phase to the mob; DONE is also the idle state after
     * leave or stop.
     */
    private enum Phase { QUESTION, INTRO, BEAUTIFUL, CHASE, DONE }

    private final StalkerEntity mob;
    /**
     * start overwrites this with QUESTION.
     */
    private Phase phase = Phase.INTRO;
    /** 存活 tick（超 60s 留言）。 */
    private int lifeTicks;
    /** 当前阶段计时。 */
    private int phaseTicks;
    /** DONE 阶段计时。 */
    private int doneTicks;
    private int repathCooldown;
    private int doorCooldown;
    /** 原地停驻用的锚点（生成处）。 */
    private Vec3 restPosition;
    /** 当前受害者（每次 ensureVictim 重新取观察者）。 */
    private Player victim;
    /** 加过钉身锁的玩家（{@link BehindLock} 放锁时必须落回同一个实例）。 */
    private Player lockedPlayer;

    /**
     * Claims both MOVE and LOOK, so goals needing either flag cannot run alongside this one.
     */
    public DespairCullerGoal(StalkerEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    private Level level() {
        return mob.m_9236_();
    }

    /**
     * Starts only when m_5776_ on the level is false, the mob passes m_6084_, and its variant is
     * DESPAIR.
     */
    @Override
    public boolean m_8036_() {
        return !this.level().m_5776_()
                && this.mob.m_6084_()
                && this.mob.getVariant() == StalkerEntity.Variant.DESPAIR;
    }

    /**
     * Same as the start test minus the level check, so changing the variant away from DESPAIR ends
     * the goal.
     */
    @Override
    public boolean m_8045_() {
        return this.mob.m_6084_()
                && this.mob.getVariant() == StalkerEntity.Variant.DESPAIR;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    /**
     * Resets every counter and the victim, then captures the current m_20182_ as the rest anchor
     * and shows the model at full peek before the intro begins.
     */
    @Override
    public void m_8056_() {
        this.lifeTicks = 0;
        this.phaseTicks = 0;
        this.doneTicks = 0;
        this.repathCooldown = 0;
        this.doorCooldown = 0;
        this.victim = null;
        // 原地停驻阶段锚定生成处。
        this.restPosition = this.mob.m_20182_();
        this.mob.setModelVisible(true);
        this.mob.setPeek(1.0F);
        // A failure in the navigation setup is only reported, so the intro still runs.
        try {
            PathNavigation n = this.mob.m_21573_();
            if (n instanceof GroundPathNavigation g) {
                g.m_26477_(true);
                g.m_148214_(true);
            }
        } catch (Throwable t) {
            GeneratedMod.reportError("绝望清除者（开门设置）", t);
        }
        setPhase(Phase.QUESTION);
        // 入场体验即时生效（不等阶段 tick）：音乐 + 失明。
        beginIntro();
    }

    /**
     * Tears down like leave but sends no message and starts no DONE countdown; m_146870_ is not
     * called here.
     */
    @Override
    public void m_8041_() {
        this.mob.m_21573_().m_26573_();
        this.mob.setDespairPhase(0);
        stopMusic();
        releaseVictimLock();
        this.victim = null;
        this.phase = Phase.DONE;
    }

    /**
     * Both counters advance before dispatch, so a phase of N ticks switches on the Nth call after
     * setPhase reset phaseTicks; QUESTION ends at lifeTicks 40, INTRO at 90 and BEAUTIFUL at 140,
     * so the chase begins at 141.
     */
    @Override
    public void m_8037_() {
        try {
            this.lifeTicks++;
            this.phaseTicks++;
            switch (this.phase) {
                case QUESTION -> tickQuestion();
                case INTRO -> tickIntro();
                case BEAUTIFUL -> tickBeautiful();
                case CHASE -> tickChase();
                case DONE -> tickDone();
            }
        } catch (Throwable t) {
            GeneratedMod.reportError("绝望清除者（状态机）", t);
            // If leave itself throws, the lock is still released and m_146870_ is called at once,
            // skipping the DONE delay.
            try {
                leave(false);
            } catch (Throwable ignored) {
                releaseVictimLock();
                this.mob.m_146870_();
            }
        }
    }

    /**
     * Resetting phaseTicks gives each phase its own timer, while lifeTicks keeps counting across
     * phases.
     */
    private void setPhase(Phase phase) {
        this.phase = phase;
        this.phaseTicks = 0;
        this.mob.setDespairPhase(switch (phase) {
            case QUESTION -> 4;
            case INTRO -> 1;
            case BEAUTIFUL -> 2;
            case CHASE -> 3;
            case DONE -> 0;
        });
        // 进入追击阶段时放开对玩家的钉身锁。
        if (phase == Phase.CHASE) {
            // The lock was placed for BLINDNESS_TICKS + LOCK_MARGIN = 170 ticks, but CHASE starts
            // at lifeTicks 141, so this release normally comes first.
            releaseVictimLock();
        }
    }

    /** QUESTION：原地停驻，到时进入 INTRO。 */
    private void tickQuestion() {
        pinStill();
        // A missing or dead observer ends the encounter with no message, and this is checked
        // before the lifetime limit.
        if (!ensureVictim()) {
            leave(false);
            return;
        }
        // LIFETIME_TICKS is 1200, far beyond the 140 ticks the still phases take, so in practice
        // this limit only fires during the chase.
        if (this.lifeTicks >= LIFETIME_TICKS) {
            timeoutLeave();
            return;
        }
        if (this.phaseTicks >= QUESTION_TICKS) {
            setPhase(Phase.INTRO);
        }
    }

    /** INTRO：原地停驻，到时进入 BEAUTIFUL。 */
    private void tickIntro() {
        pinStill();
        if (!ensureVictim()) {
            leave(false);
            return;
        }
        if (this.lifeTicks >= LIFETIME_TICKS) {
            timeoutLeave();
            return;
        }
        if (this.phaseTicks >= INTRO_A_TICKS) {
            setPhase(Phase.BEAUTIFUL);
        }
    }

    /** BEAUTIFUL：原地停驻，到时进入追击。 */
    private void tickBeautiful() {
        pinStill();
        if (!ensureVictim()) {
            leave(false);
            return;
        }
        if (this.lifeTicks >= LIFETIME_TICKS) {
            timeoutLeave();
            return;
        }
        if (this.phaseTicks >= INTRO_B_TICKS) {
            setPhase(Phase.CHASE);
        }
    }

    /** 原地停驻阶段通用处理：贴回锚点 + 持续面向受害者。 */
    private void pinStill() {
        // restPosition is set in start; each tick the mob's m_20256_ gets Vec3.f_82478_ and
        // m_6034_ gets the anchor coordinates, so any drift is undone.
        if (this.restPosition != null) {
            this.mob.m_20256_(Vec3.f_82478_);
            this.mob.m_6034_(this.restPosition.f_82479_, this.restPosition.f_82480_, this.restPosition.f_82481_);
        }
        // Facing is skipped when no live victim is stored, but the anchoring above still runs.
        if (this.victim != null && this.victim.m_6084_()) {
            this.mob.m_21563_().m_24960_(this.victim, 30.0F, 30.0F);
        }
    }

    /** CHASE：追向受害者，沿途开门，进入秒杀距离即秒杀。 */
    private void tickChase() {
        if (!ensureVictim()) {
            leave(false);
            return;
        }
        if (this.lifeTicks >= LIFETIME_TICKS) {
            timeoutLeave();
            return;
        }
        // Turns faster here than in the still phases (60 versus 30).
        this.mob.m_21563_().m_24960_(this.victim, 60.0F, 60.0F);

        // The catch test comes before door opening and repathing, so a tick that lands within 2
        // blocks neither opens doors nor issues a path.
        if (this.mob.m_20270_(this.victim) <= CATCH_RANGE) {
            resolveCatch();
            return;
        }

        if (--this.doorCooldown <= 0) {
            this.doorCooldown = DOOR_INTERVAL;
            openDoorsNearby();
        }
        if (this.lifeTicks % REPATH_INTERVAL == 0) {
            this.mob.m_21573_().m_5624_(this.victim, CHASE_SPEED);
        }
    }

    /** 命中判定：秒杀受害者后立即离场。 */
    private void resolveCatch() {
        // A failed hit is only reported; leave(false) runs either way, so a catch never shows the
        // spared message.
        Player victim = this.victim;
        if (victim != null && victim.m_6084_()) {
            try {
                victim.m_6469_(victim.m_269291_().m_287172_(), Float.MAX_VALUE);
            } catch (Throwable t) {
                GeneratedMod.reportError("绝望清除者（秒杀）", t);
            }
        }
        leave(false);
    }

    /** 极限存活：离场并留言放过。 */
    private void timeoutLeave() {
        leave(true);
    }

    /**
     * 共用离场：寻路停、隐藏模型、停音乐、放开钉身锁，仅在 message=true
     * 时对受害者留言。随后进入 DONE，{@link #VANISH_DELAY} 个 tick 后移除实体。
     */
    private void leave(boolean message) {
        // Releasing the lock and zeroing doneTicks here lets tickDone count from zero; with
        // VANISH_DELAY 2 the first DONE tick makes doneTicks 1 and the second reaches 2 and calls
        // m_146870_.
        this.mob.m_21573_().m_26573_();
        this.mob.setModelVisible(false);
        this.mob.setDespairPhase(0);
        stopMusic();
        releaseVictimLock();
        // Uses whatever victim the last ensureVictim stored; a dead victim gets no message even on
        // timeout.
        if (message && this.victim != null && this.victim.m_6084_()) {
            try {
                this.victim.m_5661_(
                        Component.m_237115_("message.what_is_that.despair.spared"), true);
            } catch (Throwable t) {
                GeneratedMod.reportError("绝望清除者（留言）", t);
            }
        }
        this.doneTicks = 0;
        this.phase = Phase.DONE;
    }

    /** DONE：等待 {@link #VANISH_DELAY} 个 tick 后移除实体。 */
    private void tickDone() {
        if (++this.doneTicks >= VANISH_DELAY) {
            this.mob.m_146870_();
        }
    }

    /** 在 {@link #PLAYER_RANGE} 格内取观察者作为受害者。 */
    private boolean ensureVictim() {
        // Runs on every still and chase tick, so the victim can switch to whichever player
        // observer returns. When the lookup fails the old victim stays in the field, but the
        // caller leaves anyway.
        Player candidate = this.mob.observer(PLAYER_RANGE);
        if (candidate != null && candidate.m_6084_()) {
            this.victim = candidate;
            return true;
        }
        return false;
    }

    /** 入场：在实体处播放 despair 音乐 + 给观察者 7.5s 失明并钉住。 */
    private void beginIntro() {
        // Looked up independently of ensureVictim, so the victim field is still null here and is
        // first set on the first tick.
        Player player = this.mob.observer(PLAYER_RANGE);
        try {
            this.level().m_6263_(null, this.mob.m_20185_(), this.mob.m_20186_(), this.mob.m_20189_(),
                    GeneratedMod.DESPAIR_MUSIC.get(), SoundSource.HOSTILE, QUESTION_VOLUME, 1.0F);
        } catch (Throwable t) {
            GeneratedMod.reportError("绝望清除者（音乐）", t);
        }
        // With no observer there is no blindness and no lock, so lockedPlayer stays null and later
        // releases do nothing.
        if (player == null) {
            return;
        }
        try {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19610_,
                    BLINDNESS_TICKS, 0, false, false));
        } catch (Throwable t) {
            GeneratedMod.reportError("绝望清除者（失明）", t);
        }
        lockVictim(player);
    }

    /** 钉住玩家。

    <p>{@link #lockedPlayer} 跟踪自己加过的锁，离场时按同一实例配平。 */
    private void lockVictim(Player player) {
        // Only a ServerPlayer can be pinned, at its current m_20182_, for 170 ticks. lockedPlayer
        // is recorded only when BehindLock.lock returns true, so a refused lock is never released
        // by this goal.
        if (!(player instanceof ServerPlayer sp)) return;
        try {
            if (BehindLock.lock(sp, sp.m_20182_(), this.mob,
                    BLINDNESS_TICKS + LOCK_MARGIN)) {
                this.lockedPlayer = sp;
            }
        } catch (Throwable t) {
            GeneratedMod.reportError("绝望清除者（钉住玩家）", t);
        }
    }

    /** 取消钉身锁。 */
    private void releaseVictimLock() {
        // Clearing the field before releasing makes a second call, such as leave followed by stop,
        // a no-op, and a throwing release is not retried.
        Player p = this.lockedPlayer;
        this.lockedPlayer = null;
        if (!(p instanceof ServerPlayer sp)) return;
        try {
            BehindLock.release(sp);
        } catch (Throwable t) {
            GeneratedMod.reportError("绝望清除者（放开玩家）", t);
        }
    }

    /** 向本世界全员停 despair 音乐。 */
    private void stopMusic() {
        try {
            // Nothing is sent outside a ServerLevel. The packet names the music's id and the
            // HOSTILE source, matching how beginIntro played it, and goes to each ServerPlayer in
            // m_6907_, not only the victim.
            if (!(this.level() instanceof ServerLevel sl)) return;
            ResourceLocation id = GeneratedMod.DESPAIR_MUSIC.get().m_11660_();
            ClientboundStopSoundPacket pkt = new ClientboundStopSoundPacket(id, SoundSource.HOSTILE);
            for (ServerPlayer p : sl.m_6907_()) {
                p.f_8906_.m_9829_(pkt);
            }
        } catch (Throwable t) {
            GeneratedMod.reportError("绝望清除者（停止音乐）", t);
        }
    }

    /**
     * Scans 18 positions, from one block out at foot level to one block out one level up. Only
     * closed lower halves go to BlockFilters.openDoor, so each door is opened once per scan.
     */
    private void openDoorsNearby() {
        Level level = this.level();
        BlockPos feet = this.mob.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(feet.m_7918_(-1, 0, -1), feet.m_7918_(1, 1, 1))) {
            BlockState state = level.m_8055_(pos);
            if (BlockFilters.isDoor(state)) {
                if (BlockFilters.isDoorLower(state) && !BlockFilters.isDoorOpen(state)) {
                    BlockFilters.openDoor(this.mob, level, pos.m_7949_(), state);
                }
            }
        }
    }
}

/*
 * Keeps per-player movement state in a concurrent map keyed by UUID, plus the collision-box sizes
 * and direction-axis codes the movement code shares. get() creates an entry on first use. has()
 * and isGrappling() only look, so a query through them does not add players. The client input code
 * fills the per-tick command flags and sprint fields of a State, and the movement logic reads them
 * along with the action fields. A global atomic counter queues jump presses that are consumed one
 * at a time.
 */
package cn.ixvemex.generated.mod7786a34c;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** 每玩家状态 + 常量。 */
public final class GhostrunnerState {

    // ===== 视觉 =====
    public static final float SLIDE_WIDTH = 0.60F;            // 滑铲碰撞箱 0.6×0.6
    public static final float SLIDE_HEIGHT = 0.60F;
    public static final float SLIDE_EYE_HEIGHT = 0.40F;
    /**
     * The eye sits 0.40 high inside the 0.60 slide box, so the camera drops with the smaller
     * hitbox.
     */
    public static final EntityDimensions SLIDE_DIMENSIONS = EntityDimensions
            .scalable(SLIDE_WIDTH, SLIDE_HEIGHT).withEyeHeight(SLIDE_EYE_HEIGHT);
    public static final EntityDimensions PRONE_DIMENSIONS = EntityDimensions
            .scalable(0.9F, 0.6F).withEyeHeight(0.36F);      // 趴下 0.9×0.6 长方体，贴地；同时供趴冲使用

    // ===== 轴方向 =====
    public static final int AXIS_NONE = 0;
    /**
     * These codes are stored in State.sprintAxis. AXIS_NONE (0) means no sprint is running.
     */
    public static final int AXIS_FORWARD = 1; // W 键
    public static final int AXIS_BACK = 2;
    public static final int AXIS_LEFT = 3;
    public static final int AXIS_RIGHT = 4;

    /**
     * It is a concurrent map because entries are read from event handlers and tick code that may
     * run on different threads.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    /** 待消费的跳跃按下次数。 */
    public static final AtomicInteger jumpPressCount = new AtomicInteger();
    /**
     * This is a compare-and-set loop. It takes one press only while the count is positive and
     * retries if another thread changed it. For example, with a count of 2 it leaves 1 and returns
     * true; with 0 it returns false and the count never goes negative.
     */
    public static boolean popJumpPress() {
        for (;;) { int n = jumpPressCount.get(); if (n <= 0) return false; if (jumpPressCount.compareAndSet(n, n - 1)) return true; }
    }

    private GhostrunnerState() {}

    public static State get(Player player) {
        // Any lookup through get(), including isSliding and isProne, adds a fresh default State
        // for an unseen player.
        return STATES.computeIfAbsent(player.getUUID(), u -> new State());
    }

    public static boolean has(Player player) {
        return STATES.containsKey(player.getUUID());
    }

    /** 清空所有方向键按住态，之后的边沿检测从干净状态起算。 */
    public static void clearHeldFlags() {
        // Only the previous-press flags are reset. Tap times and sprint state stay, so the next
        // physical press counts as a new rising edge.
        for (State s : STATES.values()) Arrays.fill(s.prevDirKey, false);
    }

    public static void remove(Player player) {
        STATES.remove(player.getUUID());
    }

    /**
     * This returns the live map view, which reflects later additions and removals.
     */
    public static Collection<State> allStates() {
        return STATES.values();
    }

    public static boolean isSliding(Player p) { return get(p).slide; }
    public static boolean isProne(Player p) { return get(p).prone; }
    /**
     * It checks has() first, so asking about a player with no state does not create one.
     */
    public static boolean isGrappling(Player p) { return has(p) && get(p).grapple; }

    /** 所有字段 public，直接读写。 */
    public static final class State {
        // ----- 本 tick 指令 -----
        public boolean cmdSlide;
        public boolean cmdProneToggle;
        public boolean cmdDive;           // 趴下键+冲刺 → 趴冲
        public boolean cmdGrapple;        // 抓钩键
        // ----- 冲刺(双击方向键)状态 -----
        public int sprintAxis = AXIS_NONE; // 当前冲刺方向轴，NONE=未冲刺
        public int sprintTicks;
        /**
         * The start value is far in the past, so the first press can never count as a double-tap:
         * 0 − (−10000) = 10000, which is well above the 7-tick window.
         */
        public final int[] lastTapTick = {-10000, -10000, -10000, -10000, -10000};
        public final boolean[] prevDirKey = new boolean[5]; // 上 tick 方向键按住态(边沿检测)
        /**
         * Only in-game client ticks increment it, so time spent in menus does not advance the
         * double-tap clock.
         */
        public int clientTick;        // 单调 tick 计数(双击计时用)
        // ----- 动作状态 -----
        public boolean slide;
        public int slideTicks;
        public int slideCd;
        public Vec3 slideDir;

        public Vec3 slideGoal; // 滑铲目标点
        public boolean prone;
        public double moveMag;
        public boolean dive;       // 趴冲中
        public int diveTicks;
        public Vec3 diveDir;
        public Vec3 diveGoal;
        public boolean wallRun;
        public Direction wallDir;
        public Vec3 wallNormal;    // 墙面法线
        public Vec3 wallTangent;   // 沿墙切向
        public int wallRunTicks;
        public int wallRunCd;
        // ----- 抓钩 -----
        public boolean grapple;
        public int grappleTicks;
        public Vec3 grappleTarget;
        // ----- 按键边沿 -----
        public boolean jumpLivePrev;
        public boolean tapPending;
        // ----- 跳跃 -----
        public int wallJumpCd;          // 蹬墙跳冷却倒计时
        public boolean airJumpUsed;
        public float lockedBodyYaw;

        /**
         * Prone is left out, so a prone player is not busy by this test.
         */
        public boolean busy() {
            return slide || dive || wallRun || grapple;
        }
    }
}

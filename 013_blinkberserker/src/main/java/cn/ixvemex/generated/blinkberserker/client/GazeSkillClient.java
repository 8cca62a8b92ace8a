/*
 * Turns key presses and the attack click into skill requests for the server, but only while the
 * katana is held. The end-of-tick handler does three jobs. It resolves blink presses through a
 * small charge state machine. It forwards volley presses. It samples movement input and sends it
 * only when it changes. The attack hook cancels the normal attack while STRIKE is held and sends a
 * strike instead, carrying the first living entity hit along the view ray. A few static fields
 * carry state from one tick to the next: the charge counter, the long-fired flag and the last
 * steering values sent.
 */
package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.GazePhantom;
import cn.ixvemex.generated.blinkberserker.entity.PhantomShell;
import cn.ixvemex.generated.blinkberserker.item.GazeKatanaItem;
import cn.ixvemex.generated.blinkberserker.network.GazeSync;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 识焰刀技能 · 客户端输入层（4 键，全部需握刀才生效）。
 *
 *  · BLINK 识窥（Z）/ BLINK_V 瞬越（V，同 Z）：短按即瞬越；潜行时按下则进入蓄力，按住满 10 tick 为远瞬，未满松手仍为短瞬。
 *  · STRIKE（C）：按住 C 时主手攻击 = 灵梭一击（无目标也生效）。
 *  · VOLLEY 归刀（Y）。
 *  · 握刀时每 tick 采样移动输入，变化才上报服务端。
 */
@Mod.EventBusSubscriber(modid = "blink_berserker", value = Dist.CLIENT)
public final class GazeSkillClient {

    /**
     * Translation key for the controls-screen category shared by all four mappings.
     */
    private static final String CATEGORY = "key.categories.blink_berserker";

    /** 识窥/瞬越（Z）：短按 = 短瞬；潜行按住蓄力（满 10 tick）= 远瞬。Z 与 V 同义。 */
    public static final KeyMapping BLINK = new KeyMapping(
            "key.blink_berserker.gaze_blink", 90, CATEGORY);
    /** 灵梭一击（C）：按住时主手攻击触发。 */
    public static final KeyMapping STRIKE = new KeyMapping(
            "key.blink_berserker.gaze_strike", 67, CATEGORY);
    /** 归刀（Y）。 */
    public static final KeyMapping VOLLEY = new KeyMapping(
            "key.blink_berserker.gaze_volley", 89, CATEGORY);
    /** 瞬越（V）= 识窥同义。 */
    public static final KeyMapping BLINK_V = new KeyMapping(
            "key.blink_berserker.gaze_blink_v", 86, CATEGORY);

    private GazeSkillClient() {}

    /**
     * Listens on the mod bus, unlike the outer class, because RegisterKeyMappingsEvent is fired
     * there. Mappings not registered here do not appear in the controls screen.
     */
    @Mod.EventBusSubscriber(modid = "blink_berserker", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    static final class KeyRegister {
        @SubscribeEvent
        static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            event.register(BLINK);
            event.register(BLINK_V);
            event.register(STRIKE);
            event.register(VOLLEY);
        }
    }

    // ================================================================
    //  输入采样（客户端每 tick 采样 → GazeSync 发服务端）
    // ================================================================

    /** 识窥蓄力状态机：潜行按下后累计按住的 tick，满阈值触发远瞬，提前松开按短瞬处理。 */
    private static int blinkAimTicks = -1;     // < 0 = 未蓄力
    /**
     * Set once a long blink has been sent in the current charge, so that releasing the key does
     * not also send a short blink.
     */
    private static boolean blinkLongFired;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Tick events arrive in both START and END phases, so filtering to END gives exactly one
        // pass per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Without a player there is no world to act in, so any running charge is dropped rather
        // than resumed later.
        if (player == null) {
            blinkAimTicks = -1;
            return;
        }
        boolean holding = GazeKatanaItem.isHolding(player);
        // Counts as in game only with no screen open and the player alive; presses made under a
        // GUI are ignored.
        boolean inGame = mc.f_91080_ == null && player.m_6084_();

        // —— 识窥/瞬越按下（Z / V 同义）：潜行 = 开始蓄力，否则直接短瞬
        boolean blinkPressed = BLINK.m_90859_() | BLINK_V.m_90859_();
        // The non-short-circuit | above makes both press checks run every tick, so a click on one
        // key is drained even when the other key also registered.
        if (blinkPressed && inGame && holding) {
            if (player.m_6144_()) {
                // The counter starts at 0, and the held branch below increments it in this same
                // tick. Ten held ticks, counting the press tick, therefore reach 10.
                blinkAimTicks = 0;
                blinkLongFired = false;
            } else {
                requestBlink(player, false);
            }
        }

        // —— 蓄力中：按住满 10 tick = 远瞬；未满松开 = 短瞬
        boolean blinkHeld = BLINK.m_90857_() || BLINK_V.m_90857_();
        if (blinkAimTicks >= 0) {
            // Releasing either key, or leaving the game state, ends the charge.
            if (!inGame || !blinkHeld) {
                // 松开：未触发远瞬则补一次短瞬；已触发则只收尾
                if (!blinkLongFired && holding) requestBlink(player, false);
                blinkAimTicks = -1;
            } else {
                blinkAimTicks++;
                // Trace: the press tick gives 1, and the tenth held tick gives 10, which sends the
                // long blink. Later held ticks keep counting, but the flag blocks a second send.
                if (blinkAimTicks >= 10 && !blinkLongFired) { // 蓄力满 → 远瞬
                    requestBlink(player, true);
                    blinkLongFired = true;
                }
            }
        } else if (!BLINK.m_90857_() && !BLINK_V.m_90857_()) {
            // Only clears when idle and both keys are up, so holding past a long blink cannot
            // re-arm it.
            blinkLongFired = false;
        }

        // —— 归刀
        if (VOLLEY.m_90859_() && inGame && holding) {
            GazeSync.sendVolley();
        }

        // —— 移动输入跟行：每 tick 采样，变化才发 ——
        if (inGame && holding) {
            Vec2 mv = player.f_108618_.m_108575_(); // y = 前后，x = 左右
            float fwd = mv.f_82471_;
            float strafe = -mv.f_82470_;     // 左右分量取反后上报
            // NaN never compares equal, so after a reset the next sample is always sent, even an
            // all-zero one.
            if (fwd != steerSentF || strafe != steerSentS) {
                steerSentF = fwd;
                steerSentS = strafe;
                GazeSync.sendSteer(fwd, strafe);
            }
        } else {
            // Resetting the forward value alone is enough to force the next send.
            steerSentF = Float.NaN; // 复位后下次上报必发（保证全 0 能送达）
        }

    }

    /**
     * Last steering values sent; starting at NaN means the first sample in game is always sent.
     */
    private static float steerSentF = Float.NaN;
    private static float steerSentS = Float.NaN;

    /** 带上当前移动输入发瞬越请求（短/远两档）。 */
    private static void requestBlink(LocalPlayer player, boolean longRange) {
        // Sends the same forward and negated-strafe pair as steering, taken at the moment of the
        // request.
        Vec2 mv = player.f_108618_.m_108575_();
        GazeSync.sendBlink(longRange, mv.f_82471_, -mv.f_82470_);
    }

    // ================================================================
    //  主手攻击 + 按住 STRIKE → 灵梭一击
    // ================================================================

    private static final double STRIKE_RANGE = 64.0;

    @SubscribeEvent
    public static void onClickInput(InputEvent.InteractionKeyMappingTriggered event) {
        // Only attack triggers are handled; use and pick-block triggers pass through untouched.
        if (!event.isAttack()) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91080_ != null) return;
        // Without STRIKE held or the katana in hand, the vanilla attack proceeds normally.
        if (!STRIKE.m_90857_() || !GazeKatanaItem.isHolding(player)) return;

        event.setCanceled(true); // 取消原版攻击，改灵梭一击
        LivingEntity target = pickDistantTarget(mc, STRIKE_RANGE); // 没有目标时发 -1
        // The vanilla attack is cancelled, so the swing is started here to keep the visual
        // feedback.
        player.m_21011_(InteractionHand.MAIN_HAND, true); // 挥手动画立刻播放
        Vec2 mv = player.f_108618_.m_108575_();
        GazeSync.sendStrike(
                target == null ? -1 : target.m_19879_(), mv.f_82471_, -mv.f_82470_);
    }

    /**
     * 沿视线射线挑目标：在方块阻挡之前，取射线最先命中的有效活体（幻影与残影外壳除外）。
     */
    private static LivingEntity pickDistantTarget(Minecraft mc, double range) {
        LocalPlayer player = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        // No level means no ray test, so the strike goes out with -1.
        if (level == null) return null;
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // A near-zero look vector cannot define a ray.
        if (look.m_82556_() < 1e-8) return null;
        Vec3 to = eye.m_82549_(look.m_82490_(range));
        // 方块阻挡：目标须在碰撞射线命中点之前
        BlockHitResult blockHit = level.m_45547_(new ClipContext(eye, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // Entity hits farther than the first collider block are rejected by passing this limit to
        // rayHitAABB.
        double maxDist = blockHit.m_6662_() == HitResult.Type.MISS
                ? range : eye.m_82554_(blockHit.m_82450_());
        // Broad-phase box: the player box is stretched along the look vector by range, then grown
        // 2 blocks on every side. Entities outside it are never tested.
        AABB scan = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(2.0);
        LivingEntity best = null;
        double bestT = Double.MAX_VALUE;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, scan, t ->
                t != player && t.m_6084_() && !t.m_5833_()
                        && !(t instanceof GazePhantom)
                        && !(t instanceof PhantomShell))) {
            // Each box is padded 0.35 on all sides so near misses still count. t is the entry
            // distance along the unit look ray.
            double t = rayHitAABB(eye, look, e.m_20191_().m_82400_(0.35), maxDist);
            // The smallest entry distance wins, meaning the first entity along the ray, not the
            // nearest to the player.
            if (t >= 0 && t < bestT) {
                bestT = t;
                best = e;
            }
        }
        return best;
    }

    /** 射线与 AABB 相交（slab 法）：返回进入距离；不交或超过 maxDist 返回 -1。 */
    private static double rayHitAABB(Vec3 o, Vec3 d, AABB b, double maxDist) {
        // The ray interval starts as [0, maxDist] and is narrowed per axis.
        double tMin = 0, tMax = maxDist;
        double[] oo = {o.f_82479_, o.f_82480_, o.f_82481_}, dd = {d.f_82479_, d.f_82480_, d.f_82481_};
        double[] bmin = {b.f_82288_, b.f_82289_, b.f_82290_}, bmax = {b.f_82291_, b.f_82292_, b.f_82293_};
        for (int i = 0; i < 3; i++) {
            // On an axis the ray runs parallel to, the origin must already lie inside that slab,
            // or the ray can never enter the box.
            if (Math.abs(dd[i]) < 1e-7) {
                if (oo[i] < bmin[i] || oo[i] > bmax[i]) return -1;
            } else {
                // Trace: o.x=0, d.x=1 and box x from 2 to 3 give t1=2 and t2=3. Swapping handles
                // negative directions, where the far plane is hit first.
                double t1 = (bmin[i] - oo[i]) / dd[i], t2 = (bmax[i] - oo[i]) / dd[i];
                if (t1 > t2) {
                    double s = t1;
                    t1 = t2;
                    t2 = s;
                }
                tMin = Math.max(tMin, t1);
                tMax = Math.min(tMax, t2);
                // Once the entry point passes the exit point, the slabs do not overlap along the
                // ray.
                if (tMin > tMax) return -1;
            }
        }
        // Returns 0 when the eye is already inside the box.
        return tMin;
    }
}

/*
 * Queues attack-animation packets on the client and starts each one once the world's game time
 * reaches its delay. play() stamps a packet with a fire time and appends it to PENDING, and
 * tick(), run every client tick, drains the entries that are due and hands each to startNow.
 * startNow finds the mob and reads the animation from a registry map through reflection. It then
 * prefers the BMC playAttackAnimation call, and otherwise pushes a speed-scaled keyframe layer
 * onto the mob's animation stack, remembering that layer in ACTIVE_LAYERS so the next one replaces
 * it. Reflective handles are resolved once, on first use, and any that fail stay null and disable
 * their path.
 */
package cn.ixvemex.generated.mod68c4e07a.client;

import cn.ixvemex.generated.mod68c4e07a.AnimConfig;
import cn.ixvemex.generated.mod68c4e07a.GolemCombatAnimFix;
import cn.ixvemex.generated.mod68c4e07a.network.AttackAnimPacket;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * 在客户端把生物的攻击挥动动画播出来。
 *
 * 本类在客户端：
 *  1) 收 {@link AttackAnimPacket} → 按 delayTicks 排期；
 *  2) 到点 → 反射调用 Better Mob Combat（BMC）原生 API
 *     {@code PlayerAttackAnimatable.playAttackAnimation(name, hand, speed, upswing)}；
 *     该路径不可用时退回 Mob Player Animator（MPA）的动画栈。
 *
 * 动画库 net.bettercombat.client.animation.AnimationRegistry 由 Better Combat 提供；
 * 反射失败时自动跳过动画。
 *
 * 全程反射：本 mod 不直接链接这些组件模组，装/不装都不崩。
 */
public final class ClientAnimLogic {

    private ClientAnimLogic() {}

    // ===== 延迟播放队列 =====

    private record Pending(AttackAnimPacket packet, long fireAtGameTime) {}

    /**
     * Entries leave strictly in arrival order, because tick stops at the first entry that is not
     * yet due, so a short delay queued behind a longer one also waits; only play and tick touch
     * this queue.
     */
    private static final Deque<Pending> PENDING = new ArrayDeque<>();

    // 每个实体上一次由 MPA 路径加入的层（弱引用随实体卸载），叠放新层前先移除旧层
    private static final Map<Mob, Object> ACTIVE_LAYERS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** 收到包：入队，到点播。 */
    public static void play(AttackAnimPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Negative delays are floored to 0; e.g. delay 5 received at game time 1000 fires on the
        // first tick whose game time is 1005 or later.
        PENDING.addLast(new Pending(packet, mc.f_91073_.m_46467_() + Math.max(0, packet.delayTicks())));
    }

    /** 每个客户端 tick 调用（由 ClientSide 注册）：把到点的播出去；无世界时清空队列。 */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a world, queued entries belong to a world that is gone, so they are discarded
        // rather than fired later.
        if (mc.f_91073_ == null) {
            PENDING.clear();
            return;
        }
        long now = mc.f_91073_.m_46467_();
        while (!PENDING.isEmpty() && PENDING.peekFirst().fireAtGameTime() <= now) {
            Pending p = PENDING.pollFirst();
            try {
                startNow(p.packet());
            } catch (Throwable t) {
                debug("动画播放异常: %s", t);
            }
        }
        // 防积压：极端情况下别塞爆
        if (PENDING.size() > 256) PENDING.clear();
    }

    // ===== 真正起播 =====

    private static void startNow(AttackAnimPacket p) throws Throwable {
        // Each switch must be exactly TRUE; a null or false value skips the animation without
        // logging.
        if (!Boolean.TRUE.equals(AnimConfig.ENABLE_MODULARGOLEMS_COMPAT.get())) return;
        if (!Boolean.TRUE.equals(AnimConfig.ENABLE_BETTERCOMBAT_ANIMATIONS.get())) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // The id is resolved at fire time, not when the packet arrived, so the entity may have
        // gone during the delay; anything that is not a Mob is ignored.
        Entity entity = mc.f_91073_.m_6815_(p.entityId());
        if (!(entity instanceof Mob mob)) {
            debug("实体 %d 不是存活生物，忽略动画包", p.entityId());
            return;
        }
        if (!reflectiveInit) initReflection();
        if (bc_animations == null) return;

        @SuppressWarnings("unchecked")
        Map<String, Object> animations = (Map<String, Object>) bc_animations.get(null);
        Object keyframeAnimation = animations.get(p.animation());
        if (keyframeAnimation == null) {
            debug("Better Combat 动画库没有 %s（资源包缺失或名字拼错）", p.animation());
            return;
        }
        // Floored to 1 tick; the same interval sets the swing window and the MPA playback speed.
        float interval = Math.max(1f, p.attackIntervalTicks());

        // ---- 主路径：BMC 原生 ----
        if (paaInterface != null && paa_play != null && animatedHandClass != null
                && paaInterface.isInstance(mob)) {
            Object hand = p.twoHanded() ? animatedHand_twoHanded : animatedHand_main;
            paa_play.invoke(mob, p.animation(), hand, interval, p.upswing());
            // 记下「挥舞中」窗口
            GolemSwingTracker.begin(mob, (int) interval);
            debug("客户端起播(BMC 原生): %s hand=%s interval=%.0f upswing=%.2f", p.animation(), hand, interval, p.upswing());
            return;
        }

        // ---- 兜底：BMC 路径不可用时走 MPA 动画栈 ----
        if (mobAnimationAccess_getLayer == null || keyframePlayer_ctor == null || animationStack_addLayer == null) {
            debug("两条播放路径都不可用（需要 Better Mob Combat 或 Mob Player Animator），跳过动画");
            return;
        }
        // A static call with the mob as its argument; a null stack means there is nothing to add a
        // layer to.
        Object layer = mobAnimationAccess_getLayer.invoke(null, mob);
        if (layer == null) return;
        Object player = keyframePlayer_ctor.newInstance(keyframeAnimation, 0, false);
        // 速度 = 动画原生时长 / 攻击间隔 × 配置倍率，钳制
        float speed = speedFromInterval(keyframeAnimation, interval);
        Object playerToAdd = player;
        // With both modifier constructors present, the player is wrapped in a modifier layer that
        // holds a single speed modifier; otherwise it is added unwrapped at native speed.
        if (modifierLayer_ctor != null && speedModifier_ctor != null) {
            Object modifier = speedModifier_ctor.newInstance(speed);
            // The array takes the reflected modifier element type so it matches the array
            // parameter of the modifier-layer constructor.
            Object arr = Array.newInstance(abstractModifierClass, 1);
            ((Object[]) arr)[0] = modifier;
            playerToAdd = modifierLayer_ctor.newInstance(player, arr);
        }
        // 先移除该实体上一次加入的层，避免同一实体叠多层；再以 priority 2000 加入新层
        if (animationStack_removeLayer != null) {
            // The entry is removed from the map before removeLayer is tried, so a failed removal
            // still forgets the old layer.
            Object prev = ACTIVE_LAYERS.remove(mob);
            if (prev != null) {
                try { animationStack_removeLayer.invoke(layer, prev); } catch (Throwable ignored) {}
            }
        }
        animationStack_addLayer.invoke(layer, 2000, playerToAdd);
        // 记下「挥舞中」窗口
        GolemSwingTracker.begin(mob, (int) interval);
        // A layer is remembered only when it can later be removed; weak keys let the entry go once
        // the mob is no longer referenced.
        if (animationStack_removeLayer != null) ACTIVE_LAYERS.put(mob, playerToAdd);
        debug("客户端起播(MPA): %s speed=%.2f interval=%.0f", p.animation(), speed, interval);
    }

    /** 读动画原生时长（KeyframeAnimation.endTick - beginTick）；读不到时按 20 tick。 */
    private static float animationLength(Object keyframeAnimation) {
        try {
            // Falls back to 20 ticks if the fields were not found or cannot be read; an empty or
            // negative span becomes 1, e.g. begin 5 and end 5 give 1.
            if (kf_beginTick == null || kf_endTick == null) return 20f;
            int beginTick = kf_beginTick.getInt(keyframeAnimation);
            int endTick = kf_endTick.getInt(keyframeAnimation);
            return Math.max(1, endTick - beginTick);
        } catch (Throwable t) {
            return 20f;
        }
    }

    /** 动画时长 / 攻击间隔 × 配置倍率，钳制到 [0.1, 8]。 */
    private static float speedFromInterval(Object keyframeAnimation, float intervalTicks) {
        float nativeLen = animationLength(keyframeAnimation);
        double mult = AnimConfig.MOB_ADDITIONAL_UPSWING_MULTIPLIER.get();
        if (!Double.isFinite(mult) || mult <= 0) mult = 1.0;
        // Example: native length 20, interval 10 and multiplier 1 give speed 2.0; interval 400
        // gives 0.05, which is clamped up to 0.1; interval 1 gives 20, which is clamped down to 8.
        double speed = (nativeLen / Math.max(1.0, intervalTicks)) * mult;
        if (!Double.isFinite(speed) || speed <= 0) speed = 1.0;
        return (float) Math.max(0.1, Math.min(8.0, speed));
    }

    // ===== 反射句柄 =====

    private static boolean reflectiveInit = false;
    private static Field bc_animations;           // BMC: AnimationRegistry.animations (Map<String,KeyframeAnimation>)
    private static Field kf_beginTick;           // KeyframeAnimation.beginTick (int)
    private static Field kf_endTick;             // KeyframeAnimation.endTick (int)
    private static Class<?> paaInterface;         // BMC: PlayerAttackAnimatable
    private static Method paa_play;               // playAttackAnimation(String, AnimatedHand, float, float)
    private static Class<?> animatedHandClass;
    private static Object animatedHand_main;
    private static Object animatedHand_twoHanded;
    // MPA 兜底
    private static Method mobAnimationAccess_getLayer;
    private static Method animationStack_addLayer;
    private static Method animationStack_removeLayer;
    private static Constructor<?> keyframePlayer_ctor;
    private static Class<?> abstractModifierClass;
    private static Constructor<?> speedModifier_ctor;
    private static Constructor<?> modifierLayer_ctor;

    /**
     * The flag is set before any lookup so a failure is never retried. The four try blocks are
     * independent, so a missing component nulls only its own handles, and the keyframe class is
     * resolved again in the last block so the MPA handles do not depend on the first block.
     */
    private static void initReflection() {
        reflectiveInit = true;
        try {
            Class<?> bcReg = Class.forName("net.bettercombat.client.animation.AnimationRegistry");
            bc_animations = bcReg.getDeclaredField("animations");
            bc_animations.setAccessible(true);
            Class<?> keyframe = Class.forName("dev.kosmx.playerAnim.core.data.KeyframeAnimation");
            kf_beginTick = keyframe.getField("beginTick");
            kf_endTick = keyframe.getField("endTick");
        } catch (Throwable t) {
            debug("Better Combat 动画库反射失败: %s", t);
        }
        try {
            Class<?> bcAnimHand = Class.forName("net.bettercombat.logic.AnimatedHand");
            animatedHandClass = bcAnimHand;
            animatedHand_main = bcAnimHand.getField("MAIN_HAND").get(null);
            animatedHand_twoHanded = bcAnimHand.getField("TWO_HANDED").get(null);
            paaInterface = Class.forName("net.bettercombat.client.animation.PlayerAttackAnimatable");
            paa_play = paaInterface.getMethod("playAttackAnimation", String.class, bcAnimHand, float.class, float.class);
        } catch (Throwable t) {
            debug("BMC/BC 动画接口反射失败（未装 Better Mob Combat 时正常）: %s", t);
        }
        try {
            // MPA 兜底
            Class<?> mpa = Class.forName("me.Thelnfamous1.mobplayeranimator.api.MobAnimationAccess");
            mobAnimationAccess_getLayer = mpa.getMethod("getMobAnimLayer", Mob.class);
        } catch (Throwable t) {
            debug("Mob Player Animator 反射失败（兜底路径需要它）: %s", t);
        }
        try {
            Class<?> stackClass = Class.forName("dev.kosmx.playerAnim.api.layered.AnimationStack");
            Class<?> iAnimation = Class.forName("dev.kosmx.playerAnim.api.layered.IAnimation");
            animationStack_addLayer = stackClass.getMethod("addAnimLayer", int.class, iAnimation);
            animationStack_removeLayer = stackClass.getMethod("removeLayer", iAnimation);
            Class<?> keyframe = Class.forName("dev.kosmx.playerAnim.core.data.KeyframeAnimation");
            Class<?> playerClass = Class.forName("dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer");
            keyframePlayer_ctor = playerClass.getConstructor(keyframe, int.class, boolean.class);
            abstractModifierClass = Class.forName("dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier");
            Class<?> speedClass = Class.forName("dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier");
            speedModifier_ctor = speedClass.getConstructor(float.class);
            Class<?> layerClass = Class.forName("dev.kosmx.playerAnim.api.layered.ModifierLayer");
            modifierLayer_ctor = layerClass.getConstructor(iAnimation, abstractModifierClass.arrayType());
        } catch (Throwable t) {
            debug("PlayerAnimator 反射失败: %s", t);
        }
    }

    private static void debug(String fmt, Object... args) {
        // Logged at info level, and only when the debug config flag is exactly TRUE.
        if (Boolean.TRUE.equals(AnimConfig.DEBUG_LOGGING.get())) {
            GolemCombatAnimFix.LOGGER.info("[GolemAnimFix/C] " + fmt, args);
        }
    }
}

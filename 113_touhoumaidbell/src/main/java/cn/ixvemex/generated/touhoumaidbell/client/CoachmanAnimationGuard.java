/*
 * Takes over a maid's gecko animation controllers while she is in cart driver mode. Before each
 * render of such a maid, onRenderMaid finds the predicate field of AnimationController by
 * reflection, once, and caches it. It then swaps each controller's predicate for a
 * CoachmanPredicate that keeps the original. At animation time the wrapper checks the mode again
 * through coachmanOf: non-coachman maids and parallel controllers fall back to the original, main
 * plays the first loaded name from a chain, and other controllers stop. The wrappers are never
 * removed, so once a maid leaves driver mode her original predicates take over again. Failures are
 * swallowed, which leaves the stock animation in place.
 */
package cn.ixvemex.generated.touhoumaidbell.client;

import cn.ixvemex.generated.touhoumaidbell.CoachmanFlags;

import com.github.tartaricacid.touhoulittlemaid.api.entity.IMaid;
import com.github.tartaricacid.touhoulittlemaid.client.animation.gecko.AnimationManager;
import com.github.tartaricacid.touhoulittlemaid.client.animation.gecko.AnimationState;
import com.github.tartaricacid.touhoulittlemaid.client.entity.GeckoMaidEntity;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.AnimatableEntity;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.PlayState;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.AnimationBuilder;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.ILoopType;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.controller.AnimationController;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.event.predicate.AnimationEvent;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.manager.AnimationData;

import java.lang.reflect.Field;
import java.util.function.BiPredicate;

import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 车夫模式下接管女仆的动画。
 *
 * <p>渲染前用反射把每个动画控制器的 {@code IAnimationPredicate} 换成包裹谓词：
 * {@code main} 控制器按驾驶状态播放已载入的跑动或待机动画（{@code run→walk→idle} 或
 * {@code idle→walk→run}，取第一个存在的），{@code pre_parallel}/{@code parallel} 控制器照常运行，
 * 其余控制器一律停止。不处于车夫模式的女仆交回原谓词处理。</p>
 */
public final class CoachmanAnimationGuard {
    private static final Logger LOGGER = LoggerFactory.getLogger("touhou_maid_bell:coachman_anim");
    private static final String MAIN = "main";
    private static final String PARALLEL_PREFIX = "parallel";
    private static final String PRE_PARALLEL_PREFIX = "pre_parallel";
    /**
     * Chains are tried from front to back: a running coachman whose model has no "run" animation
     * falls back to "walk", then to "idle".
     */
    private static final String[] RUN_CHAIN = {"run", "walk", "idle"};
    private static final String[] IDLE_CHAIN = {"idle", "walk", "run"};

    /**
     * Written only inside the synchronized predicateField(); once lookupFailed is true the lookup
     * is never tried again for the life of the class.
     */
    private static Field predicateField;
    private static boolean lookupFailed;

    private CoachmanAnimationGuard() {
    }

    /** 注册车夫专用的跑动与待机动画状态。 */
    public static void registerFallbackStates() {
        try {
            final AnimationManager manager = AnimationManager.getInstance();
            // Both states loop at priority 0. Each state fires only when coachmanState matches,
            // and shouldRun is either true or false, so at most one of the two holds at a time.
            manager.register(new AnimationState("run", ILoopType.EDefaultLoopTypes.LOOP, 0, coachmanState(true)));
            manager.register(new AnimationState("idle", ILoopType.EDefaultLoopTypes.LOOP, 0, coachmanState(false)));
        } catch (Throwable ignored) {
            // 注册失败时保持原版动画
        }
    }

    /** 车夫模式下，驾驶状态与 {@code running} 一致时成立。 */
    private static BiPredicate<IMaid, AnimationEvent<?>> coachmanState(boolean running) {
        // Yields false, never an exception, for a null maid, a non-EntityMaid, a dead maid, a maid
        // not in driver mode, or any throw from the flags. Example: a coachman with shouldRun true
        // matches the "run" state (running true) but not the "idle" state.
        return (maid, event) -> {
            try {
                final Mob self = maid == null ? null : maid.asEntity();
                if (!(self instanceof EntityMaid entityMaid) || !entityMaid.isAlive()) {
                    return false;
                }
                if (!CoachmanFlags.inCartDriverMode(entityMaid)) {
                    return false;
                }
                return CoachmanFlags.shouldRun(entityMaid) == running;
            } catch (Throwable ignored) {
                return false;
            }
        };
    }

    /** 渲染车夫女仆前，包裹其所有动画控制器的谓词。 */
    @SubscribeEvent
    public static void onRenderMaid(RenderLivingEvent.Pre<?, ?> event) {
        // The mode check comes before the reflective lookup, so ordinary maids never trigger it.
        if (!(event.getEntity() instanceof EntityMaid maid)) {
            return;
        }
        if (!CoachmanFlags.inCartDriverMode(maid)) {
            return;
        }
        // A null result means an earlier lookup failed for good; nothing is wrapped and the
        // original animation runs.
        final Field field = predicateField();
        if (field == null) {
            return;
        }
        // A maid with no gecko data attached has no controllers to wrap.
        final GeckoMaidEntity animatable = animatable(maid);
        if (animatable == null) {
            return;
        }
        try {
            final AnimationData data = animatable.getAnimationData();
            if (data == null) {
                return;
            }
            // This runs on every render of a coachman; wrap turns already-wrapped controllers into
            // no-ops, so repeated frames add nothing.
            for (AnimationController controller : data.getAnimationControllers()) {
                wrap(field, controller);
            }
        } catch (Throwable ignored) {
            // 失败时保持原版动画
        }
    }

    private static GeckoMaidEntity animatable(EntityMaid maid) {
        try {
            // The data is read without being created, and any exception is turned into null.
            return maid.getExistingDataOrNull(GeckoMaidEntity.TYPE);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** 用 {@code CoachmanPredicate} 包裹控制器的原谓词；已包裹的不再重复。 */
    private static void wrap(Field field, AnimationController controller) {
        try {
            // The instanceof test keeps wrapping idempotent; without it each frame would nest
            // another wrapper around the last one. A null predicate is left alone.
            final Object origin = field.get(controller);
            if (origin == null || origin instanceof CoachmanPredicate) {
                return;
            }
            // The controller name is captured now and decides, at every later test, whether the
            // wrapper defers, drives main or stops.
            field.set(controller, new CoachmanPredicate((AnimationController.IAnimationPredicate) origin, controller.getName()));
        } catch (Throwable ignored) {
            // 跳过该控制器
        }
    }

    /**
     * 查找控制器上保存谓词的字段：先按名字找，找不到再按 {@code IAnimationPredicate} 类型扫描。
     * 都失败时记一次警告，之后不再尝试。
     */
    private static synchronized Field predicateField() {
        // The by-name field is tried first. If that throws, the first declared field whose type is
        // an IAnimationPredicate is taken instead; reflection does not fix the order of
        // getDeclaredFields, so with several such fields the choice is not pinned down.
        if (predicateField == null && !lookupFailed) {
            try {
                predicateField = AnimationController.class.getDeclaredField("animationPredicate");
                predicateField.setAccessible(true);
                return predicateField;
            } catch (Throwable first) {
                for (Field candidate : AnimationController.class.getDeclaredFields()) {
                    if (AnimationController.IAnimationPredicate.class.isAssignableFrom(candidate.getType())) {
                        try {
                            candidate.setAccessible(true);
                            predicateField = candidate;
                            return predicateField;
                        } catch (Throwable ignored) {
                            // 下一字段
                        }
                    }
                }
                lookupFailed = true;
                // Only the exception from the by-name attempt is logged, and only once, because
                // lookupFailed blocks every later attempt.
                LOGGER.warn("无法接管车万女仆的动画控制器，车夫模式将退回原版动画表现：{}", first.toString());
                return null;
            }
        }
        return predicateField;
    }

    /** 包裹原谓词；非车夫女仆交回原谓词。 */
    private static final class CoachmanPredicate implements AnimationController.IAnimationPredicate {
        private final AnimationController.IAnimationPredicate origin;
        private final String controllerName;

        CoachmanPredicate(AnimationController.IAnimationPredicate origin, String controllerName) {
            this.origin = origin;
            this.controllerName = controllerName;
        }

        @Override
        public PlayState test(AnimationEvent event) {
            // The order of checks is: not a coachman, then the original; parallel controller, then
            // the original; main, then the cart animation; anything else stops.
            final EntityMaid maid = coachmanOf(event);
            if (maid == null) {
                return origin.test(event);
            }
            // "pre_parallel" does not start with "parallel", so isParallelController tests both
            // prefixes.
            if (isParallelController(controllerName)) {
                return origin.test(event);
            }
            if (MAIN.equals(controllerName)) {
                return playCartAnimation(event, maid);
            }
            // 其余控制器在车夫模式下停止
            return PlayState.STOP;
        }

        /** 在 {@code main} 控制器上播放驾驶链中第一个已载入的动画；都没有时交回原谓词。 */
        private PlayState playCartAnimation(AnimationEvent event, EntityMaid maid) {
            // shouldRun is read on every test, so the chain follows the current driving state
            // frame by frame.
            final String animation = firstLoaded(event.getAnimatableEntity(),
                    CoachmanFlags.shouldRun(maid) ? RUN_CHAIN : IDLE_CHAIN);
            // If the model has none of run, walk or idle, the original predicate keeps driving
            // main.
            if (animation == null) {
                return origin.test(event);
            }
            final AnimationController controller = event.getController();
            if (controller == null) {
                return PlayState.STOP;
            }
            // A new looping builder with the chosen name is set on each test, and CONTINUE keeps
            // the controller playing it.
            controller.setAnimation(new AnimationBuilder().addAnimation(animation, ILoopType.EDefaultLoopTypes.LOOP));
            return PlayState.CONTINUE;
        }
    }

    /** 事件所属的女仆处于车夫模式且存活时返回她，否则返回 {@code null}。 */
    private static EntityMaid coachmanOf(AnimationEvent event) {
        try {
            // A null event or a non-gecko animatable yields null, which makes the wrapper defer to
            // the original predicate.
            final AnimatableEntity animatable = event == null ? null : event.getAnimatableEntity();
            if (!(animatable instanceof GeckoMaidEntity geo)) {
                return null;
            }
            final IMaid maid = geo.getMaid();
            final Mob self = maid == null ? null : maid.asEntity();
            if (!(self instanceof EntityMaid entityMaid)) {
                return null;
            }
            return entityMaid.isAlive() && CoachmanFlags.inCartDriverMode(entityMaid) ? entityMaid : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean isParallelController(String name) {
        // Example: "parallel0" and "pre_parallel_1" match; "main" and null do not.
        return name != null && (name.startsWith(PRE_PARALLEL_PREFIX) || name.startsWith(PARALLEL_PREFIX));
    }

    /** 按顺序返回链中第一个已载入的动画名；都没有时返回 {@code null}。 */
    private static String firstLoaded(AnimatableEntity animatable, String[] chain) {
        // A name whose lookup throws is skipped, and the next name in the chain is tried.
        if (animatable == null) {
            return null;
        }
        for (String name : chain) {
            try {
                if (animatable.getAnimation(name) != null) {
                    return name;
                }
            } catch (Throwable ignored) {
                // 试下一个
            }
        }
        return null;
    }
}

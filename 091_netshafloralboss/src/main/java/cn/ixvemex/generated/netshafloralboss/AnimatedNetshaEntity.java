/*
 * Adds animation state to NetshaEntity for two animation systems: a Lionfish Animation and tick
 * pair exposed through IAnimatedEntity, and a GeckoLib controller named "bloom". Both read
 * action() and actionAge() from the superclass instead of keeping their own timers.
 * syncCombatAnimation copies those values into the Lionfish fields after each super.m_8119_(), and
 * the controller reads them each time GeckoLib evaluates it. The two lastBloom fields are used
 * only by that controller, to detect an action that has restarted.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.github.L_Ender.lionfishapi.server.animation.Animation;
import com.github.L_Ender.lionfishapi.server.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class AnimatedNetshaEntity extends NetshaEntity implements GeoEntity, IAnimatedEntity {
    /**
     * Holds one entry per action id from 1 to 11, in id order, each sized by that action's
     * duration(). Action id n uses index n - 1.
     */
    public static final Animation[] COMBAT_ANIMATIONS = {
            Animation.create(CombatAction.TRANSFORM.duration()), Animation.create(CombatAction.BLOCK.duration()),
            Animation.create(CombatAction.THORNS.duration()), Animation.create(CombatAction.FIELD.duration()),
            Animation.create(CombatAction.SLASH.duration()), Animation.create(CombatAction.DEVOUR.duration()),
            Animation.create(CombatAction.AWAKEN.duration()), Animation.create(CombatAction.CHARGE.duration()),
            Animation.create(CombatAction.GRAB_THROW.duration()), Animation.create(CombatAction.SLAM.duration()),
            Animation.create(CombatAction.SWORD_THROW.duration()),
    };
    private Animation combatAnimation = NO_ANIMATION;
    private int combatAnimationTick;
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * These start at -1, so the first controller call always sees a changed action and resets.
     */
    private int lastBloomAction = -1, lastBloomActionAge = -1;

    public AnimatedNetshaEntity(EntityType<? extends Monster> type, Level level) { super(type, level); }

    @Override public Animation getAnimation() { return combatAnimation; }
    /**
     * A new animation restarts its tick at 0. syncCombatAnimation later overwrites both fields
     * from the action state.
     */
    @Override public void setAnimation(Animation animation) { combatAnimation = animation; combatAnimationTick = 0; }
    @Override public int getAnimationTick() { return combatAnimationTick; }
    @Override public void setAnimationTick(int tick) { combatAnimationTick = tick; }
    @Override public Animation[] getAnimations() { return COMBAT_ANIMATIONS; }

    public void syncCombatAnimation() {
        int action = action();
        // Ids outside 1..length, including 0, fall back to NO_ANIMATION. For example, action 1
        // selects the TRANSFORM entry at index 0, and action 12 gives NO_ANIMATION.
        combatAnimation = action > 0 && action <= COMBAT_ANIMATIONS.length ? COMBAT_ANIMATIONS[action - 1] : NO_ANIMATION;
        combatAnimationTick = actionAge();
    }

    /**
     * Syncing after the superclass step makes the Lionfish fields match the action state that step
     * produced.
     */
    @Override public void m_8119_() { super.m_8119_(); syncCombatAnimation(); }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(
            new AnimationController<>(this, "bloom", 0, state -> {
                CombatAction current = CombatAction.fromId(action());
                int age = actionAge();
                // The controller resets when the action changes, or when a non-IDLE action's age
                // goes backwards because the same action started again. For example, SLASH seen at
                // age 30 and then at age 0 gives 0 < 30, so the clip restarts.
                if (current.ordinal() != lastBloomAction || current != CombatAction.IDLE && age < lastBloomActionAge) {
                    state.getController().forceAnimationReset();
                }
                lastBloomAction = current.ordinal();
                lastBloomActionAge = age;

                RawAnimation animation = RawAnimation.begin();
                // IDLE, AWAKEN and SWORD_THROW share the looping idle clip, and every other action
                // plays its own named clip once.
                if (current == CombatAction.IDLE || current == CombatAction.AWAKEN || current == CombatAction.SWORD_THROW) {
                    animation.thenLoop("animation.bloom_r24.idle");
                } else {
                    animation.thenPlay("animation.bloom_r24." + current.animationName());
                }
                return state.setAndContinue(animation);
            })
        );
    }
}

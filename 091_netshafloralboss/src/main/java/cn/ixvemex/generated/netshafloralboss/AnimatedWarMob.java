/*
 * Drives a WarMob's GeckoLib body animation from action() and sequence(). The clip name is built
 * from combatModel(), so one controller serves several models, and a new sequence value restarts
 * the clip.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class AnimatedWarMob extends WarMob implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * This starts at -1, so unless sequence() returns -1 the first evaluation resets the
     * controller. A later change of sequence() restarts the clip even when action() stays the
     * same.
     */
    private int last = -1;

    public AnimatedWarMob(EntityType<? extends Monster> type, Level level) { super(type, level); }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "body", 2, state -> {
            if (last != sequence()) { state.getController().forceAnimationReset(); last = sequence(); }
            // Actions 1 to 5 have fixed clip names, and any other action picks walk or idle
            // depending on movement.
            String move = switch (action()) {
                case 1 -> "attack"; case 2 -> "shoot"; case 3 -> "guard"; case 4 -> "slam"; case 5 -> "shield_bash"; default -> state.isMoving() ? "walk" : "idle";
            };
            RawAnimation anim = RawAnimation.begin();
            String name = "animation." + combatModel() + "." + move;
            // Only action 0 loops. With combatModel() "x", action 4 plays "animation.x.slam" once,
            // and an unmapped action such as 6 plays walk or idle once rather than looping.
            if (action() == 0) anim.thenLoop(name); else anim.thenPlay(name);
            return state.setAndContinue(anim);
        }));
    }
}

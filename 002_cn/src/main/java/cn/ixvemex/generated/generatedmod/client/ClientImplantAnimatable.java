/*
 * A GeckoLib animatable for one player's implant, identified by ownerId. The tick passed in
 * through setTick becomes GeckoLib's animation clock through getTick, and it also gates the
 * controller's predicate. Its single controller plays "occur" for the first 3 ticks. After that it
 * picks an animation from the int that ClientImplantRenderer.modeFor returns for the owner.
 */
package cn.ixvemex.generated.generatedmod.client;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/** Per-player GeckoLib implant animation instance. */
public final class ClientImplantAnimatable implements GeoAnimatable {
    private final int ownerId;
    /**
     * The singleton cache gives this one object a single animation state.
     */
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    private float tick;

    ClientImplantAnimatable(int ownerId) { this.ownerId = ownerId; }

    /**
     * getTick returns whatever value was last set here, and 0 before the first call.
     */
    void setTick(float tick) { this.tick = tick; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 makes the controller switch animations at once, with no
        // blending.
        controllers.add(new AnimationController<>(this, "controller", 0, this::animationPredicate));
    }

    private PlayState animationPredicate(AnimationState<ClientImplantAnimatable> state) {
        ClientImplantAnimatable animatable = state.getAnimatable();
        // Below 3 ticks, "occur" plays and holds its last frame whatever the mode is.
        if (animatable.tick < 3.0F) {
            return state.setAndContinue(RawAnimation.begin().thenPlayAndHold("occur"));
        }
        // Modes 0 and 3 play once and hold their last frame, and modes 2 and 4 loop. Mode 1 and
        // any unlisted value fall through to the looping "attack".
        return switch (ClientImplantRenderer.modeFor(animatable.ownerId)) {
            case 0 -> state.setAndContinue(RawAnimation.begin().thenPlayAndHold("occur"));
            case 2 -> state.setAndContinue(RawAnimation.begin().thenLoop("wakuang"));
            case 3 -> state.setAndContinue(RawAnimation.begin().thenPlayAndHold("catch"));
            case 4 -> state.setAndContinue(RawAnimation.begin().thenLoop("cut"));
            default -> state.setAndContinue(RawAnimation.begin().thenLoop("attack"));
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public double getTick(Object entity) { return tick; }
}

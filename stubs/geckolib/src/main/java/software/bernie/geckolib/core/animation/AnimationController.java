// Stand-in for GeckoLib's AnimationController: asks its handler each frame which animation plays.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> handler;
    private RawAnimation current;
    private boolean reset;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    public void forceAnimationReset() {
        reset = true;
    }

    public void setAnimation(RawAnimation animation) {
        // Only the reset flag changes here; GeckoLib also queues the new animation's stages when
        // it differs or a reset was forced.
        if (reset || current == null || !current.equals(animation)) {
            reset = false;
        }
        current = animation;
    }

    public RawAnimation getCurrentRawAnimation() {
        return current;
    }

    /** One frame: the handler picks the animation (drawing is the engine's). */
    public PlayState process(boolean moving) {
        return handler.handle(new AnimationState<>(animatable, this, moving));
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}

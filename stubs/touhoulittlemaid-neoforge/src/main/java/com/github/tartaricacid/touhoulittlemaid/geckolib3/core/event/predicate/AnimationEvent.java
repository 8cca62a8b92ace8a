// Stand-in for Touhou Little Maid's bundled GeckoLib 3 AnimationEvent: what a predicate is asked with.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.event.predicate;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.AnimatableEntity;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.controller.AnimationController;

/**
 * Unlike GeckoLib 3's, it carries no limb swing, partial tick or moving flag.
 */
public class AnimationEvent<T extends AnimatableEntity> {
    private final T animatable;
    private final AnimationController controller;

    public AnimationEvent(T animatable, AnimationController controller) {
        this.animatable = animatable;
        this.controller = controller;
    }

    public T getAnimatableEntity() {
        return animatable;
    }

    public AnimationController getController() {
        return controller;
    }
}

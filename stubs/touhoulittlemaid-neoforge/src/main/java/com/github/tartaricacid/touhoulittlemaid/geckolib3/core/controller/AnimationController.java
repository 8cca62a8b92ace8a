// Stand-in for Touhou Little Maid's bundled GeckoLib 3 AnimationController: a named controller whose
// predicate picks the animation each frame.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.controller;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.PlayState;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.AnimationBuilder;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.event.predicate.AnimationEvent;

public class AnimationController {
    private final String name;
    private IAnimationPredicate animationPredicate;
    private AnimationBuilder animation;

    public AnimationController(String name, IAnimationPredicate animationPredicate) {
        this.name = name;
        // The predicate is kept but never called in this stub, while GeckoLib 3's controller tests
        // it while processing.
        this.animationPredicate = animationPredicate;
    }

    public String getName() {
        return name;
    }

    public void setAnimation(AnimationBuilder animation) {
        this.animation = animation;
    }

    public AnimationBuilder getAnimation() {
        return animation;
    }

    public interface IAnimationPredicate {
        PlayState test(AnimationEvent event);
    }
}

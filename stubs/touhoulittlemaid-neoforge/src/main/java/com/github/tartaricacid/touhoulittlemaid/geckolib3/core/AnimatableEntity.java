// Stand-in for Touhou Little Maid's bundled GeckoLib 3 AnimatableEntity: an animated entity and its
// loaded animations by name.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.manager.AnimationData;
import java.util.HashMap;
import java.util.Map;

public abstract class AnimatableEntity {
    protected final Map<String, Object> animations = new HashMap<>();
    private final AnimationData animationData = new AnimationData();

    public Object getAnimation(String name) {
        return animations.get(name);
    }

    public AnimationData getAnimationData() {
        return animationData;
    }
}

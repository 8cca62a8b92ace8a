// Stand-in for Touhou Little Maid's bundled GeckoLib 3 AnimationBuilder: animations to play in turn.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {
    private final List<String> names = new ArrayList<>();

    /**
     * In this stub the loop type is dropped; GeckoLib keeps one with each animation.
     */
    public AnimationBuilder addAnimation(String name, ILoopType loopType) {
        names.add(name);
        return this;
    }

    public List<String> getNames() {
        return names;
    }
}

// Stand-in for Touhou Little Maid's bundled GeckoLib 3 AnimationData: an entity's controllers.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.manager;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.controller.AnimationController;
import java.util.ArrayList;
import java.util.List;

public class AnimationData {
    private final List<AnimationController> controllers = new ArrayList<>();

    public void addAnimationController(AnimationController controller) {
        // Keeps same-named controllers; GeckoLib 3 keys them by name.
        controllers.add(controller);
    }

    public List<AnimationController> getAnimationControllers() {
        return controllers;
    }
}

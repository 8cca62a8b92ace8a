// Stand-in for Touhou Little Maid's AnimationManager: the registered animation states.
package com.github.tartaricacid.touhoulittlemaid.client.animation.gecko;

import java.util.ArrayList;
import java.util.List;

public final class AnimationManager {
    private static final AnimationManager INSTANCE = new AnimationManager();
    private final List<AnimationState> states = new ArrayList<>();

    public static AnimationManager getInstance() {
        return INSTANCE;
    }

    public void register(AnimationState state) {
        states.add(state);
    }

    public List<AnimationState> getStates() {
        return states;
    }
}

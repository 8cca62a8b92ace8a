// Stand-in for GeckoLib's RawAnimation: a list of named clips, each played once or looped.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<String> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        // Stages are prefixed strings here; GeckoLib stores Stage records with a loop type.
        stages.add("play:" + animationName);
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add("loop:" + animationName);
        return this;
    }

    public List<String> getAnimationStages() {
        return stages;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RawAnimation raw && raw.stages.equals(stages);
    }

    @Override
    public int hashCode() {
        return stages.hashCode();
    }
}

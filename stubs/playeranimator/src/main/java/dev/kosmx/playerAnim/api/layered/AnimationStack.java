// Stand-in for playerAnimator's AnimationStack: the animation layers a model plays, by priority.
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AnimationStack {
    private record Layer(int priority, IAnimation animation) {
    }

    private final List<Layer> layers = new ArrayList<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        layers.add(new Layer(priority, layer));
        layers.sort(Comparator.comparingInt(Layer::priority));
    }

    public boolean removeLayer(IAnimation layer) {
        return layers.removeIf(l -> l.animation() == layer);
    }

    /** The layers, lowest priority first. */
    public List<IAnimation> layers() {
        return layers.stream().map(Layer::animation).toList();
    }
}

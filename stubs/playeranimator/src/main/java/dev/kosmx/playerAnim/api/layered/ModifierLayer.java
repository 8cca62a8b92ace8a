// Stand-in for playerAnimator's ModifierLayer: an animation played through its modifiers.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import java.util.List;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
    public final T animation;
    public final List<AbstractModifier> modifiers;

    public ModifierLayer(T animation, AbstractModifier... modifiers) {
        this.animation = animation;
        this.modifiers = List.of(modifiers);
    }
}

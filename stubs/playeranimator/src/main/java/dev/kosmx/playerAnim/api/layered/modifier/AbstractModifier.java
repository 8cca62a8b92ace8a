// Stand-in for playerAnimator's AbstractModifier: changes how the animation under it plays.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.layered.IAnimation;

public abstract class AbstractModifier implements IAnimation {
}

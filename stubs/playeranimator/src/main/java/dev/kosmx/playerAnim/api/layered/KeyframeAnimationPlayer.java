// Stand-in for playerAnimator's KeyframeAnimationPlayer: plays a keyframe animation from a tick on.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

public class KeyframeAnimationPlayer implements IAnimation {
    public final KeyframeAnimation animation;
    public final int startTick;

    public KeyframeAnimationPlayer(KeyframeAnimation animation, int startTick, boolean mutable) {
        this.animation = animation;
        this.startTick = startTick;
    }
}

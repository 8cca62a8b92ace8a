// Stand-in for playerAnimator's KeyframeAnimation: an animation read from its file, here with the ticks
// it begins and ends at (its keyframes are the engine's drawing).
package dev.kosmx.playerAnim.core.data;

public final class KeyframeAnimation {
    public final int beginTick;
    public final int endTick;

    public KeyframeAnimation(int beginTick, int endTick) {
        this.beginTick = beginTick;
        this.endTick = endTick;
    }
}

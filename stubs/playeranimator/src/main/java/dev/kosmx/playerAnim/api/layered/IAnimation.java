// Stand-in for playerAnimator's IAnimation: an animation layer played on a model.
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
}

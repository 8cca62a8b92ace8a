// Stand-in for Better Combat's AnimatedHand: which hand an attack animation plays with.
package net.bettercombat.logic;

public enum AnimatedHand {
    MAIN_HAND, OFF_HAND, TWO_HANDED
}

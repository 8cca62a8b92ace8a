// Stand-in for Better Combat's PlayerAttackAnimatable: an entity that plays Better Combat's attack animations
// (Better Combat gives it to players; Better Mob Combat to mobs: neither is a stand-in here, so no mob has it).
package net.bettercombat.client.animation;

import net.bettercombat.logic.AnimatedHand;

public interface PlayerAttackAnimatable {
    void playAttackAnimation(String name, AnimatedHand hand, float length, float upswing);
}

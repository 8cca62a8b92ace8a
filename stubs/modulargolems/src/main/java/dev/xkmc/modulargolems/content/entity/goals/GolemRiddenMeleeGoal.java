// Stand-in for Modular Golems' GolemRiddenMeleeGoal: the melee goal of a golem that carries a rider
// (the rider's steering is the engine's; the attack is the plain melee goal's).
package dev.xkmc.modulargolems.content.entity.goals;

import net.minecraft.world.entity.PathfinderMob;

public class GolemRiddenMeleeGoal extends GolemMeleeGoal {
    public GolemRiddenMeleeGoal(PathfinderMob golem) {
        super(golem);
    }
}

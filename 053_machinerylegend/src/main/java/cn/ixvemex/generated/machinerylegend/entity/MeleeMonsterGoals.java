/*
 * Gives a pathfinding mob a standard melee hostile AI: chasing and striking, wandering, looking
 * around, striking back at attackers, and seeking players ahead of villagers and iron golems. In
 * each selector a lower priority number wins.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

final class MeleeMonsterGoals {

    private MeleeMonsterGoals() {
    }

    static void register(PathfinderMob mob) {
        // The false flag means the mob does not keep chasing a target it cannot see.
        mob.goalSelector.addGoal(2, new MeleeAttackGoal(mob, 1.0D, false));
        mob.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(mob, 0.9D));
        mob.goalSelector.addGoal(6, new LookAtPlayerGoal(mob, Player.class, 8.0F));
        mob.goalSelector.addGoal(6, new RandomLookAroundGoal(mob));
        // Striking back at an attacker outranks the nearest-target searches, whose true flag
        // requires line of sight.
        mob.targetSelector.addGoal(1, new HurtByTargetGoal(mob));
        mob.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(mob, Player.class, true));
        mob.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(mob, Villager.class, true));
        mob.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(mob, IronGolem.class, true));
    }
}

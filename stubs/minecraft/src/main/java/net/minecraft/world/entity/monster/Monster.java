// Stand-in for Minecraft's Monster: a hostile mob (an Enemy).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class Monster extends PathfinderMob implements Enemy {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /** A monster's attributes: a mob's and its attack damage. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createMonsterAttributes() {
        return net.minecraft.world.entity.Mob.createMobAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE).add(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE, 16.0D).add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.23D);
    }
}

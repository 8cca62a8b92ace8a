// Stand-in for The Flesh That Hates' creatures: a plain monster of one of its entity types.
package net.mcreator.thefleshthathates.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class FleshCreature extends Monster {
    public FleshCreature(EntityType<? extends FleshCreature> type, Level level) {
        super(type, level);
    }
}

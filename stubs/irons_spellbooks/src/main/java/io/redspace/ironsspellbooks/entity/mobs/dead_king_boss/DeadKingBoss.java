// Stand-in for Iron's Spellbooks' dead king boss: a plain monster (048 knows it by its type's name).
package io.redspace.ironsspellbooks.entity.mobs.dead_king_boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class DeadKingBoss extends Monster {
    public DeadKingBoss(EntityType<? extends DeadKingBoss> type, Level level) {
        super(type, level);
    }
}

// Stand-in for Minecraft's AbstractPiglin: the brain-driven piglins (their brain is the engine's).
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class AbstractPiglin extends Monster {
    protected AbstractPiglin(EntityType<? extends AbstractPiglin> type, Level level) {
        super(type, level);
    }
    // part 090 (nether army)
    public boolean isAdult() {
        return !isBaby();
    }
}

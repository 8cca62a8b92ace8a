// Stand-in for Minecraft's Slime: the slime mob (its splitting and hopping are the engine's).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Slime extends Mob implements Enemy {
    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    private int size = 1;

    /** Sets the slime's size (its health follows: size squared), healing it to full when asked. */
    public void setSize(int size, boolean resetHealth) {
        this.size = Math.max(1, Math.min(size, 127));
        getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(this.size * this.size);
        if (resetHealth) {
            setHealth(getMaxHealth());
        }
    }

    public int getSize() {
        return size;
    }
}

// Stand-in for Minecraft's Shulker: a boxed End mob (its shell and bullets are the engine's).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Shulker extends Monster {
    public Shulker(EntityType<? extends Shulker> type, Level level) {
        super(type, level);
    }

    private int peek;

    /** How far its shell is open, 0 (shut) to 100 (part 059). */
    public void setRawPeekAmount(int peek) {
        this.peek = Math.max(0, Math.min(100, peek));
    }

    public int getRawPeekAmount() {
        return peek;
    }

    /** The shell's opening as the client sees it, 0 to 1. */
    public float getClientPeekAmount(float partialTick) {
        // partialTick is ignored. Minecraft blends the last and current opening.
        return peek * 0.01F;
    }
}

// Stand-in for Minecraft's EndCrystal: a crystal on the End's pillars, with the beam it may send to a
// block (healing the dragon is the engine's).
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EndCrystal extends Entity {
    private BlockPos beamTarget;
    /** Its age in ticks, which its spin is drawn from. */
    public int time;

    public EndCrystal(EntityType<? extends EndCrystal> type, Level level) {
        // time starts at 0; Minecraft's starts at a random value.
        super(type, level);
    }

    public BlockPos getBeamTarget() {
        return beamTarget;
    }

    public void setBeamTarget(BlockPos beamTarget) {
        this.beamTarget = beamTarget;
    }

    private boolean showBottom = true;

    public EndCrystal(Level level, double x, double y, double z) {
        this(EntityType.END_CRYSTAL, level);
        setPos(x, y, z);
    }

    public boolean showsBottom() {
        return showBottom;
    }

    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
    }
}

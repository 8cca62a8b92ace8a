// Stand-in for Minecraft's Raider: a hostile mob that may fight in a raid, the wave it came with.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class Raider extends Monster {
    private Raid raid;
    private int wave;

    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    public Raid getCurrentRaid() {
        return raid;
    }

    public void setCurrentRaid(Raid raid) {
        this.raid = raid;
    }

    public int getWave() {
        return wave;
    }

    public void setWave(int wave) {
        this.wave = wave;
    }

    /** In a raid that is not over. */
    public boolean hasActiveRaid() {
        return raid != null && !raid.isOver();
    }
}

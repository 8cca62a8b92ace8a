// Stand-in for Minecraft's Raider: a mob that can take part in a raid.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Raider extends Monster {
    private Raid raid;

    public Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    public Raid getCurrentRaid() {
        return raid;
    }

    public void setCurrentRaid(Raid raid) {
        this.raid = raid;
    }
}

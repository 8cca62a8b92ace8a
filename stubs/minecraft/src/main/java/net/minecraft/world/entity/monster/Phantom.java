// Stand-in for Minecraft's Phantom: a flying undead of the night sky (its swoops are the engine's).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.level.Level;

public class Phantom extends FlyingMob implements Enemy {
    private int size;

    public Phantom(EntityType<? extends Phantom> type, Level level) {
        super(type, level);
    }

    public int getPhantomSize() {
        return size;
    }

    public void setPhantomSize(int size) {
        this.size = size;
    }
}

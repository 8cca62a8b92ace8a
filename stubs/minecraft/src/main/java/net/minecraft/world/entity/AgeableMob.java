// Stand-in for Minecraft's AgeableMob: a mob that grows up; a baby until its age reaches 0.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isBaby() {
        return age < 0;
    }

    public void setAge(int age) {
        this.age = age;
    }
}

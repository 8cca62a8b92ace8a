// Stand-in for Cataclysm's Maledictus boss: the weapon it holds (0 its hammers, 1 its bow, 2 its halberd),
// saved as "Weapon".
package com.github.L_Ender.cataclysm.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Maledictus_Entity extends Monster {
    private int weapon;

    public Maledictus_Entity(EntityType<? extends Maledictus_Entity> type, Level level) {
        super(type, level);
    }

    public int getWeapon() {
        return weapon;
    }

    public void setWeapon(int weapon) {
        this.weapon = weapon;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        weapon = tag.getInt("Weapon");
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Weapon", weapon);
    }
}

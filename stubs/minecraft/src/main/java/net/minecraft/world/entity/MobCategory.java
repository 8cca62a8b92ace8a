// Stand-in for Minecraft's MobCategory: the spawn group of an entity type.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC;

    /** The category's name in data files ("monster"). */
    public String getSerializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}

// Stand-in for Minecraft's MobCategory: the spawn group of an entity type.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC;

    /** Whether mobs of this category are peaceful ones (part 003): as vanilla, all but monsters. */
    public boolean isFriendly() {
        return this != MONSTER;
    }

    /** The category's name in data files ("monster"). */
    public String getSerializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}

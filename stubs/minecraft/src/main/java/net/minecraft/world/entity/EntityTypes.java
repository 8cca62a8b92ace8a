// Stand-in for Minecraft 26.x's EntityTypes: the vanilla entity types, which EntityType held before.
package net.minecraft.world.entity;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public final class EntityTypes {
    public static final EntityType<EnderDragon> ENDER_DRAGON = EntityType.ENDER_DRAGON;

    private EntityTypes() {
    }
}

// Stand-in for Minecraft's MobType: the kind of creature an enchantment's bonus may cover.
package net.minecraft.world.entity;

public class MobType {
    public static final MobType UNDEFINED = new MobType();
    public static final MobType UNDEAD = new MobType();
}

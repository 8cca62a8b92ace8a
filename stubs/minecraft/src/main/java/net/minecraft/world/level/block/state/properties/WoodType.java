// Stand-in for Minecraft's WoodType: a kind of wood by name (signs pick their look by it).
package net.minecraft.world.level.block.state.properties;

public record WoodType(String name) {
    public static final WoodType OAK = new WoodType("oak");
}

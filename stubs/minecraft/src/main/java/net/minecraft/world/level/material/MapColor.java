// Stand-in for Minecraft's MapColor: the colour a block shows on maps (maps are the engine's).
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor FIRE = new MapColor();
    public static final MapColor WATER = new MapColor();
    public static final MapColor TERRACOTTA_WHITE = new MapColor();
    public static final MapColor PLANT = new MapColor();
    public static final MapColor METAL = new MapColor();
    public static final MapColor GOLD = new MapColor();
}

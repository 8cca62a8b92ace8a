// Stand-in for Minecraft's MapColor: the colour a block shows on maps (maps are the engine's).
package net.minecraft.world.level.material;

/**
 * Each colour is a bare object with no id or RGB value, unlike Minecraft's, whose colours carry
 * both.
 */
public class MapColor {
    public static final MapColor FIRE = new MapColor();
    public static final MapColor COLOR_GRAY = new MapColor();
    public static final MapColor WATER = new MapColor();
    public static final MapColor TERRACOTTA_WHITE = new MapColor();
    public static final MapColor PLANT = new MapColor();
    public static final MapColor METAL = new MapColor();
    public static final MapColor GOLD = new MapColor();
    public static final MapColor COLOR_ORANGE = new MapColor();
    public static final MapColor COLOR_PURPLE = new MapColor();
    public static final MapColor STONE = new MapColor();
    public static final MapColor DEEPSLATE = new MapColor();
    public static final MapColor COLOR_BLACK = new MapColor();
    public static final MapColor COLOR_RED = new MapColor();
    public static final MapColor WOOD = new MapColor();
    // part 090 (nether army)
    public static final MapColor SAND = new MapColor();
}

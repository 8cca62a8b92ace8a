// Stand-in for Minecraft's Biome: whether rain falls in it, and how warm it is; the world's one
// biome, plains.
package net.minecraft.world.level.biome;

public class Biome {
    /** Plains, the biome of the stand-in's world (registered under minecraft:plains). */
    public static final Biome PLAINS = new Biome(true);
    private final boolean hasPrecipitation;
    private final float baseTemperature;

    /** A biome as warm as vanilla's plains (0.8). */
    public Biome(boolean hasPrecipitation) {
        this(hasPrecipitation, 0.8F);
    }

    public Biome(boolean hasPrecipitation, float baseTemperature) {
        this.hasPrecipitation = hasPrecipitation;
        this.baseTemperature = baseTemperature;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }
}

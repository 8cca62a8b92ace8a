// Stand-in for Minecraft's Biome: whether rain falls in it, and how warm it is.
package net.minecraft.world.level.biome;

public class Biome {
    private final boolean hasPrecipitation;
    private final float baseTemperature;
    private MobSpawnSettings mobSettings = MobSpawnSettings.EMPTY;

    /** A biome as warm as vanilla's plains (0.8). */
    public Biome(boolean hasPrecipitation) {
        this(hasPrecipitation, 0.8F);
    }

    public Biome(boolean hasPrecipitation, float baseTemperature) {
        this.hasPrecipitation = hasPrecipitation;
        this.baseTemperature = baseTemperature;
    }

    public Biome(boolean hasPrecipitation, float baseTemperature, MobSpawnSettings mobSettings) {
        this(hasPrecipitation, baseTemperature);
        this.mobSettings = mobSettings;
    }

    public MobSpawnSettings getMobSettings() {
        return mobSettings;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }
}

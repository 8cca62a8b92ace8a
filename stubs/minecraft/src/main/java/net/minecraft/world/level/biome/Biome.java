// Stand-in for Minecraft's Biome: whether rain falls in it; the world's one biome, plains.
package net.minecraft.world.level.biome;

public class Biome {
    /** Plains, the biome of the stand-in's world (registered under minecraft:plains). */
    public static final Biome PLAINS = new Biome(true);
    private final boolean hasPrecipitation;

    public Biome(boolean hasPrecipitation) {
        this.hasPrecipitation = hasPrecipitation;
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }
}

// Stand-in for Minecraft's Biome: whether rain falls in it.
package net.minecraft.world.level.biome;

public class Biome {
    private final boolean hasPrecipitation;

    public Biome(boolean hasPrecipitation) {
        this.hasPrecipitation = hasPrecipitation;
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }
}

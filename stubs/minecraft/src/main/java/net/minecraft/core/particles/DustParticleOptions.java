// Stand-in for Minecraft's DustParticleOptions: a coloured dust particle and its size.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        // Scale kept as given; Minecraft clamps it to 0.01–4.
        this.scale = scale;
    }

    public Vector3f getColor() {
        return color;
    }

    public float getScale() {
        return scale;
    }

    /** As the particle command writes it. */
    @Override
    public String toString() {
        return "minecraft:dust{color:[" + color.x + "," + color.y + "," + color.z + "],scale:" + scale + "}";
    }

    public static final DustParticleOptions REDSTONE = new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 1.0F);
}

// Stand-in for Minecraft's ParticleTypes: the vanilla particles that the mods send.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType BUBBLE_COLUMN_UP = new SimpleParticleType("minecraft:bubble_column_up");

    private ParticleTypes() {
    }
}

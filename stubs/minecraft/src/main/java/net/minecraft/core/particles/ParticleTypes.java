// Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds that the mods name.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType CRIT = new SimpleParticleType("crit");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");

    private ParticleTypes() {
    }
}

// Stand-in for Minecraft's ParticleTypes: the vanilla particles that the mods name.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");
    public static final SimpleParticleType POOF = new SimpleParticleType("poof");
    public static final SimpleParticleType CRIT = new SimpleParticleType("crit");
    public static final SimpleParticleType BUBBLE_COLUMN_UP = new SimpleParticleType("bubble_column_up");
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(false, null) {
        @Override
        public com.mojang.serialization.Codec<BlockParticleOption> codec() {
            return null;
        }
    };

    private ParticleTypes() {
    }
}

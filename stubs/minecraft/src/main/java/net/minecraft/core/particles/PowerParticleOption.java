// Stand-in for Minecraft's PowerParticleOption (1.21.9): a particle (dragon breath) with a power.
package net.minecraft.core.particles;

public record PowerParticleOption(ParticleType<?> type, float power) implements ParticleOptions {
    public static PowerParticleOption create(ParticleType<?> type, float power) {
        return new PowerParticleOption(type, power);
    }

    @Override
    public ParticleType<?> getType() {
        return type;
    }
}

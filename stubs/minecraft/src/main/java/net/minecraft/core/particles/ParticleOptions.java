// Stand-in for Minecraft's ParticleOptions: a kind of particle with its settings.
package net.minecraft.core.particles;

public interface ParticleOptions {
}

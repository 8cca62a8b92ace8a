// Stand-in for the Cataclysm mod's NotSpinTrailParticleOptions: the client options of its not_spin_trail particle.
package com.github.L_Ender.cataclysm.client.particle.Options;

import net.minecraft.core.particles.ParticleOptions;

public record NotSpinTrailParticleOptions(float r, float g, float b, float gravity, float reduction, float acceleration, double direction, int life) implements ParticleOptions {
}

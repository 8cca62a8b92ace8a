// Stand-in for the Cataclysm mod's CustomPoofParticleOptions: the client options of its custom_poof particle.
package com.github.L_Ender.cataclysm.client.particle.Options;

import net.minecraft.core.particles.ParticleOptions;

public record CustomPoofParticleOptions(int r, int g, int b, float gravity) implements ParticleOptions {
}

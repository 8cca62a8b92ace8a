// Stand-in for the Cataclysm mod's LightningParticleOptions: the client options of its lightning particle.
package com.github.L_Ender.cataclysm.client.particle.Options;

import net.minecraft.core.particles.ParticleOptions;

public record LightningParticleOptions(int r, int g, int b) implements ParticleOptions {
}

// Stand-in for the Cataclysm mod's CircleLightningParticleOptions: the client options of its circle_lightning particle.
package com.github.L_Ender.cataclysm.client.particle.Options;

import net.minecraft.core.particles.ParticleOptions;

public record CircleLightningParticleOptions(float size, int r, int g, int b) implements ParticleOptions {
}

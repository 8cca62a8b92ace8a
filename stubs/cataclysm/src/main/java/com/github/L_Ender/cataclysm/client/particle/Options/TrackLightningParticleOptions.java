// Stand-in for the Cataclysm mod's TrackLightningParticleOptions: the client options of its track_lightning particle.
package com.github.L_Ender.cataclysm.client.particle.Options;

import net.minecraft.core.particles.ParticleOptions;

public record TrackLightningParticleOptions(int r, int g, int b) implements ParticleOptions {
}

// Stand-in for Minecraft's SimpleParticleType: a particle with no settings, named by its id.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    private final String id;

    public SimpleParticleType(String id) {
        this.id = id;
    }

    /** As the particle command writes it. */
    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}

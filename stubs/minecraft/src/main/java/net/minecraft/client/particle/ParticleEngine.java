// Stand-in for Minecraft's ParticleEngine: the client's providers by particle type. It records
// each particle it is asked to create, and hands the options to the type's provider (drawing none).
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class ParticleEngine {
    /** Every particle asked for, in order. */
    public final List<Created> created = new ArrayList<>();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new IdentityHashMap<>();

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** The particle that the options' provider makes in the client's level; null without a provider. */
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        created.add(new Created(options, x, y, z, xSpeed, ySpeed, zSpeed));
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        // The particle is only returned here; the game's engine also adds it, so it is ticked and
        // drawn.
        return provider == null ? null : provider.createParticle(options, Minecraft.getInstance().level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /** A provider made from a sprite set. */
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    public record Created(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    /** The particles an emitter following the entity gives off over its lifetime, recorded at once where the entity is. */
    public void createTrackingEmitter(net.minecraft.world.entity.Entity entity, ParticleOptions options, int lifetime) {
        created.add(new Created(options, entity.getX(), entity.getY(0.5D), entity.getZ(), 0.0D, 0.0D, 0.0D));
    }
}

// Stand-in for NeoForge's EntityCapability: a named capability of entities, with the provider that
// each entity type registered for it (RegisterCapabilitiesEvent); Entity.getCapability asks it.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityCapability<T, C> {
    private final ResourceLocation name;
    private final Map<EntityType<?>, ICapabilityProvider<Entity, C, T>> providers = new HashMap<>();

    private EntityCapability(ResourceLocation name) {
        this.name = name;
    }

    public static <T> EntityCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return new EntityCapability<>(name);
    }

    public ResourceLocation name() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public <E extends Entity> void register(EntityType<E> type, ICapabilityProvider<? super E, C, T> provider) {
        // A later provider for the same type replaces the earlier one; NeoForge keeps all and asks
        // each in turn.
        providers.put(type, (ICapabilityProvider<Entity, C, T>) provider);
    }

    /** The entity's capability, or null when its type has no provider. */
    public T getCapability(Entity entity, C context) {
        ICapabilityProvider<Entity, C, T> provider = providers.get(entity.getType());
        return provider == null ? null : provider.getCapability(entity, context);
    }
}

// Stand-in for Forge's EntityRenderersEvent: the client's entity renderer registration.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    /** Each entity type's renderer, made when registered. */
    public static final Map<EntityType<?>, Object> RENDERERS = new LinkedHashMap<>();

    public static class RegisterRenderers extends EntityRenderersEvent {
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            RENDERERS.put(type, provider.create(new EntityRendererProvider.Context()));
        }
    }
}

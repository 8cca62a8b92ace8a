// Stand-in for Minecraft's EntityRenderers: the renderer provider of each entity type, registered
// in client setup; the dispatcher makes each renderer from it.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderers {
    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        Minecraft.getInstance().getEntityRenderDispatcher().register(type, provider);
    }
}

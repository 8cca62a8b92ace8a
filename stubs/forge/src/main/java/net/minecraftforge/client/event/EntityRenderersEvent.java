// Stand-in for Forge's EntityRenderersEvent: RegisterLayerDefinitions, then RegisterRenderers, are posted on each mod bus as the
// client starts, for the mods to give their entity types' renderers.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    /** Posted before RegisterRenderers: the mods' model layers, baked when a renderer asks for them. */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        public void registerLayerDefinition(net.minecraft.client.model.geom.ModelLayerLocation location,
                java.util.function.Supplier<net.minecraft.client.model.geom.builders.LayerDefinition> supplier) {
            // The supplier runs at once here, while Forge keeps it and calls it only when the
            // model layers are built.
            net.minecraft.client.model.geom.EntityModelSet.register(location, supplier.get());
        }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        private final EntityRenderDispatcher dispatcher;

        public RegisterRenderers(EntityRenderDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            dispatcher.register(type, provider);
        }

        public <T extends net.minecraft.world.level.block.entity.BlockEntity> void registerBlockEntityRenderer(
                net.minecraft.world.level.block.entity.BlockEntityType<? extends T> type,
                net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<T> provider) {
            net.minecraft.client.renderer.blockentity.BlockEntityRenderers.register(type, provider);
        }
    }

    /**
     * Posted after the renderers are made: the mods add layers to the players' renderers (by skin) and
     * to entity renderers.
     */
    public static class AddLayers extends EntityRenderersEvent {
        private final java.util.Map<String, net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?>> skins;
        private final net.minecraft.client.model.geom.EntityModelSet entityModels;

        public AddLayers(java.util.Map<String, net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?>> skins, net.minecraft.client.model.geom.EntityModelSet entityModels) {
            this.skins = skins;
            this.entityModels = entityModels;
        }

        public java.util.Set<String> getSkins() {
            return skins.keySet();
        }

        @SuppressWarnings("unchecked")
        public <R extends net.minecraft.client.renderer.entity.LivingEntityRenderer<? extends net.minecraft.world.entity.player.Player, ? extends net.minecraft.client.model.EntityModel<? extends net.minecraft.world.entity.player.Player>>> R getSkin(String skin) {
            return (R) skins.get(skin);
        }

        public net.minecraft.client.model.geom.EntityModelSet getEntityModels() {
            return entityModels;
        }
    }
}

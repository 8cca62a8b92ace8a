// Stand-in for NeoForge's EntityRenderersEvent: posted on the mod bus on the client for mods to
// give their entity and block entity types renderers (kept by type; they draw nothing), and to add
// layers to the players' renderers.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    /** Posted before RegisterRenderers: the mods' model layers, baked when a renderer asks for them. */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        public void registerLayerDefinition(net.minecraft.client.model.geom.ModelLayerLocation location,
                java.util.function.Supplier<net.minecraft.client.model.geom.builders.LayerDefinition> supplier) {
            // Calls the supplier at once, unlike NeoForge, which keeps it and calls it when the
            // layer definitions are built.
            net.minecraft.client.model.geom.EntityModelSet.register(location, supplier.get());
        }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        /** The renderer provider of each entity type. */
        public static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

        /** The renderer provider of each block entity type. */
        public static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> BLOCK_ENTITY_PROVIDERS = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            PROVIDERS.put(type, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
            BLOCK_ENTITY_PROVIDERS.put(type, provider);
        }
    }

    /** The renderers are made: mods add layers to them (here the players' renderers, by skin model). */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skinMap;

        public AddLayers(Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skinMap) {
            this.skinMap = skinMap;
        }

        public Set<PlayerSkin.Model> getSkins() {
            return skinMap.keySet();
        }

        public EntityRendererProvider.Context getContext() {
            // A new, empty context on each call; NeoForge gives the one the renderers were made
            // with.
            return new EntityRendererProvider.Context();
        }

        /** The entity types that mods gave renderers. */
        public Set<net.minecraft.world.entity.EntityType<?>> getEntityTypes() {
            return RegisterRenderers.PROVIDERS.keySet();
        }

        /** The type's renderer, made from its provider when first asked for; null when it has none. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T extends net.minecraft.world.entity.Entity, R extends EntityRenderer<T>> R getRenderer(net.minecraft.world.entity.EntityType<? extends T> type) {
            var dispatcher = net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher();
            if (dispatcher.rendererOf(type) == null && RegisterRenderers.PROVIDERS.containsKey(type)) {
                dispatcher.register((net.minecraft.world.entity.EntityType) type, (EntityRendererProvider) RegisterRenderers.PROVIDERS.get(type));
            }
            return (R) dispatcher.rendererOf(type);
    }

        /** The baked models that layers take their parts from. */
        public net.minecraft.client.model.geom.EntityModelSet getEntityModels() {
            return net.minecraft.client.Minecraft.getInstance().getEntityModels();
        }

        /** The player renderer of that skin model, or null. */
        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<? extends Player>> R getSkin(PlayerSkin.Model skinModel) {
            return (R) skinMap.get(skinModel);
        }
    }
}

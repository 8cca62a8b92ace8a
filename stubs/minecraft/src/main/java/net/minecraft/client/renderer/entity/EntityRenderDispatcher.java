// Stand-in for Minecraft's EntityRenderDispatcher: each entity type's renderer; a vanilla type gets a
// plain one (the game has one for each); the camera's view of entities (distance, light).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    public Camera camera = new Camera();

    /** Makes the type's renderer, as the game does from the registered providers. */
    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        // Made at once on registering; Minecraft makes renderers on resource reload.
        renderers.put(type, provider.create(new EntityRendererProvider.Context()));
    }

    /** The renderer made for the type, or null (NeoForge's AddLayers). */
    public EntityRenderer<?> rendererOf(EntityType<?> type) {
        return renderers.get(type);
    }

    /** The players' renderers, by skin model (made with the first that is asked for). */
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers;

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        if (playerRenderers == null) {
            playerRenderers = new java.util.LinkedHashMap<>();
            playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(new EntityRendererProvider.Context(), false));
            playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(new EntityRendererProvider.Context(), true));
        }
        return playerRenderers;
    }

    /** A player the client knows is drawn by the renderer of its skin's model; another entity by its type's. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<? super T>) getSkinMap().get(player.getSkin().model());
        }
        // a living type's is a living renderer, as the game's are
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(entity.getType(), type -> entity instanceof net.minecraft.world.entity.LivingEntity
            ? new LivingEntityRenderer<net.minecraft.world.entity.LivingEntity, net.minecraft.client.model.EntityModel<net.minecraft.world.entity.LivingEntity>>(new EntityRendererProvider.Context(), null, 0.5F) {
                @Override
                public ResourceLocation getTextureLocation(net.minecraft.world.entity.LivingEntity e) {
                    return defaultTexture(e);
                }
            }
            : new EntityRenderer<>(new EntityRendererProvider.Context()) {
                @Override
                public ResourceLocation getTextureLocation(Entity e) {
                    return defaultTexture(e);
                }
            });
    }

    private static ResourceLocation defaultTexture(Entity e) {
        return ResourceLocation.withDefaultNamespace("textures/entity/" + ResourceLocation.parse(e.getType().toString()).getPath() + ".png");
    }

    /** Draws the entity at that offset from the camera. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        // Only the renderer's draw; Minecraft's also applies the render offset and draws shadow
        // and fire.
        getRenderer(entity).render(entity, yaw, partialTick, poseStack, buffers, light);
        poseStack.popPose();
    }

    /** The squared distance of a point from the camera. */
    public double distanceToSqr(double x, double y, double z) {
        return camera.getPosition().distanceToSqr(x, y, z);
    }

    /** Full light: the stand-in lights nothing. */
    public int getPackedLightCoords(Entity entity, float partialTick) {
        return 0xF000F0;
    }

    public Quaternionf cameraOrientation() {
        // Always the identity, ignoring overrideCameraOrientation; Minecraft's gives the camera's
        // rotation.
        return new Quaternionf();
    }

    private org.joml.Quaternionf cameraOrientation;
    private boolean shouldRenderShadow = true;

    public void overrideCameraOrientation(org.joml.Quaternionf orientation) {
        cameraOrientation = orientation;
    }

    public void setRenderShadow(boolean renderShadow) {
        shouldRenderShadow = renderShadow;
    }

    /** The entity's squared distance from the camera. */
    public double distanceToSqr(Entity entity) {
        return distanceToSqr(entity.getX(), entity.getY(), entity.getZ());
    }

    /** Whether the entity is drawn: its renderer's say. */
    @SuppressWarnings("unchecked")
    public <E extends Entity> boolean shouldRender(E entity, net.minecraft.client.renderer.culling.Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        return renderer != null && renderer.shouldRender(entity, frustum, camX, camY, camZ);
    }

    /** Draws an entity's ground shadow (drawing is the engine's). */
    private static void renderShadow(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers,
            net.minecraft.world.entity.Entity entity, float opacity, float partialTick, net.minecraft.world.level.LevelReader level, float radius) {
    }
}

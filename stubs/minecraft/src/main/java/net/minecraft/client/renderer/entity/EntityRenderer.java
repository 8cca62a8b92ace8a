// Stand-in for Minecraft's EntityRenderer: draws an entity; draws nothing, but prints each entity
// drawn with where the pose puts it and which way its up points, as
// "[draw] <entity type> at (x, y, z) up (x, y, z)"; then its name tag where the loaders' hook or the
// game shows it, as "[draw] name tag "<text>" at (x, y, z)", half a block over the entity's head.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Locale;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import org.joml.Vector3f;
import standin.Output;

public abstract class EntityRenderer<T extends Entity> {
    protected float shadowRadius;
    /** How dark its shadow is (shadows are drawn by the engine). */
    protected float shadowStrength = 1.0F;

    protected final EntityRenderDispatcher entityRenderDispatcher = net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher();

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /** The font name tags are drawn with. */
    public net.minecraft.client.gui.Font getFont() {
        return net.minecraft.client.Minecraft.getInstance().font;
    }

    public float shadowRadius() {
        return shadowRadius;
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    /** Whether it is drawn: near enough (shouldRenderAtSqrDistance) and its box in sight. */
    public boolean shouldRender(T entity, net.minecraft.client.renderer.culling.Frustum frustum, double camX, double camY, double camZ) {
        // Minecraft's also draws an entity with noCulling set whatever the frustum says; this stub
        // ignores that flag.
        return entity.shouldRenderAtSqrDistance(entity.distanceToSqr(camX, camY, camZ)) && frustum.isVisible(entity.getBoundingBox().inflate(0.5));
    }

    /** 1.21.2: what the entity's drawing needs, taken from it (its type, position and size). */
    public void extractRenderState(T entity, net.minecraft.client.renderer.entity.state.EntityRenderState state, float partialTick) {
        state.entityType = entity.getType();
        // Current position, not eased by partialTick; Minecraft's lerps from the old position.
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
    }

    /** 1.21.9: submits the extracted state's drawing (the stand-in draws nothing). */
    public void submit(net.minecraft.client.renderer.entity.state.EntityRenderState state, PoseStack poseStack,
            net.minecraft.client.renderer.SubmitNodeCollector collector, net.minecraft.client.renderer.state.level.CameraRenderState camera) {
    }

    public void render(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        Vector3f at = poseStack.last().pose().getTranslation(new Vector3f());
        Vector3f up = poseStack.last().pose().transformDirection(new Vector3f(0, 1, 0));
        Output.line(String.format(Locale.ROOT, "[draw] %s at (%.2f, %.2f, %.2f) up (%.2f, %.2f, %.2f)", entity.getType(), at.x, at.y, at.z, up.x, up.y, up.z));
        Component[] content = {entity.getDisplayName()};
        Boolean show = null;
        for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
            Boolean answer = listener.nameTag(entity, content, poseStack, buffers, light, partialTick);
            show = answer != null ? answer : show;
        }
        if (show == Boolean.TRUE || show == null && shouldShowName(entity)) {
            renderNameTag(entity, content[0], poseStack, buffers, light, partialTick);
        }
    }

    /** Whether the game shows the entity's name tag (the entity's own say: a custom name set to show). */
    protected boolean shouldShowName(T entity) {
        return entity.shouldShowName();
    }

    /** The name tag (1.21's form, with the partial tick): 1.20's form draws it. */
    protected void renderNameTag(T entity, Component name, PoseStack poseStack, MultiBufferSource buffers, int light, float partialTick) {
        renderNameTag(entity, name, poseStack, buffers, light);
    }

    /** The name tag, half a block over the entity's head (1.20's form). */
    protected void renderNameTag(T entity, Component name, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // No distance limit here; Minecraft's skips tags beyond 64 blocks (squared distance 4096).
        Vector3f at = poseStack.last().pose().transformPosition(new Vector3f(0.0F, entity.getBbHeight() + 0.5F, 0.0F));
        Output.line(String.format(Locale.ROOT, "[draw] name tag \"%s\" at (%.2f, %.2f, %.2f)", name.getString(), at.x, at.y, at.z));
    }

    /** The block light the entity is drawn with at that block (the level's light). */
    protected int getBlockLightLevel(T entity, net.minecraft.core.BlockPos pos) {
        return entity.level().getBrightness(net.minecraft.world.level.LightLayer.BLOCK, pos);
    }

    /** The sky light the entity is drawn with at that block (the level's light). */
    protected int getSkyLightLevel(T entity, net.minecraft.core.BlockPos pos) {
        return entity.level().getBrightness(net.minecraft.world.level.LightLayer.SKY, pos);
    }

    /** Where it is drawn relative to its position (none for most). */
    public net.minecraft.world.phys.Vec3 getRenderOffset(T entity, float partialTick) {
        return net.minecraft.world.phys.Vec3.ZERO;
    }
}

// Stand-in for Minecraft's EntityRenderer: draws an entity; draws nothing, but prints each entity
// drawn with where the pose puts it and which way its up points, as
// "[draw] <entity type> at (x, y, z) up (x, y, z)".
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Locale;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import org.joml.Vector3f;
import standin.Output;

public abstract class EntityRenderer<T extends Entity> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public float shadowRadius() {
        return shadowRadius;
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    public void render(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        Vector3f at = poseStack.last().pose().getTranslation(new Vector3f());
        Vector3f up = poseStack.last().pose().transformDirection(new Vector3f(0, 1, 0));
        Output.line(String.format(Locale.ROOT, "[draw] %s at (%.2f, %.2f, %.2f) up (%.2f, %.2f, %.2f)", entity.getType(), at.x, at.y, at.z, up.x, up.y, up.z));
    }
}

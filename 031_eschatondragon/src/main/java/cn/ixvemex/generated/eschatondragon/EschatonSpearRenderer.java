/*
 * Renders the spear entity as its item model in the ground display context, turned so the model's
 * +Y axis points along the direction of flight. It then draws the trail and star through
 * EschatonSpearFx. The heading comes from EschatonSpearFx.recordHeading, which also records the
 * trail point that the effects read in the same frame, so that call must stay before
 * EschatonSpearFx.render.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class EschatonSpearRenderer extends EntityRenderer<EschatonSpearEntity> {
    private final ItemRenderer itemRenderer;

    public EschatonSpearRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(
            EschatonSpearEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack pose,
            MultiBufferSource buffer,
            int packedLight) {
        pose.pushPose();
        // Point the model along the spear's recorded flight path, falling
        // back to the interpolated entity rotation.
        Vec3 flight = EschatonSpearFx.recordHeading(entity, partialTick);
        if (flight == null) {
            flight = Vec3.directionFromRotation(
                    Mth.lerp(partialTick, entity.xRotO, entity.getXRot()),
                    Mth.lerp(partialTick, entity.yRotO, entity.getYRot()));
        }
        // Turns the model so its local +Y follows the flight direction.
        pose.mulPose(flightBasis(flight));
        this.itemRenderer.renderStatic(
                entity.getItem(),
                ItemDisplayContext.GROUND,
                packedLight,
                OverlayTexture.NO_OVERLAY,
                pose,
                buffer,
                entity.level(),
                entity.getId());
        // The basis is popped before the effects are drawn, because their head-relative vertices
        // are world-aligned and must not be rotated.
        pose.popPose();
        EschatonSpearFx.render(entity, partialTick, pose, buffer);
        // The base renderer draws the name tag when the entity should show one.
        super.render(entity, entityYaw, partialTick, pose, buffer, packedLight);
    }

    /**
     * Builds an orthonormal rotation whose columns send model X to side, Y to the flight direction
     * and Z to front. Because side × tip = front, the result is a proper rotation without
     * mirroring. The reference switches to +Z for near-vertical flight so the cross product does
     * not collapse. Example: flight (0, 0, 1) gives front = Y × Z = (1, 0, 0) and side = Z × X =
     * (0, 1, 0).
     */
    private static Matrix4f flightBasis(Vec3 flight) {
        Vector3f tip = new Vector3f((float) flight.x, (float) flight.y, (float) flight.z);
        if (tip.lengthSquared() < 1.0E-8F) {
            tip.set(0.0F, 0.0F, 1.0F);
        }
        tip.normalize();
        Vector3f reference = Math.abs(tip.y) > 0.999F ? new Vector3f(0.0F, 0.0F, 1.0F) : new Vector3f(0.0F, 1.0F, 0.0F);
        Vector3f front = new Vector3f(reference).cross(tip).normalize();
        Vector3f side = new Vector3f(tip).cross(front).normalize();
        Matrix4f basis = new Matrix4f();
        basis.setColumn(0, new Vector4f(side.x, side.y, side.z, 0.0F));
        basis.setColumn(1, new Vector4f(tip.x, tip.y, tip.z, 0.0F));
        basis.setColumn(2, new Vector4f(front.x, front.y, front.z, 0.0F));
        basis.setColumn(3, new Vector4f(0.0F, 0.0F, 0.0F, 1.0F));
        return basis;
    }

    @Override
    public ResourceLocation getTextureLocation(EschatonSpearEntity entity) {
        // A fixed texture ID; the model itself is drawn by the item renderer from the entity's
        // item stack.
        return ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "textures/item/hoggeni_spear_3d.png");
    }
}

/*
 * Draws a thrown knife entity using the knife item's model, pointed along the entity's
 * interpolated facing. render gets a unit direction from lerpLook, lifts and shrinks the pose, and
 * turns the model's +X axis onto that direction. It then tilts the model and draws it twice
 * through renderFlat, once flipped about Y. The push/pop pair keeps all of these transforms local
 * before the base render runs.
 */
package cn.ixvemex.generated.mod1a6ab6ac.client;

import cn.ixvemex.generated.mod1a6ab6ac.RealKnifeMod;
import cn.ixvemex.generated.mod1a6ab6ac.entity.ThrownKnifeEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ThrownKnifeRenderer extends EntityRenderer<ThrownKnifeEntity> {

    /**
     * Built once, when this class is first initialised, so the knife item must already be
     * obtainable at that point; every knife entity shares this stack.
     */
    private static final ItemStack KNIFE = new ItemStack((ItemLike) RealKnifeMod.REAL_KNIFE.get());
    private final ItemRenderer itemRenderer;

    public ThrownKnifeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.itemRenderer = ctx.getItemRenderer();
        this.shadowRadius = 0.25f;
    }

    @Override
    public void render(ThrownKnifeEntity entity, float entityYaw, float partialTicks,
                       PoseStack pose, MultiBufferSource bufferSource, int packedLight) {
        // Yaw and pitch are blended between the previous and current tick by partialTicks, so the
        // knife turns smoothly between ticks.
        Vec3 look = lerpLook(entity, partialTicks);

        pose.pushPose();
        pose.translate(0.0, 0.1, 0.0);
        pose.scale(0.55f, 0.55f, 0.55f);

        // 让物品尖端朝向运动方向
        Quaternionf rotation = new Quaternionf()
                .rotationTo(new Vector3f(1f, 0f, 0f), new Vector3f((float) look.x, (float) look.y, (float) look.z).normalize());
        // rotationTo maps +X onto the look vector; lerpLook never returns a near-zero vector, so
        // normalize always has a direction to work with.
        pose.mulPose(rotation);
        // 绕 Z 轴旋转 -45°，使物品贴图的对角线与运动方向对齐
        pose.mulPose(new Quaternionf().rotationXYZ(0f, 0f, -0.7853982f));

        // 绕 Y 轴旋转 180° 再渲染一次，使正反两面都可见
        BakedModel model = itemRenderer.getModel(KNIFE, entity.level(), null, 0);
        renderFlat(pose, bufferSource, packedLight, model);
        // No push happens between the two draws, so this turn stacks on the tilt and the second
        // draw mirrors the first.
        pose.mulPose(Axis.YP.rotationDegrees(180f));
        renderFlat(pose, bufferSource, packedLight, model);

        // Must pair with pushPose before super.render, so anything the base renderer draws uses
        // the untransformed pose.
        pose.popPose();
        super.render(entity, entityYaw, partialTicks, pose, bufferSource, packedLight);
    }

    private void renderFlat(PoseStack pose, MultiBufferSource bufferSource, int packedLight, BakedModel model) {
        // FIXED display context, not left-handed, with no damage overlay tint.
        itemRenderer.render(KNIFE, ItemDisplayContext.FIXED, false,
                pose, bufferSource, packedLight, OverlayTexture.NO_OVERLAY, model);
    }

    /**
     * Converts degrees to radians, then to a unit direction with yaw 0 along +Z; yaw 90 and pitch
     * 0 give (-1, 0, 0), and positive pitch points downward. The result falls back to +Z when its
     * squared length is below 1e-4.
     */
    private static Vec3 lerpLook(ThrownKnifeEntity e, float pt) {
        float yaw = Mth.lerp(pt, e.yRotO, e.getYRot()) * Mth.DEG_TO_RAD;
        float pitch = Mth.lerp(pt, e.xRotO, e.getXRot()) * Mth.DEG_TO_RAD;
        Vec3 v = new Vec3(-Mth.sin(yaw) * Mth.cos(pitch),
                -Mth.sin(pitch),
                Mth.cos(yaw) * Mth.cos(pitch));
        return v.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : v;
    }

    @Override
    public ResourceLocation getTextureLocation(ThrownKnifeEntity entity) {
        // The knife is drawn from the item model's own textures, so this location only meets the
        // base renderer's contract.
        return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    }
}

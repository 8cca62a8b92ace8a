/*
 * Draws a pulsing, slowly turning translucent sphere around the boss while its phase is 1. The
 * size breathes and the opacity follows the boss's shield ratio plus a pulse. It pushes a pose,
 * moves and rotates it, then draws two spheres into the same buffer: the main bubble and a
 * slightly larger, fainter shell. drawSphere splits a sphere into latitude bands and longitude
 * segments and emits each cell as a quad through emit, which computes position, texture coordinate
 * and outward normal.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.WardenModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class ShieldBubbleLayer<T extends MoonRainbowWarden, M extends WardenModel<T>>
   extends RenderLayer<T, M> {
   /**
    * Package-visible, as is drawSphere, so other client code can reuse the same bubble.
    */
   static final ResourceLocation SHIELD_TEX = new ResourceLocation(
      "boss_boss_1_png_boss_bos", "textures/entity/shield_bubble.png"
   );
   /**
    * drawSphere uses 12 and 24 directly, giving 288 quads (1152 vertices) per sphere.
    */
   private static final int LAT_STEPS = 12;
   private static final int LON_STEPS = 24;
   private static final float PI = (float) Math.PI;
   private static final float TWO_PI = (float) (Math.PI * 2);

   public ShieldBubbleLayer(RenderLayerParent<T, M> parent) {
      super(parent);
   }

   public void m_6494_(
      PoseStack poseStack,
      MultiBufferSource buffer,
      int packedLight,
      T entity,
      float limbSwing,
      float limbSwingAmount,
      float partialTick,
      float ageInTicks,
      float netHeadYaw,
      float headPitch
   ) {
      float ratio = entity.getShieldRatio();
      // A negative shield ratio hides the bubble, as does m_20145_() being true.
      if (entity.getPhase() == 1 && !(ratio < 0.0F) && !entity.m_20145_()) {
         // Radius varies by ±2.5%, so about 2.68 to 2.82 blocks.
         float breathe = 1.0F + Mth.m_14031_(ageInTicks * 0.13F) * 0.025F;
         float radius = 2.75F * breathe;
         // A full shield gives a base alpha of 0.72 and an empty one 0.32, each scaled by a pulse
         // from 0.7 to 1.0.
         float alpha = (0.32F + 0.4F * ratio) * (0.85F + 0.15F * Mth.m_14031_(ageInTicks * 0.3F));
         // Paired with m_85849_ below, so the translation and rotations do not leak into later
         // layers.
         poseStack.m_85836_();
         poseStack.m_252880_(0.0F, -0.24899995F, 0.0F);
         poseStack.m_252781_(Axis.f_252436_.m_252961_(ageInTicks * 0.018F));
         // Adds a small oscillating tilt on a second axis on top of the slow spin.
         poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(ageInTicks * 0.05F) * 3.5F));
         VertexConsumer vc = buffer.m_6299_(RenderType.m_234338_(SHIELD_TEX));
         int overlay = LivingEntityRenderer.m_115338_(entity, 0.0F);
         // Main bubble plus a slightly larger, fainter outer shell.
         drawSphere(poseStack, vc, packedLight, overlay, radius, alpha);
         drawSphere(poseStack, vc, packedLight, overlay, radius * 1.06F, alpha * 0.3F);
         poseStack.m_85849_();
      }
   }

   static void drawSphere(
      PoseStack poseStack, VertexConsumer vc, int packedLight, int overlay, float radius, float alpha
   ) {
      // Read once because the pose stack does not change while the sphere is emitted.
      Matrix4f matrix = poseStack.m_85850_().m_252922_();
      Matrix3f normals = poseStack.m_85850_().m_252943_();

      for (int la = 0; la < 12; la++) {
         float t0 = la / 12.0F;
         float t1 = (la + 1) / 12.0F;
         // Latitude runs from -π/2 to π/2; at la = 0 the lower ring has radius 0, so the first
         // band closes at the pole.
         float a0 = (t0 - 0.5F) * PI;
         float a1 = (t1 - 0.5F) * PI;
         float sy0 = Mth.m_14031_(a0) * radius;
         float rr0 = Mth.m_14089_(a0) * radius;
         float sy1 = Mth.m_14031_(a1) * radius;
         float rr1 = Mth.m_14089_(a1) * radius;

         for (int lo = 0; lo < 24; lo++) {
            float u0 = lo / 24.0F;
            float u1 = (lo + 1) / 24.0F;
            float b0 = u0 * TWO_PI;
            float b1 = u1 * TWO_PI;
            // The four corners go around the cell in order, as quad rendering expects; u follows
            // longitude and v latitude, so the texture wraps once around and once top to bottom.
            emit(vc, matrix, normals, packedLight, overlay, alpha, rr0, sy0, b0, a0, u0, t0);
            emit(vc, matrix, normals, packedLight, overlay, alpha, rr1, sy1, b0, a1, u0, t1);
            emit(vc, matrix, normals, packedLight, overlay, alpha, rr1, sy1, b1, a1, u1, t1);
            emit(vc, matrix, normals, packedLight, overlay, alpha, rr0, sy0, b1, a0, u1, t0);
         }
      }
   }

   private static void emit(
      VertexConsumer vc,
      Matrix4f matrix,
      Matrix3f normals,
      int packedLight,
      int overlay,
      float alpha,
      float ringRadius,
      float y,
      float lon,
      float lat,
      float u,
      float v
   ) {
      // The normal is the unit direction from the centre, independent of radius, so both shells
      // light the same way.
      float cosLat = Mth.m_14089_(lat);
      float nx = cosLat * Mth.m_14089_(lon);
      float nz = cosLat * Mth.m_14031_(lon);
      float ny = Mth.m_14031_(lat);
      vc.m_252986_(matrix, Mth.m_14089_(lon) * ringRadius, y, Mth.m_14031_(lon) * ringRadius)
         .m_85950_(1.0F, 1.0F, 1.0F, alpha)
         .m_7421_(u, v)
         .m_86008_(overlay)
         .m_85969_(packedLight)
         .m_252939_(normals, nx, ny, nz)
         .m_5752_();
   }
}

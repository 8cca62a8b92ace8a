/*
 * Draws a second, glowing pass of a warden model in which only a chosen subset of parts is
 * visible, coloured by a texture and alpha supplied per entity. On each render it asks the
 * DrawSelector for the glowing parts, sets the part flag on all parts and clears it on the chosen
 * ones, renders the whole model once, and then clears the flag on every part. The texture, alpha
 * and part choice are supplied as functions by whoever builds the layer, so one class serves
 * several glow effects.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.WardenModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.warden.Warden;

public class RainbowEmissiveLayer<T extends Warden, M extends WardenModel<T>> extends RenderLayer<T, M> {
   private final Function<T, ResourceLocation> texture;
   private final RainbowEmissiveLayer.AlphaFunction<T> alpha;
   private final RainbowEmissiveLayer.DrawSelector<T, M> draw;

   public RainbowEmissiveLayer(
      RenderLayerParent<T, M> parent,
      Function<T, ResourceLocation> texture,
      RainbowEmissiveLayer.AlphaFunction<T> alpha,
      RainbowEmissiveLayer.DrawSelector<T, M> draw
   ) {
      super(parent);
      this.texture = texture;
      this.alpha = alpha;
      this.draw = draw;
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
      // Skips the pass when m_20145_() is true; a MoonRainbowWarden is drawn only while its phase
      // is below 2, while other Warden types pass the phase test.
      if (!entity.m_20145_() && (!(entity instanceof MoonRainbowWarden boss) || boss.getPhase() < 2)) {
         List<ModelPart> glowParts = this.draw.select(this.m_117386_());
         // Must run before rendering, because the model is rendered as a whole and the part flags
         // decide what appears.
         this.selectOnly(glowParts);
         VertexConsumer vertexConsumer = buffer.m_6299_(
            RenderType.m_234338_(this.texture.apply(entity))
         );
         // Colour multipliers stay at 1 so the texture shows as is, and only alpha changes per
         // entity and frame.
         this.m_117386_()
            .m_7695_(
               poseStack,
               vertexConsumer,
               packedLight,
               LivingEntityRenderer.m_115338_(entity, 0.0F),
               1.0F,
               1.0F,
               1.0F,
               this.alpha.get(entity, partialTick, ageInTicks)
            );
         // Without this the parts stay hidden for later layers and frames, since the model
         // instance is shared. It clears the flag on every part, not only the ones set above.
         this.restore();
      }
   }

   // Hides every model part except the selected glowing ones.
   private void selectOnly(List<ModelPart> glowParts) {
      this.m_117386_().m_142109_().m_171331_().forEach(part -> part.f_233556_ = true);
      // A part returned by the selector is shown even if it is a child of a hidden part only when
      // the model honours the flag per part; duplicates in the list are harmless.
      glowParts.forEach(part -> part.f_233556_ = false);
   }

   private void restore() {
      this.m_117386_().m_142109_().m_171331_().forEach(part -> part.f_233556_ = false);
   }

   /**
    * Supplies the pass's alpha from the entity and the render timing values, so it can pulse over
    * time.
    */
   public interface AlphaFunction<T extends Warden> {
      float get(T entity, float partialTick, float ageInTicks);
   }

   /**
    * Picks which parts of the given model glow; an empty list hides the whole model for this pass.
    */
   public interface DrawSelector<T extends Warden, M extends EntityModel<T>> {
      List<ModelPart> select(M model);
   }
}

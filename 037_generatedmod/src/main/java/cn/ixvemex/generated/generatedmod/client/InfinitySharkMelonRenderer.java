/*
 * Draws the infinity shark melon item from BASE_MODEL, a model that ModelRegistration loads on its
 * own so that m_119422_ can find it. The base model is drawn through every render pass and render
 * type it reports, with the stack's m_41790_ flag passed along. Only when that flag is set and the
 * buffers are a BufferSource are the two swirl layers added. Each swirl goes through renderSwirl,
 * which tints the draw with a shader colour and submits it at once. Both swirls read one shared
 * clock, so their colours stay a fixed distance apart.
 */
package cn.ixvemex.generated.generatedmod.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 无限鲨鱼西瓜的物品渲染器：绘制基础模型，带附魔光效时再叠加两层随时间变色的光效。
 */
public class InfinitySharkMelonRenderer extends BlockEntityWithoutLevelRenderer {
  /**
   * Registered as an extra model by ModelRegistration, which the lookup in m_108829_ depends on.
   */
  public static final ModelResourceLocation BASE_MODEL = new ModelResourceLocation(
    new ResourceLocation("watermelonmod", "item/infinity_shark_melon_base"),
    "inventory"
  );

  private static final RenderType SWIRL_A = RenderType.m_110436_(
    ItemRenderer.f_273833_, 0.13F, 0.47F);
  private static final RenderType SWIRL_B = RenderType.m_110436_(
    ItemRenderer.f_273897_, 0.71F, 0.29F);
  /** 色相循环一周的时长（毫秒）。 */
  private static final long HUE_CYCLE_MILLIS = 5_000L;

  public InfinitySharkMelonRenderer() {
    super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
  }

  @Override
  public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                           MultiBufferSource buffers, int light, int overlay) {
    ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
    BakedModel model = itemRenderer.m_115103_().m_109393_().m_119422_(BASE_MODEL);
    boolean foil = stack.m_41790_();
    // Paired with the m_85849_() call at the end, so the base passes and the swirls share one pose
    // scope.
    pose.m_85836_();
    for (BakedModel bakedModel : model.getRenderPasses(stack, true)) {
      for (RenderType renderType : bakedModel.getRenderTypes(stack, true)) {
        VertexConsumer consumer = ItemRenderer.m_115222_(
          buffers, renderType, true, foil);
        itemRenderer.m_115189_(bakedModel, stack, light, overlay, pose, consumer);
      }
    }

    // buffers is narrowed to BufferSource because renderSwirl needs its m_109912_ call; other
    // buffer sources get only the base model.
    if (foil && buffers instanceof MultiBufferSource.BufferSource bufferSource) {
      long now = Util.m_137550_();
      // Both layers use the same now value; layer B is shifted by 2,300 ms and by half a hue turn,
      // so its hue stays 0.96 of a turn ahead of layer A, drawn at a lower alpha.
      renderSwirl(bufferSource, itemRenderer, model, stack, light, overlay, pose,
        SWIRL_A, now, 0.0F, 0.60F);
      renderSwirl(bufferSource, itemRenderer, model, stack, light, overlay, pose,
        SWIRL_B, now + 2_300L, 0.50F, 0.45F);
    }
    pose.m_85849_();
  }

  private static void renderSwirl(MultiBufferSource.BufferSource bufferSource,
                                  ItemRenderer itemRenderer, BakedModel model, ItemStack stack,
                                  int light, int overlay, PoseStack pose,
                                  RenderType swirl, long clock,
                                  float hueOffset, float alpha) {
    // Takes the position within the 5-second cycle, adds the offset, and wraps the result to 0..1:
    // at clock 14,600 the cycle gives 0.92, adding an offset of 0.5 makes 1.42, and that wraps to
    // 0.42.
    float hue = (float) (clock % HUE_CYCLE_MILLIS / (double) HUE_CYCLE_MILLIS);
    hue = (hue + hueOffset) % 1.0F;
    int rgb = Mth.m_14169_(hue, 0.85F, 1.0F);
    // The packed int is split into its three bytes and each is scaled to 0..1, so a byte of 0xFF
    // becomes 1.0.
    float r = ((rgb >> 16) & 0xFF) / 255.0F;
    float g = ((rgb >> 8) & 0xFF) / 255.0F;
    float b = (rgb & 0xFF) / 255.0F;
    // 着色器颜色只在本次立即提交的绘制期间生效，随后恢复
    RenderSystem.setShaderColor(r, g, b, alpha);
    try {
      itemRenderer.m_115189_(model, stack, light, overlay, pose,
        bufferSource.m_6299_(swirl));
      // This call comes before the reset so the layer is submitted while the tint set above is
      // still active.
      bufferSource.m_109912_(swirl);
    } finally {
      // Running in finally restores opaque white even when drawing throws, so later draws are not
      // left tinted.
      RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
  }

  @Mod.EventBusSubscriber(modid = "watermelonmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
  public static final class ModelRegistration {
    private ModelRegistration() {
    }

    @SubscribeEvent
    public static void onRegisterAdditionalModels(ModelEvent.RegisterAdditional event) {
      event.register(BASE_MODEL);
    }
  }
}

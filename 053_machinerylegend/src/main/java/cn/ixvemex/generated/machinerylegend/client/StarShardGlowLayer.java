/*
 * A render layer that redraws the parent model in a full-bright eyes pass. The glow is
 * half-transparent purple when RebellionLogic.isRebelVisual holds, green when
 * StarShardCarrier.isCarrier holds, and nothing otherwise. decorate attaches this layer to
 * living-entity renderers and records each one by identity in a static set. Repeat calls on the
 * same renderer return false and never stack a second glow. Anything that is not a
 * LivingEntityRenderer is ignored.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;
import cn.ixvemex.generated.machinerylegend.entity.StarShardCarrier;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * 携带星核碎片的生物发绿色微光，处于叛变视觉状态的生物发半透明紫光。
 */
public final class StarShardGlowLayer<T extends LivingEntity, M extends EntityModel<T>>
        extends RenderLayer<T, M> {
    private static final ResourceLocation GLOW_MASK = ResourceLocation.fromNamespaceAndPath(
            "machinery_legend", "textures/entity/star_shard_glow.png");
    /** 碎片携带者的光色（ARGB，不透明绿） */
    private static final int GLOW_COLOR = 0xFF2ECC44;
    /** 叛变者的光色（ARGB，半透明紫） */
    private static final int REBELLION_GLOW_COLOR = 0x80800080;
    /** eyes 渲染类型：不受环境光影响，始终全亮 */
    private static final RenderType GLOW_RENDER_TYPE = RenderType.eyes(GLOW_MASK);
    /** 挂过层的渲染器（按实例识别），同一渲染器不叠第二层 */
    private static final Set<Object> DECORATED = Collections.newSetFromMap(new IdentityHashMap<>());

    public StarShardGlowLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    /** 给生物渲染器挂上微光层；每个渲染器只挂一次，挂上时返回 true。 */
    @SuppressWarnings("unchecked")
    public static boolean decorate(Object renderer) {
        if (renderer instanceof LivingEntityRenderer<?, ?> living) {
            // add returns false when this renderer instance is already recorded, so a second
            // decorate call returns early.
            if (!DECORATED.add(living)) {
                return false;
            }
            ((LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>>) living)
                    .addLayer(new StarShardGlowLayer<>((RenderLayerParent<LivingEntity, EntityModel<LivingEntity>>) living));
            return true;
        }
        return false;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        // Invisible entities get no glow.
        if (entity.isInvisible()) {
            return;
        }
        boolean rebel = RebellionLogic.isRebelVisual(entity);
        if (!rebel && !StarShardCarrier.isCarrier(entity)) {
            return;
        }
        // A rebel that is also a carrier glows purple, since the rebel check wins.
        int color = rebel ? REBELLION_GLOW_COLOR : GLOW_COLOR;
        VertexConsumer consumer = buffer.getBuffer(GLOW_RENDER_TYPE);
        // 15728880 is the packed value for full block and sky light, so the glow ignores the
        // entity's own lighting.
        this.getParentModel().renderToBuffer(poseStack, consumer, 15728880,
                OverlayTexture.NO_OVERLAY, color);
    }
}

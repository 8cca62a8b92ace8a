/*
 * Draws the expanding ring of a ChiyouWaveEntity as coloured quads that carry only position and
 * colour, with no texture. Each frame the entity's age plus the partial tick becomes a radius
 * through ChiyouWaveEntity.radiusAt and an alpha that fades over the last ticks.
 * ChiyouWaveMesh.emit then streams the ring vertices through a callback into the buffer for the
 * BODY render type.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.ChiyouWaveEntity;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class ChiyouWaveRenderer extends EntityRenderer<ChiyouWaveEntity> {
    private static final ResourceLocation UNUSED =
            new ResourceLocation("boss_boss_1_png_boss_bos", "textures/item/chiyou_materials.png");

    public ChiyouWaveRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(ChiyouWaveEntity entity) {
        return UNUSED;
    }

    /**
     * Subclassing RenderType gives access to its inherited state shards when building BODY.
     */
    private static final class Layers extends RenderType {
        private Layers() {
            super("chiyou_unused", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256,
                    false, false, () -> {}, () -> {});
        }

        /**
         * Quad layer in the same vertex format as the private constructor, with a 32768 buffer
         * size and a composite state built from shards reached through this subclass.
         */
        static final RenderType BODY = RenderType.m_173215_(
                "chiyou_ring_body",
                DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS,
                32768,
                false,
                true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(Layers.f_173104_)
                        .m_110685_(Layers.f_110139_)
                        .m_110661_(Layers.f_110110_)
                        .m_110663_(Layers.f_110113_)
                        .m_110687_(Layers.f_110115_)
                        .m_110691_(false));
    }

    @Override
    public void m_7392_(ChiyouWaveEntity entity, float yaw, float pt, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        // The partial tick is added so the radius and the fade move smoothly between game ticks
        // rather than stepping once per tick.
        float age = entity.f_19797_ + pt;
        double radius = ChiyouWaveEntity.radiusAt(age);
        // Clamped to 0..1, alpha stays at 1 up to age 11 and then falls linearly to 0 at age 16;
        // for example, age 13.5 gives (16 - 13.5) / 5 = 0.5.
        float alpha = Math.min(1.0F, Math.max(0.0F, (16.0F - age) / 5.0F));
        VertexConsumer vertices = buffers.m_6299_(Layers.BODY);
        // Each vertex the mesh produces is transformed by the current pose matrix and takes the
        // RGBA the mesh supplies; 0.65 is passed to the mesh builder along with the radius and
        // alpha.
        ChiyouWaveMesh.emit(radius, 0.65D, alpha, (x, y, z, red, green, blue, buildingAlpha) -> vertices
                .m_252986_(pose.m_85850_().m_252922_(), (float) x, (float) y, (float) z)
                .m_85950_(red, green, blue, buildingAlpha)
                .m_5752_());
        // The base call comes after the ring is queued, so the inherited per-entity drawing still
        // happens.
        super.m_7392_(entity, yaw, pt, pose, buffers, light);
    }
}

/*
 * Builds a wither-shaped mesh from boxes in code and passes it to the parent wither model, whose
 * inherited animation moves these parts by their names.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import net.minecraft.client.model.WitherBossModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.boss.wither.WitherBoss;

/** 传奇凋零模型，仍为 MC 凋零兼容骨骼。 */
public final class LegendaryWitherModel extends WitherBossModel<WitherBoss> {

    public LegendaryWitherModel() {
        // The layer is rebuilt from scratch for every model instance constructed.
        super(createLayer().m_171564_());
    }

    /**
     * Starts a cube list whose first call receives (u, v) and whose second receives box position
     * and size; callers may chain further such pairs onto the result.
     */
    private static CubeListBuilder box(int u, int v, float x, float y, float z, float width,
            float height, float depth) {
        return CubeListBuilder.m_171558_().m_171514_(u, v).m_171481_(x, y, z, width, height, depth);
    }

    private static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("shoulders", box(0, 32, -10.0F, 3.9F, -0.5F, 20.0F, 3.0F, 3.0F), PartPose.f_171404_);

        // 11.7 degrees in radians, about 0.204; it tilts the ribcage and also places the tail.
        float ribAngle = (float) (Math.PI / 180.0 * 11.7);
        root.m_171599_("ribcage", box(0, 42, 0.0F, 0.0F, 0.0F, 3.0F, 10.0F, 3.0F).m_171514_(28, 42)
                .m_171481_(-4.0F, 1.5F, 0.5F, 11.0F, 2.0F, 2.0F).m_171514_(28, 48)
                .m_171481_(-4.0F, 4.0F, 0.5F, 11.0F, 2.0F, 2.0F).m_171514_(28, 54)
                .m_171481_(-4.0F, 6.5F, 0.5F, 11.0F, 2.0F, 2.0F),
                PartPose.m_171423_(-2.0F, 6.9F, -0.5F, ribAngle, 0.0F, 0.0F));
        // The tail pivot sits 10 units along the tilted ribcage from its pivot: y = 6.9 +
        // cos(0.204)·10 ≈ 16.69 and z = -0.5 + sin(0.204)·10 ≈ 1.53, the height of the ribcage's
        // first box.
        root.m_171599_("tail", box(14, 42, 0.0F, 0.0F, 0.0F, 3.0F, 6.0F, 3.0F),
                PartPose.m_171423_(-2.0F, 6.9F + (float) Math.cos(ribAngle) * 10.0F,
                        -0.5F + (float) Math.sin(ribAngle) * 10.0F, (float) (Math.PI / 180.0 * 47.7), 0.0F, 0.0F));
        root.m_171599_("center_head", box(0, 0, -4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.f_171404_);
        root.m_171599_("right_head", box(34, 0, -4.0F, -4.0F, -4.0F, 6.0F, 6.0F, 6.0F), PartPose.m_171419_(-8.0F, 4.0F, 0.0F));
        root.m_171599_("left_head", box(34, 14, -4.0F, -4.0F, -4.0F, 6.0F, 6.0F, 6.0F), PartPose.m_171419_(10.0F, 4.0F, 0.0F));

        // 64 by 64 is the texture size that all the offsets above must fit inside.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }
}

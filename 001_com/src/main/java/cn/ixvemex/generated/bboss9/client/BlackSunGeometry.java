/*
 * Builds the Black Sun's model as one baked root part holding a single child, "core", made of two
 * boxes on a 128x64 texture and posed at the origin.
 */
package cn.ixvemex.generated.bboss9.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

/** The Black Sun's core: a central sphere-like block with a thin ring around it. */
final class BlackSunGeometry {
    static ModelPart create() {
        MeshDefinition mesh = new MeshDefinition();
        // Both boxes are centred on the part origin: a 16-unit cube spanning -8..8 on each axis,
        // then a 28x1x28 slab spanning -14..14, with its texture starting at row 32, just below
        // the cube's 32 rows.
        mesh.m_171576_().m_171599_("core", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-8.0F, -8.0F, -8.0F, 16.0F, 16.0F, 16.0F)
                .m_171514_(0, 32).m_171481_(-14.0F, -0.5F, -14.0F, 28.0F, 1.0F, 28.0F), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64).m_171564_();
    }

    private BlackSunGeometry() {}
}

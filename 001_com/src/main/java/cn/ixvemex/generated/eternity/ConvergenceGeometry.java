/*
 * Builds Convergence's body layer from the standard humanoid mesh with no cube inflation, then
 * adds four boxes as children of its "body" part so they follow the body's pose. The result is a
 * 128x64 layer definition, and other code has to look the new parts up by the names given here.
 */
package cn.ixvemex.generated.eternity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Convergence's body layer: the humanoid mesh plus the parts ConvergenceModel moves under the
 * body (mantle, the two tassets and the halo).
 */
public final class ConvergenceGeometry {
    public static LayerDefinition create() {
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
        // The humanoid mesh already defines "body", and hanging the new parts on it makes them
        // inherit its rotation and position.
        PartDefinition body = mesh.m_171576_().getChild("body");
        // The mantle is a 10x20x1 panel that starts 2 units back and is posed 0.5 further, so it
        // spans z 2.5 to 3.5 behind the torso.
        body.m_171599_("mantle", CubeListBuilder.m_171558_().m_171514_(64, 0)
                .m_171481_(-5.0F, 0.0F, 2.0F, 10.0F, 20.0F, 1.0F), PartPose.m_171419_(0.0F, 0.0F, 0.5F));
        // The tassets are matching 5x6x5 boxes pivoted 11 units down and 2.5 to either side, told
        // apart only by their texture offsets (64,24) and (84,24).
        body.m_171599_("right_tasset", CubeListBuilder.m_171558_().m_171514_(64, 24)
                .m_171481_(-2.5F, 0.0F, -2.5F, 5.0F, 6.0F, 5.0F), PartPose.m_171419_(-2.5F, 11.0F, 0.0F));
        body.m_171599_("left_tasset", CubeListBuilder.m_171558_().m_171514_(84, 24)
                .m_171481_(-2.5F, 0.0F, -2.5F, 5.0F, 6.0F, 5.0F), PartPose.m_171419_(2.5F, 11.0F, 0.0F));
        // The halo has zero depth, a flat 12x12 plane pivoted 10 units above the body origin and 4
        // back.
        body.m_171599_("halo", CubeListBuilder.m_171558_().m_171514_(64, 40)
                .m_171481_(-6.0F, -6.0F, 0.0F, 12.0F, 12.0F, 0.0F), PartPose.m_171419_(0.0F, -10.0F, 4.0F));
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    private ConvergenceGeometry() {}
}

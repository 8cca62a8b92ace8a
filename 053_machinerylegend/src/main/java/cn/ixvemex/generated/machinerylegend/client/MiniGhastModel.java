/*
 * Builds and animates a small ghast-like model. createBodyLayer lays out a 16-unit cube body and
 * nine 2 by 9 by 2 tentacles near its underside. The constructor fetches the baked tentacles by
 * the same "tentacle" plus index names, so the names in both places must match. setupAnim tilts
 * each tentacle about its x axis from the entity's age in ticks.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.MiniGhastEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * The mini ghast: a ghast-shaped body with nine tentacles swaying with age (64×32 texture); the
 * renderer scales it down.
 */
public class MiniGhastModel extends HierarchicalModel<MiniGhastEntity> {
    private static final int TENTACLES = 9;
    private final ModelPart root;
    /**
     * Filled in the constructor in index order, so index i in setupAnim is the tentacle whose
     * offset createBodyLayer derived from i.
     */
    private final ModelPart[] tentacles = new ModelPart[TENTACLES];

    public MiniGhastModel(ModelPart root) {
        this.root = root;
        for (int i = 0; i < TENTACLES; i++) {
            this.tentacles[i] = root.getChild("tentacle" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.getRoot();
        parts.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-8.0F, -8.0F, -8.0F, 16.0F, 16.0F, 16.0F), PartPose.offset(0.0F, 17.6F, 0.0F));
        for (int i = 0; i < TENTACLES; i++) {
            // i / 3 is the row and i % 3 the column, and the divide and multiply by 2 cancel, with
            // odd rows shifted half a step. For i = 0, 1, 2, x is -0.75, 0.25 and 1.25; for i = 3,
            // 4, 5 it is -1.25, -0.25 and 0.75. z is the row minus one, so -1, 0 or 1. Both are
            // scaled by 5 below, giving a staggered 3 by 3 layout.
            float x = ((i % 3) - (i / 3 % 2) * 0.5F + 0.25F) / 2.0F * 2.0F - 1.0F;
            float z = (i / 3) / 2.0F * 2.0F - 1.0F;
            parts.addOrReplaceChild("tentacle" + i, CubeListBuilder.create().texOffs(0, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F),
                    PartPose.offset(x * 5.0F, 24.6F, z * 5.0F));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(MiniGhastEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        for (int i = 0; i < TENTACLES; i++) {
            // Adding i to the phase puts each tentacle at a different point of the swing; since
            // sin stays within plus or minus 1, the tilt stays between 0.2 and 0.6 radians. The
            // limb swing and head angles are not used.
            this.tentacles[i].xRot = 0.2F * Mth.sin(ageInTicks * 0.3F + i) + 0.4F;
        }
    }

    @Override
    public ModelPart root() {
        return this.root;
    }
}

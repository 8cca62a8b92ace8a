/*
 * Bakes the nether crystal leggings armor layer: the plain humanoid mesh with every cube grown by
 * 0.5 on each side, so it sits around the wearer's legs and body, on a 64 by 64 texture. Typed to
 * LivingEntity, it can be used for any living wearer.
 */
package cn.ixvemex.generated.netherarmy;


import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** The nether_crystal_leggings_armor layer: the humanoid cube set, slightly inflated (its own shape is art that is not here). */
public final class NetherCrystalLeggingsArmorModel extends HumanoidModel<LivingEntity> {
    /**
     * Registration and renderer must share this key, netherarmy:nether_crystal_leggings_armor with
     * layer "main", or no parts are found.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("netherarmy", "nether_crystal_leggings_armor"), "main");

    public NetherCrystalLeggingsArmorModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // With 0.5 added on every side, a 4-unit-wide leg cube is drawn 5 units wide, just outside
        // the leg it covers.
        return LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0.5F), 0.0F), 64, 64);
    }
}

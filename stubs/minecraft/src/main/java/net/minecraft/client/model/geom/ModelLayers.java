// Stand-in for Minecraft's ModelLayers: the vanilla entity model layers a mod bakes (the villager's and the
// signs'), registered with their definitions.
package net.minecraft.client.model.geom;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.WoodType;

public final class ModelLayers {
    public static final ModelLayerLocation VILLAGER = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("villager"), "main");

    static {
        EntityModelSet.register(VILLAGER, VillagerModel.createBodyModel());
        EntityModelSet.register(createSignModelName(WoodType.OAK), signModel());
    }

    private ModelLayers() {
    }

    public static ModelLayerLocation createSignModelName(WoodType type) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace("sign/" + type.name()), "main");
    }

    /** The standing sign: its board and its stick. */
    private static LayerDefinition signModel() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("sign", CubeListBuilder.create().addBox(-12.0F, -14.0F, -1.0F, 24.0F, 12.0F, 2.0F), PartPose.ZERO);
        root.addOrReplaceChild("stick", CubeListBuilder.create().addBox(-1.0F, -2.0F, -1.0F, 2.0F, 14.0F, 2.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }
}

// Stand-in for Minecraft's ModelLayers: the vanilla model layers the mods bake, each registered with
// its parts (humanoids with HumanoidModel's mesh, the armour layers grown by 1.0 and 0.5; the villager's
// and the signs' with their own definitions).
package net.minecraft.client.model.geom;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.WoodType;

public final class ModelLayers {
    /**
     * The player layers, slim ones included, get the plain humanoid mesh here, unlike Minecraft,
     * where PlayerModel's mesh adds sleeves, jacket and trouser layers and gives the slim one
     * thinner arms.
     */
    public static final ModelLayerLocation PLAYER = humanoid("player", "main", CubeDeformation.NONE);
    // registered for 091's visitor renderer (a player model, slim or wide, with armour)
    public static final ModelLayerLocation PLAYER_SLIM = humanoid("player_slim", "main", CubeDeformation.NONE);
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = humanoid("player", "inner_armor", new CubeDeformation(0.5F));
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = humanoid("player", "outer_armor", new CubeDeformation(1.0F));
    public static final ModelLayerLocation ZOMBIE = humanoid("zombie", "main", CubeDeformation.NONE);
    public static final ModelLayerLocation ZOMBIE_INNER_ARMOR = humanoid("zombie", "inner_armor", new CubeDeformation(0.5F));
    public static final ModelLayerLocation ZOMBIE_OUTER_ARMOR = humanoid("zombie", "outer_armor", new CubeDeformation(1.0F));
    public static final ModelLayerLocation HUSK = humanoid("husk", "main", CubeDeformation.NONE);
    // part 090 (nether army): the skeletons' armour layers and the horses' models it bakes
    public static final ModelLayerLocation SKELETON_INNER_ARMOR = humanoid("skeleton", "inner_armor", new CubeDeformation(0.5F));
    public static final ModelLayerLocation SKELETON_OUTER_ARMOR = humanoid("skeleton", "outer_armor", new CubeDeformation(1.0F));
    public static final ModelLayerLocation WITHER_SKELETON = registered("wither_skeleton", "main", net.minecraft.client.model.SkeletonModel.createBodyLayer());
    public static final ModelLayerLocation WITHER_SKELETON_INNER_ARMOR = humanoid("wither_skeleton", "inner_armor", new CubeDeformation(0.5F));
    public static final ModelLayerLocation WITHER_SKELETON_OUTER_ARMOR = humanoid("wither_skeleton", "outer_armor", new CubeDeformation(1.0F));
    public static final ModelLayerLocation SKELETON = registered("skeleton", "main", net.minecraft.client.model.SkeletonModel.createBodyLayer());
    /**
     * The skeleton horse, horse armour and phantom layers get the humanoid mesh here, unlike
     * Minecraft, where these layers have their own animal meshes.
     */
    public static final ModelLayerLocation SKELETON_HORSE = humanoid("skeleton_horse", "main", CubeDeformation.NONE);
    public static final ModelLayerLocation HORSE_ARMOR = humanoid("horse", "armor", new CubeDeformation(0.1F));
    public static final ModelLayerLocation PHANTOM = humanoid("phantom", "main", CubeDeformation.NONE);
    public static final ModelLayerLocation DROWNED = humanoid("drowned", "main", CubeDeformation.NONE);
    public static final ModelLayerLocation VILLAGER = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("villager"), "main");
    public static final ModelLayerLocation FURNACE_MINECART = minecart("furnace_minecart");
    public static final ModelLayerLocation WARDEN = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("warden"), "main");
    public static final ModelLayerLocation WITHER = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("wither"), "main");

    static {
        EntityModelSet.register(VILLAGER, VillagerModel.createBodyModel());
        EntityModelSet.register(WARDEN, net.minecraft.client.model.WardenModel.createBodyLayer());
        EntityModelSet.register(WITHER, net.minecraft.client.model.WitherBossModel.createBodyLayer());
        // Only oak's sign layer is registered, so baking another wood type's sign layer throws
        // here, unlike Minecraft, which has one for each wood type.
        EntityModelSet.register(createSignModelName(WoodType.OAK), signModel());
    }

    private ModelLayers() {
    }

    private static ModelLayerLocation registered(String model, String layer, LayerDefinition definition) {
        ModelLayerLocation location = new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), layer);
        EntityModelSet.register(location, definition);
        return location;
    }

    private static ModelLayerLocation humanoid(String model, String layer, CubeDeformation deformation) {
        ModelLayerLocation location = new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), layer);
        EntityModelSet.register(location, LayerDefinition.create(HumanoidModel.createMesh(deformation, 0.0F), 64, 64));
        return location;
    }

    private static ModelLayerLocation minecart(String model) {
        ModelLayerLocation location = new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), "main");
        MeshDefinition mesh = new MeshDefinition();
        // Only the bottom panel is made here, unlike Minecraft's minecart model, which also has
        // its sides.
        mesh.getRoot().addOrReplaceChild("bottom", CubeListBuilder.create().texOffs(0, 10).addBox(-10.0F, -8.0F, -1.0F, 20.0F, 16.0F, 2.0F), PartPose.offset(0.0F, 4.0F, 0.0F));
        EntityModelSet.register(location, LayerDefinition.create(mesh, 64, 32));
        return location;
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

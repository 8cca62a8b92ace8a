// Stand-in for Minecraft's HumanoidModel: the model of players and other humanoids, with its arms
// (the limb animation and drawing are the engine's).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public boolean crouching;
    /** How far into its swimming pose the entity is (0 to 1). */
    public float swimAmount;
    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;

    /** How an arm is held. */
    public enum ArmPose {
        EMPTY, ITEM, BLOCK, BOW_AND_ARROW, THROW_SPEAR, CROSSBOW_CHARGE, CROSSBOW_HOLD, SPYGLASS, TOOT_HORN, BRUSH;

        /** A pose added by Forge's create: whether it takes both hands, and how it poses the model. */
        private boolean twoHanded;
        private net.minecraftforge.client.IArmPoseTransformer forgeArmPose;

        public boolean isTwoHanded() {
            return twoHanded || this == BOW_AND_ARROW || this == CROSSBOW_CHARGE || this == CROSSBOW_HOLD;
        }

        /** Forge: poses the model's arm for a pose added by create (vanilla's poses are the engine's). */
        public <T extends net.minecraft.world.entity.LivingEntity> void applyTransform(HumanoidModel<T> model, T entity, net.minecraft.world.entity.HumanoidArm arm) {
            if (forgeArmPose != null) {
                forgeArmPose.applyTransform(model, entity, arm);
            }
        }

        /**
         * Forge: a new pose (Forge extends the enum). The stand-in allocates the new constant as Forge's
         * enum extension does, numbered after the game's ones.
         */
        public static ArmPose create(String name, boolean twoHanded, net.minecraftforge.client.IArmPoseTransformer forgeArmPose) {
            try {
                java.lang.reflect.Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
                field.setAccessible(true);
                sun.misc.Unsafe unsafe = (sun.misc.Unsafe) field.get(null);
                // The constant is never added to values(), so every created pose gets the same
                // ordinal, unlike Forge's enum extension.
                ArmPose pose = (ArmPose) unsafe.allocateInstance(ArmPose.class);
                unsafe.putObject(pose, unsafe.objectFieldOffset(Enum.class.getDeclaredField("name")), name);
                unsafe.putInt(pose, unsafe.objectFieldOffset(Enum.class.getDeclaredField("ordinal")), values().length);
                pose.twoHanded = twoHanded;
                pose.forgeArmPose = forgeArmPose;
                return pose;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not add arm pose " + name, e);
            }
        }
    }

    /** A model with empty parts (one whose layer is not baked here). */
    protected HumanoidModel() {
        rightArm = new ModelPart(java.util.Map.of());
        leftArm = new ModelPart(java.util.Map.of());
        head = new ModelPart(java.util.Map.of());
        hat = new ModelPart(java.util.Map.of());
        body = new ModelPart(java.util.Map.of());
        rightLeg = new ModelPart(java.util.Map.of());
        leftLeg = new ModelPart(java.util.Map.of());
    }

    public HumanoidModel(ModelPart root) {
        rightArm = part(root, "right_arm");
        leftArm = part(root, "left_arm");
        head = part(root, "head");
        hat = part(root, "hat");
        body = part(root, "body");
        rightLeg = part(root, "right_leg");
        leftLeg = part(root, "left_leg");
    }

    /** A part of the root; an empty one where a mod's mesh leaves it out. */
    private static ModelPart part(ModelPart root, String name) {
        // The game's constructor throws when a part is missing; here the part is left empty
        // instead.
        return root.hasChild(name) ? root.getChild(name) : new ModelPart(java.util.Map.of());
    }

    public ModelPart getHead() {
        return head;
    }

    /** Moves the pose to the arm's hand (where a held item is drawn). */
    public void translateToHand(net.minecraft.world.entity.HumanoidArm arm, com.mojang.blaze3d.vertex.PoseStack poseStack) {
        (arm == net.minecraft.world.entity.HumanoidArm.RIGHT ? rightArm : leftArm).translateAndRotate(poseStack);
    }

    /**
     * Leaves the hat's visibility alone, unlike the game's, which sets it too.
     */
    public void setAllVisible(boolean visible) {
        head.visible = visible;
        body.visible = visible;
        rightArm.visible = visible;
        leftArm.visible = visible;
        rightLeg.visible = visible;
        leftLeg.visible = visible;
    }

    /** The humanoid parts (head, hat, body, arms, legs) grown by the deformation, lowered by yOffset. */
    public static net.minecraft.client.model.geom.builders.MeshDefinition createMesh(net.minecraft.client.model.geom.builders.CubeDeformation deformation, float yOffset) {
        var mesh = new net.minecraft.client.model.geom.builders.MeshDefinition();
        var root = mesh.getRoot();
        root.addOrReplaceChild("head", net.minecraft.client.model.geom.builders.CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, deformation), net.minecraft.client.model.geom.PartPose.offset(0.0F, yOffset, 0.0F));
        root.addOrReplaceChild("hat", net.minecraft.client.model.geom.builders.CubeListBuilder.create().texOffs(32, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new net.minecraft.client.model.geom.builders.CubeDeformation(deformation.grow() + 0.5F)), net.minecraft.client.model.geom.PartPose.offset(0.0F, yOffset, 0.0F));
        root.addOrReplaceChild("body", net.minecraft.client.model.geom.builders.CubeListBuilder.create().texOffs(16, 16).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, deformation), net.minecraft.client.model.geom.PartPose.offset(0.0F, yOffset, 0.0F));
        root.addOrReplaceChild("right_arm", net.minecraft.client.model.geom.builders.CubeListBuilder.create().texOffs(40, 16).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), net.minecraft.client.model.geom.PartPose.offset(-5.0F, 2.0F + yOffset, 0.0F));
        root.addOrReplaceChild("left_arm", net.minecraft.client.model.geom.builders.CubeListBuilder.create().texOffs(40, 16).addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), net.minecraft.client.model.geom.PartPose.offset(5.0F, 2.0F + yOffset, 0.0F));
        root.addOrReplaceChild("right_leg", net.minecraft.client.model.geom.builders.CubeListBuilder.create().texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), net.minecraft.client.model.geom.PartPose.offset(-1.9F, 12.0F + yOffset, 0.0F));
        root.addOrReplaceChild("left_leg", net.minecraft.client.model.geom.builders.CubeListBuilder.create().texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), net.minecraft.client.model.geom.PartPose.offset(1.9F, 12.0F + yOffset, 0.0F));
        return mesh;
    }

    /**
     * Empty here; the game's poses head, arms and legs from these arguments and the arm poses.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    /** The arm part of that side. */
    protected net.minecraft.client.model.geom.ModelPart getArm(net.minecraft.world.entity.HumanoidArm arm) {
        return arm == net.minecraft.world.entity.HumanoidArm.LEFT ? leftArm : rightArm;
    }
    /** Turns from one angle toward another by the share, the short way round (radians). */
    protected float rotlerpRad(float from, float to, float share) {
        float delta = (to - from) % ((float) Math.PI * 2.0F);
        if (delta < -(float) Math.PI) {
            delta += (float) Math.PI * 2.0F;
        }
        if (delta >= (float) Math.PI) {
            delta -= (float) Math.PI * 2.0F;
        }
        return from + share * delta;
    }
    /** Hands its pose to another humanoid model drawn with it (armour). */
    public void copyPropertiesTo(HumanoidModel<T> other) {
        super.copyPropertiesTo(other);
        other.leftArmPose = leftArmPose;
        other.rightArmPose = rightArmPose;
        other.crouching = crouching;
        copyPose(head, other.head);
        copyPose(hat, other.hat);
        copyPose(body, other.body);
        copyPose(rightArm, other.rightArm);
        copyPose(leftArm, other.leftArm);
        copyPose(rightLeg, other.rightLeg);
        copyPose(leftLeg, other.leftLeg);
    }

    private static void copyPose(net.minecraft.client.model.geom.ModelPart from, net.minecraft.client.model.geom.ModelPart to) {
        to.xRot = from.xRot;
        to.yRot = from.yRot;
        to.zRot = from.zRot;
        to.x = from.x;
        to.y = from.y;
        to.z = from.z;
    }

}

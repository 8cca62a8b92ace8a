/*
 * Builds a humanoid armour model in code and shows only the pieces for one equipment slot.
 * createBodyLayer declares the humanoid bones with empty cube lists, hangs nine group parts under
 * them and fills each group with boxes. build bakes that layer, and the private constructor looks
 * the groups up by name. showSlot hides everything, then re-enables one slot's groups together
 * with the bones that carry them. It must therefore run after any pose copy and before rendering,
 * as BloodArmorClient does.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * 自定义盔甲模型：整套拆解为 9 个部件组，挂到人形骨骼上
 * （头盔 = 头骨骼 / 胸甲与腰带 = 身体骨骼 / 护肩与袖甲 = 手臂骨骼 / 腿甲与靴子 = 腿骨骼），
 * 随动作动画一起摆动；按槽位分别显示。
 */
public class BloodArmorModel extends HumanoidModel<LivingEntity> {
    /**
     * Handles to the nine group parts. Each is a child of a humanoid bone, so it follows that
     * bone's rotation once the pose is copied in, and showSlot toggles each one separately.
     */
    private final ModelPart helmet;
    private final ModelPart chest;
    private final ModelPart belt;
    private final ModelPart sleeveR;
    private final ModelPart sleeveL;
    private final ModelPart leggingsR;
    private final ModelPart leggingsL;
    private final ModelPart bootsR;
    private final ModelPart bootsL;

    /**
     * Boxes are placed in each bone's local space. Arms pivot at x ±5, y 2 and legs at x ±1.9, y
     * 12, so a leg box from y 0 to 12 runs from hip to foot.
     */
    private static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
        PartDefinition root = mesh.m_171576_();
        // The bone names are declared again here with empty cube lists, and all armour geometry
        // hangs below them. hat gets a default pose and no group, so nothing is ever attached to
        // it.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        PartDefinition rightArm = root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        PartDefinition leftArm = root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        PartDefinition rightLeg = root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        PartDefinition leftLeg = root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        // Groups sit at their bone's pivot with a default pose. Each leg carries two groups,
        // leggings and boots, and body carries chest and belt, which is why showSlot must reveal
        // body for LEGS.
        PartDefinition head_helmet = head.m_171599_("blood_helmet", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition body_chest = body.m_171599_("blood_chest", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition body_belt = body.m_171599_("blood_belt", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition rightArm_sleeveR = rightArm.m_171599_("blood_sleeve_r", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition leftArm_sleeveL = leftArm.m_171599_("blood_sleeve_l", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition rightLeg_leggingsR = rightLeg.m_171599_("blood_leggings_r", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition leftLeg_leggingsL = leftLeg.m_171599_("blood_leggings_l", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition rightLeg_bootsR = rightLeg.m_171599_("blood_boots_r", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition leftLeg_bootsL = leftLeg.m_171599_("blood_boots_l", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        
        // Every texture pair given to m_171514_ below stays under the 128 and 64 passed at the
        // end, and mirrored pieces such as the two ears reuse one pair. Shells use a
        // CubeDeformation above zero to grow past their base box; this helmet shell grows by 0.5
        // on each side, putting its front face at z -4.5.
        head_helmet.m_171599_("helm_shell", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.5F)), PartPose.f_171404_);
        head_helmet.m_171599_("helm_crown", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-3.6F, -9.6F, -4.2F, 7.2F, 2.6F, 7.8F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        // The five sword pieces stack downward at the front, z about -5.8 to -4.2. They run from
        // the pommel top at y -11.2 to the tip bottom at y -4, mostly in front of the helmet
        // shell.
        head_helmet.m_171599_("sword_pommel", CubeListBuilder.m_171558_().m_171514_(62, 0).m_171488_(-1.2F, -11.2F, -5.8F, 2.4F, 1.2F, 1.6F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        head_helmet.m_171599_("sword_grip", CubeListBuilder.m_171558_().m_171514_(71, 0).m_171488_(-0.8F, -10.0F, -5.6F, 1.6F, 1.0F, 1.3F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        head_helmet.m_171599_("sword_guard", CubeListBuilder.m_171558_().m_171514_(77, 0).m_171488_(-2.6F, -9.2F, -5.8F, 5.2F, 1.2F, 1.7F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        head_helmet.m_171599_("sword_blade", CubeListBuilder.m_171558_().m_171514_(92, 0).m_171488_(-1.4F, -8.0F, -5.7F, 2.8F, 3.0F, 1.5F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        head_helmet.m_171599_("sword_tip", CubeListBuilder.m_171558_().m_171514_(103, 0).m_171488_(-0.7F, -5.0F, -5.6F, 1.4F, 1.0F, 1.3F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        head_helmet.m_171599_("helm_ear_r", CubeListBuilder.m_171558_().m_171514_(110, 0).m_171488_(-5.2F, -6.8F, -2.0F, 1.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        head_helmet.m_171599_("helm_ear_l", CubeListBuilder.m_171558_().m_171514_(110, 0).m_171488_(4.2F, -6.8F, -2.0F, 1.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        // The chest shell inflates by 0.75, more than the 0.5 of the arm shells and thighs. The
        // gem and gem core still stick out past it at the front, reaching z -5.0 and -5.4.
        body_chest.m_171599_("chest_shell", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.75F)), PartPose.f_171404_);
        body_chest.m_171599_("gem", CubeListBuilder.m_171558_().m_171514_(25, 24).m_171488_(-2.0F, 1.6F, -5.0F, 4.0F, 3.6F, 2.0F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        body_chest.m_171599_("gem_core", CubeListBuilder.m_171558_().m_171514_(34, 32).m_171488_(-1.0F, 2.4F, -5.4F, 2.0F, 2.0F, 1.2F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        body_chest.m_171599_("collar_front", CubeListBuilder.m_171558_().m_171514_(39, 24).m_171488_(-3.6F, -1.6F, -3.4F, 7.2F, 2.2F, 1.2F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        body_chest.m_171599_("collar_back", CubeListBuilder.m_171558_().m_171514_(39, 24).m_171488_(-3.6F, -1.6F, 2.2F, 7.2F, 2.2F, 1.2F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        body_chest.m_171599_("collar_right", CubeListBuilder.m_171558_().m_171514_(50, 28).m_171488_(-3.6F, -1.6F, -2.2F, 1.2F, 2.2F, 4.4F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        body_chest.m_171599_("collar_left", CubeListBuilder.m_171558_().m_171514_(50, 28).m_171488_(2.4F, -1.6F, -2.2F, 1.2F, 2.2F, 4.4F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        body_chest.m_171599_("back_plate", CubeListBuilder.m_171558_().m_171514_(65, 24).m_171488_(-2.6F, 1.2F, 2.6F, 5.2F, 6.8F, 0.9F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        // Belt and buckle hang under body but are shown for the LEGS slot. Together they cover y
        // 8.2 to 12.4 at the bottom of the torso.
        body_belt.m_171599_("belt", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.6F, 8.2F, -2.9F, 9.2F, 4.2F, 5.8F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        body_belt.m_171599_("buckle", CubeListBuilder.m_171558_().m_171514_(30, 0).m_171488_(-1.5F, 9.6F, -3.6F, 3.0F, 2.2F, 1.0F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        rightArm_sleeveR.m_171599_("arm_shell_r", CubeListBuilder.m_171558_().m_171514_(74, 24).m_171488_(-3.0F, -2.0F, -2.0F, 6.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)), PartPose.f_171404_);
        // Right and left pauldrons mirror each other about x = 0 in their arm's local space: the
        // right main plate spans x -5.8 to 2.4, the left spans -2.4 to 5.8.
        rightArm_sleeveR.m_171599_("pauldron_main_r", CubeListBuilder.m_171558_().m_171514_(0, 44).m_171488_(-5.8F, -5.8F, -3.6F, 8.2F, 6.6F, 7.2F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        rightArm_sleeveR.m_171599_("pauldron_top_r", CubeListBuilder.m_171558_().m_171514_(92, 24).m_171488_(-4.6F, -7.2F, -2.8F, 5.8F, 2.0F, 5.6F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        rightArm_sleeveR.m_171599_("pauldron_rim_r", CubeListBuilder.m_171558_().m_171514_(92, 38).m_171488_(-6.0F, -2.2F, -4.0F, 8.0F, 1.8F, 8.0F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        leftArm_sleeveL.m_171599_("arm_shell_l", CubeListBuilder.m_171558_().m_171514_(74, 24).m_171488_(-3.0F, -2.0F, -2.0F, 6.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)), PartPose.f_171404_);
        leftArm_sleeveL.m_171599_("pauldron_main_l", CubeListBuilder.m_171558_().m_171514_(30, 44).m_171488_(-2.4F, -5.8F, -3.6F, 8.2F, 6.6F, 7.2F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        leftArm_sleeveL.m_171599_("pauldron_top_l", CubeListBuilder.m_171558_().m_171514_(62, 44).m_171488_(-1.2F, -7.2F, -2.8F, 5.8F, 2.0F, 5.6F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        leftArm_sleeveL.m_171599_("pauldron_rim_l", CubeListBuilder.m_171558_().m_171514_(85, 50).m_171488_(-2.0F, -2.2F, -4.0F, 8.0F, 1.8F, 8.0F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        // Thighs inflate by 0.5 and shins by 0.85 over the same 4x12x4 box. When both slots show,
        // the boot shell therefore sits outside the leggings shell rather than at the same depth.
        rightLeg_leggingsR.m_171599_("thigh_r", CubeListBuilder.m_171558_().m_171514_(38, 0).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)), PartPose.f_171404_);
        rightLeg_leggingsR.m_171599_("knee_r", CubeListBuilder.m_171558_().m_171514_(54, 0).m_171488_(-1.6F, 3.6F, -3.1F, 3.2F, 2.8F, 1.2F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        rightLeg_bootsR.m_171599_("shin_r", CubeListBuilder.m_171558_().m_171514_(63, 0).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.85F)), PartPose.f_171404_);
        rightLeg_bootsR.m_171599_("toe_r", CubeListBuilder.m_171558_().m_171514_(79, 0).m_171488_(-1.8F, 8.6F, -5.0F, 3.6F, 3.4F, 3.2F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        rightLeg_bootsR.m_171599_("ankle_r", CubeListBuilder.m_171558_().m_171514_(93, 0).m_171488_(-2.3F, 5.6F, -2.7F, 4.6F, 1.4F, 5.4F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        // Left-leg pieces repeat the right-leg sizes, with each texture pair's second number
        // raised by 20.
        leftLeg_leggingsL.m_171599_("thigh_l", CubeListBuilder.m_171558_().m_171514_(38, 20).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)), PartPose.f_171404_);
        leftLeg_leggingsL.m_171599_("knee_l", CubeListBuilder.m_171558_().m_171514_(54, 20).m_171488_(-1.6F, 3.6F, -3.1F, 3.2F, 2.8F, 1.2F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        leftLeg_bootsL.m_171599_("shin_l", CubeListBuilder.m_171558_().m_171514_(63, 20).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.85F)), PartPose.f_171404_);
        leftLeg_bootsL.m_171599_("toe_l", CubeListBuilder.m_171558_().m_171514_(79, 20).m_171488_(-1.8F, 8.6F, -5.0F, 3.6F, 3.4F, 3.2F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        leftLeg_bootsL.m_171599_("ankle_l", CubeListBuilder.m_171558_().m_171514_(93, 20).m_171488_(-2.3F, 5.6F, -2.7F, 4.6F, 1.4F, 5.4F, new CubeDeformation(0.0F)), PartPose.f_171404_);
        
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * The child names looked up here must match those declared in createBodyLayer, including which
     * bone each group hangs under.
     */
    private BloodArmorModel(ModelPart root) {
        super(root);
        this.helmet = root.m_171324_("head").m_171324_("blood_helmet");
        this.chest = root.m_171324_("body").m_171324_("blood_chest");
        this.belt = root.m_171324_("body").m_171324_("blood_belt");
        this.sleeveR = root.m_171324_("right_arm").m_171324_("blood_sleeve_r");
        this.sleeveL = root.m_171324_("left_arm").m_171324_("blood_sleeve_l");
        this.leggingsR = root.m_171324_("right_leg").m_171324_("blood_leggings_r");
        this.leggingsL = root.m_171324_("left_leg").m_171324_("blood_leggings_l");
        this.bootsR = root.m_171324_("right_leg").m_171324_("blood_boots_r");
        this.bootsL = root.m_171324_("left_leg").m_171324_("blood_boots_l");
    }

    /**
     * Each call bakes a fresh layer and returns a new instance; BloodArmorClient calls it once and
     * reuses the result.
     */
    public static BloodArmorModel build() {
        return new BloodArmorModel(createBodyLayer().m_171564_());
    }

    /**
     * Traced from the flags: HEAD shows the helmet and the first bone field. CHEST shows chest and
     * both sleeves plus the body and arm bones. LEGS shows belt and leggings plus the body and leg
     * bones. FEET shows only the boots plus the leg bones. Any other slot leaves every flag false
     * after the hide-all call, so nothing draws.
     */
    public void showSlot(EquipmentSlot slot) {
        this.m_8009_(false);   // 先隐藏全部部件
        boolean head = slot == EquipmentSlot.HEAD;
        boolean chest = slot == EquipmentSlot.CHEST;
        boolean legs = slot == EquipmentSlot.LEGS;
        boolean feet = slot == EquipmentSlot.FEET;
        // 父骨骼须可见，挂在其下的盔甲部件才会渲染
        this.f_102808_.f_104207_ = head;
        this.f_102810_.f_104207_ = chest || legs;
        this.f_102811_.f_104207_ = chest;
        this.f_102812_.f_104207_ = chest;
        this.f_102813_.f_104207_ = legs || feet;
        this.f_102814_.f_104207_ = legs || feet;
        this.helmet.f_104207_ = head;
        this.chest.f_104207_ = chest;
        // The belt follows LEGS, not CHEST, even though it is attached to body.
        this.belt.f_104207_ = legs;
        this.sleeveR.f_104207_ = chest;
        this.sleeveL.f_104207_ = chest;
        this.leggingsR.f_104207_ = legs;
        this.leggingsL.f_104207_ = legs;
        this.bootsR.f_104207_ = feet;
        this.bootsL.f_104207_ = feet;
    }
}

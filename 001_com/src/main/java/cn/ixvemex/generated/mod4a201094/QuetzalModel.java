/*
 * Poses and draws the quetzal model each frame. The constructor looks up the named child parts of
 * the baked layer and caches them in arrays and a name map. On each animation call, every part is
 * first returned to its base pose. Then either a clip alone is applied, or procedural sine motion
 * is layered with a clip on top. The moveTo methods replay the parent chain's transforms so other
 * code can draw attached to a wing or the head.
 */
package cn.ixvemex.generated.mod4a201094;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

public final class QuetzalModel extends EntityModel<QuetzalEntity> {
    private static final float RAD = 0.017453292F;
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final List<ModelPart> allParts;
    private final ModelPart[] tail = new ModelPart[10];
    /**
     * Indexed [side][tier], where side 0 is the "l" children and side 1 the "r" children.
     */
    private final ModelPart[][] wings = new ModelPart[2][3];
    /**
     * Three shards per wing, each a child of its wing, so they follow the wing's flap before their
     * own offset.
     */
    private final ModelPart[][][] floating = new ModelPart[2][3][3];
    /**
     * The last index is 0 for the upper lid and 1 for the lower lid, all children of the head.
     */
    private final ModelPart[][][] lids = new ModelPart[2][3][2];
    private final ModelPart[] stars = new ModelPart[3];
    /**
     * Keys match the child names used in the layer so animation clips can look parts up by string.
     */
    private final Map<String, ModelPart> animatedParts = new HashMap<>();

    /**
     * Applies root, body, then wing transforms in parent-to-child order; any other order gives a
     * different matrix. It uses whatever pose values the parts hold at call time.
     */
    public void moveToWing(PoseStack pose, int side, int tier) {
        this.root.m_104299_(pose);
        this.body.m_104299_(pose);
        this.wings[side][tier].m_104299_(pose);
    }
    /**
     * The neck transform must sit between body and head because the head is the neck's child.
     */
    public void moveToHead(PoseStack pose) {
        this.root.m_104299_(pose);
        this.body.m_104299_(pose);
        this.body.m_171324_("neck").m_104299_(pose);
        this.head.m_104299_(pose);
    }

    public QuetzalModel(ModelPart root) {
        this.root = root;
        // Captured once, so the reset loop in the animation method covers every part in the tree.
        this.allParts = root.m_171331_().toList();
        this.body = root.m_171324_("body");
        this.head = this.body.m_171324_("neck").m_171324_("head");
        this.jaw = this.head.m_171324_("jaw");
        ModelPart parent = this.body;
        // Each tail segment is looked up under the previous one, forming a ten-link chain hanging
        // from the body.
        for (int i = 0; i < this.tail.length; i++) {
            this.tail[i] = parent.m_171324_("tail_" + i);
            parent = this.tail[i];
        }
        for (int side = 0; side < 2; side++) {
            String s = side == 0 ? "l" : "r";
            for (int tier = 0; tier < 3; tier++) {
                this.wings[side][tier] = this.body.m_171324_("wing_" + s + "_" + tier);
                for (int k = 0; k < 3; k++) {
                    this.floating[side][tier][k] = this.wings[side][tier].m_171324_("floating_" + s + "_" + tier + "_" + k);
                }
                this.lids[side][tier][0] = this.head.m_171324_("eyelid_" + s + "_" + tier + "_upper");
                this.lids[side][tier][1] = this.head.m_171324_("eyelid_" + s + "_" + tier + "_lower");
            }
        }
        for (int i = 0; i < this.stars.length; i++) this.stars[i] = this.body.m_171324_("rift_stars_" + i);
        this.animatedParts.put("body", this.body);
        this.animatedParts.put("neck", this.body.m_171324_("neck"));
        this.animatedParts.put("head", this.head);
        this.animatedParts.put("jaw", this.jaw);
        for (int i = 0; i < this.tail.length; i++) this.animatedParts.put("tail_" + i, this.tail[i]);
        for (int side = 0; side < 2; side++) {
            String s = side == 0 ? "l" : "r";
            for (int tier = 0; tier < 3; tier++) {
                this.animatedParts.put("wing_" + s + "_" + tier, this.wings[side][tier]);
                for (int k = 0; k < 3; k++) {
                    this.animatedParts.put("floating_" + s + "_" + tier + "_" + k, this.floating[side][tier][k]);
                }
                this.animatedParts.put("eyelid_" + s + "_" + tier + "_upper", this.lids[side][tier][0]);
                this.animatedParts.put("eyelid_" + s + "_" + tier + "_lower", this.lids[side][tier][1]);
            }
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LawEaterGeometry.createLayer();
    }

    @Override
    public void m_6973_(QuetzalEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Every step below adds to or subtracts from the current values, so without this reset the
        // offsets would pile up from frame to frame.
        for (ModelPart part : allParts) part.m_233569_();
        int action = entity.getAction();
        // The fraction of ageInTicks beyond the entity's integer tick field, clamped to 0..1 for
        // interpolation.
        float partialTick = Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F);
        // Actions 5 and 6 are driven purely by their animation clip, without the procedural motion
        if (action == 5 || action == 6) {
            LawEaterAnimationClips.apply(animatedParts, action, entity.animationProgress(partialTick));
            return;
        }
        float targetPitch = entity.getLookPitch(partialTick);
        // Scaling by π/30 makes each sine term repeat every 60 ticks; wings and breathing use
        // cycle*2, which repeats every 30.
        float cycle = ageInTicks * 0.10471976F;
        // A health fraction in 0..1; the max with 1 avoids dividing by zero.
        float health = Mth.m_14036_(entity.m_21223_() / Math.max(1.0F, entity.m_21233_()), 0.0F, 1.0F);
        // The wrapped yaw change, clamped to ±7 degrees, leans the body and swings the tail into
        // turns.
        float turn = Mth.m_14036_(Mth.m_14177_(entity.f_20883_ - entity.f_20884_), -7.0F, 7.0F);
        body.f_104203_ -= Mth.m_14031_(cycle + 0.4F) * 2.0F * RAD;
        body.f_104204_ += Mth.m_14031_(cycle) * 4.0F * RAD;
        body.f_104205_ -= (Mth.m_14031_(cycle - 0.4F) * 2.5F + turn * 0.65F) * RAD;
        body.f_104201_ -= Mth.m_14031_(cycle * 2.0F - 0.6F) * 0.85F;
        ModelPart neck = animatedParts.get("neck");
        neck.f_104204_ += Mth.m_14031_(cycle + 0.65F) * 5.0F * RAD;
        // A constant of 18 is added to the look pitch, and the result is split 40% to the neck and
        // 60% to the head.
        neck.f_104203_ += ((targetPitch + 18.0F) * 0.4F - Mth.m_14031_(cycle + 1.0F) * 7.0F) * RAD;
        head.f_104204_ += (Mth.m_14036_(netHeadYaw, -32.0F, 32.0F) * 0.55F - Mth.m_14031_(cycle + 0.8F) * 4.0F) * RAD;
        head.f_104203_ += ((targetPitch + 18.0F) * 0.6F - Mth.m_14031_(cycle + 1.4F) * 6.0F) * RAD;
        jaw.f_104203_ -= (1.5F + Mth.m_14031_(cycle) * 0.8F) * RAD;
        for (int i = 0; i < tail.length; i++) {
            // Each segment lags the previous by 0.65 radians, and its amplitude grows with index,
            // so a wave runs down the tail.
            float wave = cycle - i * 0.65F;
            tail[i].f_104203_ -= Mth.m_14031_(wave + 0.8F) * (1.6F + i * 0.1F) * RAD;
            tail[i].f_104204_ += (Mth.m_14031_(wave) * (5.0F + i * 0.35F) - turn * 0.18F) * RAD;
            tail[i].f_104205_ -= Mth.m_14031_(wave - 0.4F) * 1.2F * RAD;
        }
        // At health 0.5 or above this is 0. At 0.47 it is 0.5, and at 0.44 or below it is 1.
        float detach = Mth.m_14036_((0.5F - health) / 0.06F, 0.0F, 1.0F);
        for (int side = 0; side < 2; side++) {
            // Mirrors the yaw, roll and sideways shard motion between the two sides.
            int sign = side == 0 ? -1 : 1;
            for (int tier = 0; tier < 3; tier++) {
                float wingPhase = cycle * 2.0F - tier * 0.65F;
                float flap = Mth.m_14031_(wingPhase) + 0.18F * Mth.m_14031_(wingPhase * 2.0F);
                // During action 4 the wing motion is cut to 35% of full amplitude.
                float flight = action == 4 ? 0.35F : 1.0F;
                wings[side][tier].f_104203_ -= Mth.m_14031_(wingPhase + 0.7F) * 4.0F * flight * RAD;
                wings[side][tier].f_104204_ += sign * Mth.m_14031_(wingPhase - 0.6F) * 5.0F * flight * RAD;
                wings[side][tier].f_104205_ -= sign * flap * (26.0F - tier * 3.0F) * flight * RAD;
                // Tier 0 starts opening below health 0.75 and is fully open at 0.71. Tier 1 opens
                // between 0.5 and 0.46, and tier 2 between 0.25 and 0.21.
                float open = Mth.m_14036_((0.75F - tier * 0.25F - health) / 0.04F, 0.0F, 1.0F);
                lids[side][tier][0].f_104201_ -= 0.62F * open;
                lids[side][tier][1].f_104201_ += 0.62F * open;
                for (int k = 0; k < 3; k++) {
                    ModelPart shard = floating[side][tier][k];
                    shard.f_104200_ += sign * detach * (1.8F + 0.25F * Mth.m_14031_(cycle + k));
                    shard.f_104201_ -= detach * (2.8F + 0.5F * Mth.m_14031_(cycle + k + tier));
                    shard.f_104202_ += detach * 0.5F;
                }
            }
        }
        for (int i = 0; i < stars.length; i++) {
            stars[i].f_104201_ -= 0.25F * Mth.m_14031_(cycle + i);
            stars[i].f_104202_ += 0.2F * Mth.m_14089_(cycle + i);
        }
        // The clip runs after the procedural motion, so its changes land on top. Action 11 reuses
        // clip 10, driven by its own progress from the action ticks.
        if (action == 11) {
            LawEaterAnimationClips.apply(animatedParts, 10, LawEaterUltimate.poseProgress(entity.getActionTicks(partialTick)));
        } else {
            LawEaterAnimationClips.apply(animatedParts, action, entity.animationProgress(partialTick));
        }
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        // Drawing the root draws its whole child tree with the poses set above.
        root.m_104306_(pose, consumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}

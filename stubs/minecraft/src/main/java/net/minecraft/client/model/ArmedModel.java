// Stand-in for Minecraft's ArmedModel: a model that holds items in its hands.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.HumanoidArm;

public interface ArmedModel {
    /** Moves the pose to the hand of that arm. */
    void translateToHand(HumanoidArm arm, PoseStack poseStack);
}

// Stand-in for Forge's ForgeHooksClient: the client hooks the mods call.
package net.minecraftforge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;

public final class ForgeHooksClient {
    private ForgeHooksClient() {
    }

    /**
     * Applies the model's transform for that display context to the pose and gives the model to draw
     * (the stand-in's baked models carry no display transforms: the pose stays as it is).
     */
    public static BakedModel handleCameraTransforms(PoseStack poseStack, BakedModel model, ItemDisplayContext context, boolean leftHand) {
        return model;
    }
}

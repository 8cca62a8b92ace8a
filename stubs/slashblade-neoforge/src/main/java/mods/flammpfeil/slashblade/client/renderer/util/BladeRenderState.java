// Stand-in for SlashBlade's BladeRenderState (NeoForge form): draws a group of a blade model, plain
// or luminous, with a colour override (drawing is not rebuilt; the colour override is kept).
package mods.flammpfeil.slashblade.client.renderer.util;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class BladeRenderState {
    private static Color col = Color.white;

    public static void setCol(Color color) {
        col = color;
    }

    public static void resetCol() {
        col = Color.white;
    }

    public static Color getCol() {
        return col;
    }

    public static void renderOverrided(ItemStack stack, WavefrontObject model, String target, ResourceLocation texture,
            PoseStack poses, MultiBufferSource buffers, int packedLight) {
    }

    public static void renderOverridedLuminous(ItemStack stack, WavefrontObject model, String target, ResourceLocation texture,
            PoseStack poses, MultiBufferSource buffers, int packedLight) {
    }
}

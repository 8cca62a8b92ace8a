/*
 * Draws the mana orb on the client as the arcane element crystal item model instead of a textured
 * mesh. Each frame it takes the entity age plus the partial tick, then bobs, spins, tilts and
 * scales the item inside a pushed pose. It pops that pose before handing off to the base renderer.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class ManaOrbRenderer extends EntityRenderer<ManaOrb> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("dimensional_mana",
            "textures/item/arcane_element_crystal.png");
    private final ItemRenderer items;

    public ManaOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.items = context.getItemRenderer();
        // No shadow is drawn under the orb.
        this.shadowRadius = 0;
    }

    @Override
    public ResourceLocation getTextureLocation(ManaOrb entity) {
        return TEXTURE;
    }

    @Override
    public void render(ManaOrb entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Adding the partial tick keeps the spin and bob smooth between ticks.
        float age = entity.tickCount + partial;
        pose.pushPose();
        // Raised 0.35 and bobbing ±0.08 with a period of about 52 ticks (2π/0.12); the next line
        // spins 4.5 degrees per tick, one full turn every 80 ticks.
        pose.translate(0, 0.35D + Math.sin(age * 0.12D) * 0.08D, 0);
        pose.mulPose(Axis.YP.rotationDegrees(age * 4.5F));
        pose.mulPose(Axis.XP.rotationDegrees(22));
        pose.scale(0.675F, 0.675F, 0.675F);
        items.renderStatic(new ItemStack((ItemLike) GeneratedMod.MOD_ITEMS.get("arcane_element_crystal").get()),
                ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY, pose, buffers, entity.level(),
                entity.getId());
        // Popping before super.render keeps these transforms off anything the base renderer draws.
        pose.popPose();
        super.render(entity, yaw, partial, pose, buffers, light);
    }
}

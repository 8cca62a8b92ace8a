/*
 * Replaces first-person main-hand rendering whenever the offhand holds a tool-like item. The
 * offhand item is drawn in the main hand's place, slightly enlarged, and the real main-hand item
 * is drawn over it at the offset and scale from OverlayConfig. Both RenderHandEvent handlers use
 * isSupportedOffhandItem, so swapping the main hand and hiding the normal offhand render happen
 * for the same stacks. Each draw rebuilds the arm transform from the event's equip and swing
 * progress inside its own push/pop, so neither draw's transform leaks into the other.
 */
package cn.ixvemex.generated.shovelsomething;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

@EventBusSubscriber(modid = GeneratedMod.MOD_ID, value = Dist.CLIENT)
public final class ShovelHandRenderer {
    /**
     * The held tool is drawn 15% larger than its normal first-person size.
     */
    private static final float HELD_ITEM_SCALE = 1.15F;

    private ShovelHandRenderer() {
    }

    // Draws the offhand tool in the main hand, with the main hand item as a small overlay on top.
    @SubscribeEvent
    public static void renderHeldItemWithOverlay(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Only the main-hand event draws here; the off-hand event is handled by
        // hideOffhandHeldItem.
        if (player == null || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        ItemStack heldOffhand = player.getItemInHand(InteractionHand.OFF_HAND);
        if (!isSupportedOffhandItem(heldOffhand)) {
            return;
        }

        // Cancelling stops the normal main-hand render, so only what this method draws appears.
        event.setCanceled(true);
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();
        ItemRenderer itemRenderer = minecraft.getItemRenderer();
        HumanoidArm renderArm = player.getMainArm();
        // The context follows the player's main arm, so a left-handed player gets the left-hand
        // model transforms.
        ItemDisplayContext displayContext = renderArm == HumanoidArm.RIGHT
                ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;

        poseStack.pushPose();
        applyFirstPersonItemTransform(poseStack, renderArm, event.getEquipProgress(), event.getSwingProgress());
        // The drop is applied before scaling, so it is in unscaled units: 0.08 down, not 0.092.
        poseStack.translate(0.0D, -0.08D, 0.0D);
        poseStack.scale(HELD_ITEM_SCALE, HELD_ITEM_SCALE, HELD_ITEM_SCALE);
        renderItem(itemRenderer, player, heldOffhand, displayContext, renderArm, poseStack, buffers, event);
        poseStack.popPose();

        // The overlay is the event's item, which is what the main hand holds; with an empty main
        // hand only the offhand tool is drawn.
        ItemStack overlay = event.getItemStack();
        if (overlay.isEmpty()) {
            return;
        }

        poseStack.pushPose();
        applyFirstPersonItemTransform(poseStack, renderArm, event.getEquipProgress(), event.getSwingProgress());
        // X is negated for the left arm so the overlay mirrors across the view: for example, 0.92
        // becomes -0.92.
        poseStack.translate(
                renderArm == HumanoidArm.RIGHT ? OverlayConfig.OVERLAY_X.get() : -OverlayConfig.OVERLAY_X.get(),
                OverlayConfig.OVERLAY_Y.get(),
                OverlayConfig.OVERLAY_Z.get()
        );
        // Config values are doubles and are narrowed to float for the pose stack.
        double scale = OverlayConfig.OVERLAY_SCALE.get();
        poseStack.scale((float) scale, (float) scale, (float) scale);
        renderItem(itemRenderer, player, overlay, displayContext, renderArm, poseStack, buffers, event);
        poseStack.popPose();
    }

    private static void renderItem(
            ItemRenderer itemRenderer,
            LocalPlayer player,
            ItemStack stack,
            ItemDisplayContext displayContext,
            HumanoidArm renderArm,
            PoseStack poseStack,
            MultiBufferSource buffers,
            RenderHandEvent event
    ) {
        // The left-hand flag tells the renderer which hand the model is in, and the player id is
        // passed as the model seed.
        itemRenderer.renderStatic(
                player,
                stack,
                displayContext,
                renderArm == HumanoidArm.LEFT,
                poseStack,
                buffers,
                player.level(),
                event.getPackedLight(),
                OverlayTexture.NO_OVERLAY,
                player.getId()
        );
    }

    /**
     * An empty stack never qualifies, so an empty offhand leaves both hands' normal rendering in
     * place.
     */
    private static boolean isSupportedOffhandItem(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        Item item = stack.getItem();
        // Shields, ranged weapons and wearables keep their normal offhand rendering.
        if (item instanceof ShieldItem
                || item instanceof BowItem
                || item instanceof CrossbowItem
                || item instanceof ProjectileWeaponItem
                || item instanceof ArmorItem
                || item instanceof ElytraItem) {
            return false;
        }

        // Anything with a TOOL or non-empty ATTRIBUTE_MODIFIERS component also counts, which lets tool-like
        // items from other mods through.
        return item instanceof SwordItem
                || item instanceof DiggerItem
                || item instanceof TieredItem
                || item instanceof MaceItem
                || item instanceof TridentItem
                || item instanceof FishingRodItem
                || item instanceof ShearsItem
                || item instanceof FlintAndSteelItem
                || item instanceof BrushItem
                || stack.has(DataComponents.TOOL)
                || !stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers().isEmpty();
    }

    /**
     * Builds the first-person arm pose. side is +1 for the right arm and -1 for the left, and it
     * mirrors the horizontal offset and every Y and Z rotation. Equip progress lowers the item,
     * while swing progress drives three sine curves. For example, at swingProgress 0.25 the square
     * root is 0.5, so swingSin = sin(0.5π) = 1 and the X tilt reaches its full -80 degrees.
     */
    private static void applyFirstPersonItemTransform(PoseStack poseStack, HumanoidArm arm, float equipProgress, float swingProgress) {
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        float sideFactor = side;
        float swingSin = Mth.sin(Mth.sqrt(swingProgress) * (float) Math.PI);
        float swingSin2 = Mth.sin(swingProgress * (float) Math.PI);

        // Base offset is 0.56 to the side, 0.52 down and 0.72 into the screen; at equip progress
        // 1, y becomes -1.12.
        poseStack.translate(0.56D * sideFactor, -0.52D + equipProgress * -0.6D, -0.72D);
        poseStack.mulPose(Axis.YP.rotationDegrees(sideFactor * (45.0F + swingSin2 * -20.0F)));
        float swingAmount = Mth.sin(swingProgress * swingProgress * (float) Math.PI);

        // These rotations compose in sequence on the current pose, so reordering them changes the
        // swing path.
        poseStack.mulPose(Axis.YP.rotationDegrees(sideFactor * swingSin * -20.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(sideFactor * swingAmount * -20.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(swingSin * -80.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(sideFactor * -45.0F));
    }

    @SubscribeEvent
    public static void hideOffhandHeldItem(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || event.getHand() != InteractionHand.OFF_HAND) {
            return;
        }

        if (isSupportedOffhandItem(player.getItemInHand(InteractionHand.OFF_HAND))) {
            event.setCanceled(true);
        }
    }
}

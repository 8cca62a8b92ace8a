/*
 * Replaces the phone item's tooltip on the client. The gather handler swaps its lines for a styled
 * title and story line and sets a wrap width. The pre-render handler, which checks for the same
 * item, cancels normal drawing and paints the tooltip itself: background, sunflower ornaments with
 * stems, a text pass, then an image pass.
 */
package cn.ixvemex.generated.emelectronicsmod;

import com.mojang.datafixers.util.Either;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

import org.joml.Vector2ic;

@EventBusSubscriber(modid = "em_electronics_mod", value = Dist.CLIENT)
public final class PhoneTooltipEvents {
    /**
     * Both styles render in the mod's phone_ui font, with RGB colours.
     */
    private static final ResourceLocation PHONE_FONT = ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "phone_ui");
    private static final Style TITLE_STYLE = Style.EMPTY
            .withFont(PHONE_FONT)
            .withColor(0xFFE28A)
            .withBold(true);
    private static final Style STORY_STYLE = Style.EMPTY
            .withFont(PHONE_FONT)
            .withColor(0xFFF7E6);

    private PhoneTooltipEvents() {
    }

    @SubscribeEvent
    public static void onGatherTooltip(RenderTooltipEvent.GatherComponents event) {
        if (!event.getItemStack().is(GeneratedMod.PHONE.get())) {
            return;
        }
        // Clearing first drops the vanilla name and any other lines, so only the two added lines
        // remain.
        event.getTooltipElements().clear();
        event.getTooltipElements().add(Either.left(Component.literal("手机").withStyle(TITLE_STYLE)));
        event.getTooltipElements().add(Either.left(Component.literal("她点开“寄一朵阳光”，发出去的消息立刻收到了回复，可她母亲发来的那张照片里，拍摄时间却是明天。").withStyle(STORY_STYLE)));
        // The width is the screen width minus 48, held between 180 and 260. A 400-wide screen
        // gives 260, a 250-wide one gives 202, and a 200-wide one gives 180.
        event.setMaxWidth(Math.min(260, Math.max(180, event.getScreenWidth() - 48)));
    }

    @SubscribeEvent
    public static void onTooltipPre(RenderTooltipEvent.Pre event) {
        if (!event.getItemStack().is(GeneratedMod.PHONE.get())) {
            return;
        }
        event.setCanceled(true);

        int width = 0;
        int height = 0;
        for (ClientTooltipComponent component : event.getComponents()) {
            width = Math.max(width, component.getWidth(event.getFont()));
            height += component.getHeight();
        }
        // This matches the 2-pixel gap added after the first line in both draw loops below.
        if (event.getComponents().size() > 1) {
            height += 2;
        }

        // The positioner fits the measured box on screen and returns its top-left corner.
        Vector2ic position = event.getTooltipPositioner().positionTooltip(event.getScreenWidth(), event.getScreenHeight(), event.getX(), event.getY(), width, height);
        int left = position.x();
        int top = position.y();
        GuiGraphics graphics = event.getGraphics();
        TooltipRenderUtil.renderTooltipBackground(graphics, left, top, width, height, 400, 0xE010302B, 0xE8132929, 0xFFFFCC56, 0xFF58B978);

        graphics.pose().pushPose();
        // Lifting to z 401 keeps the ornaments and text above the background drawn at z 400.
        graphics.pose().translate(0.0F, 0.0F, 401.0F);
        // One flower sits near the top-right corner and one near the bottom-left, and each gets a
        // thin stem fill.
        drawSunflower(graphics, left + width - 11, top + 13, 0x66FFC83D, 0x88734119);
        drawSunflower(graphics, left + 13, top + height - 5, 0x66FFD75A, 0x8881501F);
        graphics.fill(left + width - 13, top + 20, left + width - 11, top + height + 1, 0x774FA36B);
        graphics.fill(left + 11, top + height - 1, left + 13, top + height + 5, 0x774FA36B);

        int lineY = top;
        for (int index = 0; index < event.getComponents().size(); index++) {
            ClientTooltipComponent component = event.getComponents().get(index);
            component.renderText(event.getFont(), left, lineY, graphics.pose().last().pose(), graphics.bufferSource());
            lineY += component.getHeight() + (index == 0 ? 2 : 0);
        }
        // Flushing draws the buffered text before the image pass begins.
        graphics.flush();

        lineY = top;
        for (int index = 0; index < event.getComponents().size(); index++) {
            ClientTooltipComponent component = event.getComponents().get(index);
            component.renderImage(event.getFont(), left, lineY, graphics);
            lineY += component.getHeight() + (index == 0 ? 2 : 0);
        }
        graphics.pose().popPose();
    }

    /** Draws a small pixel sunflower ornament centred on (cx, cy). */
    private static void drawSunflower(GuiGraphics graphics, int cx, int cy, int petals, int center) {
        // Fills exclude their right and bottom edge, so cx - 2 to cx + 3 spans five pixels centred
        // on cx. Eight petal blocks surround a 9x9 centre and a 5x5 opaque dark core.
        graphics.fill(cx - 2, cy - 11, cx + 3, cy - 3, petals); graphics.fill(cx - 2, cy + 4, cx + 3, cy + 12, petals);
        graphics.fill(cx - 11, cy - 2, cx - 3, cy + 3, petals); graphics.fill(cx + 4, cy - 2, cx + 12, cy + 3, petals);
        graphics.fill(cx - 8, cy - 8, cx - 3, cy - 3, petals); graphics.fill(cx + 4, cy - 8, cx + 9, cy - 3, petals);
        graphics.fill(cx - 8, cy + 4, cx - 3, cy + 9, petals); graphics.fill(cx + 4, cy + 4, cx + 9, cy + 9, petals);
        graphics.fill(cx - 4, cy - 4, cx + 5, cy + 5, center); graphics.fill(cx - 2, cy - 2, cx + 3, cy + 3, 0xFF4E2A12);
    }
}

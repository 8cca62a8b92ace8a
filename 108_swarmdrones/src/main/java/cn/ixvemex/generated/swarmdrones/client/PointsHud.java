/*
 * Draws the points panel near the bottom-left corner, once per hotbar overlay render.
 * onRenderOverlay exits unless it is the hotbar overlay, a player exists, the checked options flag
 * is off and the config allows the panel. It then advances ClientPoints and reads from it the
 * displayed value, pop scale and delta progress. Those values drive the shadowed panel, the icon,
 * the scaled number and a fading delta label.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Player-facing points readout on the vanilla HUD. Toggled by {@link SwarmConfig#pointsHudEnabled()}. */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "swarm_drones", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PointsHud {
    private static final ItemStack ICON = new ItemStack(Items.f_42416_);

    // theme colours (translucent for legibility over the world)
    private static final int COL_PANEL = 0xf0_0c1015;       // panel fill
    /**
     * Colours are ARGB with alpha in the top byte, so the panel fill at 0xf0 is nearly opaque
     * while the shadow at 0x50 is faint.
     */
    private static final int COL_SHADOW = 0x50_000000;      // soft drop shadow under the panel
    private static final int COL_EDGE = 0x1f_ffffff;        // 1px top highlight
    private static final int COL_ACCENT = 0xff_35d3c0;      // accent bar
    private static final int COL_TEXT = 0xff_ffffff;        // text
    private static final int COL_GAIN = 0xff_6be8a6;        // green, gain
    private static final int COL_LOSS = 0xff_ff7a6e;        // red, loss

    private static final int PANEL_HEIGHT = 24;

    private PointsHud() {
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Post fires after every GUI overlay, and filtering to the hotbar makes the panel draw
        // once per frame, on top of it.
        if (!VanillaGuiOverlay.HOTBAR.type().equals(event.getOverlay())) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || !SwarmConfig.pointsHudEnabled()) {
            return;
        }
        // Point animation advances here, from the render event, so it only progresses while the
        // panel is actually drawn.
        ClientPoints.tick();

        GuiGraphics graphics = event.getGuiGraphics();
        Font font = mc.f_91062_;
        String text = String.valueOf(ClientPoints.displayValue());
        int textW = font.m_92895_(text);

        // The width is an 8 px margin, 24 px for the icon area, the text width, and 12 px of
        // padding; 30 px of text gives 74. The panel bottom sits 6 px above the screen bottom.
        int panelW = 8 + 24 + textW + 12;
        int x = 6;
        int y = graphics.m_280206_() - PANEL_HEIGHT - 6;

        // shadow: rounded rect offset below and right of the panel
        UiDraw.rounded(graphics, x + 1, y + 2, panelW, PANEL_HEIGHT, 7, COL_SHADOW);
        // panel fill with a 1px top highlight
        UiDraw.rounded(graphics, x, y, panelW, PANEL_HEIGHT, 7, COL_PANEL);
        graphics.m_280509_(x + 6, y + 1, x + panelW - 6, y + 2, COL_EDGE);
        // accent bar, then the item icon
        UiDraw.rounded(graphics, x + 6, y + 5, 3, PANEL_HEIGHT - 10, 2, COL_ACCENT);
        // The 16 px icon goes just right of the 3 px accent bar and 4 px below the panel top,
        // which is (24 − 16) / 2.
        graphics.m_280480_(ICON, x + 8 + 3 + 2, y + (PANEL_HEIGHT - 16) / 2);

        // pop scale around the number
        float pop = ClientPoints.popAmount();
        PoseStack ps = graphics.m_280168_();
        // Translating to the number's centre, scaling, and translating back makes the text grow in
        // place. The push and pop both use the same pop test, so they stay paired.
        if (pop > 0.001F) {
            float cx = x + 32 + textW / 2.0F;
            float cy = y + PANEL_HEIGHT / 2.0F;
            ps.m_85836_();
            ps.m_252880_(cx, cy, 0);
            ps.m_85841_(1.0F + pop, 1.0F + pop, 1.0F);
            ps.m_252880_(-cx, -cy, 0);
        }
        graphics.m_280056_(font, text, x + 32, y + (PANEL_HEIGHT - font.f_92710_) / 2 + 1, COL_TEXT, true);
        if (pop > 0.001F) {
            ps.m_85849_();
        }

        // floating gain/loss delta rising above the panel and fading
        if (ClientPoints.hasDelta()) {
            float p = ClientPoints.deltaProgress();
            int value = ClientPoints.delta();
            String label = (value > 0 ? "+" : "") + value;
            // The label's alpha is progress × 1.6, capped at 1 and scaled to at most 235. At p = 1
            // the label sits 4 px above the panel at alpha 235; at p = 0.3 it is 11 px above with
            // alpha 112.
            int alpha = (int) (Math.min(1.0F, p * 1.6F) * 0xEB);
            // A zero delta uses the gain colour but is shown without a plus sign.
            int color = (alpha & 0xFF) << 24 | (value >= 0 ? (COL_GAIN & 0x00FFFFFF) : (COL_LOSS & 0x00FFFFFF));
            // The label is right-aligned 2 px inside the panel's right edge, whatever its width.
            int tx = x + panelW - font.m_92895_(label) - 2;
            int ty = (int) (y - 4 - (1.0F - p) * 10.0F);
            graphics.m_280056_(font, label, tx, ty, color, true);
        }
    }
}

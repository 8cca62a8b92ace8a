/*
 * Draws the mod's status overlay each time the HUD element is asked for render state, reading the
 * live config and the runtime state of the free camera, gamma, and restock features. When the free
 * camera is active, it adds a warning centered at the top and a mode-and-distance line near the
 * bottom. The rows in the left column stack downward from y=6, and only the rows for enabled
 * features take space. Nothing is drawn while no player or level exists or while `hudEnabled` is
 * off.
 */
package cn.ixvemex.generated.minecraft262fabr2618;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * At-a-glance status overlay in the top-left corner (and the free-camera mode hint bottom-center).
 * Toggle the whole overlay off in config ({@code hudEnabled}).
 */
public final class HelperHud implements HudElement {

    private static final int RED = 0xFFFF5555;
    private static final int ORANGE = 0xFFFFAA00;
    private static final int CYAN = 0xFF55FFFF;
    private static final int GRAY = 0xFFAAAAAA;
    private static final int GREEN = 0xFF55FF55;
    private static final int BACKDROP = 0x90101010;

    private static final Component FREECAM_WARN = Component.translatable("hud.helper.freecam_warn");
    private static final Component MODE_STAY = Component.translatable("helper.mode.stay");
    private static final Component MODE_FOLLOW = Component.translatable("helper.mode.follow");

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        HelperConfig cfg = HelperConfig.INSTANCE;
        // Returning here before anything else means the overlay also disappears on menus and
        // loading screens, where the player or level is null.
        if (mc.player == null || mc.level == null || !cfg.hudEnabled) return;

        Font font = mc.font;
        int screenWidth = extractor.guiWidth();
        int screenHeight = extractor.guiHeight();

        // Free-camera warning, top-center so it's impossible to miss while piloting.
        if (FreeCamera.active) {
            Component warn = FREECAM_WARN;
            int warnX = screenWidth / 2 - font.width(warn) / 2;
            // The backdrop is 4 px wider than the text on each side and 2 px taller above and
            // below. For example, with a screen width of 400 and text 100 wide, warnX is 150 and
            // the fill spans x 146..254 and y 6..lineHeight+10.
            extractor.fill(warnX - 4, 6, screenWidth / 2 + font.width(warn) / 2 + 4, 6 + font.lineHeight + 4, BACKDROP);
            extractor.text(font, warn, warnX, 8, RED);

            // This component is rebuilt on every call because the distance to the body changes as
            // the camera moves. The mode comes from `FreeCamera.mode` (0 shows stay, anything else
            // shows follow), not from the config.
            Component mode = Component.translatable("hud.helper.freecam_info",
                    FreeCamera.mode == 0 ? MODE_STAY : MODE_FOLLOW,
                    String.format("%.1f", FreeCamera.getDistanceToBody(mc)));
            int modeX = screenWidth / 2 - font.width(mode) / 2;
            extractor.text(font, mode, modeX, screenHeight - 44, ORANGE);
        }

        // Left column: stacked status lines.
        int y = 6;
        // This row follows the runtime `GammaNightVision.enabled` flag, while the value it prints
        // comes from the config.
        if (GammaNightVision.enabled) {
            drawRow(extractor, font, y, CYAN, Component.translatable("hud.helper.gamma",
                    String.format("%.1f", cfg.gammaValue)));
            y += font.lineHeight + 2;
        }
        if (cfg.autoToolEnabled) {
            drawRow(extractor, font, y, GREEN, Component.translatable("hud.helper.autotool_on"));
            y += font.lineHeight + 2;
        }
        if (cfg.restockMain || cfg.restockOffhand) {
            // The enclosing if guarantees that at least one hand is on, so the final fallback
            // means off-hand only.
            String key = cfg.restockMain && cfg.restockOffhand ? "hud.helper.restock_both"
                    : cfg.restockMain ? "hud.helper.restock_m" : "hud.helper.restock_o";
            drawRow(extractor, font, y, GREEN, Component.translatable(key));
            y += font.lineHeight + 2;
        }
        // As the last row, it does not advance y.
        if (HandRestock.flashTicks > 0) {
            drawRow(extractor, font, y, ORANGE,
                    Component.translatable(HandRestock.flashMain
                            ? "hud.helper.restock_flash_main" : "hud.helper.restock_flash_off"));
        }
    }

    /**
     * The backdrop runs from y-1 to y+lineHeight+1, exactly the lineHeight+2 row step, so stacked
     * rows touch without overlapping. The 3×3 swatch sits at x 5..8, and the text starts at 11
     * inside a fill that ends 3 px past it.
     */
    private static void drawRow(GuiGraphicsExtractor extractor, Font font, int y, int color, Component text) {
        int width = font.width(text);
        extractor.fill(3, y - 1, 14 + width, y + font.lineHeight + 1, BACKDROP);
        extractor.fill(5, y + 2, 8, y + 5, color); // small color swatch
        extractor.text(font, text, 11, y, color);
    }
}

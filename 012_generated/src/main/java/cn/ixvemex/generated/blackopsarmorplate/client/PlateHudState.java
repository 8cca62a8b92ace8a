/*
 * Holds the client's copy of the plate value plus two countdown timers, and draws them as a
 * three-cell bar with a number below it near the bottom-left of the screen. ClientPayloadHandler
 * writes the fields from packets, tick lowers the timers once per client tick, and render reads
 * them every frame; all of this state is static. The value and cell constants mirror
 * PlateManager's, so the cell boundaries here line up with the server's.
 */
package cn.ixvemex.generated.blackopsarmorplate.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

/** Server-authoritative plate data + HUD rendering (no GUI textures). */
public final class PlateHudState {
    public static final float MAX_VALUE = 30.0f;
    public static final float CELL_VALUE = 10.0f;

    /**
     * These bytes must equal PlateManager's EVENT_ constants, because the packet carries only the
     * raw code.
     */
    public static final byte EVENT_HIT = 1;
    public static final byte EVENT_BREAK = 2;
    public static final byte EVENT_REFILL = 3;
    public static final byte EVENT_FULL = 4;

    /**
     * Shows a full plate until the first sync packet arrives.
     */
    public static float plateValue = MAX_VALUE;
    public static int flashTicks = 0;   // hit / break flash
    public static int breakTicks = 0;   // break timer

    private static final int BAR_WIDTH = 88;
    private static final int BAR_HEIGHT = 9;
    private static final int BAR_EDGE = 1;

    private static final int BAR_TRACK = 0xE60B0B0B;
    private static final int BAR_FILL = 0xFFB9CBDE;
    private static final int BAR_FLASH = 0xFFFFFFFF;
    private static final int BAR_EMPTY = 0xFF3C3C3C;
    private static final int BAR_BORDER_COLOR = 0xFF6D6D6D;
    private static final int BAR_SEG = 0x44000000;

    private PlateHudState() {}

    public static void tick() {
        // Both counters stop at zero instead of going negative.
        if (flashTicks > 0) flashTicks--;
        if (breakTicks > 0) breakTicks--;
    }

    public static void playSound(SoundEvent sound) {
        Minecraft mc = Minecraft.getInstance();
        mc.getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0f, 1.0f));
    }

    public static void render(GuiGraphics ctx, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without a player or a connection, or while the GUI is hidden.
        if (mc.player == null || mc.getConnection() == null || mc.options.hideGui) return;

        int scaledH = ctx.guiHeight();
        int x = 10;
        // The bar sits 48 scaled pixels above the bottom edge and 10 from the left, and the text
        // goes 12 pixels below the bar's top.
        int y = scaledH - 48;

        drawBar(ctx, x, y);

        // numeric value below the bar
        int textY = y + BAR_HEIGHT + 3;
        ctx.drawString(mc.font,
                Component.literal((int) plateValue + "/" + (int) MAX_VALUE),
                x,
                textY,
                BAR_FILL);
    }

    private static void drawBar(GuiGraphics ctx, int x, int y) {
        // track
        ctx.fill(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, BAR_TRACK);

        // fill (3 cells)
        for (int i = 0; i < 3; i++) {
            float fillRatio = segFillRatio(i);
            // The cells start at x, x+29 and x+58 and are each 29 wide, which matches the divider
            // lines drawn afterwards.
            int segInnerX = x + i * 29;
            int segInnerW = 29;
            drawSegFill(ctx, segInnerX, segInnerW, y, fillRatio);
        }

        // segment dividers
        ctx.fill(x + 29, y, x + 29 + BAR_EDGE, y + BAR_HEIGHT, BAR_SEG);
        ctx.fill(x + 58, y, x + 58 + BAR_EDGE, y + BAR_HEIGHT, BAR_SEG);

        // border (steel)
        int bc = BAR_BORDER_COLOR;
        // The border is drawn last so that it covers the edges of the track and fill.
        ctx.fill(x, y, x + BAR_WIDTH, y + BAR_EDGE, bc);
        ctx.fill(x, y + BAR_HEIGHT - BAR_EDGE, x + BAR_WIDTH, y + BAR_HEIGHT, bc);
        ctx.fill(x, y, x + BAR_EDGE, y + BAR_HEIGHT, bc);
        ctx.fill(x + BAR_WIDTH - BAR_EDGE, y, x + BAR_WIDTH, y + BAR_HEIGHT, bc);
    }

    /** 0..1 fill for cell idx (cell0 left, cell1 mid, cell2 right). */
    private static float segFillRatio(int idx) {
        // Example at 15 points: cell 0 gets 15/10 clamped to 1, cell 1 gets 0.5, and cell 2 gets
        // -0.5 clamped to 0, so the cells fill from left to right.
        float cellVal = plateValue - idx * CELL_VALUE;
        float r = cellVal / CELL_VALUE;
        return Math.max(0f, Math.min(r, 1f));
    }

    private static void drawSegFill(GuiGraphics ctx, int segInnerX, int segInnerW, int y, float ratio) {
        int pad = 1;
        int x0 = segInnerX + pad;
        int w = segInnerW - pad * 2;
        // The fill is inset 1 pixel on each side, leaving 27 pixels, so a ratio of 0.5 gives
        // round(13.5) = 14 pixels.
        int px = Math.round(ratio * w);
        int c;
        // While flashTicks is positive, every filled cell is drawn in the flash color instead.
        if (flashTicks > 0) {
            c = BAR_FLASH;
        } else if (ratio <= 0f) {
            c = BAR_EMPTY;
        } else {
            c = BAR_FILL;
        }
        if (px > 0) {
            // Vertically, the fill stays inside the 1-pixel top and bottom border.
            ctx.fill(x0, y + BAR_EDGE, x0 + px, y + BAR_HEIGHT - BAR_EDGE, c);
        }
    }
}

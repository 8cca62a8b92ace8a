package cn.ixvemex.generated.tooltiplore.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4597;

import org.joml.Matrix4fStack;

/**
 * Draws every overlay layer (advancement lore, pop-up windows, sparks) on top
 * of game content at the end of a frame. The global model-view is shifted by
 * {@link #GUI_VIEW_OFFSET}, content is lifted by {@link #TOP_Z}, and each
 * window gets its own depth step so later windows stack above earlier ones.
 */
public final class OverlayRenderer {

    /** Global model-view Z shift applied for the whole overlay pass. */
    private static final float GUI_VIEW_OFFSET = -11000f;
    /**
     * Content lift for the whole overlay pass; per-window steps and text lifts are added on top of
     * it.
     */
    private static final float TOP_Z = 9000f;
    /** Per-window depth step. */
    private static final float LAYER_STEP = 4f;
    /** Small lift so glyphs sit above their own panel's quads. */
    private static final float TEXT_LIFT = 0.5f;
    /** Extra lift for link underlines above the text. */
    static final float UNDERLINE_LIFT = 0.05f;

    /** Opaque panel backing colour. */
    private static final int PANEL_BG = 0xFF100014;

    private OverlayRenderer() {}

    /**
     * Runs every frame, even with nothing to draw, because frame and hover ticks must keep
     * polling.
     */
    public static void onFrameEnd(class_4597.class_4598 vertexConsumers) {
        class_310 client = class_310.method_1551();
        int screenW = client.method_22683().method_4486();
        int screenH = client.method_22683().method_4502();
        int mx = (int) Math.round(WindowManager.scaledMouseX());
        int my = (int) Math.round(WindowManager.scaledMouseY());
        // Mouse coordinates are rounded to whole GUI pixels before window hit logic sees them.
        WindowManager.frameTick(mx, my, screenW, screenH);
        // Poll hover links from the current screen. Must come BEFORE the
        // early-return so hovering registers even when no pop-up exists.
        WindowManager.hoverTick(client.field_1755);
        // Updated before the early-return check so a lore window can appear on this very frame.
        AdvLore.update(screenW, screenH);
        if (!WindowManager.hasWindows() && !WindowManager.hasSparks() && !AdvLore.hasWindow()) return;

        Matrix4fStack stack = RenderSystem.getModelViewStack();
        stack.pushMatrix();
        // translation() replaces the pushed matrix outright rather than multiplying onto it;
        // popMatrix in the finally block restores it.
        stack.translation(0f, 0f, GUI_VIEW_OFFSET);
        // Scissor state left by the screen would clip the overlay; any failure to disable it is
        // ignored.
        try { RenderSystem.disableScissor(); } catch (Throwable ignored) {}
        // Depth test OFF so draw order and the per-window translations alone
        // define stacking.
        RenderSystem.disableDepthTest();
        // The finally block restores depth testing and the model-view even if a layer throws.
        try {
            class_332 ctx = new class_332(client, vertexConsumers);
            // Lift overlay content above vanilla tooltips and game UI.
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(0, 0, TOP_Z);

            // Advancement-lore window first, underneath everything else.
            AdvLore.render(ctx);
            // Flushes the lore window's buffered quads before any pop-up is drawn, so draw order
            // holds with depth testing off.
            ctx.method_51452();

            // Pop-up windows, then sparks on top.
            drawAllWindows(ctx, client.field_1772);
            drawSparksOnTop(ctx);

            ctx.method_51448().method_22909();
            ctx.method_51452();
        } finally {
            RenderSystem.enableDepthTest();
            stack.popMatrix();
        }
    }

    /**
     * Ordered pop draw. For window i (0-based, oldest-first): push a
     * per-window translation of +(i+1)·LAYER_STEP on Z so this window's
     * whole bundle lies above all earlier windows' bundles.
     */
    private static void drawAllWindows(class_332 ctx, class_327 tr) {
        if (WindowManager.WINDOWS.isEmpty()) return;
        // Flushes earlier content so the first window is not batched with it.
        ctx.method_51452();
        for (int i = 0; i < WindowManager.WINDOWS.size(); i++) {
            ctx.method_51448().method_22903();
            // Window i sits at (i+1)*4, so with three windows the Z values are 4, 8 and 12.
            ctx.method_51448().method_46416(0, 0, (i + 1f) * LAYER_STEP);
            drawWindow(ctx, WindowManager.WINDOWS.get(i), tr);
            ctx.method_51448().method_22909();
            // Flushing after each window keeps later windows' quads from interleaving with earlier
            // text.
            ctx.method_51452();
        }
    }

    /**
     * Sparks drawn after every window, one depth step past the last window,
     * so they are never covered by a pop-up.
     */
    private static void drawSparksOnTop(class_332 ctx) {
        if (!WindowManager.hasSparks()) return;
        ctx.method_51448().method_22903();
        // The extra 0.5 places sparks above the last window's text lift; with two windows the Z is
        // 12.5.
        ctx.method_51448().method_46416(0, 0, (WindowManager.WINDOWS.size() + 1f) * LAYER_STEP + 0.5f);
        WindowManager.drawSparks(ctx);
        ctx.method_51448().method_22909();
        ctx.method_51452();
    }

    private static void drawWindow(class_332 ctx, PopupWindow pw, class_327 tr) {
        int x = (int) Math.round(pw.x);
        int y = (int) Math.round(pw.y);

        // Solid panel + thin border.
        ctx.method_25294(x - 3, y - 3, x + pw.w + 3, y + pw.h + 3, PANEL_BG);
        // Top and bottom border strips are 1 px tall, drawn inside the 3 px margin around the
        // panel.
        ctx.method_25294(x - 3, y - 3, x + pw.w + 3, y - 2, 0xFF00FFFC);
        ctx.method_25294(x - 3, y + pw.h + 2, x + pw.w + 3, y + pw.h + 3, 0xFF00FFFC);
        // Side strips span only y-2 to y+h+2, so they do not overdraw the top and bottom strips.
        ctx.method_25294(x - 3, y - 2, x - 2, y + pw.h + 2, 0xFF0000FF);
        ctx.method_25294(x + pw.w + 2, y - 2, x + pw.w + 3, y + pw.h + 2, 0xFF0000FF);

        // Text: lifted just above the panel quads, then underlines ABOVE text.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, 0, TEXT_LIFT);
        for (PopupWindow.Seg s : pw.segs)
            TextStroke.draw(ctx, tr, s.text, x + s.x, y + s.y, s.color, PANEL_BG);
        // Flushes the glyphs before the underlines so the underlines are drawn after them.
        ctx.method_51452();
        // Link underlines in the same contrast-adjusted colour as the glyphs.
        ctx.method_51448().method_46416(0, 0, UNDERLINE_LIFT);
        for (PopupWindow.Seg s : pw.segs)
            if (s.word != null)
                ctx.method_25294(x + s.x, y + s.y + 8, x + s.x + s.w, y + s.y + 9,
                        0xFF000000 | TextStroke.effective(s.color, PANEL_BG));
        ctx.method_51448().method_22909();
    }
}

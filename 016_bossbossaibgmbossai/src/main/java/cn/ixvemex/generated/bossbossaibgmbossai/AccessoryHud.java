/*
 * Draws a small panel in the lower-left corner that shows the heart accessory's layer count, a row
 * of layer cells and a charge bar with a status line. All values come from the last HeartState
 * snapshot stored by AccessoryNetwork.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

final class AccessoryHud {
    static void render(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        AccessoryNetwork.HeartState t = AccessoryNetwork.heart;
        // The panel hides if the last snapshot arrived more than three seconds ago (3,000,000,000
        // ns), so it disappears when the server stops sending updates.
        if (mc.player == null || mc.level == null || !mc.player.isAlive()
            || mc.options.hideGui || !t.worn()
            || System.nanoTime() - AccessoryNetwork.heartReceived > 3_000_000_000L) return;

        int x = 8;
        int y = g.guiHeight() - 66;
        int width = 96;
        g.fill(x - 3, y - 3, x + width + 3, y + 35, 0xA016171B);
        g.drawString(mc.font, Component.translatable("hud.terraria_echoes.heart_title",
            t.layers(), t.maximum()), x, y, 0xFFE2AA);

        // Clamping the cell count to 1..12 keeps the division below non-zero and the cells
        // visible. For example, a maximum of 3 gives cellWidth (96 - 6) / 3 = 30.
        int maximum = Math.max(1, Math.min(12, t.maximum()));
        int gap = 3;
        int cellWidth = (width - gap * (maximum - 1)) / maximum;
        for (int i = 0; i < maximum; i++) {
            int cx = x + i * (cellWidth + gap);
            g.fill(cx, y + 12, cx + cellWidth, y + 20, 0xFF514537);
            if (i < t.layers()) g.fillGradient(cx + 1, y + 13, cx + cellWidth - 1, y + 19, 0xFFFFD786, 0xFFAD7139);
        }

        boolean paused = t.pause() > 0;
        // Full layers show a full bar. Otherwise charge / duration, with duration at least 1; for
        // example, 60 / 120 gives 48 px and "50".
        float progress = t.layers() >= t.maximum() ? 1f : Math.max(0f, Math.min(1f, (float) t.charge() / Math.max(1, t.duration())));
        g.fill(x, y + 22, x + width, y + 24, 0xFF33333B);
        if (!paused) g.fill(x, y + 22, x + Math.round(width * progress), y + 24, 0xFFE8B96B);
        // Pause ticks round up to whole seconds, so 21 ticks becomes (21 + 19) / 20 = 2.
        Component text = paused ? Component.translatable("hud.terraria_echoes.heart_pause", (t.pause() + 19) / 20)
            : t.layers() >= t.maximum() ? Component.translatable("hud.terraria_echoes.heart_full")
            : Component.translatable("hud.terraria_echoes.heart_charge", Math.round(progress * 100f));
        g.drawString(mc.font, text, x, y + 27, paused ? 0xD8AA9A : 0xDDD5BF);
    }
}

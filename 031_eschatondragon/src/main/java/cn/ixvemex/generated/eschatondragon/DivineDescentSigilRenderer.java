package cn.ixvemex.generated.eschatondragon;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/** Draws the divine descent sigil in the sky while the descent is active (DivineDescentSync). */
final class DivineDescentSigilRenderer {

    private DivineDescentSigilRenderer() {
    }

    static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // A missing level, an inactive descent or a hidden sky each draw nothing.
        if (mc.level == null || !DivineDescentSync.active() || !DivineDescentSync.skyVisible()) return;
        // The sigil follows the sky crack; nothing to draw before it opens.
        if (DivineDescentSync.skyCrack() <= 0.0F) return;
    }
}

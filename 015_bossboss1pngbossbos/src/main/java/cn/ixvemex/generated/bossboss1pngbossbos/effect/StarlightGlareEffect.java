/*
 * A harmful effect that draws its own star-shaped icon from rectangles instead of a texture.
 * initializeClient registers Forge client extensions whose two hooks both call drawStarIcon. The
 * HUD hook passes the supplied alpha, and the inventory hook uses full opacity. Both return true
 * so Forge treats the icon as already drawn.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.effect;

import java.util.function.Consumer;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

public class StarlightGlareEffect extends MobEffect {
    public StarlightGlareEffect() {
        super(MobEffectCategory.HARMFUL, 0xFFF3C8);
    }

    @Override
    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
        consumer.accept(new IClientMobEffectExtensions() {
            @Override
            public boolean renderGuiIcon(MobEffectInstance instance, Gui gui, GuiGraphics graphics, int x, int y, float z, float alpha) {
                drawStarIcon(graphics, x, y, alpha);
                return true;
            }

            @Override
            public boolean renderInventoryIcon(MobEffectInstance instance, EffectRenderingInventoryScreen<?> screen, GuiGraphics graphics, int x, int y, int blitOffset) {
                drawStarIcon(graphics, x, y, 1.0F);
                return true;
            }
        });
    }

    private static void drawStarIcon(GuiGraphics graphics, int x, int y, float alpha) {
        // Converts alpha to a 0-255 byte with clamping, e.g. 0.5 gives 127, and values above 1
        // give 255.
        int a = Math.max(0, Math.min(255, (int) (255 * alpha)));
        // Faint backing glow at 35/255 of the icon alpha, so a=255 gives 35.
        graphics.m_280509_(x + 4, y + 4, x + 14, y + 14, rgba(255, 243, 200, a * 35 / 255));
        // This bar and the next cross at the centre, forming a plus that spans offsets 1 to 17.
        graphics.m_280509_(x + 7, y + 1, x + 11, y + 17, rgba(255, 248, 224, a));
        graphics.m_280509_(x + 1, y + 7, x + 17, y + 11, rgba(255, 248, 224, a));
        graphics.m_280509_(x + 6, y + 6, x + 12, y + 12, rgba(255, 255, 255, a));
        // Corner sparks use 170/255 of the alpha, e.g. a=127 gives 84 after integer division.
        int cornerA = a * 170 / 255;
        graphics.m_280509_(x + 2, y + 2, x + 4, y + 4, rgba(255, 236, 170, cornerA));
        graphics.m_280509_(x + 14, y + 2, x + 16, y + 4, rgba(255, 236, 170, cornerA));
        graphics.m_280509_(x + 2, y + 14, x + 4, y + 16, rgba(255, 236, 170, cornerA));
        graphics.m_280509_(x + 14, y + 14, x + 16, y + 16, rgba(255, 236, 170, cornerA));
    }

    private static int rgba(int r, int g, int b, int a) {
        // Packs the channels as ARGB with alpha in the top byte, e.g. (255,255,255,255) gives
        // 0xFFFFFFFF.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}

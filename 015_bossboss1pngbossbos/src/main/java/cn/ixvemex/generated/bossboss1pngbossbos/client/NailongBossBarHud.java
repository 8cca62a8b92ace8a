/*
 * Replaces the boss-bar drawing for the one boss event whose name is the translatable key in NAME,
 * leaving every other bar to the default path. It scales a fixed 1024×338 frame to at most 140
 * pixels wide, centres it on the default bar and darkens the lost share of the fill area. It then
 * prints the name at half size with a shadow and reports the height used, so the next bar is
 * placed below it.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class NailongBossBarHud {
    private static final String NAME = "entity.boss_boss_1_png_boss_bos.nailong_huhushi";
    private static final ResourceLocation TEX = new ResourceLocation("boss_boss_1_png_boss_bos", "textures/gui/nailong_boss_bar.png");
    private static final int TEX_W = 1024, TEX_H = 338;
    private static final int FILL_X = 162, FILL_Y = 208, FILL_W = 698, FILL_H = 54;
    private static final float DISPLAY_WIDTH = 140.0F;
    private static final float NAME_SCALE = 0.5F;
    private static final int SCREEN_MARGIN = 6;
    private static final int NEXT_BAR_GAP = 4;

    private NailongBossBarHud() {
    }

    @SubscribeEvent
    public static void render(CustomizeGuiOverlayEvent.BossEventProgress event) {
        LerpingBossEvent boss = event.getBossEvent();

        Component name = boss.m_18861_();
        // Plain-text names, or names with any other key, fall through untouched, and nothing is
        // cancelled for them.
        if (!(name.m_214077_() instanceof TranslatableContents contents) || !contents.m_237508_().equals(NAME)) {
            return;
        }

        event.setCanceled(true);

        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics g = event.getGuiGraphics();
        float available = Math.max(1, g.m_280182_() - SCREEN_MARGIN * 2);
        float width = Math.min(DISPLAY_WIDTH, available);
        // At full width the scale is 140/1024 ≈ 0.137 and the height about 46.2. A GUI narrower
        // than 152 shrinks the width to the room left after both margins, and never below 1.
        float scale = width / TEX_W;
        float height = TEX_H * scale;
        // Adding 91, half of the default 182-wide bar, gives that bar's centre.
        int centerX = event.getX() + 91;
        int barY = Math.max(2, event.getY() - 8);

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(centerX - width / 2.0F, barY, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);

        RenderSystem.enableBlend();
        g.m_280163_(TEX, 0, 0, 0.0F, 0.0F, TEX_W, TEX_H, TEX_W, TEX_H);
        float progress = Mth.m_14036_(boss.m_142717_(), 0.0F, 1.0F);
        // Progress is clamped to 0..1. At 0.5, 349 of the 698 fill pixels stay lit and texture x
        // 511 to 860 is darkened.
        int filled = Math.round(FILL_W * progress);
        int empty = FILL_W - filled;
        // Darken the part of the fill area that has been lost
        if (empty > 0) {
            g.m_280509_(FILL_X + filled, FILL_Y, FILL_X + FILL_W, FILL_Y + FILL_H, 0xC0180800);
        }
        g.m_280168_().m_85849_();
        RenderSystem.disableBlend();

        // The name sits 217.72 texture pixels down, scaled: about 30 at full width.
        int nameY = barY + Math.round(217.72F * scale);
        float nx = centerX - mc.f_91062_.m_92852_(name) * NAME_SCALE / 2.0F;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(nx, nameY, 0.0F);
        g.m_280168_().m_85841_(NAME_SCALE, NAME_SCALE, 1.0F);
        // A darker copy one pixel down and right is drawn first to serve as the shadow.
        g.m_280614_(mc.f_91062_, name, 1, 1, 0xFF3A1800, false);
        g.m_280614_(mc.f_91062_, name, 0, 0, 0xFF6B3410, false);
        g.m_280168_().m_85849_();

        // The increment spans from the event's Y to the bar bottom plus the gap: Y 12, barY 4 and
        // height 46.2 give 4 + 47 + 4 − 12 = 43.
        event.setIncrement(barY + (int) Math.ceil(height) + NEXT_BAR_GAP - event.getY());
    }
}

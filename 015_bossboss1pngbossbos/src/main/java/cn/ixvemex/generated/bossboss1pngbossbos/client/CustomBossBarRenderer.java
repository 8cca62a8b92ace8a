/*
 * Replaces the vanilla boss bar for one boss with a textured bar whose art differs by phase,
 * matching the bar by the translation key of its title. The plain key selects phase 1, the key
 * with a .phase2 suffix selects phase 2, and every other bar is left to the default renderer. The
 * chosen texture is scaled to fit at most 150 pixels wide. The empty frame is drawn first and then
 * the fill region is cropped by progress. Finally the event's increment is reset so the next bar
 * starts below this title, bar and gap.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Objects;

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
public final class CustomBossBarRenderer {
    private static final String NAME = "entity.boss_boss_1_png_boss_bos.moon_rainbow_warden";
    private static final ResourceLocation P1_FULL = texture("phase1_bar_full");
    private static final ResourceLocation P1_EMPTY = texture("phase1_bar_empty");
    private static final ResourceLocation P2_FULL = texture("phase2_bar_full");
    private static final ResourceLocation P2_EMPTY = texture("phase2_bar_empty");
    private static final float ORIGINAL_DISPLAY_WIDTH = 300F;
    private static final float DISPLAY_SCALE = 0.5F;
    private static final int SCREEN_MARGIN = 6;
    private static final int NAME_GAP = 2;
    private static final int NEXT_BAR_GAP = 4;

    private static ResourceLocation texture(String name) {
        return new ResourceLocation("boss_boss_1_png_boss_bos", "textures/gui/" + name + ".png");
    }

    @SubscribeEvent
    public static void render(CustomizeGuiOverlayEvent.BossEventProgress event) {
        LerpingBossEvent boss = event.getBossEvent();
        Component name = boss.m_18861_();
        // A title that is not translatable text is never matched, even if its literal text looks
        // the same.
        if (!(name.m_214077_() instanceof TranslatableContents tc)) return;
        boolean p2 = tc.m_237508_().equals(NAME + ".phase2");
        if (!p2 && !tc.m_237508_().equals(NAME)) return;
        // The default bar is suppressed only once one of the two keys has matched.
        event.setCanceled(true);

        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics gr = event.getGuiGraphics();
        // Texture size and fill rectangle are in the texture pixels of each phase's image, and the
        // two phases use differently sized images.
        int texW = p2 ? 1024 : 1290;
        int texH = p2 ? 492 : 300;
        int fillX = p2 ? 283 : 126;
        int fillY = p2 ? 224 : 139;
        int fillW = p2 ? 515 : 1055;
        int fillH = p2 ? 39 : 44;
        // Bar width is 300 * 0.5 = 150 but shrinks on narrow screens; a 100-wide GUI leaves 88
        // after the two 6-pixel margins, so phase 1 gets scale 88 / 1290.
        float safeWidth = Math.max(1, gr.m_280182_() - SCREEN_MARGIN * 2);
        float barW = Math.min(ORIGINAL_DISPLAY_WIDTH * DISPLAY_SCALE, safeWidth);
        float scale = barW / texW;
        float barH = texH * scale;
        // The event's x is the left edge of the vanilla 182-wide bar, so adding 91 gives its
        // centre.
        int cx = event.getX() + 91;
        int nameY = Math.max(1, event.getY() - mc.f_91062_.f_92710_);
        int barY = nameY + mc.f_91062_.f_92710_ + NAME_GAP;

        gr.m_280168_().m_85836_();
        gr.m_280168_().m_252880_(cx - barW / 2.0F, barY, 0);
        // After this scale, drawing units are texture pixels, so both blits use raw texture
        // rectangles.
        gr.m_280168_().m_85841_(scale, scale, 1F);
        RenderSystem.enableBlend();
        gr.m_280163_(p2 ? P2_EMPTY : P1_EMPTY, 0, 0, 0, 0, texW, texH, texW, texH);
        // Progress is clamped so the fill never runs past its width; progress 0.4 in phase 1 gives
        // round(1055 * 0.4) = 422 pixels.
        int visibleW = Math.round(fillW * Mth.m_14036_(boss.m_142717_(), 0F, 1F));
        if (visibleW > 0) {
            gr.m_280163_(p2 ? P2_FULL : P1_FULL, fillX, fillY, fillX, fillY, visibleW, fillH, texW, texH);
        }
        gr.m_280168_().m_85849_();
        RenderSystem.disableBlend();
        // The title is drawn after the pose is popped, so it is centred on cx at normal size.
        gr.m_280653_(mc.f_91062_, name, cx, nameY, p2 ? 0xffe4b8ff : 0xffffe6a8);

        int nextEventY = barY + Mth.m_14167_(barH) + NEXT_BAR_GAP;
        // Each bar's title sits one line above its event y, so adding one line height makes the
        // next title start at nextEventY.
        event.setIncrement(nextEventY + mc.f_91062_.f_92710_ - event.getY());
    }
}

/*
 * Draws a HUD panel each time the GUI finishes rendering on the client, as long as the player has
 * the dissonance effect. It turns the effect into a stack count through LawEaterDissonanceRules,
 * then hands that count and a looping tick value to LawEaterDissonanceArt. It then lays out a
 * scaled panel with an icon, three translated text lines and a ten-cell bar. The bonus and decay
 * text use ModConfig values that are read again on every frame.
 */
package cn.ixvemex.generated.mod4a201094;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side stack visualization from the player's dissonance mob effect. */
@Mod.EventBusSubscriber(modid = "mod_4a201094", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class LawEaterDissonanceOverlay {
    private static final ResourceLocation ICON = new ResourceLocation("mod_4a201094",
            "textures/mob_effect/dissonance.png");

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || !mc.f_91074_.m_6084_() || mc.f_91074_.m_5833_()
                || mc.f_91074_.m_7500_() || mc.f_91066_.f_92062_)
            return;
        MobEffectInstance effect = mc.f_91074_.m_21124_(GeneratedMod.DISSONANCE.get());
        if (effect == null)
            return;
        // The stack count is the effect value plus one, held to 0..10, so a value of 3 shows 4
        // stacks.
        int stacks = LawEaterDissonanceRules.clampStacks(effect.m_19564_() + 1);
        GuiGraphics graphics = event.getGuiGraphics();
        // The tick value loops through 0..1199 and adds the partial tick only when m_91104_
        // returns false.
        float ticks = mc.f_91073_.m_46467_() % 1200L + (mc.m_91104_() ? 0.0F : event.getPartialTick());
        graphics.m_286007_(() -> LawEaterDissonanceArt.render(graphics::m_280509_, graphics.m_280182_(),
                graphics.m_280206_(), stacks, ticks));
        Component title = Component.m_237110_("hud.mod_4a201094.dissonance_stacks", stacks, 10);
        // For example, 4 stacks at 0.30 per stack gives 120.
        int percent = (int) Math.round(stacks * ModConfig.DISSONANCE_PER_STACK.get() * 100.0);
        Component detail = Component.m_237110_("hud.mod_4a201094.dissonance_bonus", percent);
        Component rule = Component.m_237110_("hud.mod_4a201094.dissonance_decay",
                ModConfig.DISSONANCE_SECONDS.get());
        int width = Math.max(126, Math.max(mc.f_91062_.m_92852_(title), Math.max(mc.f_91062_.m_92852_(detail),
                mc.f_91062_.m_92852_(rule))) + 36);
        int height = 39;
        // This shrinks a panel that is wider than the screen minus 16; for example, a screen of
        // 120 and a width of 136 gives 104/136, about 0.76.
        float scale = Math.min(1.0F, (float) Math.max(1, graphics.m_280182_() - 16) / width);
        graphics.m_280168_().m_85836_();
        // The finally block runs the closing call that matches the one just before try, even if
        // drawing throws.
        try {
            graphics.m_280168_().m_252880_(8.0F, Math.max(32, graphics.m_280206_() - height - 50), 0.0F);
            graphics.m_280168_().m_85841_(scale, scale, 1.0F);
            graphics.m_280509_(0, 0, width, height, 0xb012101e);
            graphics.m_280509_(0, 0, 2, height, 0xcead87e9);
            graphics.m_280509_(2, height - 1, width, height, 0x6d9672cb);
            graphics.m_280163_(ICON, 7, 8, 0.0F, 0.0F, 16, 16, 16, 16);
            graphics.m_280430_(mc.f_91062_, title, 29, 4, 0xffe0c9ff);
            graphics.m_280430_(mc.f_91062_, detail, 29, 15, 0xfff2dfc4);
            graphics.m_280430_(mc.f_91062_, rule, 29, 26, 0xffb4b5c6);
            // With a width of 126, (92/10)-1 gives 8-pixel cells one pixel apart, so the tenth
            // cell ends at 118.
            int cellWidth = Math.max(3, (width - 34) / 10 - 1);
            for (int i = 0; i < 10; i++) {
                int left = 29 + i * (cellWidth + 1);
                graphics.m_280509_(left, height - 3, left + cellWidth, height - 1,
                        i < stacks ? 0xddcbb0ff : 0x55413758);
            }
        } finally {
            graphics.m_280168_().m_85849_();
        }
    }

    private LawEaterDissonanceOverlay() {
    }
}

/*
 * Covers the screen with a near-white overlay while the local player has the STARLIGHT_GLARE
 * effect, drawn after the GUI each frame. glareAlpha turns the effect's remaining duration into a
 * quick rise and slow fade, which is then packed into ARGB fill colours.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 带有 STARLIGHT_GLARE 效果的玩家，屏幕被近白色覆盖层遮蔽；隐藏 HUD 时覆盖层减弱。
 * 打开界面时不绘制。
 */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class Phase1ClientEffects {

    private static final int GLARE_TOTAL = 60;

    private Phase1ClientEffects() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91080_ != null) {
            return;
        }
        MobEffectInstance glare = mc.f_91074_.m_21124_(GeneratedMod.STARLIGHT_GLARE.get());
        if (glare == null) {
            return;
        }
        // Clamping at 0 keeps remaining from going negative.
        int remaining = Math.max(glare.m_19557_(), 0);
        float alpha = glareAlpha(remaining, event.getPartialTick());
        if (alpha <= 0.004F) {
            return;
        }
        if (mc.f_91066_.m_231935_().m_231551_()) {
            alpha *= 0.28F;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        int width = graphics.m_280182_();
        int height = graphics.m_280206_();
        // Fill colours are ARGB with alpha in the top byte; alpha 0.97 gives a = 247 and an outer
        // colour of 0xF7FFFFFA.
        int a = (int) (alpha * 255.0F);
        // 微暖近白 + 中心更亮
        graphics.m_280509_(0, 0, width, height, (a << 24) | 0xFFFFFA);
        // The inner rectangle covers the middle three fifths of each axis; its alpha is capped at
        // 255 − a, so at a = 247 it becomes 8 instead of 86.
        int inner = (int) (a * 0.35F);
        if (inner > 0) {
            graphics.m_280509_(width / 5, height / 5, width * 4 / 5, height * 4 / 5,
                    (Math.min(inner, 255 - a) << 24) | 0xFFFFFF);
        }
    }

    /** 瞬起渐收：开始后约 6 tick 升至最亮，最后 20 tick 渐收。 */
    private static float glareAlpha(int remaining, float partialTick) {
        // elapsed assumes a 60-tick effect: with a longer duration elapsed starts negative, rise
        // stays 0 and nothing shows until 60 ticks remain. Example: remaining 57 gives rise 0.5
        // and alpha 0.485; remaining 10 gives fall 0.5 and the same 0.485.
        float elapsed = (GLARE_TOTAL - remaining) + partialTick;
        float rise = Mth.m_14036_(elapsed / 6.0F, 0.0F, 1.0F);
        float fall = Mth.m_14036_((remaining - partialTick) / 20.0F, 0.0F, 1.0F);
        return 0.97F * Math.min(rise, fall);
    }
}

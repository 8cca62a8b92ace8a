/*
 * Sets a shared flag to true on the Pre event of both screen rendering and HUD rendering, and back
 * to false on the matching Post event, so item predicates evaluated in between can tell GUI
 * drawing from world drawing. Each Post sets false outright rather than restoring an earlier
 * value.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 借助 ScreenEvent.Render / RenderGuiEvent（HUD），把 inGui 设为 true，
 * 让切图物品的 predicate 用一个简单的开关判定当前是 GUI(1.0) 还是 3D(0.0)。
 * 用 volatile 保证与渲染线程可见。
 */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", value = Dist.CLIENT)
public class GuiRenderPass {

    public static volatile boolean inGui = false;

    @SubscribeEvent
    public static void onScreenRenderPre(ScreenEvent.Render.Pre event) {
        inGui = true;
    }

    @SubscribeEvent
    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        inGui = false;
    }

    @SubscribeEvent
    public static void onHudRenderPre(RenderGuiEvent.Pre event) {
        inGui = true;
    }

    @SubscribeEvent
    public static void onHudRenderPost(RenderGuiEvent.Post event) {
        inGui = false;
    }
}

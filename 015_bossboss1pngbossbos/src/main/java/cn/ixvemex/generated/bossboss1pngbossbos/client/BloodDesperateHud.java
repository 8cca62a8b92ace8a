/*
 * Draws a 16-pixel icon at the top right of the HUD while the server has set the desperate state
 * on. The receiver sets the ready flag from each packet, and every post-render frame reads it.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import java.util.Collection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BloodDesperateHud {
    private static final ResourceLocation ICON = new ResourceLocation(
            "boss_boss_1_png_boss_bos", "textures/gui/blood_desperate.png");
    private static final int SIZE = 16;
    /**
     * Only the receiver writes this field; it keeps its last value until another packet arrives.
     */
    private static boolean ready;

    private BloodDesperateHud() {}

    public static void installReceiver() {
        Phase2Network.bloodDesperateReceiver = packet -> ready = packet.state() == 1;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!ready) return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn without a player or level, or while the GUI is hidden.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;
        GuiGraphics g = event.getGuiGraphics();
        int x = g.m_280182_() - SIZE - 3;
        // Each beneficial effect pushes the icon down 25 pixels; with two such effects y is 3 + 2
        // * 25 = 53, and x sits 3 pixels inside the right edge.
        int y = 3 + beneficialCount(mc.f_91074_.m_21220_()) * 25;
        g.m_280163_(ICON, x, y, 0, 0, SIZE, SIZE, SIZE, SIZE);
    }

    private static int beneficialCount(Collection<MobEffectInstance> effects) {
        int n = 0;
        for (MobEffectInstance e : effects) {
            if (e.m_19544_().m_19483_() == MobEffectCategory.BENEFICIAL) n++;
        }
        return n;
    }
}

/*
 * Handles every first-person hand render event for the nuke case animation. Each event first asks
 * NukeCasePerformance to start if the player has just begun using the case. While the animation is
 * active, vanilla hand drawing is cancelled for both hands. Only the main hand holding the case
 * passes its elapsed time to CaseTimeline. Any throwable sets a static flag that skips all further
 * handling, and nothing in this class clears it.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.client.anim.CaseTimeline;
import cn.ixvemex.generated.swarmdrones.content.ModContent;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * 核弹手提箱第一人称手持渲染。
 *
 * <p>{@link NukeCasePerformance#isActive} 为真时取消原版手部渲染；
 * 仅当主手持有 {@link ModContent#NUKE_CASE} 时用 {@link CaseTimeline#render} 渲染动画。
 * 渲染出错后本局停用，并取消该次原版手部渲染。
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(
        modid = "swarm_drones",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class NukeCaseHandRenderer {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Once true, every later event returns at once, so vanilla hands draw normally again.
     */
    private static boolean broken = false;

    private NukeCaseHandRenderer() {
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent e) {
        if (broken) {
            return;
        }
        try {
            // Starting here, before the isActive check, lets the animation begin on the same frame
            // the use starts rather than waiting for the next tick.
            NukeCasePerformance.ensureStarted();
            if (!NukeCasePerformance.isActive()) {
                return;
            }
            // 激活后两只手的原版渲染都取消。
            e.setCanceled(true);
            // 只在主手渲染手提箱动画。
            if (e.getHand() != InteractionHand.MAIN_HAND) {
                return;
            }
            if (!e.getItemStack().m_150930_(ModContent.NUKE_CASE.get())) {
                return;
            }

            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player == null) {
                return;
            }

            // Elapsed ticks plus the partial tick, kept within 0..160, so the animation moves
            // smoothly between ticks.
            float tick = NukeCasePerformance.elapsed(e.getPartialTick());
            CaseTimeline.render(
                    e.getPoseStack(),
                    e.getMultiBufferSource(),
                    e.getPackedLight(),
                    tick,
                    (AbstractClientPlayer) player
            );
        } catch (Throwable t) {
            broken = true;
            LOGGER.error("[swarm_drones] 核弹手提箱第一人称渲染失败，已停用（本局）", t);
            // The failing frame still suppresses vanilla hands. From the next frame on, the broken
            // check lets them draw.
            e.setCanceled(true);
        }
    }
}

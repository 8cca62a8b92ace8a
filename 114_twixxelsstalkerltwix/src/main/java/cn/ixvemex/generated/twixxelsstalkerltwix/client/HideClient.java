/*
 * Keeps the local player in a forced SWIMMING pose at a fixed spot while hiding is on, and asks
 * the server to end it when jump is pressed. setHiding switches the state and records the pin
 * position. Each client tick, tickHide reapplies the pose, resets motion, moves the player back to
 * the pin and sends one HideExitMessage per jump press. Turning hiding off clears the pin and any
 * leftover SWIMMING pose, and every failure resets the state to not hiding.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.client;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.network.HideExitMessage;
import cn.ixvemex.generated.twixxelsstalkerltwix.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "what_is_that", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class HideClient {

    private static boolean hiding;

    /**
     * Jump key state from the previous tick, used to detect a new press.
     */
    private static boolean jumpWasDown;

    /**
     * Position captured when hiding starts; null when not hiding or when there was no player.
     */
    private static Vec3 pin;

    private HideClient() {
    }

    public static void setHiding(boolean value) {

        try {
            hiding = value;
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // Without a player the flag is still stored but nothing can be pinned; tickHide then
            // clears the flag on its next run.
            if (player == null) {
                pin = null;
                return;
            }

            if (value) {
                pin = player.m_20182_();
                player.setForcedPose(Pose.SWIMMING);
            } else {
                pin = null;
                player.setForcedPose(null);
            }
        } catch (Throwable error) {

            GeneratedMod.reportError("躲床底（客户端状态）", error);
            hiding = false;
            pin = null;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {

        if (event.phase != TickEvent.Phase.END) return;

        try {
            tickHide();
        } catch (Throwable error) {

            GeneratedMod.reportError("躲床底（客户端 tick）", error);
            hiding = false;
            jumpWasDown = false;
            pin = null;
        }
    }

    private static void tickHide() {

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;

        if (player == null) {
            hiding = false;
            jumpWasDown = false;
            pin = null;
            return;
        }

        if (!hiding) {
            jumpWasDown = false;

            // Only a SWIMMING forced pose is cleared, so any other forced pose is left alone.
            if (player.getForcedPose() == Pose.SWIMMING) {
                player.setForcedPose(null);
            }
            return;
        }

        // Reapplied every tick so the pose holds even if something else changed it.
        player.setForcedPose(Pose.SWIMMING);

        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0f;
        // With a null pin the pose and motion are still held, but the position is not reset.
        if (pin != null) {
            player.m_19890_(pin.f_82479_, pin.f_82480_, pin.f_82481_,
                    player.m_146908_(), player.m_146909_());
        }

        // Leaving the hiding spot is requested once per jump key press.
        boolean down = minecraft.f_91066_.f_92089_.m_90857_();
        // Sending only on the press edge means holding jump produces one message, not one per
        // tick.
        if (down && !jumpWasDown) {
            ModNetwork.CHANNEL.sendToServer(new HideExitMessage());
        }
        jumpWasDown = down;
    }
}

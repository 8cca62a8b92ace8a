/*
 * Lends the off-hand swing to the vanilla third-person model of the local player. At HIGHEST
 * priority on RenderPlayerEvent.Pre, it saves the player's f_20912_, f_20921_ and f_20920_ and
 * overwrites them with OFF_HAND and OffhandSwingClient.swingProgress. The saved values sit in
 * static fields that three handlers share. release writes them back and is called on Post, on a
 * Pre seen canceled at LOWEST priority, and at the start of every later Pre, so a borrow is undone
 * at the latest when the next player render begins.
 */
package cn.ixvemex.generated.mod28dd4a60.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 第三人称：本地玩家副手挥砍时，临时把玩家的挥砍手与挥砍进度改为副手挥砍，借用原版挥砍动画渲染模型；
 * 渲染结束（或被取消）后恢复原值。
 */
@Mod.EventBusSubscriber(modid = "mod_28dd4a60", value = Dist.CLIENT)
public final class OffhandThirdPersonClient {

    /** 当前被借用挥砍状态的玩家；{@code null} 表示没在借用。 */
    private static Player borrowedPlayer = null;
    /** 借用前的挥砍手。 */
    private static InteractionHand savedArm = InteractionHand.MAIN_HAND;
    /** 借用前的挥砍进度（本帧与上一帧）。 */
    private static float savedAttackAnim = 0.0F;
    private static float savedOldAttackAnim = 0.0F;

    private OffhandThirdPersonClient() {
    }

    /** 本地玩家在第三人称下副手挥砍时，借用其挥砍状态渲染副手挥砍。 */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderPlayerPre(final RenderPlayerEvent.Pre event) {
        // 先恢复上一次可能未配对释放的借用状态。
        release();

        final Minecraft mc = Minecraft.m_91087_();
        final LocalPlayer local = mc.f_91074_;
        final Player target = event.getEntity();
        // Other players, and frames with no local player, render with their own swing state.
        if (local == null || target != local) {
            return;
        }
        // 仅第三人称借用。
        if (mc.f_91066_.m_92176_().m_90612_()) {
            return;
        }
        final float prog = OffhandSwingClient.swingProgress(event.getPartialTick());
        // With no off-hand swing in progress nothing is borrowed, and borrowedPlayer stays null
        // from the release above.
        if (prog <= 0.0F) {
            return;
        }
        borrowedPlayer = target;
        savedArm = target.f_20912_;
        savedAttackAnim = target.f_20921_;
        savedOldAttackAnim = target.f_20920_;
        target.f_20912_ = InteractionHand.OFF_HAND;
        // Both fields get the same prog, so any blend between them yields prog for this frame.
        target.f_20921_ = prog;
        target.f_20920_ = prog;
    }

    /** 渲染被其他监听取消时，Post 不会到来，在此释放借用。 */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderPlayerPreLate(final RenderPlayerEvent.Pre event) {
        // The entity check keeps a canceled render of some other player from undoing this borrow.
        if (event.isCanceled() && event.getEntity() == borrowedPlayer) {
            release();
        }
    }

    /** 渲染结束后释放借用。 */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderPlayerPost(final RenderPlayerEvent.Post event) {
        if (event.getEntity() == borrowedPlayer) {
            release();
        }
    }

    /** 恢复借用前的挥砍手与挥砍进度，并清空借用状态。 */
    private static void release() {
        final Player target = borrowedPlayer;
        if (target == null) {
            return;
        }
        target.f_20912_ = savedArm;
        target.f_20921_ = savedAttackAnim;
        target.f_20920_ = savedOldAttackAnim;
        borrowedPlayer = null;
        // Resetting to defaults keeps stale values from being written into a later borrow.
        savedArm = InteractionHand.MAIN_HAND;
        savedAttackAnim = 0.0F;
        savedOldAttackAnim = 0.0F;
    }
}

/*
 * Hides the hands that OnehandRestrict and WeaponPolicy block, and does so only while
 * ONEHAND_DISABLE_RENDER is true. First-person hands and arms are hidden by canceling their render
 * events. The player model is handled differently: in RenderPlayerEvent.Pre the blocked hand's
 * stack is swapped for the empty stack, and restore puts it back after rendering. The removed
 * stacks and the two flags live in static fields that restore reads and then resets. A hide left
 * over from an earlier frame is restored at the start of the next Pre before anything else.
 */
package cn.ixvemex.generated.mod28dd4a60.client;

import cn.ixvemex.generated.mod28dd4a60.DualWieldConfig;
import cn.ixvemex.generated.mod28dd4a60.OnehandRestrict;
import cn.ixvemex.generated.mod28dd4a60.WeaponPolicy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 配置开启时隐藏被禁用的手：
 * <ul>
 *   <li>第一人称：{@link RenderHandEvent} 取消被禁用手的渲染。</li>
 *   <li>第一人称手臂：{@link RenderArmEvent} 取消被禁用手臂的渲染。</li>
 *   <li>玩家模型：渲染前临时清空被禁用手的物品，渲染后（或被取消时）恢复。</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "mod_28dd4a60", value = {Dist.CLIENT})
public final class OnehandRenderClient {

    /** 渲染期间被临时清空物品的玩家及其原物品。 */
    private static Player hiddenPlayer = null;
    // Original stacks taken off the player; hidMain and hidOff record which slots were actually
    // replaced, so restore writes back only those.
    private static ItemStack hiddenMain = ItemStack.f_41583_;
    private static ItemStack hiddenOff = ItemStack.f_41583_;
    private static boolean hidMain = false;
    private static boolean hidOff = false;

    private OnehandRenderClient() {
    }

    /** 配置项：是否隐藏被禁用的手。 */
    public static boolean hideBlockedHandsEnabled() {
        // Boolean.TRUE.equals treats a null config value as false.
        return Boolean.TRUE.equals(DualWieldConfig.ONEHAND_DISABLE_RENDER.get());
    }

    /** 第一人称：取消被禁用手的渲染。 */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderHand(final RenderHandEvent e) {
        if (!hideBlockedHandsEnabled()) {
            return;
        }
        final Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }
        // First-person hiding asks OnehandRestrict.handDisabled, while the model path below asks
        // WeaponPolicy.
        if (OnehandRestrict.handDisabled(player, e.getHand())) {
            e.setCanceled(true);
        }
    }

    /** 手臂渲染：取消被禁用手臂的渲染。 */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderArm(final RenderArmEvent e) {
        if (!hideBlockedHandsEnabled()) {
            return;
        }
        final AbstractClientPlayer player = e.getPlayer();
        final HumanoidArm main = player.m_5737_();
        // Maps the drawn arm to a hand by comparing it with the player's main arm: the matching
        // arm is MAIN_HAND and the other is OFF_HAND.
        final InteractionHand armHand = (e.getArm() == main) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        if (OnehandRestrict.handDisabled(player, armHand)) {
            e.setCanceled(true);
        }
    }

    /** 玩家模型渲染前：临时清空被禁用手的物品。 */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerPreHigh(final RenderPlayerEvent.Pre e) {
        if (hiddenPlayer != null) {
            // 上一次未配对恢复，先恢复。
            restore();
        }
        // The leftover restore runs before this check, so turning the option off still returns
        // items hidden earlier.
        if (!hideBlockedHandsEnabled()) {
            return;
        }
        final Player player = e.getEntity();
        final boolean hideMain = WeaponPolicy.mainhandBlocked(player);
        final boolean hideOff = WeaponPolicy.offhandBlocked(player);
        if (!hideMain && !hideOff) {
            return;
        }
        hiddenPlayer = player;
        if (hideMain) {
            // The original stack is saved before its slot is overwritten, so restore can write it
            // back to the same index.
            hiddenMain = player.m_150109_().m_36056_();
            player.m_150109_().f_35974_.set(player.m_150109_().f_35977_, ItemStack.f_41583_);
            hidMain = true;
        }
        if (hideOff) {
            hiddenOff = player.m_21206_();
            // The off-hand stack is replaced at index 0 of f_35976_, the same index restore writes
            // to.
            player.m_150109_().f_35976_.set(0, ItemStack.f_41583_);
            hidOff = true;
        }
    }

    /** 渲染被取消时 Post 不会到来，在此恢复。 */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerPreLow(final RenderPlayerEvent.Pre e) {
        // Acts only for the player whose items are hidden, so a canceled render of another player
        // leaves them hidden.
        if (e.isCanceled() && hiddenPlayer == e.getEntity()) {
            restore();
        }
    }

    /** 渲染结束后恢复物品。 */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerPost(final RenderPlayerEvent.Post e) {
        if (hiddenPlayer == e.getEntity()) {
            restore();
        }
    }

    private static void restore() {
        final Player p = hiddenPlayer;
        if (p != null) {
            if (hidMain) {
                p.m_150109_().f_35974_.set(p.m_150109_().f_35977_, hiddenMain);
            }
            if (hidOff) {
                p.m_150109_().f_35976_.set(0, hiddenOff);
            }
        }
        // The state is cleared even when no player was recorded, so the next Pre starts from empty
        // stacks and false flags.
        hiddenPlayer = null;
        hiddenMain = ItemStack.f_41583_;
        hiddenOff = ItemStack.f_41583_;
        hidMain = false;
        hidOff = false;
    }
}

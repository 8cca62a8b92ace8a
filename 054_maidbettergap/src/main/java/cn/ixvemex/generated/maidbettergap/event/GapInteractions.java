/*
 * Forge event handlers that feed the gap features from game events. Sneaking right-clicks on
 * blocks go to ContainerService.tryBindAt. Right-clicks on maids with a gap terminal go to
 * MaidLinkService once tlmLoaded is true. Server ticks drive periodic auto-refill for players
 * whose GapStore switch is on. Item use, item right-clicks and block placement record stacks as
 * recently used, and that record is dropped at logout and copied on clone.
 */
package cn.ixvemex.generated.maidbettergap.event;

import cn.ixvemex.generated.maidbettergap.MaidGapConfig;
import cn.ixvemex.generated.maidbettergap.ModItems;
import cn.ixvemex.generated.maidbettergap.compat.tlm.MaidLinkService;
import cn.ixvemex.generated.maidbettergap.gap.ContainerService;
import cn.ixvemex.generated.maidbettergap.gap.GapStore;

import com.mojang.logging.LogUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * 间隙相关交互事件：
 * 1. 右键方块：手持间隙物品（含两种终端）+ 按住 Shift -> 绑定容器。
 * 2. 右键女仆：手持间隙终端时交给 {@link MaidLinkService} 完成绑定。
 * 3. 自动补货：服务端 tick 定时为开启了开关的玩家补货。
 * 4. 近期使用记录：使用完成 / 右键物品 / 放置方块。
 *
 * 本类不直接引用车万女仆的类；接口不匹配时以 LinkageError 捕获并降级。
 */
@Mod.EventBusSubscriber(modid = "maid_better_gap")
public final class GapInteractions {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 与车万女仆接口不匹配（LinkageError）的一次性错误日志。 */
    private static boolean bridgeWarned = false;
    /** 自动补货运行时错（非 LinkageError）的一次性警告。 */
    private static boolean refillWarned = false;
    /** EntityInteract 链接非接口不匹配类错误的一次性警告。 */
    private static boolean interactWarned = false;

    /**
     * Counts server END ticks while auto-refill is enabled. It is reset to 0 each time a refill
     * round runs.
     */
    private static int refillClock = 0;

    private GapInteractions() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getSide() != LogicalSide.SERVER) {
            return;
        }
        Player player = event.getEntity();
        // 必须潜行且不是旁观者；非潜行完全放行给原版。
        if (player.m_5833_() || !player.m_6144_()) {
            return;
        }
        ItemStack held = event.getItemStack();
        // 只有手持间隙物品（含两种终端）才尝试绑定容器。
        if (!(held.m_41720_() == ModItems.MAID_GAP_TERMINAL.get() || held.m_41720_() == ModItems.GAP_TERMINAL.get()
                || ContainerService.isGapItem(held))) {
            return;
        }
        // 主手已拿间隙物品或间隙终端时，副手的这次右键让给主手。
        if (event.getHand() == InteractionHand.OFF_HAND
                && (ContainerService.isGapItem(player.m_21205_())
                        || player.m_21205_().m_41720_() == ModItems.GAP_TERMINAL.get())) {
            return;
        }
        // 绑定成功 -> 拦截原版交互；否则放行原版。
        if (!ContainerService.tryBindAt((ServerPlayer) player, event.getPos())) {
            return;
        }
        // Denying both block use and item use stops the container from opening and the held item
        // from acting on the block.
        event.setUseBlock(Event.Result.DENY);
        event.setUseItem(Event.Result.DENY);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * 右键【女仆】的链接（HIGHEST，先于车万女仆的默认交互）。只接管手持间隙终端的右键。
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getItemStack().m_41720_() != ModItems.GAP_TERMINAL.get()) {
            return; // 只接管间隙终端的右键链接,其余交互放行原版
        }
        // The terminal check comes first as a cheap filter. MaidLinkService is reached only when
        // tlmLoaded is true, so its maid code does not run without the mod.
        if (!ContainerService.tlmLoaded()) {
            return;
        }
        try {
            MaidLinkService.handleInteract(event);
        } catch (LinkageError err) {
            if (!bridgeWarned) {
                bridgeWarned = true;
                LOGGER.error("[maid_better_gap] 与车万女仆的接口不匹配，隙间终端的右键功能已停用。"
                        + " 请把本模组与车万女仆更新到匹配的版本。", err);
            }
            if (event.getEntity() instanceof ServerPlayer sp) {
                sp.m_5661_(Component.m_237115_("msg.maidgap.bridge_broken")
                        .m_130940_(ChatFormatting.RED), true);
            }
        } catch (RuntimeException ex) {
            // 非 LinkageError 的运行时异常：一次性警告别刷屏。
            if (!interactWarned) {
                interactWarned = true;
                LOGGER.error("[maid_better_gap] 右键女仆链接隙间终端时出错，本次已跳过。", ex);
            }
        }
    }

    /**
     * 自动补货：服务端 END tick 计数，每隔 AUTO_REFILL_INTERVAL（至少 10）tick
     * 对开启了自动补货的在线玩家执行一次补货。
     * 接口不匹配时结束本轮；其他运行时异常只警告一次。
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // 总开关关闭时直接跳过。
        if (!MaidGapConfig.AUTO_REFILL_ENABLED.get()) {
            return;
        }
        refillClock++;
        // Intervals below 10 are raised to 10: a setting of 5 runs every 10 ticks, and a setting
        // of 40 runs every 40.
        if (refillClock < Math.max(10, MaidGapConfig.AUTO_REFILL_INTERVAL.get())) {
            return;
        }
        refillClock = 0;
        for (ServerPlayer sp : event.getServer().m_6846_().m_11314_()) {
            if (!GapStore.autoRefillOn(sp)) {
                continue;
            }
            try {
                ContainerService.autoRefill(sp);
            } catch (LinkageError err) {
                if (!bridgeWarned) {
                    bridgeWarned = true;
                    LOGGER.error("[maid_better_gap] 自动补货因车万女仆接口不匹配已停用。", err);
                }
                // A LinkageError ends the loop, so players after this one get no refill this
                // round. The counter is already reset, so the next round tries every player again.
                return;
            } catch (RuntimeException ex) {
                if (!refillWarned) {
                    refillWarned = true;
                    LOGGER.error("[maid_better_gap] 自动补货时出错，本次已跳过（后续仍会重试）。", ex);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Clone fires when a new player entity replaces the old one, as on respawn, so the stored
        // gap data moves to the new entity.
        GapStore.copyOnClone(event.getOriginal(), event.getEntity());
    }

    /** 玩家登出：丢弃会话级"近期使用"状态，避免下次上线残留。 */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        GapStore.forgetRecent(event.getEntity());
    }

    // 物品使用完成：记入近期使用。
    @SubscribeEvent
    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            GapStore.rememberUsed(sp, event.getItem());
        }
    }

    /**
     * 右键物品：记入近期使用（仅服务端）。
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getSide() != LogicalSide.SERVER) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer sp) {
            GapStore.rememberUsed(sp, event.getItemStack());
        }
    }

    /**
     * 放置方块：记入近期使用。优先取主手、其次副手里与该方块对应的物品副本，都不是则新建该方块的物品。
     */
    @SubscribeEvent
    public static void onPlaceBlock(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // The placed block's item is compared with the main hand first, then the off hand.
            // Placing stone with a torch in the main hand and stone in the off hand records a copy
            // of the off-hand stack. If neither hand matches, a new stack of the block's item is
            // used.
            ItemStack placed = sp.m_21205_().m_41720_() == event.getPlacedBlock().m_60734_().m_5456_()
                    ? sp.m_21205_().m_41777_()
                    : sp.m_21206_().m_41720_() == event.getPlacedBlock().m_60734_().m_5456_()
                            ? sp.m_21206_().m_41777_()
                            : new ItemStack(event.getPlacedBlock().m_60734_().m_5456_());
            // A block with no item yields an empty stack, which is not recorded.
            if (!placed.m_41619_()) {
                GapStore.rememberUsed(sp, placed);
            }
        }
    }
}

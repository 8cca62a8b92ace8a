/*
 * Implements the nuke case as a timed hold. Starting use registers the holder with
 * NukeCaseController, a per-tick hook plays the siren once the hold reaches SIREN_TICK, and
 * completing USE_DURATION asks KillstreakManager to start the NUKE payload deployment. After the
 * server null check, both refusals and the successful path call NukeCaseController.clear, so the
 * controller's per-player state ends with the hold. When level.f_46443_ is set, only use is
 * started and the other hooks return without effect.
 */
package cn.ixvemex.generated.swarmdrones.content;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.killstreak.KillstreakManager;
import cn.ixvemex.generated.swarmdrones.killstreak.NukeCaseController;
import cn.ixvemex.generated.swarmdrones.killstreak.Payload;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The Nuke Case. Holding right-click for {@link #USE_DURATION} ticks deploys the
 * nuke killstreak; the siren sounds at {@link #SIREN_TICK} ticks into the hold.
 */
public class NukeCaseItem extends Item {
    /** Total hold duration (8s). */
    public static final int USE_DURATION = 160;
    /** Tick of the hold at which the siren sounds. */
    public static final int SIREN_TICK = 132;

    public NukeCaseItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Use starts regardless of the level's f_46443_ flag, but NukeCaseController.begin runs only
     * when that flag is false. The returned stack is the one held in the used hand.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        player.m_6672_(hand);
        if (!level.f_46443_) NukeCaseController.begin(player);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Fixes the hold at 160 ticks. remainingUseDuration counts down from this value, so
        // SIREN_TICK must stay below it for the siren check to ever match.
        return USE_DURATION;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Only adds one gray translated line, so the tooltip text comes from the language files
        // under this key.
        tooltip.add(Component.m_237115_("item.swarm_drones.nuke_case.tooltip").m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        if (level.f_46443_) return;
        // The equality check fires on one tick only: remaining 160 - 132 = 28, which is 132 ticks
        // into the hold. Releasing before then never plays the siren.
        if (remainingUseDuration != USE_DURATION - SIREN_TICK) return;
        if (entity instanceof ServerPlayer player && level instanceof ServerLevel serverLevel) {
            KillstreakManager.playNukeSiren(serverLevel, player.m_20182_());
            // The controller is told the siren played, with the player's position at that tick,
            // right after KillstreakManager plays it.
            NukeCaseController.markSirenPlayed(player, serverLevel, player.m_20182_());
        }
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.f_46443_ && entity instanceof ServerPlayer player) {
            ServerLevel serverLevel = player.m_284548_();
            MinecraftServer server = player.m_20194_();
            // Returns without clearing NukeCaseController state, unlike the refusals below.
            if (server == null) return stack;
            // The config is checked only at completion, so with the nuke disabled the full hold
            // and the siren still happen before this refusal message.
            if (!SwarmConfig.nukeEnabled()) {
                player.m_5661_(Component.m_237115_("gui.swarm_drones.payload.nuke_disabled")
                        .m_130940_(ChatFormatting.RED), true);
                NukeCaseController.clear(player);
                return stack;
            }
            // A busy player gets the not-ready notice and keeps the case unchanged.
            if (KillstreakManager.isBusy(player)) {
                KillstreakManager.notifyNotReady(player);
                NukeCaseController.clear(player);
                return stack;
            }
            // Deployment starts before the stack is touched. m_41774_(1) is skipped when the
            // player's f_35937_ ability flag is set.
            KillstreakManager.startDeployment(serverLevel, player, Payload.NUKE, true);
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            UpgradeManager.syncNuke(player);
            NukeCaseController.clear(player);
            player.m_5661_(Component.m_237115_("gui.swarm_drones.payload.nuke_case_authorized")
                    .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
        }
        // Reached unchanged on the client side, or when the user is not a ServerPlayer.
        return stack;
    }
}

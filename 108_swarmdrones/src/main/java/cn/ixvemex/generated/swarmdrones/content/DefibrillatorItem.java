/*
 * Spends one defibrillator on the server to rescue a downed player chosen by DownedManager. The
 * rescue runs only when downed mode is enabled, m_6144_ is false, and the 6.0-reach hit is not a
 * supply terminal block. Otherwise the use passes, so the terminal's own handling can take it.
 * Client-side calls return m_19090_ without acting.
 */
package cn.ixvemex.generated.swarmdrones.content;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.downed.DownedManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** Use to auto-rescue a downed player; sneaking or aiming at a supply terminal passes the use on. */
public class DefibrillatorItem extends Item {

    public DefibrillatorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }
        if (player instanceof ServerPlayer serverPlayer && SwarmConfig.downedEnabled()) {
            // The hit matters only to isSupplyTerminal, so aiming at a terminal hands the use on
            // instead of rescuing.
            HitResult hit = player.m_19907_(6.0D, 0.0F, false);
            if (!player.m_6144_() && !isSupplyTerminal(level, hit)) {
                ServerPlayer target = DownedManager.resolveRescueTarget(
                        serverPlayer.m_20194_(), serverPlayer, DownedManager.AUTO_RESCUE_TARGET);
                if (target == null) {
                    serverPlayer.m_5661_(
                            Component.m_237115_("gui.swarm_drones.defib.no_target").m_130940_(ChatFormatting.GRAY), true);
                    return InteractionResultHolder.m_19096_(stack);
                }
                if (!DownedManager.rescueWithItem(serverPlayer, target)) {
                    return InteractionResultHolder.m_19096_(stack);
                }
                if (!serverPlayer.m_7500_()) {
                    stack.m_41774_(1);
                }
                return InteractionResultHolder.m_19096_(stack);
            }
            return InteractionResultHolder.m_19098_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * Only a BlockHitResult can count. The block at its position decides, so both ShopBlock and
     * ShopExtensionBlock hand the use on, and any other hit type returns false.
     */
    private static boolean isSupplyTerminal(Level level, HitResult hit) {
        if (hit instanceof BlockHitResult blockHit) {
            Block block = level.m_8055_(blockHit.m_82425_()).m_60734_();
            return block instanceof ShopBlock || block instanceof ShopExtensionBlock;
        }
        return false;
    }
}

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

/**
 * Defibrillator item.
 *
 * <p>Used while downed: attempts a self-revive (consumes one item on success unless creative). Used while alive,
 * not sneaking and not aiming at a shop block: tries to rescue a downed player picked by {@link DownedManager};
 * with no target, a hint is shown.
 */
public class DefibrillatorItem extends Item {

    public DefibrillatorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns pass and leaves every state change to the server, so downed checks,
        // item use and rescue run once, on the server side only.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer sp) || !SwarmConfig.downedEnabled())
            return InteractionResultHolder.m_19098_(stack);

        // Downed: self-revive attempt; the item is only used up when the revive succeeds.
        if (DownedManager.isDowned(sp)) {
            // Creative players keep the item; the stack shrinks by one only when the self-revive
            // call reports success.
            if (DownedManager.selfReviveWithDefibItem(sp) && !sp.m_7500_()) stack.m_41774_(1);
            return InteractionResultHolder.m_19096_(stack);
        }

        // Sneaking or aiming at a shop block leaves the interaction to the block.
        HitResult hit = player.m_19907_(6.0, 0.0F, false);
        // Passing here lets sneak-use and shop blocks handle the click themselves instead of the
        // defibrillator consuming it.
        if (player.m_6144_() || isSupplyTerminal(level, hit)) return InteractionResultHolder.m_19098_(stack);

        // The target is chosen by DownedManager from the server's players; a null result means
        // nobody is eligible.
        ServerPlayer target = DownedManager.resolveRescueTarget(sp.m_20194_(), sp, DownedManager.AUTO_RESCUE_TARGET);
        if (target == null) {
            // The hint goes to the action bar, and the click still counts as consumed.
            sp.m_5661_(Component.m_237115_("gui.swarm_drones.defib.no_target").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19096_(stack);
        }
        // Both outcomes return consume and the stack is never shrunk here; any item cost of a
        // rescue must come from rescueWithItem itself.
        if (!DownedManager.rescueWithItem(sp, target)) return InteractionResultHolder.m_19096_(stack);
        return InteractionResultHolder.m_19096_(stack);
    }

    /** Is the targeted block a shopping terminal (Shop / ShopExtension)? */
    private static boolean isSupplyTerminal(Level level, HitResult hit) {
        // A miss or an entity hit yields false, so only an aimed block can block the rescue path.
        if (!(hit instanceof BlockHitResult bhr)) return false;
        Block b = level.m_8055_(bhr.m_82425_()).m_60734_();
        return b instanceof ShopBlock || b instanceof ShopExtensionBlock;
    }
}

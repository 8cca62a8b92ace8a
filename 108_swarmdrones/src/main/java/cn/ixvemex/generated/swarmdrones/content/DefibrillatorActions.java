/*
 * Moves defibrillators between a player's hand and a stored charge count when the player uses the
 * supply terminal. shopExchange reads the player's PlayerUpgrades from the UpgradeStore and then
 * takes one of three branches. It deposits when held is a defibrillator, withdraws when held
 * passes m_41619_, and otherwise shows a hint. After each change it marks the store dirty and
 * sends the new count through NetworkHandler, so the saved state and the client stay in step.
 */
package cn.ixvemex.generated.swarmdrones.content;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.upgrade.PlayerUpgrades;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeStore;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Defibrillator deposit/withdraw at the supply terminal. */
public final class DefibrillatorActions {

    private DefibrillatorActions() {
    }

    /**
     * Returns CONSUME on every branch, refusals included. The deposit branch checks the cap before
     * it touches the stack. For example, with maxDefibrillators at 3 and 3 charges stored, the
     * player sees charges_full and keeps the item.
     */
    public static InteractionResult shopExchange(ServerPlayer player, Level level, BlockPos pos) {
        ItemStack held = player.m_21205_();
        UpgradeStore store = UpgradeStore.get(player.m_20194_());
        PlayerUpgrades upgrades = store.get(player.m_20148_());

        if (held.m_150930_(ModContent.DEFIBRILLATOR.get())) {
            if (upgrades.defibCharges() >= SwarmConfig.maxDefibrillators()) {
                message(player, "gui.swarm_drones.defib.charges_full", ChatFormatting.RED);
                return InteractionResult.CONSUME;
            }
            // The stack shrinks only when m_7500_ is false; otherwise the charge is added and the
            // item is kept.
            if (!player.m_7500_()) {
                held.m_41774_(1);
            }
            upgrades.addDefibCharge();
            // markDirty follows the change so the new count is saved, and sendDefibCharges then
            // reports the updated number to the player.
            store.markDirty();
            NetworkHandler.sendDefibCharges(player, upgrades.defibCharges());
            level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.PLAYERS, 0.8F, 1.2F);
            message(player, "gui.swarm_drones.defib.deposit", ChatFormatting.AQUA);
            return InteractionResult.CONSUME;
        }

        if (held.m_41619_()) {
            if (!upgrades.hasDefibCharge()) {
                message(player, "gui.swarm_drones.defib.no_charges", ChatFormatting.RED);
                return InteractionResult.CONSUME;
            }
            // The charge is taken before the new stack is built. If m_36054_ returns false, the
            // stack is passed to m_19983_ instead, so the withdrawn item is not lost.
            upgrades.consumeDefibCharge();
            store.markDirty();
            ItemStack give = new ItemStack(ModContent.DEFIBRILLATOR.get());
            if (!player.m_150109_().m_36054_(give)) {
                player.m_19983_(give);
            }
            NetworkHandler.sendDefibCharges(player, upgrades.defibCharges());
            level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.PLAYERS, 0.8F, 1.2F);
            message(player, "gui.swarm_drones.defib.withdraw", ChatFormatting.AQUA);
            return InteractionResult.CONSUME;
        }

        message(player, "gui.swarm_drones.defib.hand_occupied", ChatFormatting.GRAY);
        return InteractionResult.CONSUME;
    }

    /**
     * Builds the text from a translation key, colours it with the given style, and sends it with
     * true as the second argument.
     */
    private static void message(ServerPlayer player, String key, ChatFormatting style) {
        player.m_5661_(Component.m_237115_(key).m_130940_(style), true);
    }
}

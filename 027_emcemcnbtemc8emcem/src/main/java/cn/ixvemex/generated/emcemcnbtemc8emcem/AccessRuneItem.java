/*
 * Handles use of the rune item. When the level's f_46443_ flag is clear and the player is a
 * ServerPlayer, it either unlocks network access the first time or flips the enabled flag once
 * unlocked. Either way it then registers the Beyond routing handler, syncs ProjectE into Beyond
 * and sends a status packet to that player. When the flag is set, it only spawns five particles
 * around the player. Tooltips add two translated lines.
 */
package cn.ixvemex.generated.emcemcnbtemc8emcem;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class AccessRuneItem extends Item {
    public AccessRuneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Both state changes read and write NetworkStore data, which takes a ServerPlayer. A
        // non-ServerPlayer with the flag clear falls through both branches and changes nothing.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            if (!NetworkStore.isUnlocked(serverPlayer)) {
                NetworkStore.unlock(serverPlayer);
                // One rune is taken from the stack only on the first unlock, and only when the
                // f_35937_ ability flag is false. Later toggles never use it up.
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                player.m_5661_(Component.m_237115_("message.emc_network.unlocked"), true);
                player.m_6330_(SoundEvents.f_11736_, SoundSource.PLAYERS, 0.8F, 1.4F);
                OptionalBridges.registerBeyondRoutingHandler();
                OptionalBridges.syncProjectEIntoBeyond(serverPlayer);
                // The status sent right after unlocking passes true for all four flags, while the
                // item list still comes from a fresh snapshot.
                ModNetwork.sendStatus(serverPlayer, true, true, true, true, NetworkStore.snapshot(serverPlayer));
            } else {
                NetworkStore.toggleEnabled(serverPlayer);
                player.m_5661_(Component.m_237115_(NetworkStore.isEnabled(serverPlayer) ? "message.emc_network.enabled" : "message.emc_network.disabled"), true);
                // isEnabled is read after the toggle, so the message, the sound and the pitch all
                // reflect the new state. Enabled plays f_12211_ at pitch 1.3, and disabled plays
                // f_12209_ at pitch 0.7.
                player.m_6330_(NetworkStore.isEnabled(serverPlayer) ? SoundEvents.f_12211_.m_203334_() : SoundEvents.f_12209_.m_203334_(), SoundSource.PLAYERS, 0.7F, NetworkStore.isEnabled(serverPlayer) ? 1.3F : 0.7F);
                OptionalBridges.registerBeyondRoutingHandler();
                OptionalBridges.syncProjectEIntoBeyond(serverPlayer);
                // Unlike the unlock branch, this status reports the stored enabled, priority and
                // NBT-filter values.
                ModNetwork.sendStatus(serverPlayer, true, NetworkStore.isEnabled(serverPlayer),
                        NetworkStore.networkFirst(serverPlayer), NetworkStore.isNbtFilter(serverPlayer),
                        NetworkStore.snapshot(serverPlayer));
            }
        } else if (level.f_46443_) {
            // Each particle lands within 0.4 blocks of the player on x and z, and 1.0 to 1.7
            // blocks up. For example, a random value of 0.75 gives an x offset of +0.2.
            for (int i = 0; i < 5; i++) {
                level.m_7106_(ParticleTypes.f_123809_,
                        player.m_20185_() + (level.f_46441_.m_188500_() - 0.5D) * 0.8D,
                        player.m_20186_() + 1.0D + level.f_46441_.m_188500_() * 0.7D,
                        player.m_20189_() + (level.f_46441_.m_188500_() - 0.5D) * 0.8D,
                        0.8D, 0.55D, 0.1D);
            }
        }
        // The flag passed as the second argument is the same one that picked the branch above.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.emc_emc_nbt_emc_8_emc_em.access_rune.tooltip"));
        tooltip.add(Component.m_237115_("item.emc_emc_nbt_emc_8_emc_em.access_rune.tooltip2"));
    }
}

/*
 * On use, a server-side player who lacks the ENDER_TUNED flag gets it set and a purple HUD message
 * for 100. A player who already has the flag gets a grey message for 60 instead, and the use
 * fails. The client side only returns the sided success result.
 */
package cn.ixvemex.generated.modid2324worseexpe.item;

import cn.ixvemex.generated.modid2324worseexpe.HudMessages;
import cn.ixvemex.generated.modid2324worseexpe.PlayerFlags;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Tunes the player to ender resonance for good: sets {@link PlayerFlags#ENDER_TUNED}.
 */
public class EnderTunerItem extends Item {
    public EnderTunerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server branch reads or writes the flag; on the client the player is not a
        // ServerPlayer, so it goes straight to the result.
        if (player instanceof ServerPlayer sp) {
            if (PlayerFlags.getBoolean(sp, PlayerFlags.ENDER_TUNED)) {
                HudMessages.send(sp, HudMessages.TUNER_ALREADY, 0xBFBFBF, 60);
                // The stack is returned unchanged here, and the success path does not shrink it
                // either, so one tuner can be used again.
                return InteractionResultHolder.fail(stack);
            }
            PlayerFlags.setBoolean(sp, PlayerFlags.ENDER_TUNED, true);
            HudMessages.send(sp, HudMessages.TUNER_DONE, 0xBB77FF, 100);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}

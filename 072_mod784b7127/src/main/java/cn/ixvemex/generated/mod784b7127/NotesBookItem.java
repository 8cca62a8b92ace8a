package cn.ixvemex.generated.mod784b7127;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The potion notes book; using it on the server sends the player's notes and opens the screen.
 */
public class NotesBookItem extends Item {

    public NotesBookItem() {
        super(new Item.Properties());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only the server-side player is a ServerPlayer, so notes are sent and the screen opened
        // once. The client-side call does nothing here.
        if (player instanceof ServerPlayer serverPlayer) {
            NotesService.open(serverPlayer);
        }
        // Returned on both sides.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
    }
}

/*
 * An item that, for a server-side player, sends that player's vitamin A percent over FluNetwork to
 * their client from its overridden Item callback. It then returns the stack from the given hand.
 */
package cn.ixvemex.generated.disease;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** 维生素A查看器：使用时把持有者的维生素A百分比发给其客户端显示。 */
public class VitaminViewerItem extends Item {

    public VitaminViewerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only a ServerPlayer can be sent to, so on the client side nothing is sent.
        if (player instanceof ServerPlayer serverPlayer) {
            FluNetwork.sendVitamin(serverPlayer, VitaminA.percent(player));
        }
        // The stack in the given hand is passed back; this method does not shrink it.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }
}

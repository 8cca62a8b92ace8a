/*
 * Defines a rare item that, when used from the main hand on the server, opens a conversation with
 * the player's nearest liberated Netsha companion. It first checks FinalDeparture.done, then looks
 * for a living companion the player owns and can see within eight blocks, and passes it to
 * LiberatedNetwork.view with a fixed greeting. The tooltip states this requirement in Chinese.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

final class KnightJournalItem extends Item {
    KnightJournalItem() {
        super(new Properties().m_41487_(1).m_41486_().m_41497_(Rarity.RARE));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(ModText.component("右键：在聊天框和附近的Netsha交谈"));
        lines.add(ModText.component("需要完成最终解放；不会召唤或改写剧情阶段"));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player instanceof ServerPlayer p && hand == InteractionHand.MAIN_HAND) {
            // Returning here skips the cooldown below, so the player can try again right away once
            // liberation is finished.
            if (!FinalDeparture.done(p)) {
                p.m_213846_(ModText.component("先完成解放，再拿着这本手记到自己的Netsha身边使用。"));
                return InteractionResultHolder.m_19100_(stack);
            }
            // Nearest owned, visible companion within eight blocks
            NetshaEntity companion = level.m_6443_(NetshaEntity.class, p.m_20191_().m_82400_(8.0),
                    n -> n.m_6084_() && LiberatedCompanion.owned(n, p) && n.m_20280_(p) <= 64.0 && p.m_142582_(n))
                    .stream().min(Comparator.comparingDouble(n -> n.m_20280_(p))).orElse(null);
            if (companion == null) {
                p.m_213846_(ModText.component("靠近自己的Netsha再聊吧，距离需要在八格以内。"));
            } else {
                LiberatedNetwork.view(p, companion,
                        "今天想做什么？我听你的。", false);
            }
            // The cooldown of 20 is set whether or not a companion was found.
            p.m_36335_().m_41524_(this, 20);
        }
        // Client-side calls and off-hand uses skip all of the logic above and end up here
        // directly.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}

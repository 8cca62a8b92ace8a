/*
 * On the server only, a right click reads the player's ManaData snapshot and prints four chat
 * lines: a header, current and max mana, affinity scaled by worn equipment, and battle qi. The
 * stack is returned unchanged.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** 魔素鉴定：右键向玩家显示自身的魔素、亲和与斗气。 */
public final class AppraisalOrbItem extends Item {
    public AppraisalOrbItem(Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            ManaData.Snapshot data = ManaData.get(player);
            player.displayClientMessage(Component.literal("◆ 魔素鉴定 ◆").withStyle(ChatFormatting.LIGHT_PURPLE), false);
            player.displayClientMessage(Component.literal(String.format("魔素：%.1f / %.1f", data.mana(), data.maxMana())).withStyle(ChatFormatting.AQUA), false);
            // Affinity is shown after equipment scaling; for example, 0.5 times a multiplier of
            // 1.2 prints as 0.600.
            player.displayClientMessage(Component.literal(String.format("亲和：%.3f", data.affinity() * MagicEquipment.affinityMultiplier(player))).withStyle(ChatFormatting.BLUE), false);
            player.displayClientMessage(Component.literal("斗气：" + data.battleQi() + " / " + data.maxBattleQi()).withStyle(ChatFormatting.GOLD), false);
        }
        // The stack is not consumed; sidedSuccess reports success on both sides, while only the
        // server sends the messages.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}

/*
 * Item that teaches its single qi ability when used. The server calls QiProgression.learn, plays a
 * page-turn sound, announces the ability with the cast keybind and consumes one book unless the
 * player is in creative mode. A book for an ability the player already knows is kept, and an
 * action-bar notice is shown instead. The tooltip lists header, two description lines keyed by
 * ability id, the ability's cost and a usage hint.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class QiSkillBookItem extends Item {
  private final QiProgression.Ability ability;

  public QiSkillBookItem(Properties properties, QiProgression.Ability ability) {
    super(properties);
    this.ability = ability;
  }

  public QiProgression.Ability ability() {
    return ability;
  }

  @Override
  public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.getItemInHand(hand);
    // Learning only happens server-side; the client side just returns the sided success result.
    if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
      if (QiProgression.learn(serverPlayer, ability)) {
        // Played to everyone nearby (null player) with a pitch randomised between 1.05 and 1.15.
        level.playSound(null, player.blockPosition(), GeneratedMod.CODEX_PAGE_TURN.get(), SoundSource.PLAYERS, 0.9F,
          1.05F + level.random.nextFloat() * 0.1F);
        serverPlayer.displayClientMessage(Component.translatable("message.dimensional_mana.qi_learned",
          Component.translatable(ability.translation()), Component.keybind("key.dimensional_mana.qi_cast")), false);
        // Instabuild is true in creative mode, where the book is not used up.
        if (!player.getAbilities().instabuild) stack.shrink(1);
      } else {
        // The true flag shows this in the action bar rather than in chat.
        serverPlayer.displayClientMessage(Component.translatable("message.dimensional_mana.qi_already_learned",
          Component.translatable(ability.translation())), true);
      }
    }
    return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
  }

  @Override
  public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    tooltip.add(Component.translatable("tooltip.dimensional_mana.qi_manual.header").withStyle(ChatFormatting.GOLD));
    tooltip.add(Component.translatable("tooltip.dimensional_mana.qi_manual." + ability.id() + ".1").withStyle(ChatFormatting.GRAY));
    tooltip.add(Component.translatable("tooltip.dimensional_mana.qi_manual." + ability.id() + ".2").withStyle(ChatFormatting.GRAY));
    tooltip.add(Component.translatable("tooltip.dimensional_mana.qi_manual.cost", ability.cost()).withStyle(ChatFormatting.AQUA));
    tooltip.add(Component.translatable("tooltip.dimensional_mana.qi_manual.learn").withStyle(ChatFormatting.DARK_GRAY));
  }
}

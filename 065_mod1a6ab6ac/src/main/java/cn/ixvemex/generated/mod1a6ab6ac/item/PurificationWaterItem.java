/*
 * Defines a consumable that lowers the player's Gaster level by one, removes the karma effect and
 * gives brief regeneration. The level and the karma stacks are read before any side check. If both
 * are zero, the use fails, and the server sends a status message. Otherwise the server changes the
 * level, consumes one item, hands back a glass bottle and syncs the Gaster state to the client.
 * The 30-tick cooldown is set on both sides once the check passes.
 */
package cn.ixvemex.generated.mod1a6ab6ac.item;

import cn.ixvemex.generated.mod1a6ab6ac.effect.KarmaEffect;
import cn.ixvemex.generated.mod1a6ab6ac.effect.ModEffects;
import cn.ixvemex.generated.mod1a6ab6ac.event.GasterSystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 「净化之水」— 右键使用：加斯特等级降一级，清除因果效果，并获得短暂生命恢复。
 * 使用后返还一个玻璃瓶；既无等级也无因果层数时使用失败。
 */
public class PurificationWaterItem extends Item {

    /**
     * Overrides whatever the caller set: stacks are capped at 16 and rarity is forced to rare.
     */
    public PurificationWaterItem(Item.Properties properties) {
        super(properties.stacksTo(16).rarity(Rarity.RARE));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        int lv = GasterSystem.levelOf(player);
        int karma = KarmaEffect.stacksOf(player, ModEffects.KARMA);
        // The use fails only when both values are zero or below. This path consumes nothing and
        // adds no cooldown.
        if (lv <= 0 && karma <= 0) {
            if (!level.isClientSide()) {
                player.displayClientMessage(Component.translatable("message.mod_1a6ab6ac.gaster_purify_none")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        if (!level.isClientSide()) {
            if (lv > 0) {
                // Experience is set to the threshold of the level below. For example, level 3
                // becomes expForLevel(2). This step is skipped at level 0, so lv - 1 is never
                // passed as -1.
                GasterSystem.setExp(player, GasterSystem.expForLevel(lv - 1));
            }
            // Karma is removed even when only the level was above zero.
            player.removeEffect(ModEffects.KARMA);
            // 100 ticks of Regeneration at amplifier 0, which is level I.
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0));
            // Shows the new level. Math.max keeps it at 0 when only karma was cleared (lv 0 would
            // otherwise show -1).
            player.displayClientMessage(Component.translatable(
                            "message.mod_1a6ab6ac.gaster_purified", Math.max(0, lv - 1))
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
            // A null player makes the sound play for everyone nearby, the user included. The
            // ServerLevel cast below depends on this block running only on the server.
            level.playSound(null, player, SoundEvents.ENCHANTMENT_TABLE_USE,
                    SoundSource.PLAYERS, 0.9f, 1.5f);
            ((ServerLevel) level).sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                    player.getX(), player.getEyeY(), player.getZ(), 30, 0.5, 0.7, 0.5, 0.08);
            // One item is used up before the bottle is given, so a stack of 1 becomes empty first.
            stack.shrink(1);
            ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE);
            // add returns false when no slot can take the bottle. The bottle is then dropped at
            // the player.
            if (!player.getInventory().add(bottle)) {
                player.drop(bottle, false);
            }
            // Only a ServerPlayer can be synced. On the server, other Player subtypes skip this
            // step.
            if (player instanceof ServerPlayer serverPlayer) {
                GasterSystem.sync(serverPlayer);
            }
        }
        // Set outside the server block so the client also shows the 30-tick cooldown.
        player.getCooldowns().addCooldown(this, 30);
        // Returns success on the client and consume on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.mod_1a6ab6ac.purify_lore")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.translatable("tooltip.mod_1a6ab6ac.purify_use")
                .withStyle(ChatFormatting.AQUA));
    }
}

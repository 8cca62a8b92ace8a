/*
 * Coin item whose worth is kept on the stack in the COIN_VALUE data component. The name and
 * tooltip show that worth, and using the coin on the server adds the worth through
 * CoinWallet.change and removes one coin. valueOf and create both apply a floor of MIN_VALUE, so a
 * non-empty coin reads as worth at least 1.
 */
package cn.ixvemex.generated.unlockchunk;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class CoinItem extends Item {

    public static final int MIN_VALUE = 1;

    public CoinItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return net.minecraft.network.chat.Component.translatable("item.unlockchunk.coin.named",
                valueOf(stack));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The coin is always drawn with the enchantment glint.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(net.minecraft.network.chat.Component.translatable(
                        "tooltip.unlockchunk.coin.value", valueOf(stack)).withStyle(ChatFormatting.GOLD));
        tip.add(net.minecraft.network.chat.Component.translatable("tooltip.unlockchunk.coin.hint")
                .withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResultHolder<net.minecraft.world.item.ItemStack> use(
            Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server deposits; on the client the stack comes back unchanged with a success
        // result.
        if (player instanceof ServerPlayer sp) {
            int value = valueOf(stack);
            // For a non-empty stack valueOf never returns less than MIN_VALUE, so only an empty
            // stack takes this branch.
            if (value < MIN_VALUE) {
                sp.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                        "msg.unlockchunk.coin_empty").withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(stack);
            }
            // One use spends one coin, so a stack of 3 coins worth 10 each needs three uses to
            // deposit 30.
            CoinWallet.change(level.getServer(), sp, value,
                    net.minecraft.network.chat.Component.translatable(
                            "msg.unlockchunk.coin_deposit", value));
            stack.shrink(1);
            sp.swing(hand, true);
            if (level instanceof ServerLevel sl) {
                sl.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                        SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.9f, 1.6f);
                sl.sendParticles(CoinVaultBlock.GOLD_DUST, sp.getX(), sp.getY() + 1.1, sp.getZ(),
                        20, 0.35, 0.45, 0.35, 0.02);
            }
        }
        return InteractionResultHolder.success(stack);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player player = ctx.getPlayer();
        if (player == null) return InteractionResult.PASS;
        // Using the coin on a block acts like using it in the air; with no player in the context,
        // the use passes.
        return use(ctx.getLevel(), player, ctx.getHand()).getResult();
    }

    public static int valueOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        // A missing component reads as 1, and a stored 0 or negative value is raised to 1, so -5
        // reads as 1.
        Integer v = stack.get(ModRegistries.COIN_VALUE.get());
        return v == null ? MIN_VALUE : Math.max(MIN_VALUE, v);
    }

    public static net.minecraft.world.item.ItemStack create(int value) {
        ItemStack stack = new ItemStack(ModRegistries.COIN.get());
        // The same floor as in valueOf, so create(0) stores 1.
        stack.set(ModRegistries.COIN_VALUE.get(), Math.max(MIN_VALUE, value));
        return stack;
    }
}

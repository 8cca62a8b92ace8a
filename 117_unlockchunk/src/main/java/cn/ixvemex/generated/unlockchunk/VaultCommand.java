/*
 * Registers the /vault command tree when the command event fires. Each branch calls a handler that
 * reads or changes coin balances or chunk prices through the wallet, registry and purchase
 * helpers. Viewing another player's balance and setting balances need permission level 2, while
 * the rest work for any player. Each handler returns 1 on success, and unlock returns 0 when the
 * purchase result is not OK.
 */
package cn.ixvemex.generated.unlockchunk;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * 虚拟货币命令
 *
 * <ul>
 *   <li>/vault coins                    查看自己余额</li>
 *   <li>/vault coins &lt;玩家&gt;             查看余额（op）</li>
 *   <li>/vault price                    当前区块购买价</li>
 *   <li>/vault unlock                   用余额解锁当前区块</li>
 *   <li>/vault set &lt;玩家&gt; &lt;数量&gt;        设置余额（op）</li>
 * </ul>
 */
@EventBusSubscriber(modid = "unlockchunk")
public final class VaultCommand {
    private VaultCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * The player argument under "coins" has its own permission check, so plain "/vault coins"
     * stays open to everyone.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("vault")
                .then(Commands.literal("coins")
                        .executes(ctx -> showCoinsSelf(ctx))
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(src -> src.hasPermission(2))
                                .executes(ctx -> showCoinsOther(ctx))))
                .then(Commands.literal("price")
                        .executes(ctx -> showPrice(ctx)))
                .then(Commands.literal("unlock")
                        .executes(ctx -> unlockCurrent(ctx)))
                .then(Commands.literal("set")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(ctx -> setCoins(ctx))))));
    }

    /**
     * getPlayerOrException makes this fail for console or command-block sources, since the balance
     * shown is the caller's own.
     */
    private static int showCoinsSelf(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        long coins = CoinWallet.balanceOf(ctx.getSource().getServer(), player.getUUID());
        ctx.getSource().sendSuccess(
                () -> Component.translatable("cmd.unlockchunk.coins", coins).withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    private static int showCoinsOther(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        long coins = CoinWallet.balanceOf(ctx.getSource().getServer(), target.getUUID());
        ctx.getSource().sendSuccess(
                () -> Component.translatable("cmd.unlockchunk.coins_other", target.getGameProfile().getName(), coins), false);
        return 1;
    }

    private static int showPrice(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // The price is for the chunk containing the caller's block position.
        ChunkPos chunk = new ChunkPos(player.blockPosition());
        int price = ChunkRegistry.priceFor(ctx.getSource().getServer(), player.getUUID(), chunk);
        // A price of 0 gets the green "free" message. Any other price is shown as either already
        // unlocked or the current cost, depending on whether the player can already access the
        // chunk.
        if (price == 0) {
            ctx.getSource().sendSuccess(
                    () -> Component.translatable("cmd.unlockchunk.price.free", chunk.x, chunk.z)
                            .withStyle(ChatFormatting.GREEN), false);
        } else {
            boolean unlocked = ChunkRegistry.isAccessible(ctx.getSource().getServer(), player.getUUID(), chunk);
            ctx.getSource().sendSuccess(
                    () -> Component.translatable(unlocked ? "cmd.unlockchunk.price.done" : "cmd.unlockchunk.price.now",
                            chunk.x, chunk.z, price).withStyle(ChatFormatting.YELLOW), false);
        }
        return 1;
    }

    private static int unlockCurrent(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ChunkPos chunk = new ChunkPos(player.blockPosition());
        // The true flag is passed on to the purchase helper, and the command's result count
        // reflects whether the purchase returned OK.
        return ChunkPurchase.buy(player, chunk, true) == ChunkPurchase.Result.OK ? 1 : 0;
    }

    /**
     * The amount argument is limited to 0 or more by its argument type. The new balance is synced
     * to the target right away, and sendSuccess is called with true, so the change is also
     * reported to other operators.
     */
    private static int setCoins(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        CoinWallet.Ledger.get(ctx.getSource().getServer()).setBalance(target.getUUID(), amount);
        CoinWallet.sync(ctx.getSource().getServer(), target);
        ctx.getSource().sendSuccess(
                () -> Component.translatable("cmd.unlockchunk.set.ok", target.getGameProfile().getName(), amount), true);
        return 1;
    }
}

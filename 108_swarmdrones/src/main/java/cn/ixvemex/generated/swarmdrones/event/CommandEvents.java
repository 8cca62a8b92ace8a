/*
 * Builds one command tree for managing player points and registers it under two root names. The
 * give, take and set branches share apply, where Mode picks both the PointsManager call and the
 * message key. Each affected player is told their change in chat, then the command source gets one
 * summary line. The query branch shows a player's balance next to their upgrade summary from
 * UpgradeManager.
 */
package cn.ixvemex.generated.swarmdrones.event;

import cn.ixvemex.generated.swarmdrones.economy.PointsManager;
import cn.ixvemex.generated.swarmdrones.upgrade.SwarmStats;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeManager;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Op-level (permission 2) commands to manage player points. */
@Mod.EventBusSubscriber(modid = "swarm_drones", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommandEvents {
    private CommandEvents() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Both roots come from the same builder, so the alias has the same gate and subcommands;
        // each root is its own node, not a redirect.
        event.getDispatcher().register(build("swarmpoints"));
        event.getDispatcher().register(build("swp")); // short alias
    }

    /**
     * The requires predicate gates the whole tree, so a source that fails it can reach no branch.
     * Give and take accept amounts of 1 or more, while set also accepts 0. Query with no argument
     * runs on the source's own player.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> build(String root) {
        return Commands.m_82127_(root)
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("give")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> apply(ctx, Mode.ADD)))))
                .then(Commands.m_82127_("take")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> apply(ctx, Mode.SUBTRACT)))))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                        .executes(ctx -> apply(ctx, Mode.SET)))))
                .then(Commands.m_82127_("query")
                        .executes(ctx -> query(ctx, ctx.getSource().m_81375_()))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> query(ctx, EntityArgument.m_91474_(ctx, "target")))));
    }

    /**
     * The single Mode value carries the choice from the command branch into apply.
     */
    private enum Mode { ADD, SUBTRACT, SET }

    /**
     * Take reuses PointsManager.add with the amount negated, so "take 5" calls add(player, -5).
     * Returns the number of selected players as the command result.
     */
    private static int apply(CommandContext<CommandSourceStack> ctx, Mode mode) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(ctx, "targets");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        for (ServerPlayer player : targets) {
            switch (mode) {
                case ADD -> PointsManager.add(player, amount);
                case SUBTRACT -> PointsManager.add(player, -amount);
                case SET -> PointsManager.set(player, amount);
            }
            // The chat message gets the requested amount and the balance read back after the
            // change, so it shows the new total.
            String key = switch (mode) {
                case ADD -> "command.swarm_drones.points.added";
                case SUBTRACT -> "command.swarm_drones.points.taken";
                case SET -> "command.swarm_drones.points.set";
            };
            player.m_5661_(
                    Component.m_237110_(key, Component.m_237113_(String.valueOf(amount)), String.valueOf(PointsManager.get(player)))
                            .m_130940_(ChatFormatting.AQUA), false);
        }
        // Sums balances after every change, so two players left at 30 and 12 give a total of 42,
        // not the amount applied.
        int total = targets.stream().mapToInt(PointsManager::get).sum();
        int count = targets.size();
        // The message supplier captures count, total and amount, which is why they are held in
        // effectively final locals.
        ctx.getSource().m_288197_(() -> Component.m_237113_("已对 " + count + " 名玩家"
                + (mode == Mode.ADD ? "发放 " : mode == Mode.SUBTRACT ? "扣除 " : "设置 ")
                + amount + " 点（合计 " + total + "）").m_130940_(ChatFormatting.GREEN), true);
        return count;
    }

    /**
     * The balance is read inside the supplier, when the message is built. Always returns 1, since
     * it reports on exactly one player.
     */
    private static int query(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        SwarmStats stats = UpgradeManager.stats(target);
        ctx.getSource().m_288197_(() -> Component.m_237113_(target.m_6302_() + "：")
                .m_130940_(ChatFormatting.WHITE)
                .m_7220_(Component.m_237113_(String.valueOf(PointsManager.get(target))).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" 点 · ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(stats.summary()), false);
        return 1;
    }
}

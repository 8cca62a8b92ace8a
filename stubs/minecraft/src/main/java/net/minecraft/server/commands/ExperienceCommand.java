// Stand-in for Minecraft's ExperienceCommand: /xp add <targets> <amount> levels gives players experience
// levels (points and the query form are not here).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ExperienceCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("xp").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("add").then(Commands.argument("targets", EntityArgument.players())
                .then(Commands.argument("amount", IntegerArgumentType.integer()).then(Commands.literal("levels")
                    .executes(context -> addLevels(context.getSource(), EntityArgument.getPlayers(context, "targets"),
                        IntegerArgumentType.getInteger(context, "amount"))))))));
    }

    private static int addLevels(CommandSourceStack source, Collection<ServerPlayer> targets, int amount) {
        for (ServerPlayer target : targets) {
            target.giveExperienceLevels(amount);
        }
        if (targets.size() == 1) {
            source.sendSuccess(() -> Component.translatable("commands.experience.add.levels.success.single", amount, targets.iterator().next().getDisplayName()), true);
        } else {
            source.sendSuccess(() -> Component.translatable("commands.experience.add.levels.success.multiple", amount, targets.size()), true);
        }
        return targets.size();
    }
}

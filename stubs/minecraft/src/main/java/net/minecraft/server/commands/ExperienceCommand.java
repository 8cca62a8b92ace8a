// Stand-in for Minecraft's ExperienceCommand: /xp add <targets> <amount> levels|points gives players experience
// levels or points (the query form is not here).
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
        // The unit must be given here, while Minecraft also accepts /xp add <targets> <amount>
        // alone and counts it as points.
        dispatcher.register(Commands.literal("xp").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("add").then(Commands.argument("targets", EntityArgument.players())
                .then(Commands.argument("amount", IntegerArgumentType.integer()).then(Commands.literal("levels")
                    .executes(context -> add(context.getSource(), EntityArgument.getPlayers(context, "targets"),
                        IntegerArgumentType.getInteger(context, "amount"), "levels")))
                    .then(Commands.literal("points").executes(context -> add(context.getSource(), EntityArgument.getPlayers(context, "targets"),
                        IntegerArgumentType.getInteger(context, "amount"), "points")))))));
    }

    private static int add(CommandSourceStack source, Collection<ServerPlayer> targets, int amount, String unit) {
        for (ServerPlayer target : targets) {
            if (unit.equals("levels")) {
                target.giveExperienceLevels(amount);
            } else {
                target.giveExperiencePoints(amount);
            }
        }
        if (targets.size() == 1) {
            source.sendSuccess(() -> Component.translatable("commands.experience.add." + unit + ".success.single", amount, targets.iterator().next().getDisplayName()), true);
        } else {
            source.sendSuccess(() -> Component.translatable("commands.experience.add." + unit + ".success.multiple", amount, targets.size()), true);
        }
        return targets.size();
    }
}

// Stand-in for Minecraft's KillCommand: /kill kills the entity running it, /kill <targets> those.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class KillCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // With no targets, only a player source works here (getPlayerOrException); the game kills
        // whatever entity runs the command.
        dispatcher.register(Commands.literal("kill").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .executes(context -> kill(context.getSource(), List.of(context.getSource().getPlayerOrException())))
            .then(Commands.argument("targets", EntityArgument.entities())
                .executes(context -> kill(context.getSource(), EntityArgument.getEntities(context, "targets")))));
    }

    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity target : targets) {
            target.kill();
        }
        if (targets.size() == 1) {
            source.sendSuccess(() -> Component.translatable("commands.kill.success.single", targets.iterator().next().getDisplayName()), true);
        } else {
            source.sendSuccess(() -> Component.translatable("commands.kill.success.multiple", targets.size()), true);
        }
        return targets.size();
    }
}

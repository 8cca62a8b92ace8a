// Stand-in for Minecraft's GameModeCommand: /gamemode <mode> sets the player's own game mode.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class GameModeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> command = Commands.literal("gamemode").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS));
        for (GameType type : GameType.values()) {
            command.then(Commands.literal(type.getName()).executes(context -> {
                // Success is reported and 1 returned even if the mode was already set; the game
                // also takes targets and counts only players whose mode changed.
                context.getSource().getPlayerOrException().setGameMode(type);
                context.getSource().sendSuccess(() -> Component.translatable("commands.gamemode.success.self", Component.translatable("gameMode." + type.getName())), true);
                return 1;
            }));
        }
        dispatcher.register(command);
    }
}

// Stand-in for Minecraft's DifficultyCommand: /difficulty peaceful|easy|normal|hard sets the world's difficulty
// through the server's setDifficulty, as vanilla's does.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;

public class DifficultyCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> command = Commands.literal("difficulty").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS));
        for (Difficulty difficulty : Difficulty.values()) {
            command.then(Commands.literal(difficulty.getKey()).executes(context -> {
                // No error is raised when the world already has this difficulty, unlike Minecraft,
                // which fails with commands.difficulty.failure.
                context.getSource().getServer().setDifficulty(difficulty, true);
                context.getSource().sendSuccess(() -> Component.translatable("commands.difficulty.success", Component.translatable("options.difficulty." + difficulty.getKey())), true);
                return 0;
            }));
        }
        dispatcher.register(command);
    }
}

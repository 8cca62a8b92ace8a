// Stand-in for Minecraft's Commands: the server's command dispatcher and how a command line runs.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.DifficultyCommand;
import net.minecraft.server.commands.EnchantCommand;
import net.minecraft.server.commands.GameModeCommand;
import net.minecraft.server.commands.GameRuleCommand;
import net.minecraft.server.commands.KillCommand;
import net.minecraft.server.commands.ParticleCommand;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.commands.TeleportCommand;
import net.minecraft.server.commands.TimeCommand;
import net.minecraft.server.commands.WeatherCommand;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Both arguments are ignored and only these sixteen commands are registered, whereas the game
     * registers its full command set and adds dedicated- or integrated-only ones by the selection.
     */
    public Commands(CommandSelection selection, CommandBuildContext context) {
        GameRuleCommand.register(dispatcher);
        GameModeCommand.register(dispatcher);
        EnchantCommand.register(dispatcher);
        SummonCommand.register(dispatcher);
        TeleportCommand.register(dispatcher);
        TimeCommand.register(dispatcher);
        WeatherCommand.register(dispatcher);
        DifficultyCommand.register(dispatcher);
        net.minecraft.server.commands.ReloadCommand.register(dispatcher);
        ParticleCommand.register(dispatcher);
        KillCommand.register(dispatcher);
        net.minecraft.server.commands.TeamCommand.register(dispatcher);
        net.minecraft.server.commands.ExperienceCommand.register(dispatcher);
        net.minecraft.server.commands.AdvancementCommands.register(dispatcher);
        net.minecraft.server.commands.MsgCommand.register(dispatcher);
        net.minecraft.server.commands.LocateCommand.register(dispatcher);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Sends the player the commands it may use now (the root's children whose requirement its source meets). */
    public void sendCommands(net.minecraft.server.level.ServerPlayer player) {
        CommandSourceStack source = CommandSourceStack.of(player);
        // The packet gets only the usable top-level names, whereas the game sends the whole usable
        // command tree with its arguments.
        player.connection.send(new net.minecraft.network.protocol.game.ClientboundCommandsPacket(dispatcher.getRoot().getChildren().stream()
            .filter(node -> node.canUse(source)).map(node -> node.getName()).toList()));
    }

    /**
     * Runs a command line with or without its slash, as the loaders' hooks leave its parse (Forge's
     * CommandEvent may replace it or cancel the command); a syntax error is told to the source.
     */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            com.mojang.brigadier.ParseResults<CommandSourceStack> parse = dispatcher.parse(line, source);
            for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
                parse = listener.commandParsed(parse);
                if (parse == null) {
                    return 0;
                }
            }
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            // Only the message is sent; the game adds a line showing the command up to the error's
            // position.
            source.sendFailure(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.sendFailure(Component.translatable("command.failed", String.valueOf(e)).withStyle(ChatFormatting.RED));
        }
        return 0;
    }

    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }
}

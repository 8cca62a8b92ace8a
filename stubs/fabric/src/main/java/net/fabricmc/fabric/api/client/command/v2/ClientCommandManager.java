// Stand-in for Fabric API's ClientCommandManager: builders of client commands, and the client's
// dispatcher (built on joining a world); a chat command it parses whole runs on the client, others
// go to the server.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

public final class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;

    private ClientCommandManager() {
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> com.mojang.brigadier.builder.RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, com.mojang.brigadier.arguments.ArgumentType<T> type) {
        return com.mojang.brigadier.builder.RequiredArgumentBuilder.argument(name, type);
    }

    /** Builds the client's commands anew, as when the client joins a world. */
    public static void init() {
        dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext());
    }

    /** Runs the command (without "/") on the client when the client's tree reads all of it; false sends it on to the server. */
    public static boolean runCommand(String command) {
        Minecraft minecraft = Minecraft.getInstance();
        if (dispatcher == null || minecraft.player == null) {
            return false;
        }
        ParseResults<FabricClientCommandSource> parse = dispatcher.parse(command, new FabricClientCommandSource() {
        });
        if (parse.getReader().canRead() || parse.getContext().getCommand() == null) {
            return false;
        }
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            // Shown uncoloured here; Fabric shows it as a red error.
            minecraft.player.displayClientMessage(Component.literal(e.getMessage()), false);
        }
        return true;
    }
}

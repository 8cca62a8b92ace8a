// Stand-in for NeoForge's ClientCommandHandler: the client's own command dispatcher, filled by
// RegisterClientCommandsEvent; a chat command it knows runs on the client, others go to the server.
package net.neoforged.neoforge.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientCommandHandler {
    private static CommandDispatcher<CommandSourceStack> dispatcher;

    private ClientCommandHandler() {
    }

    /** Builds the client's commands anew, as when the client joins a world. */
    public static void init() {
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
    }

    /** Runs the command (without "/") on the client when its first word is a client command; false sends it on to the server. */
    public static boolean runCommand(String command) {
        Minecraft minecraft = Minecraft.getInstance();
        if (dispatcher == null || minecraft.player == null) {
            return false;
        }
        CommandSourceStack source = new CommandSourceStack(minecraft.getSingleplayerServer(), minecraft.player, 0, minecraft.player.getScoreboardName());
        ParseResults<CommandSourceStack> parse = dispatcher.parse(command, source);
        if (parse.getContext().getNodes().isEmpty()) {
            return false;
        }
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            minecraft.player.displayClientMessage(Component.literal(e.getMessage()), false);
        }
        return true;
    }
}

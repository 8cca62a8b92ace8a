// Stand-in for Minecraft's MsgCommand: /msg (also /tell, /w) <targets> <message> whispers to those players;
// each is told the sender and the message, and the sender is told each target (unsigned: plain text).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class MsgCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        for (String name : new String[] {"msg", "tell", "w"}) {
            dispatcher.register(Commands.literal(name)
                .then(Commands.argument("targets", EntityArgument.players())
                    .then(Commands.argument("message", StringArgumentType.greedyString())
                        .executes(context -> send(context.getSource(), EntityArgument.getPlayers(context, "targets"),
                            StringArgumentType.getString(context, "message"))))));
        }
    }

    private static int send(CommandSourceStack source, Collection<ServerPlayer> targets, String message) {
        Component text = Component.literal(message);
        for (ServerPlayer target : targets) {
            target.sendSystemMessage(Component.translatable("commands.message.display.incoming", source.getDisplayName(), text));
            source.sendSystemMessage(Component.translatable("commands.message.display.outgoing", target.getDisplayName(), text));
        }
        return targets.size();
    }
}

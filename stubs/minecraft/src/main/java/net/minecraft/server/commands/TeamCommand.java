// Stand-in for Minecraft's TeamCommand: /team add <team> makes a scoreboard team, /team join <team>
// [<members>] puts players on it (the one running it by default).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public class TeamCommand {
    private static final SimpleCommandExceptionType DUPLICATE = new SimpleCommandExceptionType(new LiteralMessage("A team already exists by that name"));
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(new LiteralMessage("Unknown team"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only add and join exist, and add takes no display name; the game also has remove, empty,
        // leave, list and modify.
        dispatcher.register(Commands.literal("team").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("add").then(Commands.argument("team", StringArgumentType.word())
                .executes(context -> add(context.getSource(), StringArgumentType.getString(context, "team")))))
            .then(Commands.literal("join").then(Commands.argument("team", StringArgumentType.word())
                .executes(context -> join(context.getSource(), StringArgumentType.getString(context, "team"), List.of(context.getSource().getPlayerOrException())))
                .then(Commands.argument("members", EntityArgument.players())
                    .executes(context -> join(context.getSource(), StringArgumentType.getString(context, "team"), EntityArgument.getPlayers(context, "members")))))));
    }

    private static int add(CommandSourceStack source, String name) throws CommandSyntaxException {
        Scoreboard scoreboard = source.getServer().getScoreboard();
        if (scoreboard.getPlayerTeam(name) != null) {
            throw DUPLICATE.create();
        }
        PlayerTeam team = scoreboard.addPlayerTeam(name);
        source.sendSuccess(() -> Component.translatable("commands.team.add.success", team.getDisplayName()), true);
        return 1;
    }

    private static int join(CommandSourceStack source, String name, Collection<ServerPlayer> members) throws CommandSyntaxException {
        Scoreboard scoreboard = source.getServer().getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(name);
        if (team == null) {
            throw UNKNOWN.create();
        }
        for (ServerPlayer member : members) {
            scoreboard.addPlayerToTeam(member.getScoreboardName(), team);
        }
        if (members.size() == 1) {
            source.sendSuccess(() -> Component.translatable("commands.team.join.success.single", members.iterator().next().getScoreboardName(), team.getDisplayName()), true);
        } else {
            source.sendSuccess(() -> Component.translatable("commands.team.join.success.multiple", members.size(), team.getDisplayName()), true);
        }
        return members.size();
    }
}

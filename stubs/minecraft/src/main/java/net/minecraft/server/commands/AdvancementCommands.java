// Stand-in for Minecraft's AdvancementCommands: /advancement grant <targets> only <advancement> meets
// every criterion of the advancement for the players (the other forms are not here).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class AdvancementCommands {
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(Component.translatable("advancement.advancementNotFound"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("advancement").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("grant").then(Commands.argument("targets", EntityArgument.players())
                .then(Commands.literal("only").then(Commands.argument("advancement", StringArgumentType.greedyString())
                    .executes(context -> grant(context.getSource(), EntityArgument.getPlayers(context, "targets"),
                        StringArgumentType.getString(context, "advancement"))))))));
    }

    private static int grant(CommandSourceStack source, Collection<ServerPlayer> targets, String id) throws CommandSyntaxException {
        AdvancementHolder holder = source.getServer().getAdvancements().get(ResourceLocation.parse(id));
        if (holder == null) {
            throw UNKNOWN.create();
        }
        for (ServerPlayer target : targets) {
            for (String criterion : holder.value().getCriteria()) {
                target.getAdvancements().award(holder, criterion);
            }
        }
        // The one-to-one success message is sent for any number of targets, even when no criterion
        // was newly met. Minecraft picks the message by the counts and fails when nothing changed.
        source.sendSuccess(() -> Component.translatable("commands.advancement.grant.one.to.one.success", id, targets.size()), true);
        return targets.size();
    }
}

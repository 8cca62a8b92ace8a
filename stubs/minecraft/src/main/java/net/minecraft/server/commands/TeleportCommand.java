// Stand-in for Minecraft's TeleportCommand: /teleport <location> moves the player running it there,
// /teleport <destination> to that player; /tp goes on as /teleport (a redirect). Unlike the game's,
// the location's whole x and z are not centred on the block, so a position stays as typed.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.LiteralCommandNode;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class TeleportCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralCommandNode<CommandSourceStack> teleport = dispatcher.register(Commands.literal("teleport")
            .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.argument("location", Vec3Argument.vec3(false)).executes(TeleportCommand::teleport))
            .then(Commands.argument("destination", EntityArgument.entity()).executes(TeleportCommand::teleportToEntity)));
        dispatcher.register(Commands.literal("tp").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS)).redirect(teleport));
    }

    private static int teleport(CommandContext<CommandSourceStack> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Only a player may run it here. The game moves whatever entity runs it.
        Entity entity = context.getSource().getPlayerOrException();
        Vec3 pos = Vec3Argument.getVec3(context, "location");
        // as Forge: the entity goes where the loaders leave the target; cancelled, it stays (the command still reports it)
        Vec3 to = pos;
        for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
            to = to == null ? null : listener.teleportCommand(entity, to);
        }
        if (to != null) {
            entity.moveTo(to);
        }
        context.getSource().sendSuccess(() -> Component.translatable("commands.teleport.success.location.single", entity.getDisplayName(), pos.x, pos.y, pos.z), true);
        return 1;
    }

    private static int teleportToEntity(CommandContext<CommandSourceStack> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        Entity entity = context.getSource().getPlayerOrException();
        Entity destination = EntityArgument.getEntity(context, "destination");
        // The entity stays in its own level here. The game also carries it to the destination's
        // level.
        entity.moveTo(destination.position());
        context.getSource().sendSuccess(() -> Component.translatable("commands.teleport.success.entity.single", entity.getDisplayName(), destination.getDisplayName()), true);
        return 1;
    }
}

// Stand-in for Minecraft's TeleportCommand: /tp <x> <y> <z> moves the player running it there.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class TeleportCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        ArgumentType<Double> coordinate = reader -> reader.readDouble();
        dispatcher.register(Commands.literal("tp").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.argument("x", coordinate).then(Commands.argument("y", coordinate).then(Commands.argument("z", coordinate)
                .executes(TeleportCommand::teleport)))));
    }

    private static int teleport(CommandContext<CommandSourceStack> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        Entity entity = context.getSource().getPlayerOrException();
        Vec3 pos = new Vec3(context.getArgument("x", Double.class), context.getArgument("y", Double.class), context.getArgument("z", Double.class));
        entity.moveTo(pos);
        context.getSource().sendSuccess(() -> Component.translatable("commands.teleport.success.location.single", entity.getDisplayName(), pos.x, pos.y, pos.z), true);
        return 1;
    }
}

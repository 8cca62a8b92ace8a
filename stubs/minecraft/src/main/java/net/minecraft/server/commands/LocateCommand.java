// Stand-in for Minecraft's LocateCommand: /locate structure <structure>; the search for the nearest start is the
// engine's (the stand-in world generates no structures), so it answers that none was found.
package net.minecraft.server.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ResourceOrTagKeyArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.levelgen.structure.Structure;

public class LocateCommand {
    private static final DynamicCommandExceptionType ERROR_STRUCTURE_NOT_FOUND =
        new DynamicCommandExceptionType(id -> Component.literal("Could not find a structure of type \"" + id + "\" nearby"));

    /** /locate structure <id or #tag> (op 2; part 090's fortress alias). */
    public static void register(com.mojang.brigadier.CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(net.minecraft.commands.Commands.literal("locate").requires(source -> source.hasPermission(net.minecraft.commands.Commands.LEVEL_GAMEMASTERS))
            .then(net.minecraft.commands.Commands.literal("structure").then(net.minecraft.commands.Commands.argument("structure",
                ResourceOrTagKeyArgument.resourceOrTagKey(net.minecraft.core.registries.Registries.STRUCTURE))
                .executes(context -> locateStructure(context.getSource(), context.getArgument("structure", ResourceOrTagKeyArgument.Result.class))))));
    }

    private static int locateStructure(CommandSourceStack source, ResourceOrTagKeyArgument.Result<Structure> structure) throws CommandSyntaxException {
        String id = structure.unwrap().map(key -> key.location().toString(), tag -> "#" + tag.location());
        // Minecraft's error uses the translatable key commands.locate.structure.not_found; this
        // stub sends the English text as a literal.
        throw ERROR_STRUCTURE_NOT_FOUND.create(id);
    }
}

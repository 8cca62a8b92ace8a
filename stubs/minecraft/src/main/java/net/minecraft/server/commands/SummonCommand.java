// Stand-in for Minecraft's SummonCommand: /summon <entity type> puts a new entity where the source is.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class SummonCommand {
    private static final DynamicCommandExceptionType UNKNOWN_TYPE =
        new DynamicCommandExceptionType(name -> new LiteralMessage("Can't summon " + name));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        ArgumentType<EntityType<?>> type = reader -> {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') {
                reader.skip();
            }
            String name = reader.getString().substring(start, reader.getCursor());
            ResourceLocation id = ResourceLocation.tryParse(name);
            EntityType<?> found = id == null ? null : BuiltInRegistries.ENTITY_TYPE.get(id);
            if (found == null || found == EntityType.PLAYER) {
                reader.setCursor(start);
                throw UNKNOWN_TYPE.createWithContext(reader, name);
            }
            return found;
        };
        dispatcher.register(Commands.literal("summon").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.argument("entity", type).executes(context -> {
                CommandSourceStack source = context.getSource();
                Entity entity = context.getArgument("entity", EntityType.class).create(source.getLevel());
                entity.moveTo(source.getEntity() == null ? net.minecraft.world.phys.Vec3.ZERO : source.getEntity().position());
                source.getLevel().addFreshEntity(entity);
                source.sendSuccess(() -> Component.translatable("commands.summon.success", entity.getDisplayName()), true);
                return 1;
            })));
    }
}

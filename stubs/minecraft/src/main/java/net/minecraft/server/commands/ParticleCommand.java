// Stand-in for Minecraft's ParticleCommand: /particle <name> sends that particle at the player,
// its options read from the text after the name by the particle type's deserializer.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ParticleCommand {
    private static final DynamicCommandExceptionType UNKNOWN_PARTICLE =
        new DynamicCommandExceptionType(name -> new LiteralMessage("Unknown particle: " + name));

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        ArgumentType<ParticleOptions> particle = reader -> {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') {
                reader.skip();
            }
            ResourceLocation id = ResourceLocation.tryParse(reader.getString().substring(start, reader.getCursor()));
            ParticleType type = id == null ? null : BuiltInRegistries.PARTICLE_TYPE.get(id);
            if (type == null) {
                reader.setCursor(start);
                throw UNKNOWN_PARTICLE.createWithContext(reader, id);
            }
            return type.getDeserializer().fromCommand(type, reader);
        };
        // Only the particle name is taken; the game also accepts position, delta, speed, count,
        // mode and viewers, defaulting to the source's position.
        dispatcher.register(Commands.literal("particle").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.argument("name", particle).executes(ParticleCommand::send)));
    }

    private static int send(CommandContext<CommandSourceStack> context) {
        ParticleOptions options = context.getArgument("name", ParticleOptions.class);
        var player = context.getSource().getPlayer();
        context.getSource().getLevel().sendParticles(options, player.getX(), player.getY(), player.getZ(), 0, 0, 0, 0, 0);
        context.getSource().sendSuccess(() -> Component.translatable("commands.particle.success", String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()))), true);
        // Returns 1 whether or not anyone got the particle; the game returns the number of players
        // it was sent to and fails on none.
        return 1;
    }
}

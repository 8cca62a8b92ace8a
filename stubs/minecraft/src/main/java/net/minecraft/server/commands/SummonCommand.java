// Stand-in for Minecraft's SummonCommand: /summon <entity type> [<x> <y> <z>] [<nbt>] puts a new entity,
// loaded from that data, there (by default where the source is).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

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
            // The game refuses every type that cannot be summoned. This stub refuses only the
            // player.
            if (found == null || found == EntityType.PLAYER) {
                reader.setCursor(start);
                throw UNKNOWN_TYPE.createWithContext(reader, name);
            }
            return found;
        };
        dispatcher.register(Commands.literal("summon").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.argument("entity", type).executes(context -> spawn(context, null, null))
                .then(Commands.argument("pos", POSITION).executes(context -> spawn(context, context.getArgument("pos", String[].class), null))
                    .then(Commands.argument("nbt", NBT).executes(context -> spawn(context, context.getArgument("pos", String[].class), context.getArgument("nbt", CompoundTag.class)))))));
    }

    /** Three coordinates, each a number or ~ / ~n (from where the source is). */
    private static final ArgumentType<String[]> POSITION = reader -> {
        String[] pos = new String[3];
        for (int i = 0; i < 3; i++) {
            reader.skipWhitespace();
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') {
                reader.skip();
            }
            pos[i] = reader.getString().substring(start, reader.getCursor());
        }
        return pos;
    };
    private static final ArgumentType<CompoundTag> NBT = reader -> new TagParser(reader).readStruct();

    /** As the game: the entity is loaded from the data (null: none given) with its type's id, at the position (where the source is by default). */
    private static int spawn(CommandContext<CommandSourceStack> context, String[] pos, CompoundTag nbt) {
        CommandSourceStack source = context.getSource();
        // With no entity, the source counts as at 0 0 0 here. The game uses the source's own
        // position.
        Vec3 at = source.getEntity() == null ? Vec3.ZERO : source.getEntity().position();
        double[] xyz = {at.x, at.y, at.z};
        for (int i = 0; pos != null && i < 3; i++) {
            // Only ~ and plain numbers are read here. The game also takes ^ and centres whole x
            // and z.
            xyz[i] = pos[i].startsWith("~") ? xyz[i] + (pos[i].length() > 1 ? Double.parseDouble(pos[i].substring(1)) : 0) : Double.parseDouble(pos[i]);
        }
        CompoundTag tag = nbt == null ? new CompoundTag() : nbt.copy();
        tag.putString("id", context.getArgument("entity", EntityType.class).toString());
        Entity entity = EntityType.loadEntityRecursive(tag, source.getLevel(), e -> e);
        entity.moveTo(new Vec3(xyz[0], xyz[1], xyz[2]));
        // a mob summoned without data (given data, even {}, skips it) is set up as spawned by a command (unless a
        // loader's listener cancels that); the 1.21 form is called, which reaches the 1.20 one's overrides too
        if (nbt == null && entity instanceof net.minecraft.world.entity.Mob mob
                && !standin.GameEvents.any(l -> l.finalizeSpawn(mob, source.getLevel(), net.minecraft.world.entity.MobSpawnType.COMMAND))) {
            mob.finalizeSpawn(source.getLevel(), source.getLevel().getCurrentDifficultyAt(mob.blockPosition()), net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        }
        source.getLevel().addFreshEntity(entity);
        source.sendSuccess(() -> Component.translatable("commands.summon.success", entity.getDisplayName()), true);
        return 1;
    }
}

// Stand-in for Minecraft's BlockPosArgument: three block coordinates, each a number or ~[offset].
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static final SimpleCommandExceptionType ERROR_NOT_LOADED = new SimpleCommandExceptionType(new LiteralMessage("That position is not loaded"));

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    /** The stand-in's level is loaded everywhere. */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int[] values = new int[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                reader.expect(' ');
            }
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) {
                reader.skip();
            }
            values[i] = relative[i] && (!reader.canRead() || reader.peek() == ' ') ? 0 : reader.readInt();
        }
        return source -> {
            // ~ counts from the source entity's block position, or zero without an entity, while
            // the game counts from the source's own position; ^ local coordinates are not read.
            BlockPos origin = source.getEntity() != null ? source.getEntity().blockPosition() : BlockPos.ZERO;
            return new BlockPos(values[0] + (relative[0] ? origin.getX() : 0), values[1] + (relative[1] ? origin.getY() : 0),
                values[2] + (relative[2] ? origin.getZ() : 0));
        };
    }
}

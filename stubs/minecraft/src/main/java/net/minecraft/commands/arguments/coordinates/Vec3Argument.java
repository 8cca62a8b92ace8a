// Stand-in for Minecraft's Vec3Argument: three coordinates, each a number or ~[offset] from the
// source's position; a whole x or z is the block's centre (+0.5) unless made without centring.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {
    private final boolean centerCorrect;

    public Vec3Argument(boolean centerCorrect) {
        this.centerCorrect = centerCorrect;
    }

    public static Vec3Argument vec3() {
        return new Vec3Argument(true);
    }

    public static Vec3Argument vec3(boolean centerCorrect) {
        return new Vec3Argument(centerCorrect);
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                reader.expect(' ');
            }
            // Only ~ and plain numbers are read; the game's ^ local coordinates, relative to
            // facing, are not accepted here.
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) {
                reader.skip();
            }
            int start = reader.getCursor();
            values[i] = relative[i] && (!reader.canRead() || reader.peek() == ' ') ? 0 : reader.readDouble();
            if (centerCorrect && i != 1 && !relative[i] && !reader.getString().substring(start, reader.getCursor()).contains(".")) {
                values[i] += 0.5;
            }
        }
        return new Coordinates() {
            @Override
            public Vec3 getPosition(CommandSourceStack source) {
                Vec3 origin = source.getPosition();
                return new Vec3(values[0] + (relative[0] ? origin.x : 0), values[1] + (relative[1] ? origin.y : 0),
                    values[2] + (relative[2] ? origin.z : 0));
            }

            @Override
            public BlockPos getBlockPos(CommandSourceStack source) {
                return BlockPos.containing(getPosition(source));
            }
        };
    }
}

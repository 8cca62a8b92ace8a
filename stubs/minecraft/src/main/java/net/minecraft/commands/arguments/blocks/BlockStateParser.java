// Stand-in for Minecraft's BlockStateParser: reads a block state string, namespace:id[property=value,...].
package net.minecraft.commands.arguments.blocks;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockStateParser {
    private BlockStateParser() {
    }

    public record BlockResult(BlockState blockState) {
    }

    /** The state the string names; an unknown block, property or value throws. */
    public static BlockResult parseForBlock(HolderLookup.RegistryLookup<Block> lookup, String input, boolean allowNbt) {
        // allowNbt is ignored and no {...} data is read; errors are IllegalArgumentException,
        // where the game throws CommandSyntaxException.
        int open = input.indexOf('[');
        String id = open < 0 ? input : input.substring(0, open);
        Block block = lookup.getOrThrow(ResourceKey.create(Registries.BLOCK, ResourceLocation.parse(id))).value();
        BlockState state = block.defaultBlockState();
        if (open >= 0) {
            if (!input.endsWith("]")) throw new IllegalArgumentException("Unclosed properties in " + input);
            String body = input.substring(open + 1, input.length() - 1);
            for (String pair : body.isEmpty() ? new String[0] : body.split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length != 2) throw new IllegalArgumentException("Expected property=value in " + input);
                state = with(state, kv[0].trim(), kv[1].trim(), input);
            }
        }
        return new BlockResult(state);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState with(BlockState state, String name, String value, String input) {
        for (Property<?> property : state.getProperties()) {
            if (!property.getName().equals(name)) continue;
            for (Comparable<?> candidate : property.getPossibleValues()) {
                if (candidate.toString().toLowerCase(java.util.Locale.ROOT).equals(value)) {
                    return state.setValue((Property) property, (Comparable) candidate);
                }
            }
            throw new IllegalArgumentException("Unknown value " + value + " of " + name + " in " + input);
        }
        throw new IllegalArgumentException("Unknown property " + name + " in " + input);
    }
}

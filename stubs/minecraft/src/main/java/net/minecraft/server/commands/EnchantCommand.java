// Stand-in for Minecraft's EnchantCommand: /enchant <enchantment> [level] enchants the item in the main
// hand of the player running it (kept in the item's "Enchantments" tag, as 1.20 keeps it).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class EnchantCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        ArgumentType<ResourceLocation> enchantment = reader -> ResourceLocation.parse(reader.readUnquotedString() + (reader.canRead() && reader.peek() == ':' ? reader.read() + reader.readUnquotedString() : ""));
        dispatcher.register(Commands.literal("enchant").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.argument("enchantment", enchantment).executes(context -> enchant(context, 1))
                .then(Commands.argument("level", IntegerArgumentType.integer(1)).executes(context -> enchant(context, context.getArgument("level", Integer.class))))));
    }

    private static int enchant(CommandContext<CommandSourceStack> context, int level) throws CommandSyntaxException {
        ItemStack stack = context.getSource().getPlayerOrException().getMainHandItem();
        ResourceLocation id = context.getArgument("enchantment", ResourceLocation.class);
        CompoundTag entry = new CompoundTag();
        entry.putString("id", id.toString());
        entry.putInt("lvl", level);
        // No check is made here: an empty hand, an item that cannot take the enchantment, or a
        // level above the maximum is accepted, and a repeat adds a second entry, where Minecraft
        // fails the command.
        ListTag enchantments = stack.getOrCreateTag().getList("Enchantments", Tag.TAG_COMPOUND);
        enchantments.add(entry);
        stack.getOrCreateTag().put("Enchantments", enchantments);
        context.getSource().sendSuccess(() -> Component.literal("Applied enchantment " + id + " " + level + " to " + stack), true);
        return 1;
    }
}

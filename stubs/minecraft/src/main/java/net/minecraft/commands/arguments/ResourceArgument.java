// Stand-in for Minecraft's ResourceArgument: reads an id such as minecraft:speed and finds its
// entry in the registry of the given key.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ResourceArgument<T> implements ArgumentType<Holder.Reference<T>> {
    private final CommandBuildContext context;
    private final ResourceKey<? extends Registry<T>> registryKey;

    public ResourceArgument(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        this.context = context;
        this.registryKey = registryKey;
    }

    public static <T> ResourceArgument<T> resource(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        return new ResourceArgument<>(context, registryKey);
    }

    @SuppressWarnings("unchecked")
    public static <T> Holder.Reference<T> getResource(CommandContext<CommandSourceStack> context, String name, ResourceKey<Registry<T>> registryKey) throws CommandSyntaxException {
        Holder.Reference<T> holder = context.getArgument(name, Holder.Reference.class);
        ResourceKey<T> key = holder.key();
        if (!key.registry().equals(registryKey.location())) {
            throw new SimpleCommandExceptionType(new LiteralMessage("Element '" + key.location() + "' is of wrong type '"
                + key.registry() + "', expected '" + registryKey.location() + "'")).create();
        }
        return holder;
    }

    /** Reads the id (letters, digits and _-./: as vanilla allows) and finds it in the registry. */
    @Override
    public Holder.Reference<T> parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Reads up to the next space, whereas the game stops at the first character not allowed in
        // an ID.
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        ResourceLocation id = ResourceLocation.tryParse(text);
        if (id == null) {
            reader.setCursor(start);
            throw new SimpleCommandExceptionType(new LiteralMessage("Invalid ID")).createWithContext(reader);
        }
        Registry<T> registry = context.registry(registryKey);
        return (registry == null ? java.util.Optional.<Holder.Reference<T>>empty() : registry.getHolder(ResourceKey.create(registryKey, id)))
            .orElseThrow(() -> new SimpleCommandExceptionType(new LiteralMessage("Can't find element '" + id + "' of type '"
                + registryKey.location() + "'")).createWithContext(reader));
    }
}

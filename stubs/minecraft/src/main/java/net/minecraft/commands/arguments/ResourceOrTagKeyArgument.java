// Stand-in for Minecraft's ResourceOrTagKeyArgument: reads an id (minecraft:fortress) or a tag (#minecraft:village)
// of the given registry, as a key or a tag key, without looking it up.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Either;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class ResourceOrTagKeyArgument<T> implements ArgumentType<ResourceOrTagKeyArgument.Result<T>> {
    private final ResourceKey<? extends Registry<T>> registryKey;

    public ResourceOrTagKeyArgument(ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
    }

    public static <T> ResourceOrTagKeyArgument<T> resourceOrTagKey(ResourceKey<? extends Registry<T>> registryKey) {
        return new ResourceOrTagKeyArgument<>(registryKey);
    }

    @Override
    public Result<T> parse(StringReader reader) throws CommandSyntaxException {
        boolean tag = reader.canRead() && reader.peek() == '#';
        if (tag) {
            reader.skip();
        }
        int start = reader.getCursor();
        while (reader.canRead() && !Character.isWhitespace(reader.peek())) {
            reader.skip();
        }
        // A malformed id throws ResourceLocation.parse's unchecked exception here, where vanilla
        // throws a CommandSyntaxException.
        ResourceLocation id = ResourceLocation.parse(reader.getString().substring(start, reader.getCursor()));
        if (tag) {
            TagKey<T> key = TagKey.create(registryKey, id);
            return () -> Either.right(key);
        }
        @SuppressWarnings("unchecked")
        ResourceKey<T> key = ResourceKey.create((ResourceKey<? extends Registry<T>>) registryKey, id);
        return () -> Either.left(key);
    }

    /** The id read: a key (left) or a tag key (right). */
    public interface Result<T> {
        Either<ResourceKey<T>, TagKey<T>> unwrap();
    }
}

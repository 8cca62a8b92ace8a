/*
 * Holds one card entry as a count-1 item template plus a separate count. It supplies a save codec
 * and a network codec, for single entries and for lists. Both the encode and decode sides force
 * the item back to count 1, so the stack's own count is never what gets stored.
 */
package cn.ixvemex.generated.unlockchunk;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** 保管卡中的一条仓库条目：物品（以数量 1 保存）+ 数量。 */
public record StoredItemStack(ItemStack item, int count) {
    /**
     * Save codec: the count must be between 1 and Integer.MAX_VALUE when read, so saved data with
     * zero or negative counts fails to decode.
     */
    public static final Codec<StoredItemStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ItemStack.CODEC.fieldOf("item").forGetter(stored -> stored.item().copyWithCount(1)),
            Codec.intRange(1, Integer.MAX_VALUE).fieldOf("count").forGetter(StoredItemStack::count))
            .apply(instance, (stack, amount) -> new StoredItemStack(stack.copyWithCount(1), amount)));

    public static final Codec<List<StoredItemStack>> LIST_CODEC = Codec.list(CODEC);

    /**
     * Network codec: the count is written as a VarInt with no range check, unlike the save codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StoredItemStack> STREAM_CODEC = StreamCodec.composite(
            ItemStack.STREAM_CODEC,
            stored -> stored.item().copyWithCount(1),
            ByteBufCodecs.VAR_INT,
            StoredItemStack::count,
            (stack, amount) -> new StoredItemStack(stack.copyWithCount(1), amount));

    public static final StreamCodec<RegistryFriendlyByteBuf, List<StoredItemStack>> LIST_STREAM_CODEC =
            STREAM_CODEC.apply(ByteBufCodecs.list());

    /**
     * Expands the template into one real stack of the full count, which can exceed a normal stack
     * size.
     */
    public ItemStack toStack() {
        return item.copyWithCount(count);
    }

    /**
     * Compares item and components while ignoring stack size, which is how entries and container
     * stacks are matched.
     */
    public boolean matches(ItemStack other) {
        return ItemStack.isSameItemSameComponents(item, other);
    }
}

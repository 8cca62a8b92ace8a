/*
 * Holds an item's spell ids as an ordered, duplicate-free, immutable list stored as a data
 * component. The compact constructor normalizes every instance, including those that CODEC builds
 * when decoding saved data. STREAM_CODEC sends a VarInt count followed by each id, and its reader
 * rejects counts outside 0 to MAX_SPELLS before reading any ids.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * 物品挂载的法术列表，以数据组件存在。
 *
 * 一件物品可同时携带多个法术；构造时去重并保持原有顺序。
 */
public record EschatonSpells(List<ResourceLocation> spells) {
    /** 单件物品可携带的法术上限，网络读取时校验。 */
    public static final int MAX_SPELLS = 64;

    public static final EschatonSpells EMPTY = new EschatonSpells(List.of());

    public static final Codec<EschatonSpells> CODEC = ResourceLocation.CODEC
        .listOf()
        .xmap(EschatonSpells::new, EschatonSpells::spells);

    /**
     * 网络编码：长度（VarInt）+ 逐个 ResourceLocation；读取时长度超出 [0, MAX_SPELLS] 即拒绝。
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EschatonSpells> STREAM_CODEC = StreamCodec.of(
        (buffer, value) -> {
            buffer.writeVarInt(value.spells.size());

            for (ResourceLocation id : value.spells) {
                buffer.writeResourceLocation(id);
            }
        },
        buffer -> {
            int size = buffer.readVarInt();

            // The count is checked before the list is allocated, so an oversized count never sizes
            // an ArrayList.
            if (size < 0 || size > MAX_SPELLS) {
                throw new IllegalArgumentException("非法的法术数量: " + size);
            }

            List<ResourceLocation> list = new ArrayList<>(size);

            for (int i = 0; i < size; i++) {
                list.add(buffer.readResourceLocation());
            }

            return new EschatonSpells(list);
        }
    );

    public EschatonSpells {
        // LinkedHashSet keeps the first occurrences in order, e.g. [a, b, a] becomes [a, b];
        // List.copyOf makes the result immutable and throws on a null id.
        spells = List.copyOf(new LinkedHashSet<>(spells));
    }

    public static EschatonSpells of(ResourceLocation... ids) {
        return new EschatonSpells(List.of(ids));
    }

    public boolean isEmpty() {
        return spells.isEmpty();
    }
}

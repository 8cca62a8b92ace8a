package cn.ixvemex.generated.modf9eb8b1b.spirit;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** Lightweight hero snapshot sent to the client for the Grail UI. */
public record HeroView(String id, String name, List<ItemStack> gear) {
    /**
     * Registry-aware buffer is required because item stacks in the gear list are encoded through
     * registries; the field order is id, name, gear.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HeroView> CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, HeroView::id,
        ByteBufCodecs.STRING_UTF8, HeroView::name,
        ItemStack.OPTIONAL_LIST_STREAM_CODEC, HeroView::gear,
        HeroView::new
    );

    /** Number of upkeep slots: one per gear item. */
    public int upkeepSlots() {
        return gear.size();
    }
}

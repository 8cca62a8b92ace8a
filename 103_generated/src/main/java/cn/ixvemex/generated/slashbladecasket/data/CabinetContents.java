/*
 * Holds a sword cabinet's whole state: a tier index that picks the slot count, an awakened flag, a
 * summon mode, a GUI page, an eight-bit heart mask and the blade stacks. The compact constructor
 * normalises every field, so decoded values, EMPTY and each with-method result all obey the same
 * ranges. The blade list always has exactly slotCount entries of single-count copies or EMPTY.
 * equals and hashCode are overridden because ItemStack has no value equality.
 */
package cn.ixvemex.generated.slashbladecasket.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.world.item.ItemStack;

public record CabinetContents(int tier, boolean awakened, int summonMode, int page, int heartMask,
                              List<ItemStack> blades) {
    /**
     * Tier indices 0 to 8 give 1 to 8 slots and then 64 slots for index 8.
     */
    public static final int[] SLOTS_BY_TIER = {1, 2, 3, 4, 5, 6, 7, 8, 64};
    public static final CabinetContents EMPTY = new CabinetContents(0, false, 0, 0, 0, List.of());
    public static final Codec<CabinetContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("tier", 0).forGetter(CabinetContents::tier),
            Codec.BOOL.optionalFieldOf("awakened", false).forGetter(CabinetContents::awakened),
            Codec.INT.optionalFieldOf("summon_mode", 0).forGetter(CabinetContents::summonMode),
            Codec.INT.optionalFieldOf("page", 0).forGetter(CabinetContents::page),
            Codec.INT.optionalFieldOf("heart_mask", 0).forGetter(CabinetContents::heartMask),
            ItemStack.OPTIONAL_CODEC.listOf().optionalFieldOf("blades", List.of()).forGetter(CabinetContents::blades)
    ).apply(i, CabinetContents::new));

    public CabinetContents {
        tier = Math.max(0, Math.min(SLOTS_BY_TIER.length - 1, tier));
        // A dormant cabinet is always in mode 0, and an awakened one is clamped to modes 0 to 2.
        summonMode = awakened ? Math.max(0, Math.min(2, summonMode)) : 0;
        // Pages hold nine slots each: 64 slots give (63)/9 = 7, so pages 0 to 7, and 1 to 8 slots
        // give page 0 only.
        int maxPage = Math.max(0, (slotCount(tier) - 1) / 9);
        page = Math.max(0, Math.min(maxPage, page));
        // Only the low eight bits are kept, one per each of the first eight slots.
        heartMask = heartMask & 0xFF;
        List<ItemStack> safe = new ArrayList<>(slotCount(tier));
        for (int i = 0; i < slotCount(tier); i++) {
            // Short lists are padded with EMPTY, and entries past slotCount are dropped, so
            // lowering the tier discards the later blades.
            ItemStack source = i < blades.size() ? blades.get(i) : ItemStack.EMPTY;
            safe.add(source.isEmpty() ? ItemStack.EMPTY : source.copyWithCount(1));
        }
        // Stores an unmodifiable copy, so later edits to the caller's list cannot reach this
        // record.
        blades = List.copyOf(safe);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CabinetContents value)) return false;
        // ItemStack.listMatches compares item and components, whereas the default record equals
        // would compare stack references.
        return tier == value.tier && awakened == value.awakened && summonMode == value.summonMode
                && page == value.page && heartMask == value.heartMask
                && ItemStack.listMatches(blades, value.blades);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(tier, awakened, summonMode, page, heartMask);
        // Hashes the stacks by content to stay consistent with equals.
        return 31 * result + ItemStack.hashStackList(blades);
    }

    public int slotCount() { return slotCount(tier); }

    /**
     * Clamps the index itself, so out-of-range tiers map to the nearest end instead of throwing.
     */
    public static int slotCount(int tier) { return SLOTS_BY_TIER[Math.max(0, Math.min(SLOTS_BY_TIER.length - 1, tier))]; }

    /**
     * Caps the view at tier index 7 and the first eight blades on page 0; for example, a 64-slot
     * cabinet becomes an 8-slot one showing blades 0 to 7.
     */
    public CabinetContents displayContents() {
        return new CabinetContents(Math.min(tier, 7), awakened, summonMode, 0, heartMask,
                blades.subList(0, Math.min(8, slotCount())));
    }

    public CabinetContents withTier(int value) { return new CabinetContents(value, awakened, summonMode, page, heartMask, blades); }

    /**
     * Turning awakening off also resets the summon mode to 0.
     */
    public CabinetContents withAwakened(boolean value) { return new CabinetContents(tier, value, value ? summonMode : 0, page, heartMask, blades); }

    public CabinetContents withSummonMode(int value) { return new CabinetContents(tier, awakened, value, page, heartMask, blades); }

    public CabinetContents withPage(int value) { return new CabinetContents(tier, awakened, summonMode, value, heartMask, blades); }

    public CabinetContents withHeartMask(int value) { return new CabinetContents(tier, awakened, summonMode, page, value, blades); }

    public CabinetContents withBlades(List<ItemStack> value) { return new CabinetContents(tier, awakened, summonMode, page, heartMask, value); }
}

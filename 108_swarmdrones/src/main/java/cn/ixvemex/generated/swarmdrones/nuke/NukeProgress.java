/*
 * Stores one saved tier index per NukeKind and turns it into the current ladder value on demand.
 * Tier reads and writes keep indexes non-negative, and percent clamps each tier to the current
 * ladder before reading it. load restores the saved tiers and then clamps them all, so a shortened
 * config ladder caps stored tiers.
 */
package cn.ixvemex.generated.swarmdrones.nuke;

import net.minecraft.nbt.CompoundTag;

/**
 * 核打击升级进度：每项 {@link NukeKind} 一格，存的是档位下标（不是百分比），
 * 当前数值每次按配置的档位表实时算；档位表改短时按新表封顶。
 */
public final class NukeProgress {

    private static final String KEY_TIERS = "NukeTiers";

    /** 一格一档，按 {@link NukeKind#ordinal()}。默认 0 档，地形项默认 1 档。 */
    private final int[] tiers;

    private static int[] defaultTiers() {
        int[] out = new int[NukeKind.values().length];
        // TERRAIN starts at tier 1, which is 55 with the fallback ladder.
        out[NukeKind.TERRAIN.ordinal()] = 1;
        return out;
    }

    public NukeProgress() {
        this.tiers = defaultTiers();
    }

    /** 某项当前档位（0 起）；{@code kind == null} 返回 0。 */
    public int tier(NukeKind kind) {
        return kind == null ? 0 : Math.max(0, tiers[kind.ordinal()]);
    }

    /** 直接设某项档位，负值按 0 存；{@code kind == null} 直接忽略。 */
    public void setTier(NukeKind kind, int value) {
        if (kind == null) {
            return;
        }
        tiers[kind.ordinal()] = Math.max(0, value);
    }

    /** 当前档位折成档位表里的取值；{@code kind == null} 返回 100。 */
    public int percent(NukeKind kind) {
        if (kind == null) {
            return 100;
        }
        int[] ladder = kind.ladder();
        int tier = NukeKind.clampTier(tier(kind), ladder);
        // Example: tier 9 on RANGE's five-entry fallback ladder is clamped to index 4 and reads
        // 215.
        return ladder[tier];
    }

    /** 把每格档位钳到当前档位表的合法范围。 */
    public void clampAll() {
        for (NukeKind kind : NukeKind.values()) {
            tiers[kind.ordinal()] = NukeKind.clampTier(tiers[kind.ordinal()], kind.ladder());
        }
    }

    /** 序列化成 NBT。 */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Saved in ordinal order, so reordering the enum constants changes which saved tier loads
        // into which kind.
        tag.m_128385_(KEY_TIERS, tiers.clone());
        return tag;
    }

    /** 从 NBT 反序列化；没有 {@code NukeTiers} 键时保留默认档位，存档里缺的格记 0。 */
    public static NukeProgress load(CompoundTag tag) {
        NukeProgress progress = new NukeProgress();
        boolean fresh = tag == null || !tag.m_128441_(KEY_TIERS);
        if (!fresh) {
            int[] raw = tag.m_128465_(KEY_TIERS);
            for (int i = 0; i < progress.tiers.length; i++) {
                // A saved array shorter than the kind count sets the missing kinds to 0 rather
                // than to the defaults, so a missing TERRAIN entry loads as tier 0.
                progress.tiers[i] = i < raw.length ? Math.max(0, raw[i]) : 0;
            }
        }
        progress.clampAll();
        return progress;
    }
}

/*
 * Records each biome's original spawn entries, derives a default weight for every creature from
 * them, and then uses user overrides and the global multiplier from SpawnWeightStore to reshape
 * spawn lists, cancel spawns and decide how many extra copies to add. captureAndApply, rescan and
 * collectCreatures fill the ORIGINALS snapshots, and rebuildDefaultWeights turns those into
 * DEFAULT_WEIGHTS and TABLE_IDS. The spawn-time methods only read those two collections. Until a
 * scan has run, every id gets FALLBACK_DEFAULT_WEIGHT and isInSpawnTable reports false.
 * collectCreatures also merges registry entities and overridden ids into sorted CreatureView rows
 * for display.
 */
package cn.ixvemex.generated.jujutsucreatureadjustm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;

/**
 * 刷怪数据的核心逻辑：
 *
 *  1. 扫描每个群系的 MobSpawnSettings，并原样保存其中的原始刷怪条目。
 *  2. 由保存的条目计算每个生物的默认权重。
 *  3. 刷怪时按用户设置的权重与全局倍率就地过滤/调权刷怪列表，并计算额外补刷数量。
 */
public final class SpawnDataStore {
    private SpawnDataStore() {}

    /** 刷怪设置 -> 各 MobCategory 的原始刷怪条目（保持原版顺序）。 */
    private static final Map<MobSpawnSettings, Map<MobCategory, List<MobSpawnSettings.SpawnerData>>> ORIGINALS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** id -> 在群系生成表中的基础权重（取所有群系里该生物权重的最大值）。 */
    private static final Map<String, Integer> DEFAULT_WEIGHTS = new LinkedHashMap<>();
    /** 出现在群系生成表中的生物 id。 */
    private static final Set<String> TABLE_IDS = new HashSet<>();

    /** 群系生成表中没出现的生物所套用的默认权重。 */
    public static final int FALLBACK_DEFAULT_WEIGHT = 10;
    /**
     * Caps how far a group's min and max size can be multiplied, so a huge ratio does not turn one
     * spawn into a swarm.
     */
    private static final float MAX_GROUP_SCALE = 8.0F;
    /**
     * Hard ceiling for a scaled group size, applied after MAX_GROUP_SCALE; for example, a max of 4
     * at scale 8 gives 32, which is cut to 24.
     */
    private static final int MAX_GROUP_COUNT = 24;
    /** 每次额外补刷的最大只数。 */
    public static final int MAX_EXTRA_COPIES = 10;

    // ==================== 扫描 ====================

    public static void captureAndApply(RegistryAccess registries, String reason) {
        try {
            // The registry is resolved from the supplied access each time, so a rescan after a
            // data reload reads the current biomes.
            Registry<Biome> biomes = registries.m_175515_(Registries.f_256952_);
            int captured = 0;
            for (Map.Entry<ResourceKey<Biome>, Biome> entry : biomes.m_6579_()) {
                // Only settings objects not seen before are counted, so a repeat call without
                // rescan reports 0 newly scanned biomes but still rebuilds the defaults.
                if (captureSnapshot(entry.getValue().m_47518_())) {
                    captured++;
                }
            }
            // The defaults are rebuilt from every stored snapshot, not just the ones captured in
            // this call.
            rebuildDefaultWeights();
            JujutsuCreatureAdjustment.LOGGER.info(
                    "[{}] 已扫描 {} 个群系的默认权重（改动在每次刷怪时即时生效）", reason, captured);
        } catch (RuntimeException e) {
            // On failure the previous DEFAULT_WEIGHTS and TABLE_IDS stay as they were, because
            // rebuildDefaultWeights swaps them only after building the new values.
            JujutsuCreatureAdjustment.LOGGER.error("[{}] 扫描刷怪权重失败", reason, e);
        }
    }

    /**
     * Returns true only when a new snapshot was stored. Categories with no entries are left out of
     * the map, so an empty snapshot is possible.
     */
    private static boolean captureSnapshot(MobSpawnSettings settings) {
        if (ORIGINALS.containsKey(settings)) {
            return false;
        }
        Map<MobCategory, List<MobSpawnSettings.SpawnerData>> snapshot =
                new EnumMap<>(MobCategory.class);
        for (MobCategory cat : MobCategory.values()) {
            WeightedRandomList<MobSpawnSettings.SpawnerData> list = settings.m_151798_(cat);
            if (list != null && !list.m_146337_()) {
                // The entries are copied into a new list, so the snapshot does not change when the
                // settings' own list changes later.
                snapshot.put(cat, new ArrayList<>(list.m_146338_()));
            }
        }
        // The key is weakly held, so a settings object dropped by the game also loses its
        // snapshot.
        ORIGINALS.put(settings, snapshot);
        return true;
    }

    /**
     * Builds the new values outside the DEFAULT_WEIGHTS lock and then swaps them in under it.
     * Readers therefore see either the old tables or the new ones, never a half-filled map.
     */
    private static void rebuildDefaultWeights() {
        Map<String, Integer> next = new LinkedHashMap<>();
        Set<String> ids = new HashSet<>();
        // A synchronizedMap must be locked by hand while its views are iterated, or a concurrent
        // put could break the loop.
        synchronized (ORIGINALS) {
            for (Map<MobCategory, List<MobSpawnSettings.SpawnerData>> snap : ORIGINALS.values()) {
                for (List<MobSpawnSettings.SpawnerData> list : snap.values()) {
                    for (MobSpawnSettings.SpawnerData sd : list) {
                        ResourceLocation rid = BuiltInRegistries.f_256780_.m_7981_(sd.f_48404_);
                        if (rid == null) {
                            continue;
                        }
                        ids.add(rid.toString());
                        // A zero weight is raised to 1, so the divisions in spawnChance and
                        // rewritePotentialSpawns never use 0.
                        int w = Math.max(1, sd.m_142631_().m_146281_());
                        // The largest weight across all biomes wins: a creature at 95 in one biome
                        // and 100 in another gets a default of 100.
                        next.merge(rid.toString(), w, Math::max);
                    }
                }
            }
        }
        // This lock also guards TABLE_IDS, so isInSpawnTable and defaultWeightOf stay consistent
        // with each other.
        synchronized (DEFAULT_WEIGHTS) {
            DEFAULT_WEIGHTS.clear();
            DEFAULT_WEIGHTS.putAll(next);
            TABLE_IDS.clear();
            TABLE_IDS.addAll(ids);
        }
    }

    public static void rescan(RegistryAccess registries) {
        // Clearing first makes every biome count as new again, so each one is snapshotted afresh.
        ORIGINALS.clear();
        captureAndApply(registries, "重新扫描");
    }

    // ==================== 查询 ====================

    public static boolean isInSpawnTable(String entityId) {
        synchronized (DEFAULT_WEIGHTS) {
            return TABLE_IDS.contains(entityId);
        }
    }

    public static int defaultWeightOf(String entityId) {
        synchronized (DEFAULT_WEIGHTS) {
            Integer v = DEFAULT_WEIGHTS.get(entityId);
            return v == null ? FALLBACK_DEFAULT_WEIGHT : v;
        }
    }

    /** 当前会实际用于刷怪的权重（用户覆盖优先，否则用默认权重）。用户可把它手动调到 0 来禁止主动刷怪。 */
    public static double effectiveWeight(String entityId) {
        // An override of 0 is returned as 0 rather than falling back, which is how a creature gets
        // disabled.
        Double ow = SpawnWeightStore.get(entityId);
        return ow != null ? ow.doubleValue() : (double) defaultWeightOf(entityId);
    }

    /** 相对默认权重的刷怪倍率。0=禁止主动刷怪，1.0=默认，2.0=两倍。 */
    public static float spawnChance(String entityId) {
        // Example: default 100 and override 50 give 0.5, override 300 gives 3.0, and no override
        // gives 1.0. An id outside the table is measured against 10.
        int def = Math.max(1, defaultWeightOf(entityId));
        double cur = effectiveWeight(entityId);
        if (cur <= 0.0) {
            return 0.0F;
        }
        return (float) (cur / def);
    }

    /** 该生物是否需要介入刷怪原版机制。 */
    public static boolean needsBoost(String entityId) {
        // The global multiplier counts here, so a creature at 1.0 with a global value of 1.2 gets
        // 1.2 and is boosted. A targeted rule forces a boost whatever the ratio.
        float chance = spawnChance(entityId) * SpawnWeightStore.globalMultiplier();
        return chance > 1.05F || SpawnWeightStore.hasRule(entityId);
    }

    /** 在群系生成表条目列表上就地按权重过滤/调权。 */
    public static boolean rewritePotentialSpawns(List<MobSpawnSettings.SpawnerData> list, RandomSource random) {
        // Returns whether the list was modified. A null or empty list is left untouched.
        if (list == null || list.isEmpty()) {
            return false;
        }
        float global = SpawnWeightStore.globalMultiplier();
        boolean changed = false;
        List<MobSpawnSettings.SpawnerData> boostedCopies = new ArrayList<>();
        // The loop walks backwards, so remove(i) only shifts entries that have already been
        // visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            MobSpawnSettings.SpawnerData sd = list.get(i);
            ResourceLocation rid = BuiltInRegistries.f_256780_.m_7981_(sd.f_48404_);
            if (rid == null) {
                continue;
            }
            String id = rid.toString();
            Double ow = SpawnWeightStore.get(id);
            int defWeight = Math.max(1, defaultWeightOf(id));
            // The ratio combines the user's share of the default with the global multiplier. For
            // example, override 300, default 100 and global 1.0 give 3.0.
            float ratio = (ow == null ? 1.0F : (float) (ow / defWeight)) * global;
            if (ratio <= 0.0F) {
                list.remove(i);
                changed = true;
            } else if (ratio < 1.0F && random.m_188501_() >= ratio) {
                list.remove(i);
                changed = true;
            } else {
                int localWeight = sd.m_142631_().m_146281_();
                int newWeight = localWeight;
                if (ratio > 1.0F) {
                    // The weight is scaled by the ratio, with the ratio capped at 20 and the
                    // result kept between 1 and 1000. For example, local weight 80 at ratio 3
                    // becomes 240.
                    newWeight = Math.max(1, Math.min(1000, Math.round(localWeight * Math.min(ratio, 20.0F))));
                }
                float scale = ratio > 1.0F ? Math.min(ratio, MAX_GROUP_SCALE) : 1.0F;
                int newMin = sd.f_48405_;
                int newMax = sd.f_48406_;
                if (scale > 1.0F) {
                    // Group sizes grow by the same ratio up to MAX_GROUP_SCALE. For example, min 2
                    // and max 4 at ratio 3 become 6 and 12. The max is never below the new min.
                    newMin = Math.max(1, Math.min(MAX_GROUP_COUNT, Math.round(sd.f_48405_ * scale)));
                    newMax = Math.max(newMin, Math.min(MAX_GROUP_COUNT, Math.round(Math.max(sd.f_48406_, 1) * scale)));
                }
                if (newWeight != localWeight || newMin != sd.f_48405_ || newMax != sd.f_48406_) {
                    // A new SpawnerData is built only when a value actually changed, so untouched
                    // entries keep their original object.
                    list.set(i, new MobSpawnSettings.SpawnerData(sd.f_48404_, newWeight, newMin, newMax));
                    changed = true;
                }
                // Extra list copies depend only on the user's override, not the global multiplier.
                // A ratio of 3 adds round(3) minus 1, which is 2 copies, and at most 8 are added
                // per entry.
                float boostOnly = ow == null ? 1.0F : (float) (ow / defWeight);
                if (boostOnly > 1.0F) {
                    int copies = Math.min(8, Math.max(1, Math.round(boostOnly) - 1));
                    // The entry is read back after the set call above, so the copies carry the
                    // rescaled weight and group size.
                    MobSpawnSettings.SpawnerData boosted = list.get(i);
                    for (int c = 0; c < copies; c++) {
                        boostedCopies.add(boosted);
                    }
                }
            }
        }
        if (!boostedCopies.isEmpty()) {
            // The copies are appended after the loop, so they are never visited or rescaled again.
            list.addAll(boostedCopies);
            changed = true;
        }
        return changed;
    }

    /**
     * Ignores the global multiplier and uses only the override-to-default ratio. An entity with no
     * registry id is never cancelled.
     */
    public static boolean shouldCancelCustomSpawn(EntityType<?> type, RandomSource random) {
        ResourceLocation rid = BuiltInRegistries.f_256780_.m_7981_(type);
        if (rid == null) {
            return false;
        }
        float chance = spawnChance(rid.toString());
        if (chance <= 0.0F) {
            return true;
        }
        // Below 1 the spawn survives with that probability, which matches how
        // rewritePotentialSpawns drops entries.
        return chance < 1.0F && random.m_188501_() >= chance;
    }

    /** 倍率超过 1.05 时的补刷只数。整数部分必刷，小数部分做概率补刷。 */
    public static int extraCopies(String entityId, RandomSource random) {
        // A global multiplier below 1 is treated as 1 here, so it can never reduce the number of
        // extra copies.
        float chance = spawnChance(entityId) * Math.max(1.0F, SpawnWeightStore.globalMultiplier());
        if (chance <= 1.05F) {
            return 0;
        }
        // Each unit above 1 asks for 1.35 copies. For example, a chance of 2.0 gives 1.35, which
        // means 1 copy plus a further copy 35% of the time.
        float extra = (chance - 1.0F) * 1.35F;
        int n = (int) extra;
        if (random.m_188501_() < (extra - n)) {
            n++;
        }
        // Once past the 1.05 threshold at least one copy is returned, and never more than
        // MAX_EXTRA_COPIES.
        return Math.min(MAX_EXTRA_COPIES, Math.max(1, n));
    }

    // ==================== 视图 ====================

    /** 单个生物的聚合视图。 */
    public static final class CreatureView {
        public final String id;
        public final String name;        // 显示名
        public final String mod;         // 模组显示名
        public final int defMin, defMax; // 群系生成表中的默认权重（未进表时为 0）
        public final Double override;    // 用户覆盖权重，未设置为 null
        public final boolean present;    // 注册表中是否存在（已移除模组为 false）
        public final boolean vanilla;    // 是否原版命名空间
        public final int biomeCount;     // 出现在多少个群系
        public final String categories;  // 刷怪分类（逗号分隔）
        public final String namespace;   // 模组id
        /** 是否不在任何群系生成表中。 */
        public final boolean customSpawn;
        /** 是否有定向权重编辑规则。 */
        public final boolean hasRule;

        CreatureView(String id, String name, String mod, int defMin, int defMax, Double override,
                     boolean present, boolean vanilla, int biomeCount, String categories, String namespace,
                     boolean customSpawn, boolean hasRule) {
            this.id = id; this.name = name; this.mod = mod;
            this.defMin = defMin; this.defMax = defMax; this.override = override;
            this.present = present; this.vanilla = vanilla;
            this.biomeCount = biomeCount; this.categories = categories;
            this.namespace = namespace; this.customSpawn = customSpawn; this.hasRule = hasRule;
        }

        /** 默认基准权重。 */
        public int defaultBase() {
            // A creature outside the table is measured against 10. Otherwise its largest biome
            // weight is used, and a max of 0 is lifted to 1.
            return customSpawn ? FALLBACK_DEFAULT_WEIGHT : Math.max(defMax, 1);
        }

        public double current() { return override != null ? override.doubleValue() : (double) defaultBase(); }
        public boolean changed() { return override != null; }

        public String defaultText() {
            if (customSpawn) {
                return String.valueOf(FALLBACK_DEFAULT_WEIGHT);
            }
            // Shows a range such as "5~100" when the creature's weight differs between biomes.
            return defMin == defMax ? String.valueOf(defMin) : defMin + "~" + defMax;
        }

        public String currentText() { return SpawnWeightStore.formatWeight(current()); }

        /** 当前权重相对默认的百分比；未自定义为 100，权重 0 为 0。 */
        public int percentOfDefault() {
            if (override == null) {
                return 100;
            }
            // For example, an override of 50 against a base of 100 gives 50, and an override of 0
            // gives 0.
            return Math.round(100.0F * (float) (override.doubleValue() / (double) defaultBase()));
        }
    }

    /**
     * Per-id accumulator used while collectCreatures merges biome entries, registry entries and
     * overridden ids.
     */
    private static final class Agg {
        EntityType<?> type;
        /**
         * The starting values mark "never seen in a biome table". collectCreatures turns a defMax
         * still at -1 into a 0 to 0 range.
         */
        int defMin = Integer.MAX_VALUE;
        int defMax = -1;
        final Set<String> biomes = new HashSet<>();
        final Set<String> cats = new LinkedHashSet<>();
        boolean inTable;
    }

    /** 收集全部可刷怪生物：群系生成表里的 + 注册表里其余非 MISC 的生物 + 自定义权重引用的生物。 */
    public static List<CreatureView> collectCreatures(RegistryAccess registries) {
        Map<String, Agg> map = new LinkedHashMap<>();

        // 1) 扫描群系生成表
        Registry<Biome> biomes = registries.m_175515_(Registries.f_256952_);
        for (Map.Entry<ResourceKey<Biome>, Biome> entry : biomes.m_6579_()) {
            String biomeId = entry.getKey().m_135782_().toString();
            MobSpawnSettings settings = entry.getValue().m_47518_();
            // Calling this fills in any biome not yet snapshotted, so the lookup that follows
            // normally succeeds.
            captureSnapshot(settings);
            Map<MobCategory, List<MobSpawnSettings.SpawnerData>> snapshot = ORIGINALS.get(settings);
            if (snapshot == null) {
                continue;
            }
            for (Map.Entry<MobCategory, List<MobSpawnSettings.SpawnerData>> se : snapshot.entrySet()) {
                String cat = se.getKey().m_7912_();
                for (MobSpawnSettings.SpawnerData sd : se.getValue()) {
                    ResourceLocation rid = BuiltInRegistries.f_256780_.m_7981_(sd.f_48404_);
                    if (rid == null) {
                        continue;
                    }
                    Agg a = agg(map, rid, sd.f_48404_);
                    int w = sd.m_142631_().m_146281_();
                    a.defMin = Math.min(a.defMin, w);
                    a.defMax = Math.max(a.defMax, w);
                    a.biomes.add(biomeId);
                    a.cats.add(cat);
                    a.inTable = true;
                }
            }
        }

        // 2) 注册表里剩下的生物（未进表）
        for (EntityType<?> type : BuiltInRegistries.f_256780_) {
            // MISC-category types are skipped here, but they still appear if a biome table or an
            // override names them.
            if (type.m_20674_() == MobCategory.MISC) {
                continue;
            }
            ResourceLocation rid = BuiltInRegistries.f_256780_.m_7981_(type);
            if (rid == null) {
                continue;
            }
            Agg a = agg(map, rid, type);
            a.cats.add(type.m_20674_().m_7912_());
        }

        // 3) 自定义权重里引用的生物（包括已移除的模组生物）也要列出
        for (String id : SpawnWeightStore.overriddenIds()) {
            // Overridden ids whose type cannot be parsed or found get a null type, which shows as
            // present = false.
            map.computeIfAbsent(id, k -> {
                Agg created = new Agg();
                ResourceLocation parsed = ResourceLocation.m_135820_(k);
                created.type = parsed == null ? null : BuiltInRegistries.f_256780_.m_6612_(parsed).orElse(null);
                return created;
            });
        }

        // Defaults are rebuilt here because captureSnapshot above may have added new snapshots.
        rebuildDefaultWeights();

        List<CreatureView> result = new ArrayList<>();
        for (Map.Entry<String, Agg> e : map.entrySet()) {
            String id = e.getKey();
            Agg a = e.getValue();
            Double ow = SpawnWeightStore.get(id);
            boolean custom = !a.inTable;
            int dMin = a.defMax < 0 ? 0 : a.defMin;
            int dMax = Math.max(a.defMax, 0);
            boolean present = a.type != null;
            // An id without a colon is treated as if the whole id were the namespace.
            String ns = id.indexOf(':') >= 0 ? id.substring(0, id.indexOf(':')) : id;
            result.add(new CreatureView(id, displayName(id, a.type), modDisplayName(ns),
                    dMin, dMax, ow, present, "minecraft".equals(ns), a.biomes.size(),
                    String.join(",", a.cats), ns, custom, SpawnWeightStore.hasRule(id)));
        }
        // 已自定义或有定向规则的排最前，其次非原版在前，再按名称排序
        result.sort((x, y) -> {
            // Rows that have an override or a targeted rule rank first. Non-vanilla rows come
            // next, and names break ties without regard to case.
            int mx = x.changed() ? 0 : (x.hasRule ? 0 : 1);
            int my = y.changed() ? 0 : (y.hasRule ? 0 : 1);
            if (mx != my) return mx - my;
            int nx = x.vanilla ? 1 : 0, ny = y.vanilla ? 1 : 0;
            if (nx != ny) return nx - ny;
            return x.name.compareToIgnoreCase(y.name);
        });
        return result;
    }

    private static Agg agg(Map<String, Agg> map, ResourceLocation rid, EntityType<?> type) {
        // The first EntityType seen for an id is kept, and later calls only return the existing
        // accumulator.
        return map.computeIfAbsent(rid.toString(), k -> {
            Agg a = new Agg();
            a.type = type;
            return a;
        });
    }

    private static String displayName(String id, EntityType<?> type) {
        if (type != null) {
            String s = type.m_20676_().getString();
            // Text that still looks like an untranslated key is rejected, and a name is then built
            // from the id's path.
            if (s != null && !s.isEmpty() && !s.startsWith("entity.") && !s.startsWith("item.")
                    && !s.startsWith("minecraft:")) {
                return s;
            }
        }
        String path = id.substring(id.indexOf(':') + 1);
        return prettify(path);
    }

    private static String prettify(String path) {
        StringBuilder sb = new StringBuilder();
        // Splits on underscores, spaces and dots and capitalises each word, so "zombie_villager"
        // becomes "Zombie Villager".
        for (String word : path.split("[_ .]")) {
            if (word.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return sb.toString();
    }

    private static String modDisplayName(String namespace) {
        if ("minecraft".equals(namespace)) {
            return "Minecraft";
        }
        Optional<? extends ModContainer> opt = ModList.get().getModContainerById(namespace);
        // Falls back to the raw namespace when no loaded mod has that id, for example when a
        // removed mod's creature still has an override.
        return opt.map(c -> c.getModInfo().getDisplayName()).orElse(namespace);
    }
}

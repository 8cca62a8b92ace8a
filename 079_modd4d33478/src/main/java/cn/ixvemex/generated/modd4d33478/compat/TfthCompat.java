/*
 * Links this mod to the parent flesh mod at run time with no compile-time binding. detect()
 * settles the parent's namespace once, and every other query calls it first, returning false,
 * null, 0 or "?" when nothing was found. Registry lookups under that namespace supply effects,
 * entity types, tags and the creative tab, and each result is cached behind a resolved flag or a
 * map so that a miss is not retried. Biomass points are read and written by reflection on a class
 * looked up by name. The writers for them are found once by resolvePointsWriter and tried in a
 * fixed order. Most caching methods are synchronized on the class, which guards the shared static
 * state.
 */
package cn.ixvemex.generated.modd4d33478.compat;

import cn.ixvemex.generated.modd4d33478.GeneratedMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 与父模组《憎恶血肉》(the_flesh_that_hates) 的运行时联动。
 *
 * <p>不在编译期依赖父模组：全靠注册表按命名空间查找，以及按类名反射。识别不到父模组时，
 * 各联动函数返回安全兜底值。</p>
 */
public final class TfthCompat {
    /**
     * The class only holds static helpers and caches, so it is never instantiated.
     */
    private TfthCompat() {
    }

    // ===== 父模组身份 =====
    /** 《憎恶血肉》命名空间。 */
    public static final String PARENT_MOD_ID = "the_flesh_that_hates";
    /** 父模组感染效果的注册路径。 */
    public static final String INFECTION_EFFECT_PATH = "one_of_us";
    /** 带肉实体标签路径。 */
    public static final String FLESHY_ENTITIES_TAG_PATH = "fleshy_entities";
    public static final String DECOMPOSITION_EFFECT_PATH = "decomposition";
    public static final String GOH_EFFECT_PATH = "goh";
    public static final String FLESH_RAGE_EFFECT_PATH = "flesh_rage";
    public static final String TENTACLE_ENTITY_PATH = "plaquecreaturetwo";
    public static final String MONSTER_ENTITY_PATH = "plaquecreatureone";
    public static final String BLIND_ENTITY_PATH = "flesh_hunter_three";
    public static final String SERVANT_ENTITY_PATH = "flesh_servant";
    public static final String FLESH_PARTS_TAG_PATH = "flesh_parts";

    /** 母体实体的注册路径，按序优先。 */
    private static final String[] MOTHER_PATHS = {
            "plaqueincubatorstart",
            "plaqueincubatorone"
    };

    /** 识别用命名空间候选，取第一个已加载的。 */
    private static final String[] PARENT_ID_CANDIDATES = {
            PARENT_MOD_ID, "tfth", "thefleshthathates", "the_flesh_that_hates"
    };

    /** 父模组自有的感染开关游戏规则 id。 */
    private static final String PARENT_INFECTION_RULE_ID = "oneOfUsMobs";

    /**
     * Shares its logger name with the rest of the addon, so these messages appear under that name.
     */
    private static final org.apache.logging.log4j.Logger LOGGER =
            org.apache.logging.log4j.LogManager.getLogger("FleshMaidenAddon");
    /**
     * Paired with detectedId so that a null result still counts as resolved and the mod list is
     * scanned only once.
     */
    private static boolean resolved;
    private static String detectedId;
    // ===== 创造模式物品栏联动 =====
    private static net.minecraft.resources.ResourceKey<net.minecraft.world.item.CreativeModeTab> parentTabKey;
    /**
     * Lets a null parentTabKey mean "searched, none found" instead of "not searched yet".
     */
    private static boolean tabResolved;

    // ===== 效果 =====
    private static net.minecraft.world.effect.MobEffect infectionEffect;
    /**
     * Each of these flags is set before its lookup runs, so a lookup that fails or finds nothing
     * is cached as null rather than retried.
     */
    private static boolean infectionResolved;
    private static net.minecraft.world.effect.MobEffect gohEffect;
    private static boolean gohResolved;
    private static net.minecraft.world.effect.MobEffect rageEffect;
    private static boolean rageResolved;
    private static net.minecraft.tags.TagKey<net.minecraft.world.item.Item> fleshPartsTag;
    private static boolean fleshPartsResolved;
    /**
     * Maps a path to the type found, or to null for a miss. It is only touched inside synchronized
     * entityByPath.
     */
    private static final java.util.HashMap<String, net.minecraft.world.entity.EntityType<?>> ENTITY_LOOKUP = new java.util.HashMap<>();

    // ===== 游戏规则 =====
    /** 父模组感染开关游戏规则的 Key，首次使用时创建。 */
    private static net.minecraft.world.level.GameRules.Key<net.minecraft.world.level.GameRules.BooleanValue> infectionRuleKey;

    private static TagKey<EntityType<?>> fleshyTag;
    /**
     * The tag key is built once, and only when the parent is present.
     */
    private static boolean fleshyTagResolved;

    // ===== 生物质点数 =====
    /** 父模组保存生物质点数的类，按类名反射解析，不做编译期绑定。 */
    private static final String FLESH_WORLD_CLASS = "net.mcreator.thefleshthathates.FEvents.FleshWorld";
    private static java.lang.reflect.Method pointsGetter;
    /**
     * Is set even when the class or method lookup throws, so after one failure biomassPoints
     * returns 0 at once without retrying.
     */
    private static boolean pointsGetterResolved;

    // ===== 生物质池写入口 =====
    // 按 setter → adder → int 字段 → 带 get/set(int) 的容器字段 的顺序使用。
    private static java.lang.reflect.Method pointsSetter;
    private static java.lang.reflect.Method pointsAdder;

    private static java.lang.reflect.Field pointsField;
    private static java.lang.reflect.Field pointsWatchable;
    private static java.lang.reflect.Method watchableSetter;
    /**
     * Once this is true the writers are never searched again, even after trySpendPoints has
     * cleared them.
     */
    private static boolean pointsWriterResolved;
    /**
     * Keeps write failures to one warning per run.
     */
    private static boolean pointsWriteWarned;

    /**
     * 识别《憎恶血肉》并锁定其命名空间。未安装返回 null。结果缓存。
     */
    public static synchronized String detect() {
        // Re-entrant calls from parentDisplayName and parentVersion during the log below take this
        // branch, because resolved is already true by then.
        if (resolved) return detectedId;
        // Set before the scan, so even if ModList.get() throws, later calls return the cached null
        // instead of retrying.
        resolved = true;
        ModList mods = ModList.get();
        // The first loaded candidate wins, in array order.
        for (String id : PARENT_ID_CANDIDATES) {
            if (mods.isLoaded(id)) {
                detectedId = id;
                break;
            }
        }
        // Falls back to matching display names only when no candidate namespace is loaded.
        if (detectedId == null) {
            detectedId = findByDisplayName();
        }
        if (detectedId != null) {
            LOGGER.info("已识别到《憎恶血肉》附属父模组：modId={}，名称={}，版本={}",
                    detectedId, parentDisplayName(), parentVersion());
        } else {
            LOGGER.warn("未识别到《憎恶血肉》(the_flesh_that_hates)：附属联动关闭，"
                    + "刷怪蛋只出现在原版「刷怪蛋」分页，攻击也不会附加感染效果。");
        }
        return detectedId;
    }

    public static boolean isPresent() {
        return detect() != null;
    }

    /**
     * 识别到的父模组 modid；未安装返回 null。
     */
    public static String detectedModId() {
        return detect();
    }

    private static String findByDisplayName() {
        try {
            for (net.minecraftforge.forgespi.language.IModInfo modInfo : ModList.get().getMods()) {
                // A null display name becomes an empty string, which matches neither phrase.
                String name = modInfo.getDisplayName() == null
                        ? "" : modInfo.getDisplayName().toLowerCase(java.util.Locale.ROOT);
                // The name was lowercased first, so a name such as "The Flesh That Hates Mod"
                // matches.
                if (name.contains("flesh that hates") || name.contains("憎恶血肉")) {
                    return modInfo.getModId();
                }
            }
        } catch (Throwable ignored) {
            // ModList 不可用时视作未识别
        }
        return null;
    }

    /** 父模组显示名；未安装返回默认名。 */
    public static String parentDisplayName() {
        String id = detect();
        if (id == null) return "The Flesh That Hates";
        try {
            Object container = ModList.get().getModContainerById(id).orElse(null);
            if (container instanceof net.minecraftforge.fml.ModContainer mc) {
                return mc.getModInfo().getDisplayName();
            }
        } catch (Throwable ignored) {}
        // Returns the bare modid when no container is found or its info cannot be read.
        return id;
    }

    /** 父模组版本（供日志）；未安装返回 "?"。 */
    public static String parentVersion() {
        String id = detect();
        if (id == null) return "?";
        try {
            for (net.minecraftforge.forgespi.language.IModInfo info : ModList.get().getMods()) {
                if (id.equals(info.getModId())) {
                    // Converts the version object with String.valueOf, so a null version gives
                    // "null" rather than an exception.
                    return String.valueOf(info.getVersion());
                }
            }
        } catch (Throwable ignored) {}
        return "?";
    }

    /**
     * 判定实体类型是否属于父模组：看其注册 id 的命名空间。
     */
    public static boolean belongsToParent(net.minecraft.world.entity.EntityType<?> type) {
        String id = detect();
        if (id == null || type == null) return false;
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(type);
        return key != null && id.equals(key.m_135827_());
    }

    public static boolean belongsToParent(net.minecraft.world.entity.LivingEntity entity) {
        // Delegates to the EntityType overload using the entity's type, so a null entity gives
        // false before its type is read.
        return entity != null && belongsToParent(entity.m_6095_());
    }

    public static boolean belongsToParent(net.minecraft.world.entity.Entity entity) {
        // Same delegation as the LivingEntity overload, for any entity.
        return entity != null && belongsToParent(entity.m_6095_());
    }

    /**
     * 是否为父模组的母体实体：匹配已知路径，或路径含 incubator。
     */
    public static boolean isFleshMother(net.minecraft.world.entity.EntityType<?> type) {
        String id = detect();
        if (id == null || type == null) return false;
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(type);
        // Only types in the detected namespace can count as mothers.
        if (key == null || !id.equals(key.m_135827_())) return false;
        String path = key.m_135815_();
        for (String p : MOTHER_PATHS) {
            if (p.equals(path)) return true;
        }
        // Catches incubator variants that are not listed. For example, "big_incubator" matches
        // here, while "plaquecreatureone" does not.
        return path.contains("incubator");
    }

    /**
     * 是否为父模组的血肉仆从（flesh_servant）。
     */
    public static boolean isFleshServant(net.minecraft.world.entity.EntityType<?> type) {
        if (type == null || !isPresent()) return false;
        // The result comes from the entityByPath cache, so repeated checks cost one map lookup.
        net.minecraft.world.entity.EntityType<?> servant = entityByPath("flesh_servant");
        // Compares by identity against the single registered type instance.
        return servant != null && servant == type;
    }

    // ===== 伤害类型 =====

    /** 父模组伤害类型路径。 */
    public static final String FLESH_TERNS_DAMAGE_PATH = "fleshterns";      // 肉草
    public static final String INFECTION_DAMAGE_PATH = "oneofus";           // 父感染
    public static final String DECOMPOSITION_DAMAGE_PATH = "decomposition"; // 父腐化

    /** 是否为父模组肉草伤害（fleshterns）。 */
    public static boolean isFleshGrassDamage(net.minecraft.world.damagesource.DamageSource source) {
        return damageTypeIs(source, FLESH_TERNS_DAMAGE_PATH);
    }

    /**
     * 是否为骨刺伤害：匹配一个原版伤害类型。
     */
    public static boolean isBoneSpikeDamage(net.minecraft.world.damagesource.DamageSource source) {
        // Does not call detect(), so it works whether or not the parent is installed.
        return source != null && source.m_276093_(DamageTypes.f_268669_);
    }

    /**
     * 是否为父模组的血肉类伤害：肉草（fleshterns）、父感染（oneofus）或父腐化（decomposition）。
     */
    public static boolean isFleshKinDamage(net.minecraft.world.damagesource.DamageSource source) {
        // Short-circuits in this order, and each call re-checks detection and the source.
        return damageTypeIs(source, FLESH_TERNS_DAMAGE_PATH)
                || damageTypeIs(source, INFECTION_DAMAGE_PATH)
                || damageTypeIs(source, DECOMPOSITION_DAMAGE_PATH);
    }

    /** 当前伤害来源的类型是否为父模组命名空间下的指定路径。 */
    private static boolean damageTypeIs(net.minecraft.world.damagesource.DamageSource source, String path) {
        String id = detect();
        if (id == null || source == null) return false;
        try {
            // An empty key here gives false. Only a thrown exception reaches the fallback below.
            return source.m_269150_().m_203543_()
                    .map(net.minecraft.resources.ResourceKey::m_135782_)
                    .filter(loc -> id.equals(loc.m_135827_()) && path.equals(loc.m_135815_()))
                    .isPresent();
        } catch (Throwable t) {
            // holder 无法解包时回落到 msgId 比对
            return path.equals(source.m_19385_());
        }
    }

    /**
     * 父模组的创造模式物品栏分页 key：优先取路径与 flesh 相关的分页，否则取父模组命名空间下的第一个分页。
     * 结果缓存；未安装父模组返回 null。
     */
    public static synchronized ResourceKey<CreativeModeTab> parentCreativeTab() {
        if (tabResolved) return parentTabKey;
        // Marked before the search, so a failed or empty search is cached as null.
        tabResolved = true;
        String id = detect();
        if (id == null) return null;
        try {
            Registry<CreativeModeTab> tabs = BuiltInRegistries.f_279662_;
            ResourceKey<CreativeModeTab> first = null;
            // Takes the first match in the registry's iteration order. For the namespace
            // "the_flesh_that_hates" with tabs "tools" and then "flesh_tab", "flesh_tab" wins.
            // With only "tools" and "blocks", the first one seen is kept.
            for (ResourceLocation location : tabs.m_6566_()) {
                if (!id.equals(location.m_135827_())) continue;
                ResourceKey<CreativeModeTab> key = ResourceKey.m_135785_(Registries.f_279569_, location);
                String path = location.m_135815_();
                // Any path that contains "flesh" matches, so the "the_flesh" test adds no further
                // cases.
                if (path.equals(id) || path.contains("the_flesh") || path.contains("flesh")) {
                    parentTabKey = key;
                    LOGGER.info("已找到《憎恶血肉》创造栏：{}", location);
                    return parentTabKey;
                }
                if (first == null) {
                    first = key;
                }
            }
            // Reached only when no path matched, and it stays null when the namespace has no tabs.
            parentTabKey = first;
            if (first != null) {
                LOGGER.info("已找到《憎恶血肉》创造栏：{}", first.m_135782_());
            }
        } catch (Throwable t) {
            LOGGER.warn("查找《憎恶血肉》创造栏时出错，附属刷怪蛋将只出现在原版分页：{}", t.getMessage());
        }
        return parentTabKey;
    }

    /** 父模组感染效果；未安装或未注册返回 null。结果缓存。 */
    public static synchronized MobEffect infectionEffect() {
        if (infectionResolved) return infectionEffect;
        infectionResolved = true;
        String id = detect();
        if (id == null) return null;
        try {
            ResourceLocation location = new ResourceLocation(id, INFECTION_EFFECT_PATH);
            // The containsKey check keeps a missing key from producing whatever value getValue
            // gives for unknown ids.
            if (ForgeRegistries.MOB_EFFECTS.containsKey(location)) {
                infectionEffect = ForgeRegistries.MOB_EFFECTS.getValue(location);
            }
        } catch (Throwable t) {
            LOGGER.warn("查找《憎恶血肉》感染效果失败：{}", t.getMessage());
        }
        if (infectionEffect != null) {
            LOGGER.info("已识别《憎恶血肉》感染效果：{}:{}", id, INFECTION_EFFECT_PATH);
        }
        return infectionEffect;
    }

    public static synchronized TagKey<EntityType<?>> fleshyEntitiesTag() {
        if (fleshyTagResolved) return fleshyTag;
        fleshyTagResolved = true;
        String id = detect();
        if (id != null) {
            // Only builds the key. Nothing here checks that the tag exists or has entries.
            fleshyTag = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation(id, FLESHY_ENTITIES_TAG_PATH));
        }
        return fleshyTag;
    }

    public static synchronized MobEffect decompositionEffect() {
        // Has no resolved flag, so every call runs a registry lookup and logs again on success.
        return lookupEffect(DECOMPOSITION_EFFECT_PATH);
    }

    public static synchronized MobEffect gohEffect() {
        if (gohResolved) return gohEffect;
        gohResolved = true;
        gohEffect = lookupEffect(GOH_EFFECT_PATH);
        return gohEffect;
    }

    public static synchronized MobEffect fleshRageEffect() {
        if (rageResolved) return rageEffect;
        rageResolved = true;
        rageEffect = lookupEffect(FLESH_RAGE_EFFECT_PATH);
        return rageEffect;
    }

    private static MobEffect lookupEffect(String path) {
        String id = detect();
        if (id == null) return null;
        try {
            ResourceLocation location = new ResourceLocation(id, path);
            // A missing effect returns null without a warning, while exceptions are logged.
            if (!ForgeRegistries.MOB_EFFECTS.containsKey(location)) return null;
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(location);
            if (effect != null) {
                LOGGER.info("已识别《憎恶血肉》效果：{}:{}", id, path);
            }
            return effect;
        } catch (Throwable t) {
            LOGGER.warn("查找《憎恶血肉》效果 {} 失败：{}", path, t.getMessage());
            return null;
        }
    }

    /** 按路径查父模组实体类型；查询结果（含 null）按路径缓存。 */
    public static synchronized EntityType<?> entityByPath(String path) {
        String id = detect();
        if (id == null || path == null) return null;
        // containsKey is used instead of a null test so that cached misses (null values) are
        // returned without another registry lookup.
        if (ENTITY_LOOKUP.containsKey(path)) {
            return ENTITY_LOOKUP.get(path);
        }
        EntityType<?> type = null;
        try {
            ResourceLocation location = new ResourceLocation(id, path);
            if (ForgeRegistries.ENTITY_TYPES.containsKey(location)) {
                type = ForgeRegistries.ENTITY_TYPES.getValue(location);
            }
        } catch (Throwable t) {
            LOGGER.warn("查找《憎恶血肉》实体 {} 失败：{}", path, t.getMessage());
        }
        // Misses are stored as null too, so a path absent at first lookup stays absent for the
        // session.
        ENTITY_LOOKUP.put(path, type);
        return type;
    }

    public static synchronized TagKey<Item> fleshPartsTag() {
        if (fleshPartsResolved) return fleshPartsTag;
        fleshPartsResolved = true;
        String id = detect();
        if (id != null) {
            // Like the entity tag, this is a key only, and it stays null when the parent is
            // absent.
            fleshPartsTag = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(id, FLESH_PARTS_TAG_PATH));
        }
        return fleshPartsTag;
    }

    /** 方块是否属于血肉地带：本包血肉土，或父模组的血肉/脓/瘤类方块。 */
    public static boolean isFleshTerritory(BlockState state) {
        if (state == null || state.m_60795_()) return false;
        // This mod's own soil is checked before detection, so it counts even without the parent.
        if (state.m_60734_() == GeneratedMod.FLESH_SOIL.get()) return true;
        String id = detect();
        if (id == null) return false;
        ResourceLocation key = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        if (key == null || !id.equals(key.m_135827_())) return false;
        String path = key.m_135815_();
        // "flesh" is a prefix match and the rest are exact. For example, "flesh_block" and "pus"
        // match, while "pus_block" does not.
        return path.startsWith("flesh") || path.equals("pus") || path.equals("purulent")
                || path.equals("purulent_tumor") || path.equals("tumor") || path.equals("testo");
    }

    /** 是否为血肉同类：父模组实体、本包血肉少女，或带父模组带肉实体标签。 */
    public static boolean isFleshKin(EntityType<?> type) {
        if (type == null) return false;
        // Checked in order: parent namespace, then this mod's maiden, then the parent's tag.
        if (belongsToParent(type)) return true;
        if (type == GeneratedMod.FLESH_MAIDEN.get()) return true;
        TagKey<EntityType<?>> tag = fleshyEntitiesTag();
        return tag != null && type.m_204039_(tag);
    }

    /** 父模组当前生物质点数；不可读时为 0。 */
    public static int biomassPoints() {
        if (!isPresent()) return 0;
        try {
            if (!pointsGetterResolved) {
                pointsGetterResolved = true;
                // getMethod finds public methods only. The getter is invoked with a null receiver,
                // as a static method.
                pointsGetter = Class.forName(FLESH_WORLD_CLASS).getMethod("getPoints");
            }
            if (pointsGetter == null) return 0;
            Object value = pointsGetter.invoke(null);
            // Any non-Integer result, including null, reads as 0.
            if (!(value instanceof Integer i)) return 0;
            // Negative values are clamped. For example, -5 reads as 0.
            return Math.max(0, i.intValue());
        } catch (Throwable t) {
            if (pointsGetter == null) {
                // Logs only when the getter could not be found. Failures of a found getter return
                // 0 silently.
                LOGGER.warn("读取《憎恶血肉》生物质点数失败，她的鼠王式成长按 0 点计算：{}", t.getMessage());
            }
            return 0;
        }
    }

    public static synchronized boolean pointsMutable() {
        resolvePointsWriter();
        // Reflects the writers as they stand now, so it turns false after trySpendPoints has
        // disabled them.
        return pointsSetter != null || pointsAdder != null || pointsField != null || pointsWatchable != null;
    }

    /**
     * 从父模组生物质池扣除点数。点数不足、写入失败或写入后点数未下降时返回 false；
     * 最后一种情况会停用全部写入口。
     */
    public static synchronized boolean trySpendPoints(int amount) {
        if (amount <= 0 || !isPresent()) return false;
        resolvePointsWriter();
        int before = biomassPoints();
        // For example, 10 points with an amount of 3 continue with an expected value of 7, while 2
        // points with an amount of 3 stop here and nothing is written.
        if (before < amount) return false;
        int expected = before - amount;
        try {
            if (pointsSetter != null) {
                // A setter gets the absolute target, while the adder below gets the negative delta
                // of -3 for the same example.
                pointsSetter.invoke(null, expected);
            } else if (pointsAdder != null) {
                pointsAdder.invoke(null, -amount);
            } else if (pointsField != null) {
                pointsField.setInt(null, expected);
            } else {
                // Also reached when no writer was ever found, and it returns false without a
                // warning.
                if (pointsWatchable == null || watchableSetter == null) return false;
                watchableSetter.invoke(pointsWatchable.get(null), expected);
            }
        } catch (Throwable t) {
            warnPointsWriteOnce(t);
            return false;
        }
        int after = biomassPoints();
        // Verifies through the getter that the write took effect. A write that left 10 at 10
        // disables every writer for the rest of the run.
        if (after >= before) {
            warnPointsWriteOnce(new IllegalStateException("getPoints() 未随写入下降"));
            pointsSetter = null;
            pointsAdder = null;
            pointsField = null;
            // watchableSetter is left as it is, but with pointsWatchable null the container branch
            // returns false from then on.
            pointsWatchable = null;
            return false;
        }
        return true;
    }

    /** 把点数退还到父模组生物质池。 */
    public static synchronized void refundPoints(int amount) {
        if (amount <= 0 || !isPresent()) return;
        resolvePointsWriter();
        try {
            if (pointsSetter != null) {
                // The base is the clamped reading from biomassPoints, which is 0 when the read
                // fails, so the setter writes amount plus that reading.
                pointsSetter.invoke(null, biomassPoints() + amount);
            } else if (pointsAdder != null) {
                pointsAdder.invoke(null, amount);
            } else if (pointsField != null) {
                // Reads the field itself rather than the getter, so this value is not clamped.
                pointsField.setInt(null, pointsField.getInt(null) + amount);
            } else if (pointsWatchable != null && watchableSetter != null) {
                Object watchable = pointsWatchable.get(null);
                // Looks up get() on the runtime class of the current value each time, and skips
                // the refund if it does not return an Integer.
                Method get = watchable.getClass().getMethod("get");
                Object cur = get.invoke(watchable);
                if (cur instanceof Integer i) {
                    watchableSetter.invoke(watchable, i.intValue() + amount);
                }
            }
        } catch (Throwable t) {
            LOGGER.warn("回吐《憎恶血肉》生物质点数失败（{} 点）：{}", amount, t.toString());
        }
    }

    private static void resolvePointsWriter() {
        if (pointsWriterResolved) return;
        pointsWriterResolved = true;
        if (!isPresent()) return;
        try {
            Class<?> world = Class.forName(FLESH_WORLD_CLASS);
            // Each lookup is guarded on its own, so a missing setPoints still lets addPoints be
            // found.
            try {
                pointsSetter = world.getMethod("setPoints", int.class);
            } catch (Throwable ignored) {}
            try {
                pointsAdder = world.getMethod("addPoints", int.class);
            } catch (Throwable ignored) {}
            for (Field field : world.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) continue;
                // Any static int field whose name contains "point" in any case qualifies, and a
                // later match replaces an earlier one.
                if (field.getType() == int.class && field.getName().toLowerCase(Locale.ROOT).contains("point")) {
                    field.setAccessible(true);
                    pointsField = field;
                } else if (pointsField == null && pointsWatchable == null) {
                    // 带 get() 与 set(int) 的容器字段
                    try {
                        field.setAccessible(true);
                        Class<?> type = field.getType();
                        type.getMethod("get");
                        Method set = type.getMethod("set", int.class);
                        pointsWatchable = field;
                        watchableSetter = set;
                    } catch (Throwable ignored) {}
                }
            }
            // All four being null leaves pointsMutable false and makes trySpendPoints return
            // false.
            if (pointsSetter == null && pointsAdder == null && pointsField == null && pointsWatchable == null) {
                LOGGER.warn("《憎恶血肉》生物质池找不到可写入口：附属的耗点数能力将休眠");
            }
        } catch (Throwable t) {
            // Covers a failed Class.forName, which leaves every writer null because the resolved
            // flag is already set.
            LOGGER.warn("解析《憎恶血肉》生物质池写入入口失败：{}", t.getMessage());
        }
    }

    private static void warnPointsWriteOnce(Throwable t) {
        if (pointsWriteWarned) return;
        pointsWriteWarned = true;
        LOGGER.warn("写入《憎恶血肉》生物质点数失败，附属的耗点数能力将休眠：{}", t.toString());
    }

    public static EntityType<?> motherEntityType() {
        EntityType<?> type = entityByPath("plaqueincubatorstart");
        // Tries the same order as MOTHER_PATHS. Both lookups go through the cache, so the second
        // costs nothing when it has been seen before.
        return type != null ? type : entityByPath("plaqueincubatorone");
    }

    /** 父模组的感染开关游戏规则是否放行；读取失败时视作放行，未安装父模组返回 false。 */
    public static boolean parentAllowsInfection(Level level) {
        if (!isPresent() || level == null) return false;
        try {
            // The key is built once from the parent's rule id under the MOBS category, and reused
            // for every level.
            if (infectionRuleKey == null) {
                infectionRuleKey = new GameRules.Key<>(PARENT_INFECTION_RULE_ID, GameRules.Category.MOBS);
            }
            return level.m_46469_().m_46207_(infectionRuleKey);
        } catch (Throwable ignored) {
            return true;
        }
    }
}

/*
 * Loads data-pack JSON from the "naodao" folder on each resource reload and publishes per-art
 * settings, extra blade skins and which SE effects are on. apply sorts the files by id and reads
 * each one by its "type". A "skins" file adds model/texture pairs, an "se" file turns an effect on
 * or off, and an "sa" file sets one art's Skill. All results are built in local collections and
 * then swapped into the volatile static fields as unmodifiable copies, after which SkinPool is
 * cleared. A bad file is logged and skipped without stopping the reload. effectEnabled combines
 * AbilityConfig's per-effect toggle with these data sets.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class AddonData extends SimpleJsonResourceReloadListener {
    /**
     * The instance whose apply fills the static fields read by the static accessors.
     */
    public static final AddonData INSTANCE = new AddonData();
    /**
     * Each of these fields is replaced whole with an unmodifiable copy at the end of apply, never
     * changed in place.
     */
    private static volatile Map<ResourceLocation, Skill> skills = Map.of();
    private static volatile List<BladeCompat.Skin> skins = List.of();
    /**
     * Only read for domain ids in effectEnabled; other effects depend on enabledEffects alone.
     */
    private static volatile Set<ResourceLocation> disabledEffects = Set.of();
    /**
     * The effects that count as on before the first reload has run.
     */
    private static volatile Set<ResourceLocation> enabledEffects = Set.of(
            GeneratedMod.FORMLESS,
            GeneratedMod.PHASE_SLIDE,
            GeneratedMod.DISINTEGRATION,
            GeneratedMod.CHAOS_RELEASE,
            GeneratedMod.EVOLUTION_ECHO,
            GeneratedMod.UPRIGHT_SHADOW,
            GeneratedMod.ABSOLUTE_DAMAGE,
            GeneratedMod.BUFF_RECURSION,
            GeneratedMod.FPS_POWER,
            GeneratedMod.ALL_GROWTH,
            GeneratedMod.SWORD_SPIRIT,
            GeneratedMod.SWORD_SPIRIT_SHURIKEN,
            GeneratedMod.SWORD_SPIRIT_SAW,
            GeneratedMod.SWORD_SPIRIT_TECHNIQUE,
            GeneratedMod.KUNPENG_WINGS,
            GeneratedMod.ABSOLUTE_HIT,
            GeneratedMod.CHAOS_STRIPPING,
            GeneratedMod.EARTHLY_FIRE,
            GeneratedMod.EARTHLY_WATER,
            GeneratedMod.EARTHLY_ROOT,
            GeneratedMod.EARTHLY_FASTING,
            GeneratedMod.EARTHLY_FOG,
            GeneratedMod.QI_BAN,
            GeneratedMod.EARTHLY_SEVERANCE,
            GeneratedMod.DEATH_GAZE,
            GeneratedMod.THREE_FLOWERS,
            GeneratedMod.HONGMENG_PURPLE_QI,
            GeneratedMod.MYRIAD_THUNDER,
            GeneratedMod.HONGMENG_DAO,
            GeneratedMod.BURNING_RED_LOTUS,
            GeneratedMod.HUNYUAN_WUJI,
            GeneratedMod.ZHIMIAO_XUANWEI,
            GeneratedMod.HONGMENG_LIETIAN,
            GeneratedMod.BLOOD_SEA,
            GeneratedMod.DAO_LIGHT_ONE);

    /**
     * Gson parses every JSON file under the "naodao" data folder, and each file's id becomes a key
     * of the map passed to apply.
     */
    private AddonData() { super(new Gson(), "naodao"); }

    protected void apply(Map<ResourceLocation, JsonElement> entries, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, Skill> next = new HashMap<>();
        Set<BladeCompat.Skin> nextSkins = new LinkedHashSet<>();
        Set<ResourceLocation> disabled = new HashSet<>();
        // Starts each reload from the built-in set, so a removed "se" file brings back the default
        // state of its effect.
        Set<ResourceLocation> effects = new HashSet<>(Set.of(
                GeneratedMod.FORMLESS,
                GeneratedMod.PHASE_SLIDE,
                GeneratedMod.DISINTEGRATION,
                GeneratedMod.CHAOS_RELEASE,
                GeneratedMod.EVOLUTION_ECHO,
                GeneratedMod.UPRIGHT_SHADOW,
                GeneratedMod.ABSOLUTE_DAMAGE,
                GeneratedMod.ABSOLUTE_RETENTION,
                GeneratedMod.BUFF_RECURSION,
                GeneratedMod.FPS_POWER,
                GeneratedMod.ALL_GROWTH,
                GeneratedMod.SWORD_SPIRIT,
                GeneratedMod.SWORD_SPIRIT_SHURIKEN,
                GeneratedMod.SWORD_SPIRIT_SAW,
                GeneratedMod.SWORD_SPIRIT_TECHNIQUE,
                GeneratedMod.KUNPENG_WINGS,
                GeneratedMod.ABSOLUTE_HIT,
                GeneratedMod.CHAOS_STRIPPING,
                GeneratedMod.EARTHLY_FIRE,
                GeneratedMod.EARTHLY_WATER,
                GeneratedMod.EARTHLY_ROOT,
                GeneratedMod.EARTHLY_FASTING,
                GeneratedMod.EARTHLY_FOG,
                GeneratedMod.QI_BAN,
                GeneratedMod.EARTHLY_SEVERANCE,
                GeneratedMod.DEATH_GAZE,
                GeneratedMod.THREE_FLOWERS,
                GeneratedMod.HONGMENG_PURPLE_QI,
                GeneratedMod.MYRIAD_THUNDER,
                GeneratedMod.HONGMENG_DAO,
                GeneratedMod.BURNING_RED_LOTUS,
                GeneratedMod.HUNYUAN_WUJI,
                GeneratedMod.ZHIMIAO_XUANWEI,
                GeneratedMod.HONGMENG_LIETIAN,
                GeneratedMod.BLOOD_SEA,
                GeneratedMod.DAO_LIGHT_ONE));
        // Sorting by id gives a fixed order: if a:x disables an effect and b:y enables it, b:y
        // comes later and wins.
        for (Map.Entry<ResourceLocation, JsonElement> entry : entries.entrySet().stream()
                .sorted(Map.Entry.comparingByKey()).toList()) {
            try {
                JsonObject json = entry.getValue().getAsJsonObject();
                String type = json.get("type").getAsString();
                if (type.equals("skins")) {
                    // With enabled false the whole group is dropped, but the file still counts as
                    // valid.
                    if (bool(json, "enabled", true)) {
                        for (JsonElement element : json.getAsJsonArray("entries")) {
                            JsonObject skin = element.getAsJsonObject();
                            ResourceLocation model = ResourceLocation.parse(skin.get("model").getAsString());
                            ResourceLocation texture = ResourceLocation.parse(skin.get("texture").getAsString());
                            // A bad suffix throws and ends this file, yet pairs already added from
                            // it stay in nextSkins.
                            if (!model.m_135815_().endsWith(".obj")
                                    || !texture.m_135815_().endsWith(".png"))
                                throw new IllegalArgumentException("模型必须是 .obj，贴图必须是 .png");
                            // The set drops equal model/texture pairs and keeps the order they
                            // were first seen in.
                            nextSkins.add(new BladeCompat.Skin(model, texture));
                        }
                    }
                    continue;
                }
                if (type.equals("se")) {
                    ResourceLocation id = ResourceLocation.parse(json.get("id").getAsString());
                    // Rejecting unknown ids keeps typos out of both sets.
                    if (!isKnownEffect(id)) throw new IllegalArgumentException("尚未注册的 SE ID：" + id);
                    if (bool(json, "enabled", true)) {
                        // Adding to one set and removing from the other keeps the two sets apart,
                        // so the last file in sorted order decides.
                        effects.add(id);
                        disabled.remove(id);
                    } else {
                        effects.remove(id);
                        disabled.add(id);
                    }
                    continue;
                }
                if (!type.equals("sa"))
                    throw new IllegalArgumentException("未知类型：" + type);
                ResourceLocation id = ResourceLocation.parse(json.get("id").getAsString());
                // Data for removed arts is skipped quietly, before the ownership check could
                // report it as an error.
                if (GameEvents.isRemovedArt(id)) continue;
                if (!GameEvents.isOwnArt(id)) throw new IllegalArgumentException("尚未注册的 SA ID：" + id);
                // The first file in sorted order keeps the id; a later duplicate is logged and
                // ignored.
                if (next.containsKey(id)) throw new IllegalArgumentException("重复 SA ID；请覆盖原文件，不要新建重复 ID");
                next.put(id, new Skill(
                        bool(json, "enabled", true),
                        number(json, "damage", 0.0D, 0.0D, 100.0D),
                        number(json, "radius", 3.0D, 0.0D, 12.0D),
                        (int) number(json, "experience_point_cost", 0.0D, 0.0D, 1000.0D),
                        bool(json, "particles", true),
                        bool(json, "sound", true)));
            } catch (RuntimeException e) {
                // This also catches missing keys, since json.get returns null, as well as wrong
                // JSON types and bad ids, so one bad file never stops the reload.
                GeneratedMod.LOGGER.error("忽略无效剑技数据 {}：{}", entry.getKey(), e.getMessage());
            }
        }
        // The new data is published only after every file has been read.
        skills = Map.copyOf(next);
        skins = List.copyOf(nextSkins);
        enabledEffects = Set.copyOf(effects);
        disabledEffects = Set.copyOf(disabled);
        // Called after skins is replaced, so SkinPool holds nothing from the previous list.
        SkinPool.clear();
        GeneratedMod.LOGGER.info("脑洞剑技数据加载：{} 个 SA，{} 组额外外观", skills.size(), skins.size());
    }

    private static boolean bool(JsonObject json, String key, boolean fallback) {
        // A missing key gives the fallback; a value that is present but not a boolean throws, and
        // apply catches it.
        return json.has(key) ? json.get(key).getAsBoolean() : fallback;
    }

    private static double number(JsonObject json, String key, double fallback, double min, double max) {
        double value = json.has(key) ? json.get(key).getAsDouble() : fallback;
        // NaN and infinity fail isFinite; for example, damage 150 is above 100 and throws.
        if (!Double.isFinite(value) || value < min || value > max)
            throw new IllegalArgumentException(key + " 超出允许范围");
        return value;
    }

    private static boolean isKnownEffect(ResourceLocation id) {
        // Any id DomainService treats as a domain is accepted as well as the listed ids.
        return DomainService.isDomain(id)
                || id.equals(GeneratedMod.FORMLESS)
                || id.equals(GeneratedMod.PHASE_SLIDE)
                || id.equals(GeneratedMod.DISINTEGRATION)
                || id.equals(GeneratedMod.CHAOS_RELEASE)
                || id.equals(GeneratedMod.EVOLUTION_ECHO)
                || id.equals(GeneratedMod.UPRIGHT_SHADOW)
                || id.equals(GeneratedMod.ABSOLUTE_DAMAGE)
                || id.equals(GeneratedMod.ABSOLUTE_RETENTION)
                || id.equals(GeneratedMod.BUFF_RECURSION)
                || id.equals(GeneratedMod.FPS_POWER)
                || id.equals(GeneratedMod.ALL_GROWTH)
                || id.equals(GeneratedMod.SWORD_SPIRIT)
                || id.equals(GeneratedMod.SWORD_SPIRIT_SHURIKEN)
                || id.equals(GeneratedMod.SWORD_SPIRIT_SAW)
                || id.equals(GeneratedMod.SWORD_SPIRIT_TECHNIQUE)
                || id.equals(GeneratedMod.KUNPENG_WINGS)
                || id.equals(GeneratedMod.ABSOLUTE_HIT)
                || id.equals(GeneratedMod.CHAOS_STRIPPING)
                || id.equals(GeneratedMod.EARTHLY_FIRE)
                || id.equals(GeneratedMod.EARTHLY_WATER)
                || id.equals(GeneratedMod.EARTHLY_ROOT)
                || id.equals(GeneratedMod.EARTHLY_FASTING)
                || id.equals(GeneratedMod.EARTHLY_FOG)
                || id.equals(GeneratedMod.QI_BAN)
                || id.equals(GeneratedMod.EARTHLY_SEVERANCE)
                || id.equals(GeneratedMod.DEATH_GAZE)
                || id.equals(GeneratedMod.THREE_FLOWERS)
                || id.equals(GeneratedMod.HONGMENG_PURPLE_QI)
                || id.equals(GeneratedMod.MYRIAD_THUNDER)
                || id.equals(GeneratedMod.HONGMENG_DAO)
                || id.equals(GeneratedMod.BURNING_RED_LOTUS)
                || id.equals(GeneratedMod.HUNYUAN_WUJI)
                || id.equals(GeneratedMod.ZHIMIAO_XUANWEI)
                || id.equals(GeneratedMod.HONGMENG_LIETIAN)
                || id.equals(GeneratedMod.BLOOD_SEA)
                || id.equals(GeneratedMod.SLASH_ONE)
                || id.equals(GeneratedMod.DAO_LIGHT_ONE);
    }

    /**
     * Returns null when no valid "sa" file set up this id.
     */
    public static Skill skill(ResourceLocation id) { return skills.get(id); }
    public static List<BladeCompat.Skin> skins() { return skins; }

    public static boolean effectEnabled(ResourceLocation id) {
        // The AbilityConfig toggle must be on. Then the id must be in enabledEffects, or be a
        // domain that no "se" file disabled: a domain with no file is on, and one set to enabled
        // false is off.
        return AbilityConfig.seEnabled(id)
                && (enabledEffects.contains(id)
                || !disabledEffects.contains(id) && DomainService.isDomain(id));
    }

    public static boolean formlessEnabled() { return effectEnabled(GeneratedMod.FORMLESS); }
    public static boolean phaseSlideEnabled() { return effectEnabled(GeneratedMod.PHASE_SLIDE); }

    // Reload-listener entry point; hands the parsed JSON map to apply.
    @SuppressWarnings("unchecked")
    protected void m_5787_(Object o, ResourceManager manager, ProfilerFiller filler) {
        apply((Map) o, manager, filler);
    }

    public record Skill(boolean enabled, double damage, double radius, int cost,
                        boolean particles, boolean sound) {}
}

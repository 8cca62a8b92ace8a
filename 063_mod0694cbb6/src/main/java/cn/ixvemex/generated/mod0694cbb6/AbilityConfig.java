/*
 * Holds the per-ability on/off switches and numeric tunings in the Forge config, and keeps
 * snapshots of the enabled abilities for fast checks. define must run on the builder before the
 * spec is built, because it fills SA_VALUES, SE_VALUES and NUMBERS, and every later method reads
 * those maps. On a load or reload of AddonConfig.SPEC, update rebuilds the enabled sets and pushes
 * the numbers into AbilityTuning. If a server is running, it then queues a resend of the values to
 * each player returned by m_6846_().m_11314_().
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec.BooleanValue;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class AbilityConfig {
    /**
     * defineAll walks this list, and the LinkedHashMap keeps insertion order, so this order is the
     * order of the entries in the config file and in migrationPaths.
     */
    public static final List<ResourceLocation> SA_IDS = List.of(
            GeneratedMod.HATRED_MIRROR, GeneratedMod.CHAOS_BLADE_ART, GeneratedMod.CHUNK_DECONSTRUCTION,
            GeneratedMod.CHUNK_ORE_STRUCTURE, GeneratedMod.HONGMENG_REFINING, GeneratedMod.KUNPENG,
            GeneratedMod.RETURN_FIRE, GeneratedMod.WORLD_CLEAVING, GeneratedMod.SPIRIT_TRAVEL,
            GeneratedMod.SEVEN_ARROWS, GeneratedMod.CELESTIAL_AVATAR);
    public static final List<ResourceLocation> SE_IDS = List.of(
            GeneratedMod.FORMLESS, GeneratedMod.PHASE_SLIDE, GeneratedMod.DISINTEGRATION,
            GeneratedMod.CHAOS_RELEASE, GeneratedMod.EVOLUTION_ECHO, GeneratedMod.UPRIGHT_SHADOW,
            GeneratedMod.ABSOLUTE_DAMAGE, GeneratedMod.BUFF_RECURSION, GeneratedMod.FPS_POWER,
            GeneratedMod.ALL_GROWTH, GeneratedMod.SWORD_SPIRIT, GeneratedMod.SWORD_SPIRIT_SHURIKEN,
            GeneratedMod.SWORD_SPIRIT_SAW, GeneratedMod.SWORD_SPIRIT_TECHNIQUE, GeneratedMod.KUNPENG_WINGS,
            GeneratedMod.ABSOLUTE_HIT, GeneratedMod.CHAOS_STRIPPING, GeneratedMod.EARTHLY_FIRE,
            GeneratedMod.EARTHLY_WATER, GeneratedMod.EARTHLY_ROOT, GeneratedMod.EARTHLY_FASTING,
            GeneratedMod.EARTHLY_FOG, GeneratedMod.QI_BAN, GeneratedMod.EARTHLY_SEVERANCE,
            GeneratedMod.DEATH_GAZE, GeneratedMod.THREE_FLOWERS, GeneratedMod.HONGMENG_PURPLE_QI,
            GeneratedMod.MYRIAD_THUNDER, GeneratedMod.HONGMENG_DAO,
            GeneratedMod.BURNING_RED_LOTUS, GeneratedMod.HUNYUAN_WUJI, GeneratedMod.ZHIMIAO_XUANWEI,
            GeneratedMod.HONGMENG_LIETIAN, GeneratedMod.DAO_LIGHT_ONE, GeneratedMod.BLOOD_SEA);

    /**
     * Filled once by define, with each id mapped to its switch. saEnabled also uses the key set to
     * decide which ids can be switched off at all.
     */
    private static final Map<ResourceLocation, BooleanValue> SA_VALUES = new LinkedHashMap<>();
    private static final Map<ResourceLocation, BooleanValue> SE_VALUES = new LinkedHashMap<>();
    /**
     * Has one entry per AbilityTuning constant once define has run, in the order of
     * AbilityTuning.values().
     */
    private static final Map<AbilityTuning, ConfigValue<? extends Number>> NUMBERS = new LinkedHashMap<>();
    /**
     * Both sets start with every id, so checks made before the first load treat each ability as
     * on. Each set is replaced whole and never changed in place, so a reader on another thread
     * sees either the old set or the new one complete.
     */
    private static volatile Set<ResourceLocation> enabledSa = Set.copyOf(SA_IDS);
    private static volatile Set<ResourceLocation> enabledSe = Set.copyOf(SE_IDS);

    private AbilityConfig() {}

    static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("SA 通用设置与逐项开关。true 为启用，false 为关闭；修改前完全关闭游戏或服务器，保存后重新启动。",
                        "关闭后，已有刀上的 SA ID 会保留，但不能释放，也不能重新安装或从鸿蒙紫气抽到。")
                .push("slashArts");
        defineAll(builder, SA_VALUES, SA_IDS);
        builder.pop();

        builder.comment("逐项 SE 开关。true 为启用，false 为关闭；修改前完全关闭游戏或服务器，保存后重新启动。",
                        "关闭后，已有刀上的 SE ID 会保留但不生效；重新启用即可恢复。")
                .push("specialEffects");
        defineAll(builder, SE_VALUES, SE_IDS);
        builder.pop();

        // Each option is nested two levels deep, first its section and then its ability, which is
        // why pop(2) follows. For integer options, the default and bounds are cast with (int),
        // which drops any fraction; for example, 2.9 becomes 2.
        for (AbilityTuning option : AbilityTuning.values()) {
            builder.push(option.section()).push(option.ability);
            builder.comment(option.comment,
                    "默认值：" + option.defaultValue + "；允许范围：" + option.minimum + "～" + option.maximum
                    + "。修改后建议完全重启游戏或服务器。");
            ConfigValue<? extends Number> value = option.integer
                    ? builder.defineInRange(option.key, (int) option.defaultValue, (int) option.minimum, (int) option.maximum)
                    : builder.defineInRange(option.key, option.defaultValue, option.minimum, option.maximum);
            NUMBERS.put(option, value);
            builder.pop(2);
        }
    }

    private static void defineAll(ForgeConfigSpec.Builder builder,
                                  Map<ResourceLocation, BooleanValue> values,
                                  List<ResourceLocation> ids) {
        for (ResourceLocation id : ids) {
            // Every switch defaults to true, and its key is id.m_135815_() under the section
            // pushed by the caller.
            values.put(id, builder.comment("是否启用 " + id + "。").define(id.m_135815_(), true));
        }
    }

    /**
     * Returns the config path of every value in this order: SA switches, then SE switches, then
     * numbers. The list cannot be modified, and it is empty if define has not run.
     */
    static List<List<String>> migrationPaths() {
        ArrayList<List<String>> paths = new ArrayList<>();
        SA_VALUES.values().forEach(value -> paths.add(value.getPath()));
        SE_VALUES.values().forEach(value -> paths.add(value.getPath()));
        NUMBERS.values().forEach(value -> paths.add(value.getPath()));
        return List.copyOf(paths);
    }

    public static void onLoad(ModConfigEvent.Loading event) {
        update(event);
    }

    public static void onReload(ModConfigEvent.Reloading event) {
        update(event);
    }

    private static void update(ModConfigEvent event) {
        // The handler receives the events of every config the mod registers, so events for any
        // other spec are ignored.
        if (event.getConfig().getSpec() != AddonConfig.SPEC) return;
        enabledSa = enabled(SA_VALUES);
        enabledSe = enabled(SE_VALUES);
        // The array is indexed by ordinal, so each tuning lands in its own slot; a slot with no
        // entry in NUMBERS would stay 0.0.
        double[] values = new double[AbilityTuning.values().length];
        NUMBERS.forEach((option, value) -> values[option.ordinal()] = value.get().doubleValue());
        AbilityTuning.loadLocal(values);
        // This is null when no server is running, and then nothing is resent.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The send runs through the server's execute method rather than directly inside the config
        // event.
        if (server != null) server.execute(() -> server.m_6846_().m_11314_()
                .forEach(RefiningNetwork::sendAbilityValues));
    }
    /**
     * A negative tuning means the AddonConfig value is used: for example, a FORMLESS_COST of -1
     * returns seCost(). For the minimum and maximum, any other value is raised to at least 1, so 0
     * gives 1.
     */
    public static int formlessCost() { int value = AbilityTuning.FORMLESS_COST.ticks();
        return value < 0 ? AddonConfig.get().seCost() : value; }
    public static int formlessMinimum() { int value = AbilityTuning.FORMLESS_MIN.ticks();
        return value < 0 ? AddonConfig.get().minTicks() : Math.max(1, value); }
    public static int formlessMaximum() { int value = AbilityTuning.FORMLESS_MAX.ticks();
        return value < 0 ? AddonConfig.get().maxTicks() : Math.max(1, value); }
    /**
     * Only exactly -1 selects the AddonConfig inertia; any other value is raised to at least 0.8,
     * so 0.5 gives 0.8.
     */
    public static double slideInertia() { double value = AbilityTuning.SLIDE_INERTIA.get();
        return value == -1D ? AddonConfig.get().phaseSlideInertia() : Math.max(0.8D, value); }

    /**
     * Keeps the ids whose switch currently reads true, and returns a set that cannot be modified.
     */
    private static Set<ResourceLocation> enabled(Map<ResourceLocation, BooleanValue> values) {
        return values.entrySet().stream().filter(entry -> entry.getValue().get())
                .map(Map.Entry::getKey).collect(Collectors.toUnmodifiableSet());
    }

    /**
     * A null id or an id not defined here counts as enabled, so only the SA ids listed here can be
     * switched off.
     */
    public static boolean saEnabled(ResourceLocation id) {
        return id == null || !SA_VALUES.containsKey(id) || enabledSa.contains(id);
    }

    public static boolean seEnabled(ResourceLocation id) {
        return id == null || !SE_VALUES.containsKey(id) || enabledSe.contains(id);
    }

    /**
     * True for any SE id defined here, whether it is switched on or off.
     */
    public static boolean isOwnSe(ResourceLocation id) {
        return SE_VALUES.containsKey(id);
    }
}

/*
 * Builds the Forge config spec for this mod and keeps an immutable Settings snapshot of its
 * values. The static block defines the sections general, formless, phaseSlide, slashArts and
 * visuals in that order, then lets AbilityConfig add its entries before SPEC is built. onLoad
 * copies every value into a new Settings only on the first Loading event for SPEC, so later edits
 * need a restart. Callers read the snapshot through get(). migrateLegacyConfig merges old ability
 * files into the common file and stops startup if that fails.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.io.IOException;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLPaths;

public final class AddonConfig {
    public static final ForgeConfigSpec SPEC;
    private static final ForgeConfigSpec.BooleanValue ENABLED;
    private static final ForgeConfigSpec.BooleanValue SE_ENABLED;
    private static final ForgeConfigSpec.BooleanValue SA_ENABLED;
    private static final ForgeConfigSpec.BooleanValue PARTICLES;
    private static final ForgeConfigSpec.BooleanValue SOUNDS;
    private static final ForgeConfigSpec.BooleanValue AUTO_POOL;
    private static final ForgeConfigSpec.IntValue MIN_TIME;
    private static final ForgeConfigSpec.IntValue MAX_TIME;
    private static final ForgeConfigSpec.IntValue COST;
    private static final ForgeConfigSpec.IntValue SE_COST;
    private static final ForgeConfigSpec.DoubleValue DAMAGE;
    private static final ForgeConfigSpec.DoubleValue PHASE_SLIDE_INERTIA;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXCLUDED;
    /**
     * These defaults match the spec defaults, so get() returns usable values before loading; the
     * field is volatile so other threads see the replaced snapshot.
     */
    private static volatile Settings settings = new Settings(
        true,true,true,true,true,true,
        20, 19980, 0, 0,
        1.0, 0.96, List.of());
    /**
     * Set on the first accepted Loading event; any later event for SPEC is ignored, which keeps
     * values fixed until restart.
     */
    private static boolean loaded;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment("脑洞剑技总开关；修改后必须完全重启游戏或服务器，运行中不会热更新。").push("general");
        ENABLED = b.comment("是否启用本附属的全部 SA 和 SE。").define("enabled", true);
        b.pop().comment("无形无相 SE 设置。").push("formless");
        SE_ENABLED = b.comment("是否启用本附属的全部 SE。").define("enabled", true);
        // At 20 ticks per second, the range 20..19980 ticks is 1..999 seconds.
        MIN_TIME = b.comment("随机变换外观的最短间隔；20 tick 为 1 秒，可设置 1～999 秒。")
                .defineInRange("minIntervalTicks", 20, 20, 19980);
        MAX_TIME = b.comment("随机变换外观的最长间隔；默认 999 秒，小于下限时会自动交换。")
                .defineInRange("maxIntervalTicks", 19980, 20, 19980);
        SE_COST = b.comment("每次成功变换外观消耗的经验点，不是经验等级；0 表示免费。")
                .defineInRange("experiencePointCost", 0, 0, 1000);
        AUTO_POOL = b.comment("是否自动读取重锋及其他附属注册的命名刀外观。")
                .define("discoverNamedBlades", true);
        EXCLUDED = b.comment("不参与随机变换的模型资源 ID，例如 slashblade:model/named/yamato.obj。")
                .defineListAllowEmpty("excludedModels", List.of(),
                        value -> value instanceof String);
        b.pop().comment("相位滑动 SE 设置。").push("phaseSlide");
        PHASE_SLIDE_INERTIA = b.comment("滑动惯性：数值越高，松开方向键后滑行越远。")
                .defineInRange("inertia", 0.96D, 0.80D, 0.995D);
        b.pop().comment("本附属 SA 设置。").push("slashArts");
        SA_ENABLED = b.comment("是否启用本附属的全部 SA。").define("enabled", true);
        DAMAGE = b.comment("本附属 SA 的伤害倍率，不影响普通攻击和其他模组的剑技。")
                .defineInRange("damageMultiplier", 1.0D, 0.0D, 20.0D);
        COST = b.comment("本附属 SA 每次消耗的经验点，不是经验等级；0 表示免费。")
                .defineInRange("experiencePointCost", 0, 0, 1000);
        b.pop().comment("视觉和声音设置。").push("visuals");
        PARTICLES = b.comment("是否显示本附属产生的粒子效果。").define("particles", true);
        SOUNDS = b.comment("是否播放本附属产生的声音。").define("sounds", true);
        b.pop();
        // This must come after the last pop and before build so its entries land in the same SPEC.
        AbilityConfig.define(b);
        SPEC = b.build();
    }

    public static void onLoad(ModConfigEvent.Loading event) {
        // Configs of other mods share this event, so anything that is not SPEC is skipped.
        if (event.getConfig().getSpec() != SPEC || loaded) return;
        loaded = true;
        // Min and max are ordered here, so a min of 400 and a max of 100 become minTicks 100 and
        // maxTicks 400. List.copyOf gives an unmodifiable list for the snapshot.
        settings = new Settings(
            ENABLED.get(), SE_ENABLED.get(), SA_ENABLED.get(),
            PARTICLES.get(), SOUNDS.get(), AUTO_POOL.get(),
            Math.min(MIN_TIME.get(), MAX_TIME.get()), Math.max(MIN_TIME.get(), MAX_TIME.get()),
            COST.get(), SE_COST.get(), DAMAGE.get(), PHASE_SLIDE_INERTIA.get(), List.copyOf(EXCLUDED.get()));
    }


    static void migrateLegacyConfig() {
        try {
            // migrate reports true only when it merged something, and only then is the notice
            // logged.
            if (ConfigMigration.migrate(
                    FMLPaths.CONFIGDIR.get(),
                    AbilityConfig.migrationPaths())) {
                GeneratedMod.LOGGER.info(
                        "技能配置已并入 {}，旧 abilities 文件已改名为 .merged.bak 备份。",
                        "slashblade-brainhole-sa-se-common.toml");
            }
        } catch (IOException | RuntimeException exception) {
            // Both I/O and runtime failures become one IllegalStateException, with the original
            // exception as its cause, so loading stops instead of running with half-merged
            // settings.
            throw new IllegalStateException(
                    "脑洞剑技配置合并失败，请检查 config 目录的 common "
                            + "和 abilities 文件格式及读写权限；"
                            + "旧设置保留在原文件或 .bak 备份中，修复后重新启动。",
                    exception);
        }
    }

    /**
     * Returns one whole snapshot, so values read from it in the same call always agree with each
     * other.
     */
    public static Settings get() { return settings; }
    public record Settings(boolean enabled, boolean seEnabled, boolean saEnabled,
        boolean particles, boolean sounds, boolean autoPool, int minTicks, int maxTicks,
        int cost, int seCost, double damage, double phaseSlideInertia, List<? extends String> excludedModels) {}
    private AddonConfig() {}
}

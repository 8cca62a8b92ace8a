/*
 * Holds every movement setting in one shared mutable instance that is saved as pretty-printed JSON
 * in the loader's config folder. load() reads the file with Gson and keeps the parsed object only
 * when its schema number is at least CURRENT_SCHEMA. Otherwise the in-memory defaults are kept.
 * Either way it stamps the current schema and writes the file back, so old, corrupt or missing
 * files are replaced on disk. Other code reads and writes the public fields of instance directly
 * and calls save() after a change. The two label helpers turn tick counts into text for the config
 * screen.
 */
package cn.ixvemex.generated.mod7786a34c;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/** Config with a schema version — a file with an older schema is reset to defaults. */
public final class GhostrunnerConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads, so the file name follows MOD_ID, for example
     * lunalaces_movement_overhaul.json.
     */
    private static final Path PATH =
            FMLPaths.CONFIGDIR.get().resolve(GeneratedMod.MOD_ID + ".json");
    /**
     * Raising this number makes every saved file with a lower schema fall back to defaults on the
     * next load.
     */
    public static final int CURRENT_SCHEMA = 9;

    /**
     * This reference is swapped by load(). Readers should fetch it each time rather than cache the
     * object.
     */
    public static GhostrunnerConfig instance = new GhostrunnerConfig();

    /**
     * This field is absent from the defaults path until load() sets it. A JSON file without it
     * parses as 0, which is below CURRENT_SCHEMA.
     */
    public int schema;

    // ===== WALL RUN =====
    public boolean wallRunEnabled = true;
    public boolean wallRunInfinite = true;   // 无限/有限
    public int wallRunMaxTicks = 100;        // 有限模式下的最长时长(5s)
    /** 墙跑速度。 */
    public double wallRunSpeed = 0.34;
    /** 贴墙下滑速度。 */
    public double wallRunGlide = 0.0;

    // ===== SLIDE =====
    public boolean slideEnabled = true;
    /** 滑铲持续 tick。 */
    public int slideDurationTicks = 12;
    /** 滑行距离(格)。 */
    public double slideDistance = 5.0;
    public boolean slideCancelOnJump = true;
    /** 松开前进键时取消滑铲。 */
    public boolean slideCancelOnForwardRelease = false;
    /** 滑铲冷却 tick(0=无冷却)。 */
    public int slideCooldownTicks = 10;

    // ===== GRAPPLE =====
    public boolean grappleEnabled = true;
    public double grappleRange = 32.0;   // 抓钩最大距离
    public int grappleMaxTicks = 60;     // 拉动最长时间(3s)
    public double grapplePullSpeed = 1.0; // 朝命中点的拉动速度

    // ===== PRONE =====
    public boolean proneEnabled = true;
    public boolean proneLockBody = true;
    /** 趴下期间屏蔽攻击/使用等操作。 */
    public boolean blockActionsWhenDown = true;

    // ===== SPRINT（双击方向键）=====
    public boolean sprintEnabled = true;
    /** 双击判定：两次按下间隔 ≤ 此 tick 数(0.35s)。 */
    public int doubleTapWindowTicks = 7;
    /** 冲刺持续 tick(1.5s)。 */
    public int sprintTicks = 30;
    /** 冲刺速度。 */
    public double sprintSpeed = 0.3;

    // ===== DIVE(冲刺中按趴下键=趴冲) =====
    public boolean diveEnabled = true;
    /** 趴冲距离(格)。 */
    public double diveDistance = 5.0;
    /** 趴冲持续 tick。 */
    public int diveTicks = 9;

    // ===== WALL JUMP =====
    public boolean wallJumpEnabled = true;

    // ===== DOUBLE JUMP =====
    public boolean doubleJumpEnabled = true;
    /** 二段跳特效。 */
    public boolean doubleJumpFxEnabled = false;

    /** 蹬墙跳冷却 tick(0=无冷却)。 */
    public int wallJumpCooldownTicks = 0;
    /** 蹬墙跳水平分量。 */
    public double wallJumpHorizontalBoost = 0.4;
    /** 蹬墙跳竖向速度。 */
    public double wallJumpVerticalBoost = 0.45;

    // ===== EFFECTS =====
    public boolean effectsEnabled = true;

    /**
     * Gson still builds instances through this private constructor, so field initialisers supply
     * the defaults for keys missing from the file.
     */
    private GhostrunnerConfig() {}

    public static void load() {
        if (Files.exists(PATH)) {
            try {
                String json = Files.readString(PATH, StandardCharsets.UTF_8);
                GhostrunnerConfig loaded = GSON.fromJson(json, GhostrunnerConfig.class);
                // The result is null when the file holds no JSON value, which counts the same as
                // an outdated schema.
                if (loaded != null && loaded.schema >= CURRENT_SCHEMA) {
                    instance = loaded;
                } // 旧 schema → 用默认值覆盖
            } catch (IOException | RuntimeException ignored) {
                // 损坏文件 → 用默认值覆盖
            }
        }
        // This runs on every path, so the file written below always carries the current schema,
        // even after a fallback to defaults.
        instance.schema = CURRENT_SCHEMA;
        save();
    }

    public static void save() {
        try {
            Files.createDirectories(PATH.getParent());
            // This overwrites the whole file with the current instance. On failure the in-memory
            // values stay in effect until the next save.
            Files.writeString(PATH, GSON.toJson(instance), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
            // 写失败不阻断游戏
        }
    }

    /** 把 tick 数换算成 "x.xs" 显示文本。 */
    public static String durationLabel(int ticks) {
        // There are 20 ticks per second, so 30 ticks gives 1.5 and the text "1.5s".
        double seconds = ticks / 20.0;
        return String.format("%.1fs", seconds);
    }

    /** 把速度和 tick 数换算成 "x.x 格" 显示文本。 */
    public static String blocksLabel(double speed, int ticks) {
        // This assumes speed is blocks per tick. For example, 0.34 over 100 ticks gives "34.0 格".
        double blocks = speed * ticks;
        return String.format("%.1f 格", blocks);
    }
}

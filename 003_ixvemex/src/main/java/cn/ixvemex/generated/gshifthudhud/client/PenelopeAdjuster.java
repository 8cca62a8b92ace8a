/*
 * Keeps the client-side tuning values for the Penelope vehicle's weapons, cockpit view,
 * third-person camera and panoramic HUD, along with the lock-frame options, and stores them in a
 * properties file under the game's config directory. Nearly every accessor first calls load, which
 * reads that file only once per session. Each setter then calls save, which rewrites the whole
 * file. Debug controls choose a target and, for targets that have a left entry, a side; get, set
 * and exportLine then work on that choice. Render hooks use applyRifle and applySaber to build
 * adjusted model matrices, and the seat and camera hooks add offsets only while the local player
 * rides a PenelopeEntity.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

/// 佩涅罗佩调试调整器，使用独立的设置文件。
public final class PenelopeAdjuster {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Files whose stored coordinatePresetVersion is lower than this get the saber preset reapplied
     * in load, and are then saved again with this version.
     */
    private static final int COORDINATE_PRESET_VERSION = 1;
    /**
     * Files whose stored panoramicHudPresetVersion is lower than this skip reading the panoramic
     * HUD keys, so the built-in defaults stay in place.
     */
    private static final int PANORAMIC_HUD_PRESET_VERSION = 1;
    /**
     * The right-side (or only) values for each target. setTarget accepts only keys present here,
     * so the static block fixes the set of targets that can be selected.
     */
    private static final Map<WeaponAdjuster.Target, Values> VALUES = new EnumMap<>(WeaponAdjuster.Target.class);
    /**
     * Left-side values, filled only for SABER. A target's presence here is what turns on side
     * selection and the ".left"/".right" keys in the file.
     */
    private static final Map<WeaponAdjuster.Target, Values> LEFT_VALUES = new EnumMap<>(WeaponAdjuster.Target.class);
    /**
     * Set before the file is read, so a missing or unreadable file is still tried only once and
     * the in-memory defaults stay in use.
     */
    private static boolean loaded;
    /**
     * target and side are never written by save, so they return to RIFLE and RIGHT on every start.
     */
    private static WeaponAdjuster.Target target = WeaponAdjuster.Target.RIFLE;
    private static Side side = Side.RIGHT;
    private static WeaponAdjuster.HudMode hudMode = WeaponAdjuster.HudMode.OMNI_DISPLAY;

    private static float lockOpacity = 1.0F;
    private static float lockScale = 1.0F;
    private static boolean lockFriendlyMobs;

    static {
        // RIFLE, COCKPIT_VIEW and THIRD_PERSON_VIEW start as the identity (zero offset and
        // rotation, scale 1). SABER has its own right and left presets, matching
        // applyConfirmedSaberPreset. PANORAMIC_HUD uses the eight-argument constructor so it can
        // also set a default opacity.
        VALUES.put(WeaponAdjuster.Target.RIFLE, new Values());
        VALUES.put(WeaponAdjuster.Target.SABER, new Values(
            25.9254F, 3.5F, 1.5F, -95.5224F, 177.0F, 0.0F, 1.0F));
        LEFT_VALUES.put(WeaponAdjuster.Target.SABER, new Values(
            -24.9254F, -4.9851F, 0.5F, -191.0448F, 1.0F, 170.0F, 1.0F));
        VALUES.put(WeaponAdjuster.Target.COCKPIT_VIEW, new Values());
        VALUES.put(WeaponAdjuster.Target.PANORAMIC_HUD, new Values(
            0.0F, 1.776F, 0.0F, 0.0F, 0.0F,
            -0.33F, 1.126F, 0.64F));
        VALUES.put(WeaponAdjuster.Target.THIRD_PERSON_VIEW, new Values());
    }

    private PenelopeAdjuster() {
    }

    /// 佩涅罗佩 HUD 模式。
    public static WeaponAdjuster.HudMode hudMode() {
        load();
        return hudMode;
    }

    /// 在钢弹与全知 HUD 间切换。
    static void cycleHudMode() {
        load();
        // Toggles between the two modes only. If hudMode held any other mode, it would become
        // GUNDAM.
        hudMode = hudMode == WeaponAdjuster.HudMode.GUNDAM
            ? WeaponAdjuster.HudMode.OMNI_DISPLAY
            : WeaponAdjuster.HudMode.GUNDAM;
        save();
    }

    /// 获取锁定框透明度。
    public static float lockOpacity() {
        load();
        return lockOpacity;
    }

    /// 设置锁定框透明度。
    static void setLockOpacity(float value) {
        load();
        lockOpacity = Mth.clamp(value, 0.0F, 1.0F);
        save();
    }

    /// 获取锁定框大小。
    public static float lockScale() {
        load();
        return lockScale;
    }

    /// 设置锁定框大小。
    static void setLockScale(float value) {
        load();
        // Same range that load applies when it reads lockScale, so the stored value stays between
        // 0.5 and 2 whichever way it was set.
        lockScale = Mth.clamp(value, 0.5F, 2.0F);
        save();
    }

    /// 是否允许锁定友好生物。
    public static boolean lockFriendlyMobs() {
        load();
        return lockFriendlyMobs;
    }

    /// 切换友好生物锁定选项。
    static void toggleLockFriendlyMobs() {
        load();
        lockFriendlyMobs = !lockFriendlyMobs;
        save();
    }

    static WeaponAdjuster.Target target() {
        return target;
    }

    static void setTarget(WeaponAdjuster.Target requested) {
        // A target with no entry in VALUES is ignored, which keeps selectedValues from throwing
        // later.
        if (VALUES.containsKey(requested)) {
            target = requested;
        }
    }

    static boolean hasSideSelection() {
        // True only while SABER is selected, because that is the only key put into LEFT_VALUES.
        return LEFT_VALUES.containsKey(target);
    }

    static Side side() {
        return side;
    }

    static void setSide(Side requested) {
        // A null request is ignored, so side is never null.
        if (requested != null) {
            side = requested;
        }
    }

    static float get(WeaponAdjuster.Parameter parameter) {
        load();
        // Gives the left entry only when the selected target has one and the side is LEFT;
        // otherwise it gives the VALUES entry, whatever side is set.
        Values values = selectedValues();
        return switch (parameter) {
            case POSITION_X -> values.x;
            case POSITION_Y -> values.y;
            case POSITION_Z -> values.z;
            case ROTATION_X -> values.rx;
            case ROTATION_Y -> values.ry;
            case ROTATION_Z -> values.rz;
            case SCALE -> values.scale;
        };
    }

    static void set(WeaponAdjuster.Parameter parameter, float value) {
        load();
        Values values = selectedValues();
        // The parameter supplies the clamping range for the current target. Any result whose
        // magnitude is below 0.0001 is then stored as exactly 0, so tiny drift such as 0.00005
        // saves and exports as 0.
        float clean = parameter.clamp(value, target);
        if (Math.abs(clean) < 0.0001F) {
            clean = 0.0F;
        }
        switch (parameter) {
            case POSITION_X -> values.x = clean;
            case POSITION_Y -> values.y = clean;
            case POSITION_Z -> values.z = clean;
            case ROTATION_X -> values.rx = clean;
            case ROTATION_Y -> values.ry = clean;
            case ROTATION_Z -> values.rz = clean;
            case SCALE -> values.scale = clean;
        }
        save();
    }

    static String exportLine() {
        // Builds a copyable literal of the selected values. For a SABER left selection the result
        // starts with "Left Offset(X: ...f, ...". The two camera targets show only Offset, because
        // their hooks use only x, y and z.
        Values values = selectedValues();
        String sidePrefix = hasSideSelection()
            ? side == Side.LEFT ? "Left " : "Right "
            : "";
        if (target == WeaponAdjuster.Target.COCKPIT_VIEW || target == WeaponAdjuster.Target.THIRD_PERSON_VIEW) {
            return sidePrefix
                + "Offset(X: " + literal(values.x)
                + ", Y: " + literal(values.y)
                + ", Z: " + literal(values.z) + ")";
        }
        return sidePrefix
            + "Offset(X: " + literal(values.x)
            + ", Y: " + literal(values.y)
            + ", Z: " + literal(values.z) + "), "
            + "Rotation(X: " + literal(values.rx)
            + ", Y: " + literal(values.ry)
            + ", Z: " + literal(values.rz) + "), "
            + "Scale(" + literal(values.scale) + ")";
    }

    public static Matrix4f applyRifle(
        Matrix4f matrix,
        float modelScale,
        Vector3f pivot
    ) {
        // Rifle has no left entry, so the shared VALUES entry is always used.
        return apply(matrix, values(WeaponAdjuster.Target.RIFLE), modelScale, pivot);
    }

    public static Matrix4f applySaber(
        Matrix4f matrix,
        float modelScale,
        Vector3f pivot,
        boolean left
    ) {
        // left picks the LEFT_VALUES entry. Targets without one make sideValues throw.
        return apply(matrix, sideValues(WeaponAdjuster.Target.SABER, left), modelScale, pivot);
    }

    private static Matrix4f apply(
        Matrix4f matrix,
        Values values,
        float modelScale,
        Vector3f pivot
    ) {
        load();
        // Works on a copy, so the caller's matrix is left unchanged. Offsets are divided by
        // modelScale to turn them into model units; for example, x = 2 with modelScale 4 moves 0.5
        // units. The translate to the pivot, the rotateXYZ from degrees and the scale, then the
        // translate back, make rotation and scale turn around the pivot rather than the model
        // origin.
        return new Matrix4f(matrix)
            .translate(
                values.x / modelScale,
                values.y / modelScale,
                values.z / modelScale
            )
            .translate(pivot)
            .rotateXYZ(
                values.rx * Mth.DEG_TO_RAD,
                values.ry * Mth.DEG_TO_RAD,
                values.rz * Mth.DEG_TO_RAD
            )
            .scale(values.scale)
            .translate(-pivot.x, -pivot.y, -pivot.z);
    }

    /// 仅在本地玩家以第一人称乘坐佩涅罗佩时叠加座舱偏移。
    public static Vec3 applyFirstPersonSeatOffset(Entity passenger, Vec3 base) {
        Minecraft minecraft = Minecraft.getInstance();
        // All three checks must pass: the passenger is the local player, the camera is first
        // person, and the vehicle is a PenelopeEntity. Otherwise base is returned unchanged.
        if (passenger != minecraft.player
            || !minecraft.options.getCameraType().isFirstPerson()
            || !(passenger.getVehicle() instanceof PenelopeEntity)) {
            return base;
        }
        load();
        Values values = values(WeaponAdjuster.Target.COCKPIT_VIEW);
        // The offset is added in world axes, with no turn for the vehicle's facing.
        return base.add(values.x, values.y, values.z);
    }

    public static WeaponAdjuster.PanoramicHudSettings panoramicHudSettings() {
        load();
        Values values = values(WeaponAdjuster.Target.PANORAMIC_HUD);
        // Scale and opacity are clamped only on the returned copy, to 0.35–3 and 0–1. The stored
        // scale is left as it was, so get still reports the unclamped value.
        return new WeaponAdjuster.PanoramicHudSettings(
            values.x,
            values.y,
            values.z,
            values.rx,
            values.ry,
            values.rz,
            Mth.clamp(values.scale, 0.35F, 3.0F),
            Mth.clamp(values.opacity, 0.0F, 1.0F)
        );
    }

    static void setPanoramicHudOpacity(float opacity) {
        load();
        // Unlike set, this writes opacity directly, because opacity is not one of the Parameter
        // cases.
        values(WeaponAdjuster.Target.PANORAMIC_HUD).opacity = Mth.clamp(opacity, 0.0F, 1.0F);
        save();
    }

    /// 第三人称观察器偏移只作用于摄像机，不改变真实实体或游戏玩法位置。
    public static void applyThirdPersonCameraOffset(Camera camera) {
        Minecraft minecraft = Minecraft.getInstance();
        // Skipped in first person, with no player, when the camera follows some other entity, or
        // when the player is not riding a Penelope.
        if (minecraft.options.getCameraType().isFirstPerson()
            || minecraft.player == null
            || camera.getEntity() != minecraft.player
            || !(minecraft.player.getVehicle() instanceof PenelopeEntity)) {
            return;
        }
        load();
        Values values = values(WeaponAdjuster.Target.THIRD_PERSON_VIEW);
        Vector3f left = camera.getLeftVector();
        Vector3f look = camera.getLookVector();
        // x 沿摄像机左向量，z 沿视线方向；y 为世界竖直偏移，不受摄像机朝向影响。
        camera.setPosition(
            camera.getPosition().add(
                left.x * values.x + look.x * values.z,
                values.y + left.y * values.x + look.y * values.z,
                left.z * values.x + look.z * values.z
            )
        );
    }

    private static Values selectedValues() {
        // Uses the left entry only when it exists, so a LEFT side kept from a SABER session falls
        // back to the right values for other targets.
        return sideValues(target, hasSideSelection() && side == Side.LEFT);
    }

    private static Values sideValues(WeaponAdjuster.Target requested, boolean left) {
        load();
        Values result = left ? LEFT_VALUES.get(requested) : VALUES.get(requested);
        if (result == null) {
            // Reached only when a caller asks for a side or target with no entry, such as
            // applySaber on a target without a left entry.
            throw new IllegalArgumentException("佩涅罗佩左右调参目标无效：" + requested);
        }
        return result;
    }

    private static Values values(WeaponAdjuster.Target requested) {
        load();
        Values result = VALUES.get(requested);
        if (result == null) {
            throw new IllegalArgumentException("佩涅罗佩调参目标无效：" + requested);
        }
        return result;
    }

    private static void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        Path path = settingsPath();
        // With no file present, nothing is read or saved here. The file first appears on the first
        // save.
        if (!Files.isRegularFile(path)) {
            return;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(path)) {
            properties.load(reader);
            // Any value other than exactly "gundam", including a missing key, gives OMNI_DISPLAY.
            hudMode = "gundam".equals(properties.getProperty("hudMode"))
                ? WeaponAdjuster.HudMode.GUNDAM
                : WeaponAdjuster.HudMode.OMNI_DISPLAY;
            lockOpacity = Mth.clamp(read(properties, "lockOpacity", lockOpacity), 0.0F, 1.0F);
            lockScale = Mth.clamp(read(properties, "lockScale", lockScale), 0.5F, 2.0F);
            lockFriendlyMobs = Boolean.parseBoolean(
                properties.getProperty("lockFriendlyMobs", "false"));
            // A missing or non-numeric key reads as 0, which counts as an old file and starts both
            // the skip below and the rewrite at the end.
            int panoramicHudPresetVersion = (int) read(
                properties, "panoramicHudPresetVersion", 0.0F);
            for (Map.Entry<WeaponAdjuster.Target, Values> entry : VALUES.entrySet()) {
                String prefix = entry.getKey().name().toLowerCase(Locale.ROOT);
                // 旧版本文件中的全景 HUD 值不读取，保留默认预设。
                if (entry.getKey() == WeaponAdjuster.Target.PANORAMIC_HUD
                    && panoramicHudPresetVersion < PANORAMIC_HUD_PRESET_VERSION) {
                    continue;
                }
                readValues(properties, prefix, entry.getValue());
            }
            // For sided targets, the plain-prefix keys are read first and then overridden by the
            // ".right" keys. save writes both with the same values, so the two stay the same.
            for (Map.Entry<WeaponAdjuster.Target, Values> entry : LEFT_VALUES.entrySet()) {
                String prefix = entry.getKey().name().toLowerCase(Locale.ROOT);
                Values right = VALUES.get(entry.getKey());
                readValues(properties, prefix + ".right", right);
                Values left = entry.getValue();
                readValues(properties, prefix + ".left", left);
            }
            int presetVersion = (int) read(properties, "coordinatePresetVersion", 0.0F);
            if (presetVersion < COORDINATE_PRESET_VERSION) {
                // Runs after the file values are read, so an older file has its saber coordinates
                // replaced by the preset.
                applyConfirmedSaberPreset();
            }
            // 任一预设迁移后都回写，避免下次启动重复迁移。
            if (presetVersion < COORDINATE_PRESET_VERSION
                || panoramicHudPresetVersion < PANORAMIC_HUD_PRESET_VERSION) {
                // The file is not rewritten here when both versions are current; save runs only
                // after a migration.
                save();
            }
        } catch (IOException exception) {
            // On a read error, any values already parsed are kept and the rest stay at their
            // defaults. loaded is already true, so no retry happens.
            LOGGER.warn("[佩涅罗佩] 无法读取独立 Debug Adjuster 设置 {}", path, exception);
        }
    }

    private static void readValues(Properties properties, String prefix, Values values) {
        // Each field keeps its current value when its key is missing or bad. Only opacity is
        // clamped, to 0–1.
        values.x = read(properties, prefix + ".x", values.x);
        values.y = read(properties, prefix + ".y", values.y);
        values.z = read(properties, prefix + ".z", values.z);
        values.rx = read(properties, prefix + ".rx", values.rx);
        values.ry = read(properties, prefix + ".ry", values.ry);
        values.rz = read(properties, prefix + ".rz", values.rz);
        values.scale = read(properties, prefix + ".scale", values.scale);
        values.opacity = Mth.clamp(
            read(properties, prefix + ".opacity", values.opacity),
            0.0F,
            1.0F
        );
    }

    private static float read(Properties properties, String key, float fallback) {
        try {
            // A missing key falls back through the default string. A bad number, NaN or infinity
            // also gives fallback; for example, "abc" returns fallback unchanged.
            float value = Float.parseFloat(properties.getProperty(key, Float.toString(fallback)));
            return Float.isFinite(value) ? value : fallback;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static void save() {
        Path path = settingsPath();
        Properties properties = new Properties();
        // Every field is written on each save, and both preset versions are stamped as current, so
        // the next load does no migration.
        properties.setProperty("hudMode", hudMode == WeaponAdjuster.HudMode.GUNDAM ? "gundam" : "omni_display");
        properties.setProperty("lockOpacity", Float.toString(lockOpacity));
        properties.setProperty("lockScale", Float.toString(lockScale));
        properties.setProperty("lockFriendlyMobs", Boolean.toString(lockFriendlyMobs));
        properties.setProperty("coordinatePresetVersion", Integer.toString(COORDINATE_PRESET_VERSION));
        properties.setProperty("panoramicHudPresetVersion", Integer.toString(PANORAMIC_HUD_PRESET_VERSION));
        for (Map.Entry<WeaponAdjuster.Target, Values> entry : VALUES.entrySet()) {
            String prefix = entry.getKey().name().toLowerCase(Locale.ROOT);
            writeValues(properties, prefix, entry.getValue());
            if (LEFT_VALUES.containsKey(entry.getKey())) {
                // Sided targets write their right values twice, under the plain prefix and under
                // ".right", matching what load reads.
                writeValues(properties, prefix + ".right", entry.getValue());
            }
        }
        for (Map.Entry<WeaponAdjuster.Target, Values> entry : LEFT_VALUES.entrySet()) {
            String prefix = entry.getKey().name().toLowerCase(Locale.ROOT) + ".left";
            writeValues(properties, prefix, entry.getValue());
        }
        try {
            // Creates the config directory when needed before writing. Failures are only logged,
            // and the in-memory values stay in effect.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                properties.store(writer, "Penelope Debug Adjuster client settings");
            }
        } catch (IOException exception) {
            LOGGER.warn("[佩涅罗佩] 无法保存独立 Debug Adjuster 设置 {}", path, exception);
        }
    }

    private static void applyConfirmedSaberPreset() {
        Values right = VALUES.get(WeaponAdjuster.Target.SABER);
        // Same numbers as the static defaults. The right side is VALUES and the left side is
        // LEFT_VALUES. Opacity is left as it was, because set does not touch it.
        right.set(25.9254F, 3.5F, 1.5F, -95.5224F, 177.0F, 0.0F, 1.0F);
        Values left = LEFT_VALUES.get(WeaponAdjuster.Target.SABER);
        left.set(-24.9254F, -4.9851F, 0.5F, -191.0448F, 1.0F, 170.0F, 1.0F);
    }

    private static void writeValues(Properties properties, String prefix, Values values) {
        properties.setProperty(prefix + ".x", Float.toString(values.x));
        properties.setProperty(prefix + ".y", Float.toString(values.y));
        properties.setProperty(prefix + ".z", Float.toString(values.z));
        properties.setProperty(prefix + ".rx", Float.toString(values.rx));
        properties.setProperty(prefix + ".ry", Float.toString(values.ry));
        properties.setProperty(prefix + ".rz", Float.toString(values.rz));
        properties.setProperty(prefix + ".scale", Float.toString(values.scale));
        properties.setProperty(prefix + ".opacity", Float.toString(values.opacity));
    }

    private static Path settingsPath() {
        return Minecraft.getInstance().gameDirectory
            .toPath()
            .resolve("config")
            .resolve("penelope-debug-adjuster.properties");
    }

    private static String literal(float value) {
        return WeaponAdjuster.formatValue(value) + "f";
    }

    enum Side {
        /**
         * Each side holds a translation key, used as its display label.
         */
        LEFT("debug.g_shift_hud_hud.side.left"),
        RIGHT("debug.g_shift_hud_hud.side.right");

        final String translationKey;

        Side(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    /**
     * Mutable holder shared by reference through the maps. Changes made through get, set or the
     * presets act directly on the stored entry.
     */
    private static final class Values {
        float x;
        float y;
        float z;
        float rx;
        float ry;
        float rz;
        float scale = 1.0F;
        /// 透明度，由全景 HUD 设置使用。
        float opacity = 1.0F;

        Values() {
        }

        Values(
            float x,
            float y,
            float z,
            float rx,
            float ry,
            float rz,
            float scale
        ) {
            this(x, y, z, rx, ry, rz, scale, 1.0F);
        }

        Values(
            float x,
            float y,
            float z,
            float rx,
            float ry,
            float rz,
            float scale,
            float opacity
        ) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
            this.scale = scale;
            this.opacity = opacity;
        }

        /**
         * Leaves opacity untouched, unlike the eight-argument constructor.
         */
        void set(
            float x,
            float y,
            float z,
            float rx,
            float ry,
            float rz,
            float scale
        ) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
            this.scale = scale;
        }
    }
}

/*
 * Holds the Unicorn Gundam's client-side tuning state and stores it in a properties file under the
 * game's config directory. Each target (rifle, stowed rifle, saber, cockpit view, panoramic HUD,
 * third-person view) has its own offset, rotation, scale and opacity, and there are separate HUD
 * mode and lock-marker settings. Most accessors go through load(), which reads the file only once
 * and upgrades older presets. Every setter changes memory and then rewrites the whole file through
 * save(). Renderers and camera hooks read the values, while package-level methods let an adjuster
 * edit whichever target is selected.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;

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

/**
 * 独立的独角兽调参状态：枪、军刀和战斗 HUD 都保存在独角兽自己的文件中。
 */
public final class UnicornAdjuster {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * One mutable Values per target, filled in by the static block. setTarget only accepts keys
     * found here, and values() throws for any other key.
     */
    private static final Map<WeaponAdjuster.Target, Values> VALUES = new EnumMap<>(WeaponAdjuster.Target.class);
    /**
     * Set to true before the file is read, so a missing or unreadable file is not tried again, and
     * the save() call made inside load() does not recurse.
     */
    private static boolean loaded;
    /**
     * Selected target for get, set and exportLine. It is kept in memory only and never written to
     * the file.
     */
    private static WeaponAdjuster.Target target = WeaponAdjuster.Target.PANORAMIC_HUD;
    private static WeaponAdjuster.HudMode hudMode = WeaponAdjuster.HudMode.OMNI_DISPLAY;
    private static float lockOpacity = 1.0F;
    private static float lockScale = 1.0F;
    private static boolean lockFriendlyMobs;

    static {
        // These defaults match the preset in applyConfirmedPreset, so a first run with no file
        // starts at the preset without writing anything.
        VALUES.put(WeaponAdjuster.Target.RIFLE, new Values(0.7F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F));
        VALUES.put(WeaponAdjuster.Target.RIFLE_STOWED, new Values(0.0F, 0.0F, -5.714F, 0.0F, -3.810F, 0.0F, 1.0F, 1.0F));
        VALUES.put(WeaponAdjuster.Target.SABER, new Values(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 2.005F, 1.0F));
        VALUES.put(WeaponAdjuster.Target.COCKPIT_VIEW, new Values());
        VALUES.put(WeaponAdjuster.Target.PANORAMIC_HUD,
                new Values(-0.008F, 0.330F, 0.640F, -7.543F, 0.686F, -0.686F, 1.698F, 1.000F));
        VALUES.put(WeaponAdjuster.Target.THIRD_PERSON_VIEW, new Values());
    }

    private UnicornAdjuster() {
    }

    public static Matrix4f applyRifle(Matrix4f matrix, float modelScale, Vector3f pivot) {
        return apply(matrix, values(WeaponAdjuster.Target.RIFLE), modelScale, pivot);
    }

    public static Matrix4f applyStowedRifle(Matrix4f matrix, float modelScale, Vector3f pivot) {
        return apply(matrix, values(WeaponAdjuster.Target.RIFLE_STOWED), modelScale, pivot);
    }

    public static Matrix4f applySaber(Matrix4f matrix, float modelScale, Vector3f pivot) {
        return apply(matrix, values(WeaponAdjuster.Target.SABER), modelScale, pivot);
    }

    /**
     * Works on a copy of the caller's matrix. The offset is divided by modelScale; for example,
     * rifle x 0.7 with modelScale 2 moves 0.35 model units. The rotation (in degrees) and the
     * scale are applied around the pivot, which stays in place.
     */
    private static Matrix4f apply(Matrix4f matrix, Values values, float modelScale, Vector3f pivot) {
        load();
        return new Matrix4f(matrix)
                .translate(values.x / modelScale, values.y / modelScale, values.z / modelScale)
                .translate(pivot)
                .rotateXYZ(values.rx * Mth.DEG_TO_RAD, values.ry * Mth.DEG_TO_RAD, values.rz * Mth.DEG_TO_RAD)
                .scale(values.scale)
                .translate(-pivot.x, -pivot.y, -pivot.z);
    }

    public static Vec3 applyFirstPersonSeatOffset(Entity passenger, Vec3 base) {
        Minecraft minecraft = Minecraft.getInstance();
        // Only the local player riding a Unicorn in first person is shifted; any other passenger
        // gets base back unchanged.
        if (passenger != minecraft.player || !minecraft.options.getCameraType().isFirstPerson() ||
                !(passenger.getVehicle() instanceof UnicornGundamEntity)) return base;
        Values view = values(WeaponAdjuster.Target.COCKPIT_VIEW);
        // The offset is added along world axes and does not turn with the vehicle. COCKPIT_VIEW
        // starts at zero, so nothing moves until it is tuned.
        return base.add(view.x, view.y, view.z);
    }

    public static void applyThirdPersonCameraOffset(Camera camera) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.getCameraType().isFirstPerson() || minecraft.player == null ||
                camera.getEntity() != minecraft.player ||
                !(minecraft.player.getVehicle() instanceof UnicornGundamEntity)) return;
        Values values = values(WeaponAdjuster.Target.THIRD_PERSON_VIEW);
        Vector3f left = camera.getLeftVector();
        Vector3f look = camera.getLookVector();
        // x moves along the camera's left vector, z along its look vector, and y is also added
        // straight up. With x 1, y 0, z -2, the camera moves one block left and two blocks back
        // along the view direction.
        camera.setPosition(camera.getPosition()
                .add(left.x * values.x + look.x * values.z, values.y + left.y * values.x + look.y * values.z,
                        left.z * values.x + look.z * values.z));
    }

    public static WeaponAdjuster.PanoramicHudSettings panoramicHudSettings() {
        Values v = values(WeaponAdjuster.Target.PANORAMIC_HUD);
        // Scale and opacity are clamped only here on the way out, because load() accepts any
        // finite stored number.
        return new WeaponAdjuster.PanoramicHudSettings(v.x, v.y, v.z, v.rx, v.ry, v.rz,
                Mth.clamp(v.scale, 0.35F, 3.0F), Mth.clamp(v.opacity, 0.0F, 1.0F));
    }

    public static WeaponAdjuster.HudMode hudMode() { load(); return hudMode; }
    public static float lockOpacity() { load(); return lockOpacity; }
    public static float lockScale() { load(); return lockScale; }
    public static boolean lockFriendlyMobs() { load(); return lockFriendlyMobs; }

    static WeaponAdjuster.Target target() { return target; }

    static void setTarget(WeaponAdjuster.Target value) {
        // Targets missing from VALUES, null included, are ignored and the old selection stays.
        if (VALUES.containsKey(value)) target = value;
    }

    static void cycleHudMode() {
        load();
        // Flips between the two modes; any mode other than GUNDAM becomes GUNDAM.
        hudMode = hudMode == WeaponAdjuster.HudMode.GUNDAM
                ? WeaponAdjuster.HudMode.OMNI_DISPLAY
                : WeaponAdjuster.HudMode.GUNDAM;
        save();
    }

    static void setLockOpacity(float value) {
        load(); lockOpacity = Mth.clamp(value, 0.0F, 1.0F); save();
    }

    static void setLockScale(float value) {
        load(); lockScale = Mth.clamp(value, 0.5F, 2.0F); save();
    }

    static void toggleLockFriendlyMobs() {
        load(); lockFriendlyMobs = !lockFriendlyMobs; save();
    }

    /**
     * Panoramic HUD opacity is the only opacity with a setter; other targets get opacity only from
     * the file.
     */
    static void setPanoramicHudOpacity(float value) {
        values(WeaponAdjuster.Target.PANORAMIC_HUD).opacity = Mth.clamp(value, 0.0F, 1.0F);
        save();
    }

    /**
     * Reads the selected target. Opacity is not reachable through Parameter.
     */
    static float get(WeaponAdjuster.Parameter parameter) {
        Values v = values(target);
        return switch (parameter) {
            case POSITION_X -> v.x;
            case POSITION_Y -> v.y;
            case POSITION_Z -> v.z;
            case ROTATION_X -> v.rx;
            case ROTATION_Y -> v.ry;
            case ROTATION_Z -> v.rz;
            case SCALE -> v.scale;
        };
    }

    static void set(WeaponAdjuster.Parameter parameter, float value) {
        Values v = values(target);
        // Parameter.clamp is given the target, so a parameter's limits can differ from one target
        // to another.
        float clean = parameter.clamp(value, target);
        switch (parameter) {
            case POSITION_X -> v.x = clean;
            case POSITION_Y -> v.y = clean;
            case POSITION_Z -> v.z = clean;
            case ROTATION_X -> v.rx = clean;
            case ROTATION_Y -> v.ry = clean;
            case ROTATION_Z -> v.rz = clean;
            case SCALE -> v.scale = clean;
        }
        save();
    }

    /**
     * Builds a readable line such as "Unicorn RIFLE Offset(0.7, 0.0, 0.0), Rotation(0.0, 0.0,
     * 0.0), Scale(1.0)" from Float.toString values.
     */
    static String exportLine() {
        Values v = values(target);
        return "Unicorn " + target.name() + " Offset(" + v.x + ", " + v.y + ", " + v.z +
                "), Rotation(" + v.rx + ", " + v.ry + ", " + v.rz + "), Scale(" + v.scale + ")";
    }

    private static Values values(WeaponAdjuster.Target target) {
        load();
        Values value = VALUES.get(target);
        if (value == null) throw new IllegalArgumentException("独角兽调参目标无效：" + target);
        return value;
    }

    private static void load() {
        if (loaded) return;
        loaded = true;
        Path path = path();
        // With no file, the static defaults are kept and nothing is written until the first setter
        // runs.
        if (!Files.isRegularFile(path)) return;
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(path)) {
            p.load(r);
            // When a file exists, any stored mode other than "omni_display", including a missing
            // key, becomes GUNDAM.
            hudMode = "omni_display".equals(p.getProperty("hudMode")) ? WeaponAdjuster.HudMode.OMNI_DISPLAY : WeaponAdjuster.HudMode.GUNDAM;
            lockOpacity = read(p, "lockOpacity", lockOpacity);
            lockScale = read(p, "lockScale", lockScale);
            lockFriendlyMobs = Boolean.parseBoolean(p.getProperty("lockFriendlyMobs", "false"));
            // Keys take the lower-case target name as a prefix, e.g. "panoramic_hud.scale", the
            // same keys save() writes.
            for (var entry : VALUES.entrySet()) {
                String prefix = entry.getKey().name().toLowerCase(Locale.ROOT);
                Values v = entry.getValue();
                v.x = read(p, prefix + ".x", v.x);
                v.y = read(p, prefix + ".y", v.y);
                v.z = read(p, prefix + ".z", v.z);
                v.rx = read(p, prefix + ".rx", v.rx);
                v.ry = read(p, prefix + ".ry", v.ry);
                v.rz = read(p, prefix + ".rz", v.rz);
                v.scale = read(p, prefix + ".scale", v.scale);
                v.opacity = read(p, prefix + ".opacity", v.opacity);
            }
            // A missing key reads as 0, and the float is cut to an int. A file at version 0 gets
            // both preset levels. A file at version 1 only has its rifle reset to x 0.7.
            int presetVersion = (int) read(p, "confirmedPresetVersion", 0.0F);
            if (presetVersion < 2) {
                applyConfirmedPreset(presetVersion);
                // Stores version 2 at once so the preset is not applied again; loaded is already
                // true, so this save does not read the file again.
                save();
            }
        } catch (IOException e) {
            LOGGER.warn("[独角兽高达] 无法读取 F8 设置", e);
        }
    }

    /**
     * Writes every key each time and replaces the old file. On an I/O error only a warning is
     * logged, and the in-memory values stay as they are.
     */
    private static void save() {
        load();
        Properties p = new Properties();
        p.setProperty("hudMode", hudMode.id);
        p.setProperty("confirmedPresetVersion", Integer.toString(2));
        p.setProperty("lockOpacity", Float.toString(lockOpacity));
        p.setProperty("lockScale", Float.toString(lockScale));
        p.setProperty("lockFriendlyMobs", Boolean.toString(lockFriendlyMobs));
        for (var entry : VALUES.entrySet()) {
            String prefix = entry.getKey().name().toLowerCase(Locale.ROOT);
            Values v = entry.getValue();
            p.setProperty(prefix + ".x", Float.toString(v.x));
            p.setProperty(prefix + ".y", Float.toString(v.y));
            p.setProperty(prefix + ".z", Float.toString(v.z));
            p.setProperty(prefix + ".rx", Float.toString(v.rx));
            p.setProperty(prefix + ".ry", Float.toString(v.ry));
            p.setProperty(prefix + ".rz", Float.toString(v.rz));
            p.setProperty(prefix + ".scale", Float.toString(v.scale));
            p.setProperty(prefix + ".opacity", Float.toString(v.opacity));
        }
        try {
            Files.createDirectories(path().getParent());
            try (Writer w = Files.newBufferedWriter(path())) {
                p.store(w, "Unicorn Gundam independent settings");
            }
        } catch (IOException e) {
            LOGGER.warn("[独角兽高达] 无法保存 F8 设置", e);
        }
    }

    /**
     * Preset levels add up: version 0 overwrites the HUD mode, stowed rifle, saber and panoramic
     * HUD, then falls through to the rifle reset that version 1 also gets.
     */
    private static void applyConfirmedPreset(int previousVersion) {
        if (previousVersion < 1) {
            hudMode = WeaponAdjuster.HudMode.OMNI_DISPLAY;
            VALUES.get(WeaponAdjuster.Target.RIFLE_STOWED).set(0.0F, 0.0F, -5.714F,
                    0.0F, -3.810F, 0.0F, 1.0F, 1.0F);
            VALUES.get(WeaponAdjuster.Target.SABER).set(0.0F, 0.0F, 0.0F,
                    0.0F, 0.0F, 0.0F, 2.005F, 1.0F);
            VALUES.get(WeaponAdjuster.Target.PANORAMIC_HUD).set(-0.008F, 0.330F, 0.640F,
                    -7.543F, 0.686F, -0.686F, 1.698F, 1.000F);
        }
        if (previousVersion < 2) {
            VALUES.get(WeaponAdjuster.Target.RIFLE).set(0.7F, 0.0F, 0.0F,
                    0.0F, 0.0F, 0.0F, 1.0F, 1.0F);
        }
    }

    /**
     * A missing key parses the fallback's own text. Non-numeric text, NaN or infinity also give
     * back the fallback, so "abc" leaves the value unchanged.
     */
    private static float read(Properties p, String key, float fallback) {
        try {
            float v = Float.parseFloat(p.getProperty(key, Float.toString(fallback)));
            return Float.isFinite(v) ? v : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Resolved again on each call from the current game directory.
     */
    private static Path path() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config").resolve("g_shift_hud_hud-unicorn.properties");
    }

    private static final class Values {
        /**
         * Position and rotation default to zero, and scale and opacity default to 1, so the
         * no-argument constructor gives an identity transform.
         */
        float x, y, z, rx, ry, rz, scale = 1.0F, opacity = 1.0F;
        Values() {}

        Values(float x, float y, float z, float rx, float ry, float rz, float scale, float opacity) {
            set(x, y, z, rx, ry, rz, scale, opacity);
        }

        void set(float x, float y, float z, float rx, float ry, float rz,
                float scale, float opacity) {
            this.x = x; this.y = y; this.z = z;
            this.rx = rx; this.ry = ry; this.rz = rz;
            this.scale = scale; this.opacity = opacity;
        }
    }
}

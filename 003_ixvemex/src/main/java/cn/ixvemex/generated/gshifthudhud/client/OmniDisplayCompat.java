/*
 * Hides a separately installed flight HUD's view for one render stage while the player rides an
 * XiGundamEntity, and reports whether that mod's cockpit HUD is showing. All access goes through
 * reflection handles resolved once by findEnabledField and cached in static fields. beforeHud
 * saves the static enabled flag and forces it false, and afterHud writes the saved value back;
 * restorePending links the two calls at AFTER_LEVEL so each save gets at most one restore.
 * isCameraInsidePoweredCockpit reuses the same handles and falls back to false when any handle is
 * missing or a reflective call fails.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;
import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.slf4j.Logger;

/**
 * Omni Display compatibility: while the player rides a gundam and Omni Display
 * is installed, temporarily force {@code FlightHud.enabled} off during the
 * AFTER_LEVEL stage and restore the saved value afterwards.
 *
 * <p>Reflective fields are looked up lazily so the mod runs cleanly without
 * Omni Display installed.</p>
 */
public final class OmniDisplayCompat {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FLIGHT_HUD = "dev.omnidisplay.client.FlightHud";
    private static final String DISPLAY_RENDERER = "dev.omnidisplay.client.DisplayRenderer";
    private static final String PARTITION_RENDERER = "dev.omnidisplay.client.PartitionRenderer";
    private static final String CABIN_SETTINGS = "dev.omnidisplay.CabinSettings";
    private static final String ENABLED_FIELD = "enabled";

    /**
     * Also the value findEnabledField returns, so a non-null result means this handle resolved,
     * though later handles may still be null if the lookup stopped partway.
     */
    private static Field enabledField;
    private static Field hudBrightnessField;
    private static Method ownerMethod;
    private static Method settingsMethod;
    private static Method hudBoundsMethod;
    private static Method hudVisibleMethod;
    /**
     * Set before the lookup starts, so the lookup runs at most once even if it throws, and a
     * failed lookup is never retried.
     */
    private static boolean lookupAttempted;
    /**
     * True from a successful save in beforeHud until the next afterHud; while it is set beforeHud
     * returns early, so a repeated call cannot overwrite savedEnabled with the already forced
     * false.
     */
    private static boolean restorePending;
    private static boolean savedEnabled;

    public static void beforeHud(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || restorePending) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !(mc.player.getVehicle() instanceof XiGundamEntity)) return;
        Field f = findEnabledField();
        if (f == null) return;
        try {
            // Only a true flag is overwritten; when it was already false nothing changes, but
            // afterHud still writes false back.
            savedEnabled = f.getBoolean(null);
            restorePending = true;
            if (savedEnabled) f.setBoolean(null, false);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Clearing the flag keeps afterHud from writing back a savedEnabled that may never
            // have been read.
            restorePending = false;
            LOGGER.warn("[柯西高达] 无法临时屏蔽 Omni Display 第三人称 HUD", e);
        }
    }

    /**
     * True only when the gundam's own HUD option is OMNI_DISPLAY, the camera is
     * in first person inside the gundam and Omni Display reports an active,
     * visible cockpit HUD.
     */
    public static boolean isCameraInsidePoweredCockpit() {
        // findEnabledField runs the one-time lookup, so it must come before the null checks on the
        // other handles; any handle left null by a partial lookup gives false.
        if (currentHudMode() != WeaponAdjuster.HudMode.OMNI_DISPLAY
                || !isFirstPersonGundamView()
                || findEnabledField() == null
                || ownerMethod == null
                || settingsMethod == null
                || hudBoundsMethod == null
                || hudVisibleMethod == null
                || hudBrightnessField == null) return false;
        try {
            Object settings = settingsMethod.invoke(null);
            // Every member is used with a null receiver, so each is treated as static. A null from
            // hudVisible fails the Boolean unboxing, and that NullPointerException is caught below
            // and turns into false.
            return enabledField.getBoolean(null)
                    && ownerMethod.invoke(null) != null
                    && settings != null
                    && hudBrightnessField.getInt(settings) > 0
                    && hudBoundsMethod.invoke(null) != null
                    && (Boolean) hudVisibleMethod.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("[柯西高达] 无法确认 Omni Display 座舱状态，改用保底 HUD", exception);
            return false;
        }
    }

    public static boolean shouldYieldFirstPersonRendering() {
        return false;
    }

    public static boolean willRenderFirstPersonHud() {
        return false;
    }

    private static WeaponAdjuster.HudMode currentHudMode() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.getVehicle() instanceof PenelopeEntity
                ? PenelopeAdjuster.hudMode()
                : mc.player != null && mc.player.getVehicle() instanceof UnicornGundamEntity
                ? UnicornAdjuster.hudMode()
                : WeaponAdjuster.hudMode();
    }

    private static boolean isFirstPersonGundamView() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null
                && mc.player.getVehicle() instanceof XiGundamEntity
                && mc.options.getCameraType().isFirstPerson();
    }

    public static void afterHud(RenderLevelStageEvent event) {
        // enabledField is non-null here, because restorePending is only set after findEnabledField
        // returned a field.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || !restorePending) return;
        try {
            // Restore the saved value regardless of the player's current vehicle.
            enabledField.setBoolean(null, savedEnabled);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("[柯西高达] 无法恢复 Omni Display HUD 开关", e);
        } finally {
            // Cleared even when the write fails, so the next beforeHud can save again instead of
            // staying blocked.
            restorePending = false;
        }
    }

    private static Field findEnabledField() {
        if (lookupAttempted) return enabledField;
        lookupAttempted = true;
        try {
            // Passing false loads the class without initialising it, so resolving the handles runs
            // none of the other mod's static setup. A missing class lands in the
            // ClassNotFoundException branch and is logged at info.
            Class<?> cls = Class.forName(FLIGHT_HUD, false, OmniDisplayCompat.class.getClassLoader());
            enabledField = cls.getDeclaredField(ENABLED_FIELD);
            enabledField.setAccessible(true);
            Class<?> display = Class.forName(DISPLAY_RENDERER, false, OmniDisplayCompat.class.getClassLoader());
            ownerMethod = display.getMethod("owner");
            settingsMethod = display.getMethod("settings");
            hudBoundsMethod = display.getMethod("hudBounds");
            Class<?> partition = Class.forName(PARTITION_RENDERER, false, OmniDisplayCompat.class.getClassLoader());
            hudVisibleMethod = partition.getMethod("hudVisible");
            Class<?> settingsType = Class.forName(CABIN_SETTINGS, false, OmniDisplayCompat.class.getClassLoader());
            hudBrightnessField = settingsType.getField("hudBrightness");
            LOGGER.info("[柯西高达] 已连接 Omni Display 第一人称 HUD 兼容层");
        } catch (ClassNotFoundException e) {
            LOGGER.info("[柯西高达] 未检测到 Omni Display，跳过 HUD 兼容层");
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("[柯西高达] Omni Display HUD 内部结构已变化；请按使用说明更新兼容层", e);
        }
        return enabledField;
    }

    private OmniDisplayCompat() { }
}

/*
 * Keeps the client-side tuning values for Xi Gundam rendering: offset, rotation and scale sets for
 * the weapons, the first-person seat, the panoramic HUD and the third-person camera, plus the HUD
 * mode and lock-on display preferences. Pressing F8 while riding opens a settings screen and picks
 * the target, and screens then read and write through get and set, keyed by that shared target. On
 * first access, settings are loaded once from a properties file in the game's config folder, and
 * each persisting setter rewrites the whole file. Weapon sets stay in memory only, and render and
 * camera hooks apply the current values every time they are called.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;
import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

/**
 * Client-only Debug Adjuster. The model matrix is adjusted around the model pivot, so scaling each
 * weapon keeps its pivot point fixed.
 */
public final class WeaponAdjuster {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final String HUD_MODE_KEY = "hudMode";
	private static final String LOCK_OPACITY_KEY = "lockOpacity";
	private static final String LOCK_SCALE_KEY = "lockScale";
	private static final String LOCK_FRIENDLY_MOBS_KEY = "lockFriendlyMobs";
	private static final String FIRST_PERSON_VIEW_PREFIX = "firstPersonView";
	private static final String PANORAMIC_HUD_PREFIX = "panoramicHud";
	/**
	 * Files stamped below this version skip their stored panoramic values, keep the built-in
	 * defaults, and are rewritten at once with the current stamp.
	 */
	private static final String PANORAMIC_HUD_PRESET_VERSION_KEY = "panoramicHudPresetVersion";
	private static final int PANORAMIC_HUD_PRESET_VERSION = 1;
	private static final String THIRD_PERSON_VIEW_PREFIX = "thirdPersonView";
	/**
	 * Set before the file is read, so a missing or unreadable file is not retried on later
	 * accesses.
	 */
	private static boolean settingsLoaded;
	private static HudMode hudMode = HudMode.OMNI_DISPLAY;
	private static float lockOpacity = 1.0F;
	private static float lockScale = 1.0F;
	private static boolean lockFriendlyMobs;

	/**
	 * Weapon presets are never written to the settings file, so edits to them last only until the
	 * client restarts.
	 */
	private static final Values RIFLE = new Values(
			0.0F, 18.0F, 0.0F, 0.0F, 5.9701F, 0.0F, 1.0F);
	private static final Values SABER = new Values(
			0.2F, -0.3F, 0.0F, -26.8657F, -29.8507F, -116.4179F, 1.0F);
	/**
	 * All zeros with scale 1, which makes the hilt adjustment an identity transform.
	 */
	private static final Values SABER_HILT = new Values();
	private static final Values COCKPIT_VIEW = new Values();
	/**
	 * Default panoramic calibration; the eighth argument sets opacity to 0.64 instead of the usual
	 * 1.
	 */
	private static final Values PANORAMIC_HUD = new Values(0.0F, 1.776F, 0.0F, 0.0F, 0.0F, -0.33F,
			1.126F, 0.64F);
	private static final Values THIRD_PERSON_VIEW = new Values();

	/**
	 * Target edited by get, set and exportLine. It is not persisted and starts as RIFLE on every
	 * launch.
	 */
	private static Target target = Target.RIFLE;

	/**
	 * Acts only on an F8 press with no screen open while the local player rides a XiGundamEntity;
	 * otherwise the key is ignored.
	 */
	public static void onKey(InputEvent.Key event) {
		if (event.getKey() != GLFW.GLFW_KEY_F8 || event.getAction() != GLFW.GLFW_PRESS) {
			return;
		}

		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.screen != null || minecraft.player == null
				|| !(minecraft.player.getVehicle() instanceof XiGundamEntity gundam)) {
			return;
		}

		// The Unicorn and Penelope variants route the target to their own adjusters; any other Xi
		// Gundam switches this class's target, so the screen edits the panoramic HUD.
		if (gundam instanceof UnicornGundamEntity) {
			UnicornAdjuster.setTarget(Target.PANORAMIC_HUD);
			minecraft.setScreen(new UnicornAdjusterScreen());
		} else {
			boolean penelope = gundam instanceof PenelopeEntity;
			if (penelope) {
				PenelopeAdjuster.setTarget(Target.PANORAMIC_HUD);
			} else {
				target = Target.PANORAMIC_HUD;
			}
			minecraft.setScreen(new PanoramicHudSettingsScreen(penelope));
		}
	}

	/** Drains queued clicks of the OMNI DISPLAY partition key while riding a Xi Gundam. */
	public static void consumeOmniF8Conflict(Minecraft minecraft) {
		if (minecraft.player == null || !(minecraft.player.getVehicle() instanceof XiGundamEntity)) {
			return;
		}
		// Matches the mapping by name. consumeClick returns true while queued presses remain, so
		// the empty loop drains them all and that key's own handler finds none pending.
		for (KeyMapping mapping : minecraft.options.keyMappings) {
			if ("key.omni_display.partition".equals(mapping.getName())) {
				//noinspection StatementWithEmptyBody
				while (mapping.consumeClick()) {
				}
			}
		}
	}

	/**
	 * Each getter calls loadSettings, so the first read of any setting triggers the single file
	 * load.
	 */
	public static HudMode hudMode() {
		loadSettings();
		return hudMode;
	}

	static void cycleHudMode() {
		loadSettings();
		hudMode = hudMode == HudMode.GUNDAM ? HudMode.OMNI_DISPLAY : HudMode.GUNDAM;
		saveSettings();
	}

	public static float lockOpacity() {
		loadSettings();
		return lockOpacity;
	}

	static void setLockOpacity(float opacity) {
		loadSettings();
		// Clamped to 0–1; the same range is enforced again when the value is read back from the
		// file.
		lockOpacity = Mth.clamp(opacity, 0.0F, 1.0F);
		saveSettings();
	}

	public static float lockScale() {
		loadSettings();
		return lockScale;
	}

	static void setLockScale(float scale) {
		loadSettings();
		lockScale = Mth.clamp(scale, 0.5F, 2.0F);
		saveSettings();
	}

	public static boolean lockFriendlyMobs() {
		loadSettings();
		return lockFriendlyMobs;
	}

	static void toggleLockFriendlyMobs() {
		loadSettings();
		lockFriendlyMobs = !lockFriendlyMobs;
		saveSettings();
	}

	/**
	 * The flag is set before anything else, so if the file is absent the defaults stand and no
	 * file exists until a setter saves. On an IOException, the fields assigned before the failure
	 * keep their loaded values.
	 */
	private static void loadSettings() {
		if (settingsLoaded) {
			return;
		}
		settingsLoaded = true;
		Path path = settingsPath();
		if (!Files.isRegularFile(path)) {
			return;
		}
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(path)) {
			properties.load(reader);
			// A missing key gives null, and fromId maps null or an unknown id to OMNI_DISPLAY.
			hudMode = HudMode.fromId(properties.getProperty(HUD_MODE_KEY));
			// parseBoolean yields true only for the text "true" in any case, so a missing or
			// malformed value turns the lock off.
			lockFriendlyMobs = Boolean.parseBoolean(properties.getProperty(LOCK_FRIENDLY_MOBS_KEY, "false"));
			String opacity = properties.getProperty(LOCK_OPACITY_KEY);
			// A missing key keeps the current value, while a malformed number resets it to 1.
			if (opacity != null) {
				try {
					lockOpacity = Mth.clamp(Float.parseFloat(opacity), 0.0F, 1.0F);
				} catch (NumberFormatException ignored) {
					lockOpacity = 1.0F;
				}
			}
			String scale = properties.getProperty(LOCK_SCALE_KEY);
			if (scale != null) {
				try {
					lockScale = Mth.clamp(Float.parseFloat(scale), 0.5F, 2.0F);
				} catch (NumberFormatException ignored) {
					lockScale = 1.0F;
				}
			}
			// Cockpit and third-person views store only x, y and z, so their rotation and scale
			// never change from the defaults.
			loadView(properties, FIRST_PERSON_VIEW_PREFIX, COCKPIT_VIEW);
			// The float is truncated to int, so "1.0" becomes 1, and a missing or invalid stamp
			// reads as 0, which counts as an old file.
			int panoramicPresetVersion = (int)readFloat(properties, PANORAMIC_HUD_PRESET_VERSION_KEY, 0.0F);
			if (panoramicPresetVersion >= PANORAMIC_HUD_PRESET_VERSION) {
				loadValues(properties, PANORAMIC_HUD_PREFIX, PANORAMIC_HUD);
			}
			loadView(properties, THIRD_PERSON_VIEW_PREFIX, THIRD_PERSON_VIEW);
			// Old files are rewritten right away with the current stamp and the default panoramic
			// values, so the next load trusts the stored panoramic keys.
			if (panoramicPresetVersion < PANORAMIC_HUD_PRESET_VERSION) {
				saveSettings();
			}
		} catch (IOException exception) {
			LOGGER.warn("[柯西高达] 无法读取 Debug Adjuster 设置 {}", path, exception);
		}
	}

	/**
	 * Each axis keeps its current value when its key is missing, malformed or non-finite.
	 */
	private static void loadView(Properties properties, String prefix, Values values) {
		values.x = readFloat(properties, prefix + ".x", values.x);
		values.y = readFloat(properties, prefix + ".y", values.y);
		values.z = readFloat(properties, prefix + ".z", values.z);
	}

	private static void loadValues(Properties properties, String prefix, Values values) {
		loadView(properties, prefix, values);
		values.rx = readFloat(properties, prefix + ".rx", values.rx);
		values.ry = readFloat(properties, prefix + ".ry", values.ry);
		values.rz = readFloat(properties, prefix + ".rz", values.rz);
		// Matches the 0.35–3 range that Parameter.clamp uses for the panoramic scale, so a
		// hand-edited file cannot exceed what the screen allows.
		values.scale = Mth.clamp(readFloat(properties, prefix + ".scale", values.scale), 0.35F, 3.0F);
		values.opacity = Mth.clamp(readFloat(properties, prefix + ".opacity", values.opacity), 0.0F, 1.0F);
	}

	/**
	 * Float.parseFloat accepts "NaN" and "Infinity", so the isFinite check is what keeps them out
	 * and returns the fallback instead.
	 */
	private static float readFloat(Properties properties, String key, float fallback) {
		String value = properties.getProperty(key);
		if (value == null) {
			return fallback;
		}
		try {
			float parsed = Float.parseFloat(value);
			return Float.isFinite(parsed) ? parsed : fallback;
		} catch (NumberFormatException ignored) {
			return fallback;
		}
	}

	/**
	 * Builds a full snapshot and overwrites the file, so every persisted key is written on each
	 * call even if only one changed. Weapon sets are left out. A failed write is logged and the
	 * in-memory values remain.
	 */
	private static void saveSettings() {
		Path path = settingsPath();
		Properties properties = new Properties();
		properties.setProperty(HUD_MODE_KEY, hudMode.id);
		properties.setProperty(LOCK_OPACITY_KEY, Float.toString(lockOpacity));
		properties.setProperty(LOCK_SCALE_KEY, Float.toString(lockScale));
		properties.setProperty(LOCK_FRIENDLY_MOBS_KEY, Boolean.toString(lockFriendlyMobs));
		properties.setProperty(PANORAMIC_HUD_PRESET_VERSION_KEY, Integer.toString(PANORAMIC_HUD_PRESET_VERSION));
		saveView(properties, FIRST_PERSON_VIEW_PREFIX, COCKPIT_VIEW);
		saveValues(properties, PANORAMIC_HUD_PREFIX, PANORAMIC_HUD);
		saveView(properties, THIRD_PERSON_VIEW_PREFIX, THIRD_PERSON_VIEW);
		try {
			// Creates the config folder if needed, since the file may be saved before it exists.
			Files.createDirectories(path.getParent());
			try (Writer writer = Files.newBufferedWriter(path)) {
				properties.store(writer, "Xi Gundam Debug Adjuster client settings");
			}
		} catch (IOException exception) {
			LOGGER.warn("[柯西高达] 无法保存 Debug Adjuster 设置 {}", path, exception);
		}
	}

	private static void saveView(Properties properties, String prefix, Values values) {
		properties.setProperty(prefix + ".x", Float.toString(values.x));
		properties.setProperty(prefix + ".y", Float.toString(values.y));
		properties.setProperty(prefix + ".z", Float.toString(values.z));
	}

	private static void saveValues(Properties properties, String prefix, Values values) {
		saveView(properties, prefix, values);
		properties.setProperty(prefix + ".rx", Float.toString(values.rx));
		properties.setProperty(prefix + ".ry", Float.toString(values.ry));
		properties.setProperty(prefix + ".rz", Float.toString(values.rz));
		properties.setProperty(prefix + ".scale", Float.toString(values.scale));
		properties.setProperty(prefix + ".opacity", Float.toString(values.opacity));
	}

	/**
	 * Resolves to config/g_shift_hud_hud-client.properties under the game directory.
	 */
	private static Path settingsPath() {
		return Minecraft.getInstance().gameDirectory.toPath().resolve("config")
				.resolve("g_shift_hud_hud-client.properties");
	}

	public static Matrix4f applyRifle(Matrix4f matrix, float modelScale, Vector3f modelPivot) {
		return apply(matrix, RIFLE, modelScale, false, false, modelPivot);
	}

	public static Matrix4f applySaber(Matrix4f matrix, float modelScale, Vector3f modelPivot) {
		return apply(matrix, SABER, modelScale, false, false, modelPivot);
	}

	/**
	 * Mirrors only the X offset; rotations are not mirrored because mirrorRotation is passed as
	 * false.
	 */
	public static Matrix4f applyLeftSaber(Matrix4f matrix, float modelScale, Vector3f modelPivot) {
		return apply(matrix, SABER, modelScale, true, false, modelPivot);
	}

	public static Matrix4f applySaberHilt(Matrix4f matrix, float modelScale, Vector3f modelPivot) {
		return apply(matrix, SABER_HILT, modelScale, false, false, modelPivot);
	}

	/**
	 * Works on a copy, so the caller's matrix is left unchanged. Offsets are divided by
	 * modelScale, so they are in unscaled units: a rifle y of 18 with modelScale 16 moves 1.125
	 * model units. JOML post-multiplies, so vertices first shift by minus the pivot, then scale,
	 * then rotate (degrees converted to radians), and then return to the pivot; the pivot point
	 * therefore stays fixed.
	 */
	private static Matrix4f apply(Matrix4f matrix, Values values, float modelScale,
			boolean mirrorPosition, boolean mirrorRotation, Vector3f modelPivot) {
		float positionSign = mirrorPosition ? -1.0F : 1.0F;
		float rotationSign = mirrorRotation ? -1.0F : 1.0F;
		return new Matrix4f(matrix)
				.translate(values.x * positionSign / modelScale, values.y / modelScale,
						values.z / modelScale)
				.translate(modelPivot)
				.rotateXYZ(values.rx * Mth.DEG_TO_RAD, values.ry * rotationSign * Mth.DEG_TO_RAD,
						values.rz * rotationSign * Mth.DEG_TO_RAD)
				.scale(values.scale)
				.translate(-modelPivot.x, -modelPivot.y, -modelPivot.z);
	}

	/**
	 * Applies only to the local player in first person, and adds the cockpit offset along world
	 * axes without rotating it by the player's facing.
	 */
	public static Vec3 applyFirstPersonSeatOffset(Entity passenger, Vec3 base) {
		Minecraft minecraft = Minecraft.getInstance();
		if (passenger != minecraft.player || !(minecraft.options.getCameraType().isFirstPerson())) {
			return base;
		}
		loadSettings();
		return base.add(COCKPIT_VIEW.x, COCKPIT_VIEW.y, COCKPIT_VIEW.z);
	}

	/**
	 * Returns a copy so callers cannot change the stored values; rx, ry and rz become pitch, yaw
	 * and roll.
	 */
	public static PanoramicHudSettings panoramicHudSettings() {
		loadSettings();
		return new PanoramicHudSettings(PANORAMIC_HUD.x, PANORAMIC_HUD.y, PANORAMIC_HUD.z,
				PANORAMIC_HUD.rx, PANORAMIC_HUD.ry, PANORAMIC_HUD.rz, PANORAMIC_HUD.scale,
				PANORAMIC_HUD.opacity);
	}

	static void setPanoramicHudOpacity(float opacity) {
		loadSettings();
		PANORAMIC_HUD.opacity = Mth.clamp(opacity, 0.0F, 1.0F);
		saveSettings();
	}

	/**
	 * Runs only in third person while the camera follows the local player riding a Xi Gundam.
	 */
	public static void applyThirdPersonCameraOffset(Camera camera) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.options.getCameraType().isFirstPerson()
				|| camera.getEntity() != minecraft.player || minecraft.player == null
				|| !(minecraft.player.getVehicle() instanceof XiGundamEntity)) {
			return;
		}
		loadSettings();
		Vector3f left = camera.getLeftVector();
		Vector3f look = camera.getLookVector();
		// X moves along the camera's left vector and Z along its look vector, while Y adds
		// straight up as well. For example, x = 1 shifts the camera one block to its left.
		camera.setPosition(camera.getPosition().add(
				left.x * THIRD_PERSON_VIEW.x + look.x * THIRD_PERSON_VIEW.z,
				THIRD_PERSON_VIEW.y + left.y * THIRD_PERSON_VIEW.x + look.y * THIRD_PERSON_VIEW.z,
				left.z * THIRD_PERSON_VIEW.x + look.z * THIRD_PERSON_VIEW.z));
	}

	static Target target() {
		return target;
	}

	static void setTarget(Target newTarget) {
		target = newTarget;
	}

	/**
	 * values(target) throws for RIFLE_STOWED, ARM_BEAM and SHOULDER_BEAM, so the target must be
	 * one this class owns. Opacity cannot be read here.
	 */
	static float get(Parameter parameter) {
		loadSettings();
		Values values = values(target);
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

	/**
	 * Clamps with the target-specific range first, so a panoramic scale of 5 becomes 3.
	 */
	static void set(Parameter parameter, float value) {
		loadSettings();
		Values values = values(target);
		float clean = parameter.clamp(value, target);
		// Snaps near-zero input to exactly 0; for example, -0.00003 is stored as 0.0 and does not
		// linger as a tiny signed value.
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
		// Only view targets are saved; weapon edits stay in memory.
		if (target == Target.COCKPIT_VIEW || target == Target.PANORAMIC_HUD
				|| target == Target.THIRD_PERSON_VIEW) {
			saveSettings();
		}
	}

	/** Always uses dot decimals, independent from the client language. */
	static String formatValue(float value) {
		// BigDecimal.valueOf widens the float to a double and rounds it half-up to four places.
		// For example, 5.97014F becomes "5.9701", and 2.0F becomes "2" after trailing zeros are
		// stripped.
		String text = BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString();
		// Restores a decimal point, so "2" becomes "2.0" and the text stays a valid float literal
		// once "f" is appended.
		return text.contains(".") ? text : text + ".0";
	}

	/** Current selected-target values formatted as float literals. */
	static String exportLine() {
		// Fails like get for targets owned by other adjusters. View targets export only their
		// offset, and no target exports opacity.
		Values values = values(target);
		if (target == Target.COCKPIT_VIEW || target == Target.THIRD_PERSON_VIEW) {
			return "Offset(X: " + literal(values.x) + ", Y: " + literal(values.y)
					+ ", Z: " + literal(values.z) + ")";
		}
		return "Offset(X: " + literal(values.x) + ", Y: " + literal(values.y) + ", Z: "
				+ literal(values.z) + "), Rotation(X: " + literal(values.rx) + ", Y: "
				+ literal(values.ry) + ", Z: " + literal(values.rz) + "), Scale("
				+ literal(values.scale) + ")";
	}

	private static String literal(float value) {
		return formatValue(value) + "f";
	}

	/**
	 * Maps each target to its shared mutable set; the three throwing targets are tuned by the
	 * Unicorn or Penelope adjusters.
	 */
	private static Values values(Target requested) {
		return switch (requested) {
			case RIFLE -> RIFLE;
			case SABER -> SABER;
			case SABER_HILT -> SABER_HILT;
			case COCKPIT_VIEW -> COCKPIT_VIEW;
			case PANORAMIC_HUD -> PANORAMIC_HUD;
			case THIRD_PERSON_VIEW -> THIRD_PERSON_VIEW;
			case RIFLE_STOWED -> throw new IllegalArgumentException("收纳枪位只属于独角兽高达");
			case ARM_BEAM, SHOULDER_BEAM -> throw new IllegalArgumentException("该调参目标属于佩涅罗佩");
		};
	}

	/**
	 * Each constant carries the translation key for its label on the screen.
	 */
	enum Target {
		RIFLE("debug.g_shift_hud_hud.target.rifle"),
		RIFLE_STOWED("debug.g_shift_hud_hud.target.rifle_stowed"),
		ARM_BEAM("debug.g_shift_hud_hud.target.arm_beam"),
		SHOULDER_BEAM("debug.g_shift_hud_hud.target.shoulder_beam"),
		SABER("debug.g_shift_hud_hud.target.saber"),
		SABER_HILT("debug.g_shift_hud_hud.target.saber_hilt"),
		COCKPIT_VIEW("debug.g_shift_hud_hud.target.cockpit_view"),
		PANORAMIC_HUD("debug.g_shift_hud_hud.target.panoramic_hud"),
		THIRD_PERSON_VIEW("debug.g_shift_hud_hud.target.third_person_view");

		final String translationKey;

		Target(String translationKey) {
			this.translationKey = translationKey;
		}
	}

	/** Global HUD style: Gundam or OMNI DISPLAY. */
	public enum HudMode {
		GUNDAM("gundam", "debug.g_shift_hud_hud.hud_mode.gundam"),
		OMNI_DISPLAY("omni_display", "debug.g_shift_hud_hud.hud_mode.omni_display");

		final String id;
		final String translationKey;

		HudMode(String id, String translationKey) {
			this.id = id;
			this.translationKey = translationKey;
		}

		private static HudMode fromId(String id) {
			for (HudMode mode : values()) {
				if (mode.id.equals(id)) {
					return mode;
				}
			}
			return OMNI_DISPLAY;
		}
	}

	/**
	 * The wide default limits apply to weapon targets; view and panoramic targets use the narrower
	 * bounds below.
	 */
	enum Parameter {
		POSITION_X("debug.g_shift_hud_hud.parameter.position_x", -1000.0F, 1000.0F),
		POSITION_Y("debug.g_shift_hud_hud.parameter.position_y", -1000.0F, 1000.0F),
		POSITION_Z("debug.g_shift_hud_hud.parameter.position_z", -1000.0F, 1000.0F),
		ROTATION_X("debug.g_shift_hud_hud.parameter.rotation_x", -1000.0F, 1000.0F),
		ROTATION_Y("debug.g_shift_hud_hud.parameter.rotation_y", -1000.0F, 1000.0F),
		ROTATION_Z("debug.g_shift_hud_hud.parameter.rotation_z", -1000.0F, 1000.0F),
		SCALE("debug.g_shift_hud_hud.parameter.scale", 0.1F, 1000.0F);

		final String translationKey;
		final float minimum;
		final float maximum;

		Parameter(String translationKey, float minimum, float maximum) {
			this.translationKey = translationKey;
			this.minimum = minimum;
			this.maximum = maximum;
		}

		float clamp(float value, Target currentTarget) {
			// Panoramic HUD scale keeps the same 35%-300% range as its slider bounds.
			if (currentTarget == Target.PANORAMIC_HUD && this == SCALE) {
				return Mth.clamp(value, 0.35F, 3.0F);
			}
			return Mth.clamp(value, minimum, maximum);
		}

		/**
		 * Slider bounds depend on enum order, since the three POSITION constants come first. For
		 * the panoramic HUD, positions run from -4 to 4, rotations from -180 to 180 and scale from
		 * 0.35 to 3, while both camera views use -10 to 10 for every parameter.
		 */
		float minimumFor(Target currentTarget) {
			if (currentTarget == Target.PANORAMIC_HUD) {
				return this == SCALE ? 0.35F
						: ordinal() <= POSITION_Z.ordinal() ? -4.0F : -180.0F;
			}
			return currentTarget == Target.COCKPIT_VIEW || currentTarget == Target.THIRD_PERSON_VIEW ? -10.0F : minimum;
		}

		float maximumFor(Target currentTarget) {
			if (currentTarget == Target.PANORAMIC_HUD) {
				return this == SCALE ? 3.0F
						: ordinal() <= POSITION_Z.ordinal() ? 4.0F : 180.0F;
			}
			return currentTarget == Target.COCKPIT_VIEW || currentTarget == Target.THIRD_PERSON_VIEW ? 10.0F : maximum;
		}

		/**
		 * Camera views expose only the three position parameters, matching what the file stores
		 * for them; every other target exposes all seven.
		 */
		boolean availableFor(Target currentTarget) {
			return switch (currentTarget) {
				case COCKPIT_VIEW, THIRD_PERSON_VIEW -> ordinal() <= POSITION_Z.ordinal();
				case PANORAMIC_HUD -> true;
				default -> true;
			};
		}
	}

	/** Immutable snapshot of the panoramic HUD calibration. */
	public record PanoramicHudSettings(float x, float y, float z, float pitch, float yaw,
			float roll, float scale, float opacity) {}

	/**
	 * A mutable holder shared by reference, so edits made through set show up right away in
	 * rendering. Scale and opacity default to 1.
	 */
	private static final class Values {
		float x;
		float y;
		float z;
		float rx;
		float ry;
		float rz;
		float scale = 1.0F;
		float opacity = 1.0F;

		Values() {
		}

		/**
		 * The seven-argument form sets opacity to 1.
		 */
		Values(float x, float y, float z, float rx, float ry, float rz, float scale) {
			this(x, y, z, rx, ry, rz, scale, 1.0F);
		}

		Values(float x, float y, float z, float rx, float ry, float rz, float scale, float opacity) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.rx = rx;
			this.ry = ry;
			this.rz = rz;
			this.scale = scale;
			this.opacity = opacity;
		}
	}

	/**
	 * Static-only holder; it cannot be instantiated.
	 */
	private WeaponAdjuster() {
	}
}

/*
 * Holds the settings as public fields in the static CONFIG, which the renderer reads every frame.
 * load reads config.json from the mod's folder in the Fabric config directory with Gson, writes
 * the defaults on first run, falls back to defaults on any read error, and always ends with clamp.
 * save clamps and then writes. Fields missing from the JSON keep their initial values, because
 * Gson builds the object through the no-argument constructor.
 */
package cn.ixvemex.generated.mod6848baf7;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** 配置（JSON 持久化）。 */
public class OhdConfig {

	public static OhdConfig CONFIG = new OhdConfig();
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	public String style = DurabilityStyle.ARC.name(); // 指示器样式（DurabilityStyle 名称）
	public String customStyle = ""; // CUSTOM 样式使用的 CustomStyles id（找不到时退回默认弧线）
	public double scale = 1.0;        // 大小
	public int offsetX = 0;           // 位置偏移（相对默认位置）
	public int offsetY = 0;
	public String textMode = "OFF";   // 文字显示模式：OFF/NUMBERS/PERCENT
	public int segments = 4;          // 圆弧条：分段数 2~8（clamp 时截到合法范围）
	public boolean gradient = true;   // 满绿转红的渐变
	public boolean showTrack = true;  // 是否绘制未填充部分的轨道
	public boolean onlyWhenDamaged = false; // 仅耐久度非满时显示（满耐久不渲染）
	public boolean hideInGui = false; // GUI 打开时隐藏

	public static Path configDir() {
		return FabricLoader.getInstance().getConfigDir().resolve(OffhandDurabilityMod.MOD_ID);
	}

	public static Path configFile() {
		return configDir().resolve("config.json");
	}

	public static void load() {
		try {
			Path file = configFile();
			if (Files.exists(file)) {
				OhdConfig loaded = GSON.fromJson(Files.readString(file), OhdConfig.class);
				// A file holding only null parses to null and keeps the current CONFIG.
				if (loaded != null) CONFIG = loaded;
			} else {
				// 首次运行：写出默认 config.json 供用户编辑
				CONFIG.save();
			}
		} catch (Exception e) {
			OffhandDurabilityMod.LOGGER.warn("读取配置失败，使用默认配置", e);
			CONFIG = new OhdConfig();
		}
		CONFIG.clamp();
	}

	public void save() {
		try {
			clamp();
			Path file = configFile();
			Files.createDirectories(file.getParent());
			Files.writeString(file, GSON.toJson(this));
		} catch (Exception e) {
			OffhandDurabilityMod.LOGGER.warn("保存配置失败", e);
		}
	}

	/** 把数值字段截到合法范围，避免手改 JSON 引入崩溃 */
	public void clamp() {
		// A JSON null can replace a string default, but the renderer switches on textMode and
		// styleEnum calls valueOf, and both need non-null values.
		if (style == null) style = DurabilityStyle.ARC.name();
		if (textMode == null) textMode = "OFF";
		if (customStyle == null) customStyle = "";
		// For example, a scale of 10 becomes 3.0 and a segments value of 1 becomes 2.
		scale = Math.max(0.5, Math.min(3.0, scale));
		segments = Math.max(2, Math.min(8, segments));
		offsetX = Math.max(-2000, Math.min(2000, offsetX));
		offsetY = Math.max(-2000, Math.min(2000, offsetY));
	}

	public DurabilityStyle styleEnum() {
		try {
			// Unknown names fall back to ARC; clamp rules out null, which valueOf would reject
			// with an uncaught exception.
			return DurabilityStyle.valueOf(style);
		} catch (IllegalArgumentException e) {
			return DurabilityStyle.ARC;
		}
	}
}

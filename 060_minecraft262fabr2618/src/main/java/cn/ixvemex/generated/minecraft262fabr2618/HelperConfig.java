package cn.ixvemex.generated.minecraft262fabr2618;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persistent, GUI-editable configuration. Backed by a JSON file in the game's config dir
 * ({@code config/free-helper.json}); hand editing is allowed but the mod overwrites it on save.
 * <p>
 * Mutable so the in-game settings screen can write straight into {@link #INSTANCE} and then call
 * {@link #save()}.
 */
public final class HelperConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("free-helper/config");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Single shared instance. load() copies values into it instead of replacing it, so a reference
     * taken earlier (for example the HUD's cfg) still sees the loaded values.
     */
    public static HelperConfig INSTANCE = new HelperConfig();

    // --- Auto tool ------------------------------------------------------
    public boolean autoToolEnabled = true;
    /** Put the player's previously-selected hotbar slot back afterwards. */
    public boolean autoToolRestoreSlot = true;

    // --- Hand auto-restock ---------------------------------------------
    public boolean restockMain = false;
    public boolean restockOffhand = false;
    /** Item-count threshold for restocking (1..64). */
    public int restockThreshold = 16;
    /** Tool durability threshold in percent of max (1..99). */
    public int toolDurabilityPercent = 20;

    // --- Gamma night vision ---------------------------------------------
    public boolean gammaEnabled = false;
    public double gammaValue = 5.0;

    // --- Free camera -----------------------------------------------------
    public double freeCamSpeed = 2.5;
    /** 0 = stay, 1 = follow. */
    public int freeCamMode = 0;

    // --- Feedback ---------------------------------------------------------
    public boolean soundsEnabled = true;
    public boolean particlesEnabled = true;
    public boolean hudEnabled = true;

    private HelperConfig() {}

    /** Loads the config file if present (clamping values); otherwise writes the defaults to it. */
    public static void load() {
        Path file = configFile();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // Gson builds the object through the no-argument constructor, so keys missing from
                // the file keep the field defaults. An empty file yields null, which leaves
                // INSTANCE untouched.
                HelperConfig loaded = GSON.fromJson(reader, HelperConfig.class);
                if (loaded != null) {
                    INSTANCE.autoToolEnabled = loaded.autoToolEnabled;
                    INSTANCE.autoToolRestoreSlot = loaded.autoToolRestoreSlot;
                    INSTANCE.restockMain = loaded.restockMain;
                    INSTANCE.restockOffhand = loaded.restockOffhand;
                    // Numeric fields are clamped to the same ranges the settings sliders use. A
                    // threshold of 200 in the file becomes 64, and 0 becomes 1.
                    INSTANCE.restockThreshold = clampInt(loaded.restockThreshold, 1, 64);
                    INSTANCE.toolDurabilityPercent = clampInt(loaded.toolDurabilityPercent, 1, 99);
                    INSTANCE.gammaEnabled = loaded.gammaEnabled;
                    INSTANCE.gammaValue = clampDouble(loaded.gammaValue, 0.0, 15.0);
                    INSTANCE.freeCamSpeed = clampDouble(loaded.freeCamSpeed, 0.5, 10.0);
                    // Any value other than 0 or 1 is forced into range: -3 becomes 0 and 7 becomes
                    // 1.
                    INSTANCE.freeCamMode = clampInt(loaded.freeCamMode, 0, 1);
                    INSTANCE.soundsEnabled = loaded.soundsEnabled;
                    INSTANCE.particlesEnabled = loaded.particlesEnabled;
                    INSTANCE.hudEnabled = loaded.hudEnabled;
                }
            } catch (Exception e) {
                LOGGER.warn("配置文件读取失败，使用默认值: {}", e.toString());
            }
        } else {
            // First run: create the file so it holds the defaults.
            save();
        }
    }

    /** Writes the current in-memory values to the config file. */
    public static void save() {
        Path file = configFile();
        try {
            // The config directory may not exist yet. The writer then truncates any existing file
            // before writing the full object.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(INSTANCE, writer);
            }
        } catch (IOException e) {
            LOGGER.warn("配置文件保存失败: {}", e.toString());
        }
    }

    /** Shows a translated feedback line above the hotbar. Safe to call with no world/player open. */
    public static void feedback(Component message) {
        // Before a world is joined, player is null and the message is dropped.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.sendOverlayMessage(message);
        }
    }

    private static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("free-helper.json");
    }

    private static int clampInt(int v, int min, int max) {
        // For example, clampInt(0, 1, 64) gives 1 and clampInt(99, 1, 64) gives 64.
        return Math.max(min, Math.min(max, v));
    }

    private static double clampDouble(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }
}

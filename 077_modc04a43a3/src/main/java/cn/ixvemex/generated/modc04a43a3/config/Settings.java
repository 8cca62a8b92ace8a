/*
 * Keeps one shared settings object that is read from and written to settings.json in
 * QuickMenuPlus.CONFIG_DIR as JSON through QuickMenuPlus.GSON. load() parses the file, puts
 * out-of-range values back to defaults, and only then replaces the shared instance; if the file is
 * missing, it writes the current defaults instead. save() serializes whatever instance get()
 * currently returns. Read and write failures are only printed to stderr, and the previous instance
 * stays in use.
 */
package cn.ixvemex.generated.modc04a43a3.config;

import cn.ixvemex.generated.modc04a43a3.QuickMenuPlus;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Settings {

  /** 运行动作提示的显示策略。 */
  public enum DisplayRunText {
    ALWAYS("text.config.quickmenu_plus.option.display_run_text.value.always"),
    KEYBIND_ONLY("text.config.quickmenu_plus.option.display_run_text.value.keybind_only"),
    NEVER("text.config.quickmenu_plus.option.display_run_text.value.never");

    public final String translateKey;

    DisplayRunText(String key) {
      this.translateKey = key;
    }
  }

  public boolean localizationEnabled = true;
  public boolean editModeEnabled = false;
  public int menuWidth = 300;
  public int menuHeight = 210;
  public int buttonsPerRow = 6;

  public boolean closeOnAction = true;
  public boolean closeOnKeyReleased = false;
  public boolean hideEditIcon = false;
  public boolean showActionsInTooltip = true;
  public DisplayRunText displayRunText = DisplayRunText.ALWAYS;

  /**
   * Starts as a default object, so get() never returns null, even before load() or after a failed
   * load; only a parsed, non-null result replaces it.
   */
  private static Settings instance = new Settings();

  public static Settings get() {
    return instance;
  }

  public static Path file() {
    return QuickMenuPlus.CONFIG_DIR.resolve("settings.json");
  }

  public static void load() {
    try {
      Path path = file();
      if (Files.exists(path)) {
        String json = Files.readString(path, StandardCharsets.UTF_8);
        Settings loaded = QuickMenuPlus.GSON.fromJson(json, Settings.class);
        // Gson yields null for empty file content, in which case the defaults stay in place.
        if (loaded != null) {
          // Out-of-range sizes are reset to the default rather than clamped, e.g. a width of 700
          // becomes 300, not 640.
          if (loaded.menuWidth < 160 || loaded.menuWidth > 640) {
            loaded.menuWidth = 300;
          }
          if (loaded.menuHeight < 120 || loaded.menuHeight > 480) {
            loaded.menuHeight = 210;
          }
          // The two checks differ: a count below 1 resets to 6, while a count above 12 is clamped
          // to 12 (0 → 6, 20 → 12).
          if (loaded.buttonsPerRow < 1) {
            loaded.buttonsPerRow = 6;
          }
          if (loaded.buttonsPerRow > 12) {
            loaded.buttonsPerRow = 12;
          }
          // A JSON null, or an enum name Gson cannot map to a constant, leaves this field null.
          if (loaded.displayRunText == null) {
            loaded.displayRunText = DisplayRunText.ALWAYS;
          }
          instance = loaded;
        }
      } else {
        // First run: writes the defaults so a settings file exists afterwards.
        save();
      }
    } catch (Exception e) {
      System.err.println("[quickmenu_plus] 读取 settings.json 失败: " + e);
    }
  }

  public static void save() {
    try {
      // Creates the config directory first, so the first save also works when it does not exist
      // yet.
      Files.createDirectories(file().getParent());
      Files.writeString(file(), QuickMenuPlus.GSON.toJson(instance), StandardCharsets.UTF_8);
    } catch (Exception e) {
      System.err.println("[quickmenu_plus] 写入 settings.json 失败: " + e);
    }
  }
}

/*
 * Describes one menu button as a Gson-serializable object: a name, an icon key, an optional hotkey
 * id and an ordered list of action entries. run() walks the entries in order, sending command
 * entries through the handler from client.method_1562() and passing key entries to
 * KeybindSimulator.press. Afterwards it may show a "running" hint depending on
 * Settings.displayRunText, and it closes a MainMenuScreen when closeOnAction is set. copy()
 * duplicates the button and each of its entries, so editing the copy does not change the original.
 */
package cn.ixvemex.generated.modc04a43a3.data;

import cn.ixvemex.generated.modc04a43a3.config.Settings;
import cn.ixvemex.generated.modc04a43a3.handler.KeybindSimulator;
import cn.ixvemex.generated.modc04a43a3.ui.MainMenuScreen;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_634;

/** 一个功能按钮：名称、图标、按键绑定、动作序列。 */
public final class ActionButtonData {

  /**
   * These are the only type values run() acts on; an entry with any other type is skipped without
   * a message.
   */
  public static final String TYPE_COMMAND = "cmd";
  public static final String TYPE_KEYBIND = "key";

  /** 功能名：翻译键或直接文本。 */
  public String name = "";

  /** 图标键：内置图标名、u: 加贴图相对路径或 i: 加物品 id（见 IconManager）。 */
  public String icon = "default";

  /** 绑定的按键 id，留空表示不绑定。 */
  public String keybind = "";

  /** 按顺序执行的动作列表。 */
  public List<ActionEntry> actions = new ArrayList<>();

  public static final class ActionEntry {
    /** 动作类型：cmd 发指令，key 按按键。 */
    @SerializedName("type") public String type = TYPE_COMMAND;

    /** cmd：指令（开头的 / 可省略）；key：按键 id。 */
    @SerializedName("value") public String value = "";

    /**
     * Field initializers give defaults of type "cmd" and an empty value when the JSON omits them.
     */
    public ActionEntry() {
    }

    public ActionEntry(String type, String value) {
      this.type = type;
      this.value = value;
    }

    public ActionEntry copy() {
      return new ActionEntry(this.type, this.value);
    }
  }

  public ActionButtonData() {
  }

  public ActionButtonData(String name, String icon, List<ActionEntry> actions) {
    this.name = name;
    this.icon = icon;
    // Copies into a new ArrayList, so the button can still be edited when the caller passed an
    // immutable list such as one from List.of.
    this.actions = new ArrayList<>(actions);
  }

  /**
   * Each entry is copied individually, so changing an entry of the copy leaves this button's
   * entries untouched.
   */
  public ActionButtonData copy() {
    ActionButtonData c = new ActionButtonData();
    c.name = this.name;
    c.icon = this.icon;
    c.keybind = this.keybind;
    c.actions = new ArrayList<>();
    for (ActionEntry e : this.actions) {
      c.actions.add(e.copy());
    }
    return c;
  }

  /** 按序执行所有动作，并提示功能名（动作为空时不提示）。 */
  public void run(class_310 client, boolean fromHotkey) {
    // Fetched once before the loop. When it is null, each command entry shows the not-in-game hint
    // and is skipped, but key entries still run.
    class_634 handler = client.method_1562();

    // Set only when a command was actually sent or a key was pressed; null entries, blank commands
    // and unknown types leave it false, so no hint is shown for them.
    boolean ranSomething = false;
    for (ActionEntry entry : this.actions) {
      if (entry == null || entry.value == null) {
        continue;
      }
      if (TYPE_COMMAND.equals(entry.type)) {
        if (handler == null) {
          client.field_1705.method_1758(
              class_2561.method_43471("hint.quickmenu_plus.not_in_game"), false);
          continue;
        }
        // Strips just one leading slash: "/time set day" becomes "time set day", and "//x" becomes
        // "/x".
        String cmd = entry.value.startsWith("/") ? entry.value.substring(1) : entry.value;
        if (!cmd.isBlank()) {
          handler.method_45731(cmd);
          ranSomething = true;
        }
      } else if (TYPE_KEYBIND.equals(entry.type)) {
        KeybindSimulator.press(entry.value);
        ranSomething = true;
      }
    }

    // 按配置决定是否提示正在运行的功能
    Settings.DisplayRunText displayRunText =
        Settings.get().displayRunText != null ? Settings.get().displayRunText : Settings.DisplayRunText.ALWAYS;
    // ALWAYS shows the hint on any run, NEVER never shows it, and KEYBIND_ONLY shows it only when
    // fromHotkey is true; for example, KEYBIND_ONLY with fromHotkey false fails the last clause.
    final String displayRunTextPolicy = displayRunText.name();
    if (ranSomething
        && !"NEVER".equals(displayRunTextPolicy)
        && (!"KEYBIND_ONLY".equals(displayRunTextPolicy) || fromHotkey)) {
      class_2561 label = LocaleStore.resolveName(client, this.name);
      client.field_1705.method_1758(
          class_2561.method_43469("hint.quickmenu_plus.running", label), false);
    }

    // Runs even when nothing executed, but only closes the screen when the current one is a
    // MainMenuScreen.
    if (Settings.get().closeOnAction
        && client.field_1755 instanceof MainMenuScreen) {
      client.method_1507(null);
    }
  }
}

/*
 * Holds the shared in-memory button list and mirrors it to actions.json as an object with a single
 * "buttons" array. load() rebuilds the list from that file, replacing null fields with defaults,
 * or seeds two demo command buttons and saves them when the file is missing. add, set, remove and
 * move each save right after changing the list. If the file exists but cannot be read, saving is
 * blocked until a later load succeeds, so an empty list never overwrites that file. tickHotkeys
 * runs every button whose binding, looked up by its keybind id, reports true from method_1436, and
 * passes fromHotkey as true.
 */
package cn.ixvemex.generated.modc04a43a3.data;

import cn.ixvemex.generated.modc04a43a3.QuickMenuPlus;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_304;
import net.minecraft.class_310;

/** 管理动作按钮列表：持久化，并按绑定键触发。 */
public final class ActionStore {

  /**
   * Wrapper whose only purpose is to make the JSON top level an object with a "buttons" array.
   */
  private static final class ActionsFile {
    public List<ActionButtonData> buttons = new ArrayList<>();
  }

  /**
   * Changes made directly to this list are written to disk only by the next save().
   */
  public static final List<ActionButtonData> BUTTONS = new ArrayList<>();

  /** Set when the file exists but could not be read, so save() leaves it untouched. */
  private static boolean loadFailed;

  private ActionStore() {
  }

  public static Path file() {
    return QuickMenuPlus.CONFIG_DIR.resolve("actions.json");
  }

  public static void load() {
    // Clears first so that a reload does not duplicate buttons; on a failed read, the list is left
    // empty or partly filled.
    BUTTONS.clear();
    loadFailed = false;
    try {
      Path path = file();
      if (Files.exists(path)) {
        String json = Files.readString(path, StandardCharsets.UTF_8);
        ActionsFile parsed = QuickMenuPlus.GSON.fromJson(json,
            new TypeToken<ActionsFile>() {
            }.getType());
        if (parsed != null && parsed.buttons != null) {
          for (ActionButtonData data : parsed.buttons) {
            // Skips null array elements and fills in missing fields, so later code can call
            // isBlank and iterate without null checks; a blank icon becomes "default".
            if (data == null) {
              continue;
            }
            if (data.name == null) {
              data.name = "";
            }
            if (data.icon == null || data.icon.isBlank()) {
              data.icon = "default";
            }
            if (data.keybind == null) {
              data.keybind = "";
            }
            if (data.actions == null) {
              data.actions = new ArrayList<>();
            }
            BUTTONS.add(data);
          }
        }
      } else {
        // 首次安装：写入两个示例按钮
        BUTTONS.add(new ActionButtonData(
            "quickmenu_plus.action.home_demo",
            "home",
            List.of(new ActionButtonData.ActionEntry(ActionButtonData.TYPE_COMMAND, "time set day"))));
        BUTTONS.add(new ActionButtonData(
            "quickmenu_plus.action.creative_demo",
            "sword",
            List.of(new ActionButtonData.ActionEntry(ActionButtonData.TYPE_COMMAND, "gamemode creative"))));
        // loadFailed is false on this path, so the demo buttons are actually written.
        save();
      }
    } catch (Exception e) {
      // Blocks save() until a later load succeeds, so the unreadable file is not replaced.
      loadFailed = true;
      System.err.println("[quickmenu_plus] 读取 actions.json 失败: " + e);
    }
  }

  public static void save() {
    if (loadFailed) {
      return;
    }
    try {
      Files.createDirectories(file().getParent());
      ActionsFile wrapper = new ActionsFile();
      // The wrapper refers to BUTTONS itself, so it serializes the live list.
      wrapper.buttons = BUTTONS;
      Files.writeString(file(), QuickMenuPlus.GSON.toJson(wrapper), StandardCharsets.UTF_8);
    } catch (Exception e) {
      System.err.println("[quickmenu_plus] 写入 actions.json 失败: " + e);
    }
  }

  public static void add(ActionButtonData data) {
    BUTTONS.add(data);
    save();
  }

  public static void set(int index, ActionButtonData data) {
    BUTTONS.set(index, data);
    save();
  }

  public static void remove(int index) {
    // An out-of-range index is ignored and nothing is saved.
    if (index >= 0 && index < BUTTONS.size()) {
      BUTTONS.remove(index);
      save();
    }
  }

  /**
   * Exchanges two positions rather than shifting the items in between: with from 0 and to 2,
   * [A,B,C] becomes [C,B,A]. If either index is invalid, nothing changes and nothing is saved.
   */
  public static void move(int from, int to) {
    if (from < 0 || from >= BUTTONS.size() || to < 0 || to >= BUTTONS.size()) {
      return;
    }
    Collections.swap(BUTTONS, from, to);
    save();
  }

  /** 绑定的按键刚被按下时触发对应按钮的动作。 */
  public static void tickHotkeys(class_310 client) {
    for (ActionButtonData data : BUTTONS) {
      // Buttons without a keybind are skipped, and an id for which method_65807 returns null is
      // ignored.
      if (data.keybind == null || data.keybind.isBlank()) {
        continue;
      }
      class_304 binding = class_304.method_65807(data.keybind);
      if (binding != null && binding.method_1436()) {
        data.run(client, true);
      }
    }
  }
}

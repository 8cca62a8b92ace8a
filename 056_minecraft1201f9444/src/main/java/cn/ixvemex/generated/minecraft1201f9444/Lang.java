/*
 * Builds translatable chat components under four key prefixes, each made from the mod id, and
 * passes an English fallback plus optional format arguments. guiStr is the only method that
 * returns plain text, which it gets by resolving the gui component straight away.
 */
package cn.ixvemex.generated.minecraft1201f9444;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * 语言键帮助类：将技能编辑面板的文字接入 Minecraft 原生本地化系统，
 * 代码里写的是缺少翻译时使用的英文回落文本。
 */
public final class Lang {

  /** 文案中的运行时占位符。 */
  public static final String TARGET = "%target%";

  /**
   * Each prefix ends in a dot, so gui("save", ...) looks up gui.visual_entity_skill_edit.save; a
   * key that itself starts with a dot produces a double dot.
   */
  private static final String GUI = "gui." + SkillEditorMod.MOD_ID + ".";
  private static final String MSG = "msg." + SkillEditorMod.MOD_ID + ".";
  private static final String TIP = "tooltip." + SkillEditorMod.MOD_ID + ".";
  private static final String CMD = "cmd." + SkillEditorMod.MOD_ID + ".";

  private Lang() {}

  /** 面板 UI 文案：键 gui.<modid>.key。 */
  public static MutableComponent gui(String key, String enFallback, Object... args) {
    return Component.m_264642_(GUI + key, enFallback, args);
  }

  /** 同 gui，但直接取纯字符串（按钮文案等用处）。 */
  public static String guiStr(String key, String enFallback, Object... args) {
    // The text is resolved once, here, so a caller that keeps the returned string holds a fixed
    // value rather than a component.
    return gui(key, enFallback, args).getString();
  }

  /** 服务端提示：键 msg.<modid>.key。 */
  public static MutableComponent msg(String key, String enFallback, Object... args) {
    return Component.m_264642_(MSG + key, enFallback, args);
  }

  /** 物品说明：键 tooltip.<modid>.key。 */
  public static MutableComponent tip(String key, String enFallback, Object... args) {
    return Component.m_264642_(TIP + key, enFallback, args);
  }

  /** 命令反馈：键 cmd.<modid>.key。 */
  public static MutableComponent cmd(String key, String enFallback, Object... args) {
    return Component.m_264642_(CMD + key, enFallback, args);
  }
}

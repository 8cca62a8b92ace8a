/*
 * Holds one command-menu button: label, icon, category, command list, spacing flag and an optional
 * key with modifiers. normalize fills defaults after loading, and cleanCommand, firstCommand and
 * cat return trimmed views without changing the stored text.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.ArrayList;
import java.util.List;

/**
 * 命令菜单里的一个按钮。
 */
public final class CmdButton {
    public String id;
    /** 菜单上显示的字。 */
    public String name;
    public String icon;
    /** 分类名；空串 = 未分类。 */
    public String category;
    /** 要执行的命令，可带前导 '/'，用到时再清理。 */
    public List<String> commands;
    /** 多条命令之间是否留间隔。 */
    public boolean delayBetween;
    public boolean chatInputOnly;
    /** -1 = 没绑键。 */
    public int keyType;
    public int keyCode;
    public boolean shift;
    public boolean ctrl;
    public boolean alt;

    public CmdButton() {}

    public CmdButton(String id, String name, String icon, List<String> commands, boolean delayBetween) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        // Copies the list so later edits to the caller's list do not affect the button.
        this.commands = new ArrayList<>(commands);
        this.delayBetween = delayBetween;
        this.keyType = -1;
        this.keyCode = -1;
    }

    public boolean hasKey() {
        // Both values must be non-negative; either one at -1 means no key is bound.
        return keyType >= 0 && keyCode >= 0;
    }

    /**
     * 补齐缺省值：空 id 生成新 id，null 字段换成空值，去掉 null 命令，无效键位统一成 -1。
     */
    public void normalize() {
        if (id == null || id.isEmpty()) id = CmdMenuConfig.newId();
        if (name == null) name = "";
        if (icon == null) icon = "";
        if (category == null) category = "";
        if (commands == null) commands = new ArrayList<>();
        commands.removeIf(c -> c == null);
        // Only a negative keyType resets keyCode; a valid keyType with a negative keyCode is left
        // unchanged.
        if (keyType < 0) { keyType = -1; keyCode = -1; }
    }

    /** 一条命令文本收拾干净：trim + 砍前导 '/'；空了返 null。 */
    public static String cleanCommand(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        // Spaces are trimmed before and after the slash is removed: "  / tp x " becomes "tp x".
        if (s.startsWith("/")) s = s.substring(1).trim();
        return s.isEmpty() ? null : s;
    }

    /** 第一条可用命令（trim + 脱 '/'）；没有可用的返 null。 */
    public String firstCommand() {
        // Entries that clean to null are skipped: ["/", " /home"] returns "home".
        for (String s : commands) {
            String c = cleanCommand(s);
            if (c != null) return c;
        }
        return null;
    }

    /** 分类清理版：null→空串、trim。 */
    public String cat() {
        return category == null ? "" : category.trim();
    }
}

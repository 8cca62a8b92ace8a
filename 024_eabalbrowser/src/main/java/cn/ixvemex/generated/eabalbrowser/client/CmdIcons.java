/*
 * Turns a stored item ID into a one-item stack for a button icon. A null, blank or unparsable ID,
 * a null registry result, or class_1802.field_8162 yields class_1799.field_8037 instead.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * 命令按钮图标：用 vanilla 物品当图标。
 * 没写或解析不到就返回空物品。
 */
public final class CmdIcons {

    private CmdIcons() {}

    public static class_1799 of(String idStr) {
        if (idStr == null || idStr.isBlank()) return class_1799.field_8037;
        class_2960 id = class_2960.method_12829(idStr.trim());
        if (id == null) return class_1799.field_8037;
        class_1792 it = class_7923.field_41178.method_63535(id);
        if (it == null || it == class_1802.field_8162) return class_1799.field_8037;
        return new class_1799(it);
    }
}

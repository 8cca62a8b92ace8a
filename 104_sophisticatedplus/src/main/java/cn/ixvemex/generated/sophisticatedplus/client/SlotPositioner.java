/*
 * Moves a Slot's position by writing its x and y fields through reflection. Each field is looked
 * up once, when the class loads, by trying candidate names in order. If either field cannot be
 * found, moveTo does nothing and the slot keeps its position, so callers need no fallback of their
 * own.
 */
package cn.ixvemex.generated.sophisticatedplus.client;

import cn.ixvemex.generated.sophisticatedplus.GeneratedMod;

import java.lang.reflect.Field;

import net.minecraft.world.inventory.Slot;

/**
 * 通过反射改写 {@link Slot} 的 x/y 位置字段。
 *
 * <p>字段按 mojang 名查找，SRG 名兜底；都找不到时 {@link #moveTo} 不做任何事。</p>
 */
final class SlotPositioner {

    /** Slot.x 字段；找不到时为 null。 */
    private static final Field X = find("x", "f_40220_");
    /** Slot.y 字段；找不到时为 null。 */
    private static final Field Y = find("y", "f_40221_");

    private SlotPositioner() {
    }

    /** 按候选名依次查找首个存在的字段并设为可访问；都拿不到返回 null。 */
    private static Field find(String... candidateNames) {
        // Names are tried in order and the first match wins, so if "x" exists the second candidate
        // is never checked.
        for (String name : candidateNames) {
            try {
                // getDeclaredField searches only Slot itself, not its superclasses.
                Field field = Slot.class.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // 试下一个名字
            } catch (ReflectiveOperationException e) {
                // 解析失败不抛出，槽位布局退化为不移动
                GeneratedMod.LOGGER.warn("[自动合成] 解析 Slot.{}, 字段失败，标签页槽位布局将退化", name, e);
                // Any other reflective error ends the search at once, without trying the remaining
                // names.
                return null;
            }
        }
        // Reached only when every name was missing; no warning is logged on this path.
        return null;
    }

    /** 把槽位坐标改到 (newX, newY)；字段不可用时不做任何事。 */
    static void moveTo(Slot slot, int newX, int newY) {
        // Both fields must be present, so a slot is never moved on just one axis.
        if (X == null || Y == null) {
            return;
        }
        try {
            X.setInt(slot, newX);
            Y.setInt(slot, newY);
        } catch (IllegalAccessException e) {
            GeneratedMod.LOGGER.warn("[自动合成] 设置 Slot 位置失败", e);
        }
    }
}

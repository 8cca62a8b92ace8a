/*
 * Adds nothing to class_1792: the constructor hands its settings straight through.
 */
package cn.ixvemex.generated.f2.item;

import net.minecraft.class_1792;

/** 截图设备物品：注册并列入创造模式物品栏，没有使用动作。 */
public class ScreenshotDeviceItem extends class_1792 {
    public ScreenshotDeviceItem(class_1792.class_1793 settings) {
        super(settings);
    }
}

/*
 * Accessor a container screen implements to expose its GUI top-left corner and its menu.
 */
package cn.ixvemex.generated.flaming;

import net.minecraft.class_1703;

/** 容器屏幕的访问器：GUI 左上角坐标和菜单。 */
public interface FlamingHandledScreenAccess {
    int flaming$getGuiLeft();
    int flaming$getGuiTop();
    class_1703 flaming$getMenu();
}

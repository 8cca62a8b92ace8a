/*
 * Mixin on the container screen base class that implements the screen-access interface by
 * returning three shadowed fields: the left and top screen offsets and the menu, read fresh on
 * each call. Other mixins cast the screen to this interface to position their overlays.
 */
package cn.ixvemex.generated.flaming.mixin.client;

import cn.ixvemex.generated.flaming.FlamingHandledScreenAccess;

import net.minecraft.class_1703;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Flaming 跨加载器 Mixin — 暴露容器界面的左上角坐标和 menu，供渲染逻辑使用。
 */
@Mixin(class_465.class)
public abstract class HandledScreenPosAccessMixin implements FlamingHandledScreenAccess {

    @Shadow protected int field_2776;
    @Shadow protected int field_2800;
    @Shadow protected class_1703 field_2797;

    @Override
    public int flaming$getGuiLeft() {
        return field_2776;
    }

    @Override
    public int flaming$getGuiTop() {
        return field_2800;
    }

    @Override
    public class_1703 flaming$getMenu() {
        return field_2797;
    }
}

/*
 * Adds three per-state fields to class_10444. ItemModelManagerMixin sets them in one call, and
 * other code reads them through ItemStatePixels. When method_65604 starts drawing, the state is
 * passed to ItemVoxel.ensure before the original draw runs, so the values stored earlier are
 * visible there. The fields start as null, null and false and change only through
 * memoryCanvas$setItem, which writes all three together.
 */
package cn.ixvemex.generated.memorycanvas.client.mixin;

import cn.ixvemex.generated.memorycanvas.client.ItemStatePixels;
import cn.ixvemex.generated.memorycanvas.client.ItemVoxel;

import net.minecraft.class_10444;
import net.minecraft.class_1058;
import net.minecraft.class_11659;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 挂在 {@link class_10444} 上：保存物品的个人绘像素、sprite 与是否涂装（由 {@link ItemModelManagerMixin} 写入），
 * 并在 {@code method_65604} 的 HEAD 调用 {@link ItemVoxel#ensure}。
 */
@Mixin(class_10444.class)
public abstract class ItemRenderStateVoxelMixin implements ItemStatePixels {

    /** 本物品的像素数据。 */
    @Unique private int[] memoryCanvas$itemPixels;
    /** 运行期物品 sprite。 */
    @Unique private class_1058 memoryCanvas$itemSprite;
    /** 本物品是否带个人绘。 */
    @Unique private boolean memoryCanvas$itemPainted;

    @Override public int[] memoryCanvas$getItemPixels() { return this.memoryCanvas$itemPixels; }
    @Override public class_1058 memoryCanvas$getItemSprite() { return this.memoryCanvas$itemSprite; }
    @Override public boolean memoryCanvas$isItemPainted() { return this.memoryCanvas$itemPainted; }
    /**
     * Stores the array reference without copying it. ItemModelManagerMixin may pass its shared
     * WHITE array, which must then stay unmodified.
     */
    @Override
    public void memoryCanvas$setItem(int[] pixels, class_1058 sprite, boolean painted) {
        this.memoryCanvas$itemPixels = pixels;
        this.memoryCanvas$itemSprite = sprite;
        this.memoryCanvas$itemPainted = painted;
    }

    @Inject(
            method = "method_65604(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;III)V",
            at = @At("HEAD")
    )
    private void memoryCanvas$ensureVoxel(class_4587 matrices, class_11659 queue, int light, int overlay, int outlineColor, CallbackInfo ci) {
        // Runs at HEAD on every call to method_65604, so ensure is invoked on each draw of the
        // state, not just once.
        ItemVoxel.ensure((class_10444) (Object) this);
    }
}

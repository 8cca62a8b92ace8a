/*
 * Before class_10442 fills an item render state, looks up the stack's texture key and records
 * per-item pixel data on that state. With no key, the record is reset to null, null, false, which
 * clears whatever an earlier call left there. With a key, the key goes to method_70946, the pixels
 * come from ItemPaint or the shared WHITE array, and MemoryFaceAtlas turns them into a sprite.
 * ItemRenderStateVoxelMixin then reads these values when the state is drawn. WHITE holds 256
 * entries of 0xFFFFFFFF and is shared by every unpainted item, so no receiver may modify it.
 */
package cn.ixvemex.generated.memorycanvas.client.mixin;

import cn.ixvemex.generated.memorycanvas.ItemPaint;
import cn.ixvemex.generated.memorycanvas.client.ItemStatePixels;
import cn.ixvemex.generated.memorycanvas.client.MemoryFaceAtlas;

import java.util.Arrays;

import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_1058;
import net.minecraft.class_11566;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 物品的个人绘注入点（{@code class_10442#method_65596} 的 HEAD）。
 * 若物品带贴图 key，则把 key 写进 state，并把像素数组与 {@link MemoryFaceAtlas} 给出的运行期 {@link class_1058}
 * 记到 state 上，供 {@link ItemRenderStateVoxelMixin} 使用；否则清空这些记录。
 */
@Mixin(class_10442.class)
public abstract class ItemModelManagerMixin {

    /** 未涂装物品使用的全白像素数组。 */
    private static final int[] WHITE = new int[256];
    static { Arrays.fill(WHITE, 0xFFFFFFFF); }

    @Inject(
            method = "method_65596(Lnet/minecraft/class_10444;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_1937;Lnet/minecraft/class_11566;I)V",
            at = @At("HEAD")
    )
    private void memoryCanvas$captureItemPaint(class_10444 state, class_1799 stack, class_811 displayContext,
                                               class_1937 world, class_11566 heldItemContext, int seed, CallbackInfo ci) {
        try {
            // The cast works only because ItemRenderStateVoxelMixin adds ItemStatePixels to
            // class_10444; a failed cast would be swallowed by the catch below.
            ItemStatePixels holder = (ItemStatePixels) (Object) state;
            String key = ItemPaint.existingTextureKey(stack);
            if (key == null) {
                holder.memoryCanvas$setItem(null, null, false);
                return;
            }
            // The key is written before the pixel and sprite step, so it stays on the state even
            // if that step throws.
            state.method_70946(key);
            // 无个人绘时用全白像素。
            int[] painted = ItemPaint.pixels(stack);
            // An item with a key but no painting counts as unpainted and gets the WHITE pixels.
            boolean isPainted = (painted != null);
            int[] pixels = isPainted ? painted : WHITE;
            // sprite 为 null 时像素也不记录。
            class_1058 sprite = MemoryFaceAtlas.acquireItemSprite(key, pixels);
            // The stored pixels are non-null only when the sprite is non-null, while isPainted
            // still reports what ItemPaint returned.
            holder.memoryCanvas$setItem(sprite == null ? null : pixels, sprite, isPainted);
        } catch (Throwable ignored) {
            // 兜底：绝不中断物品渲染主链。
        }
    }
}

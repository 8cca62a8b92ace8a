package cn.ixvemex.generated.tooltiplore.mixin;

import net.minecraft.class_167;
import net.minecraft.class_185;
import net.minecraft.class_456;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes an {@link class_456}'s laid-out position ({@code x} /
 * {@code y}), its {@link class_185} display and its
 * {@link class_167} progress.
 */
@Mixin(class_456.class)
public interface AdvancementWidgetAccessor {
    /**
     * Widget position in tab layout space, before the scroll origin is applied.
     */
    @Accessor("field_2711")
    int tooltipLore$widgetX();
    @Accessor("field_2710")
    int tooltipLore$widgetY();
    /**
     * May differ per widget; the card reads display and progress from here.
     */
    @Accessor("field_2712")
    class_185 tooltipLore$display();
    @Accessor("field_2714")
    class_167 tooltipLore$progress();
}

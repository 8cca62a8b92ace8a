/*
 * Mixin accessor: casting a handled screen to this interface reads its private focused slot and
 * container bounds.
 */
package cn.ixvemex.generated.tooltiplore.mixin;

import net.minecraft.class_1735;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Gives the lore window the {@link net.minecraft.class_465}'s focused
 * slot and container geometry.
 */
@Mixin(class_465.class)
public interface HandledScreenAccessor {
    @Accessor("field_2787")
    class_1735 tooltipLoreFocusedSlot();

    /**
     * Left edge of the container, which gives its top-left corner when paired with guiY.
     */
    @Accessor("field_2776")
    int tooltipLoreGuiX();

    @Accessor("field_2800")
    int tooltipLoreGuiY();

    /**
     * Container width; guiX plus this value gives the right edge.
     */
    @Accessor("field_2792")
    int tooltipLoreGuiWidth();

    @Accessor("field_2779")
    int tooltipLoreGuiHeight();
}

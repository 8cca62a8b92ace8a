package cn.ixvemex.generated.tooltiplore.mixin;

import java.util.Map;

import net.minecraft.class_454;
import net.minecraft.class_456;
import net.minecraft.class_8779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the advancement screen tab's laid-out widgets (the {@code widgets}
 * map) and scroll origin, so the lore overlay can hit-test advancement
 * slots and place cards relative to the same layout the vanilla screen
 * renders. Used by {@link cn.ixvemex.generated.tooltiplore.client.AdvLore}.
 */
@Mixin(class_454.class)
public interface AdvancementTabAccessor {
    /**
     * Returns the tab's live widget map keyed by advancement entry; callers iterate it to hit-test
     * slots against the same layout the screen draws.
     */
    @Accessor("field_2685")
    Map<class_8779, class_456> tooltipLore$widgets();
    /**
     * Scroll origin in the tab's pane coordinates, added to a widget's x to get its drawn
     * position.
     */
    @Accessor("field_2690")
    double tooltipLore$originX();
    @Accessor("field_2689")
    double tooltipLore$originY();
}

/*
 * Mixin accessor: casting the advancements screen to this interface gives read access to its
 * private selected-tab field.
 */
package cn.ixvemex.generated.tooltiplore.mixin;

import net.minecraft.class_454;
import net.minecraft.class_457;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the screen's currently selected advancement tab. */
@Mixin(class_457.class)
public interface AdvancementsScreenAccessor {
    /**
     * Getter only; no setter is declared.
     */
    @Accessor("field_2720")
    class_454 tooltipLore$selectedTab();
}

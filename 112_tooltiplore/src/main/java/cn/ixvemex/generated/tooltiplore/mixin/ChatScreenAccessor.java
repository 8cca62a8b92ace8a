package cn.ixvemex.generated.tooltiplore.mixin;

import net.minecraft.class_2583;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@link class_408}'s text-style lookup at a screen position.
 */
@Mixin(class_408.class)
public interface ChatScreenAccessor {
    /**
     * Invokes the private lookup; it may return null where no text lies under the position.
     */
    @Invoker("method_44052")
    class_2583 tooltipLore$getTextStyleAt(double mouseX, double mouseY);
}

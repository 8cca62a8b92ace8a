/*
 * Neutral status effect tied to one ElementType, coloured by it, with the element kept so callers
 * can read it back.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** 单属性印记状态效果。 */
public final class ElementAttachmentEffect extends MobEffect {

    private final ElementType element;

    public ElementAttachmentEffect(ElementType element) {
        // The mask drops the colour's top byte.
        super(MobEffectCategory.NEUTRAL, element.color() & 0xFFFFFF);
        this.element = element;
    }

    public ElementType element() {
        return element;
    }
}

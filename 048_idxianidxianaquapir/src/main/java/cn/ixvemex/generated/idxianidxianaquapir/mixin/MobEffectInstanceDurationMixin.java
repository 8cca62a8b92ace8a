/*
 * Mixes the duration-writer interface into MobEffectInstance so callers can cast an instance and
 * set its private duration field directly.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.event.MobEffectDurationWriter;

import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(MobEffectInstance.class)
public abstract class MobEffectInstanceDurationMixin implements MobEffectDurationWriter {
    @Shadow(aliases = "f_19503_")
    private int duration;

    @Override
    public void immortalSpells$writeDuration(int ticks) {
        // Plain assignment with no range check, so zero or negative ticks are stored unchanged.
        this.duration = ticks;
    }
}

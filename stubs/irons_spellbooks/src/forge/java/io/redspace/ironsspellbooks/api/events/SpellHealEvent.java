// Stand-in for Iron's Spellbooks' SpellHealEvent (Forge form): a caster's spell heals a target.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;

public class SpellHealEvent extends LivingEvent {
    private final LivingEntity target;

    public SpellHealEvent(LivingEntity castingEntity, LivingEntity target) {
        super(castingEntity);
        this.target = target;
    }

    public LivingEntity getTargetEntity() {
        return target;
    }
}

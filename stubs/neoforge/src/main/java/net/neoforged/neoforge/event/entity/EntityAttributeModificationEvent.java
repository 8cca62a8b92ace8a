// Stand-in for NeoForge's EntityAttributeModificationEvent: mods add attributes to entity types'
// defaults (posted on the mod bus); the bases added are kept in DefaultAttributes.
package net.neoforged.neoforge.event.entity;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;

public class EntityAttributeModificationEvent extends Event {
    public boolean has(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        return DefaultAttributes.getSupplier(type).containsKey(attribute.value());
    }

    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute, double value) {
        DefaultAttributes.getSupplier(type).put(attribute.value(), value);
    }
}

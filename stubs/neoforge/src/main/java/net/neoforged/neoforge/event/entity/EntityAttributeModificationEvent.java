// Stand-in for NeoForge's EntityAttributeModificationEvent: mods add attributes to entity types'
// defaults (posted on the mod bus); the suppliers are DefaultAttributes'.
package net.neoforged.neoforge.event.entity;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;

public class EntityAttributeModificationEvent extends Event {
    public boolean has(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        return supplier != null && supplier.hasAttribute(attribute.value());
    }

    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute, double value) {
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        AttributeSupplier.Builder builder = supplier == null ? AttributeSupplier.builder() : new AttributeSupplier.Builder(supplier);
        // Each call writes a rebuilt supplier straight into DefaultAttributes.SUPPLIERS, unlike
        // NeoForge, which gathers builders in the event and merges them only after it is posted.
        DefaultAttributes.SUPPLIERS.put(type, builder.add(attribute.value(), value).build());
    }

    /** Every entity type that has default attributes. */
    @SuppressWarnings("unchecked")
    public java.util.List<EntityType<? extends LivingEntity>> getTypes() {
        java.util.List<EntityType<? extends LivingEntity>> types = new java.util.ArrayList<>();
        for (EntityType<?> type : net.minecraft.world.entity.ai.attributes.DefaultAttributes.SUPPLIERS.keySet()) types.add((EntityType<? extends LivingEntity>) type);
        return types;
    }

    /** Adds the attribute at its default value. */
    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        add(type, attribute, attribute.value().getDefaultValue());
    }
}

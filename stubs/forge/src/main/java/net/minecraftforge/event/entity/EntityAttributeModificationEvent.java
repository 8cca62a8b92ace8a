// Stand-in for Forge's EntityAttributeModificationEvent: posted on the mod bus after the attribute
// suppliers are made, for mods to give entity types more attributes. Every entity of the stand-in has
// every attribute at its default, so an added one is recorded as the type's.
package net.minecraftforge.event.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeModificationEvent extends Event {
    private final Map<EntityType<?>, AttributeSupplier> suppliers;
    private final Map<EntityType<?>, Set<Attribute>> added = new HashMap<>();

    public EntityAttributeModificationEvent(Map<EntityType<?>, AttributeSupplier> suppliers) {
        this.suppliers = suppliers;
    }

    /** The entity types that have attributes. */
    @SuppressWarnings("unchecked")
    public List<EntityType<? extends LivingEntity>> getTypes() {
        List<EntityType<? extends LivingEntity>> types = new java.util.ArrayList<>();
        for (EntityType<?> type : suppliers.keySet()) {
            types.add((EntityType<? extends LivingEntity>) type);
        }
        return types;
    }

    public void add(EntityType<? extends LivingEntity> type, Attribute attribute) {
        added.computeIfAbsent(type, t -> new HashSet<>()).add(attribute);
    }

    /**
     * The value is ignored here, unlike Forge, which sets it as the attribute's base.
     */
    public void add(EntityType<? extends LivingEntity> type, Attribute attribute, double value) {
        add(type, attribute);
    }

    public boolean has(EntityType<? extends LivingEntity> type, Attribute attribute) {
        AttributeSupplier supplier = suppliers.get(type);
        return supplier != null && supplier.hasAttribute(attribute) || added.getOrDefault(type, Set.of()).contains(attribute);
    }
}

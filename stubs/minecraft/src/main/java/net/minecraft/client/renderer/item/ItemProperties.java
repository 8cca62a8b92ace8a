// Stand-in for Minecraft's ItemProperties: the model properties of items (a model picks its override
// by their values), registered per item by the client.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();
    /** The properties every item has. */
    private static final Map<ResourceLocation, ItemPropertyFunction> GENERIC_PROPERTIES = new HashMap<>();

    static {
        // the bow's own: how far it is drawn (ticks in use over 20) and whether the entity holding it is drawing it
        register(Items.BOW, new ResourceLocation("pull"), (ClampedItemPropertyFunction) (stack, level, entity, seed) ->
            entity == null || entity.getUseItem() != stack ? 0.0F : (stack.getUseDuration() - entity.getUseItemRemainingTicks()) / 20.0F);
        register(Items.BOW, new ResourceLocation("pulling"), (ClampedItemPropertyFunction) (stack, level, entity, seed) ->
            entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1.0F : 0.0F);
    }

    public static ItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        register(item, name, (ItemPropertyFunction) property);
        return property;
    }

    /** Public here as a mod's access transformer makes it: an unclamped property for the item. */
    public static void register(Item item, ResourceLocation name, ItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, property);
    }

    /** A property every item has. */
    public static ClampedItemPropertyFunction registerGeneric(ResourceLocation name, ClampedItemPropertyFunction property) {
        registerGeneric(name, (ItemPropertyFunction) property);
        return property;
    }

    private static ItemPropertyFunction registerGeneric(ResourceLocation name, ItemPropertyFunction property) {
        GENERIC_PROPERTIES.put(name, property);
        return property;
    }

    /** The item's property of that name, or null. */
    public static ItemPropertyFunction getProperty(Item item, ResourceLocation name) {
        ItemPropertyFunction own = PROPERTIES.getOrDefault(item, Map.of()).get(name);
        return own != null ? own : GENERIC_PROPERTIES.get(name);
    }
}

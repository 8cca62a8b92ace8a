// Stand-in for Minecraft's ContextAwarePredicate: an advancement criterion's conditions on an entity
// (its player), tested in that entity's loot context. Only the type: nothing here reads conditions.
package net.minecraft.advancements.critereon;

public class ContextAwarePredicate {
}

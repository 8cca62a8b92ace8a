// Stand-in for Minecraft's CriterionTriggerInstance: a criterion's conditions on its trigger.
package net.minecraft.advancements;

public interface CriterionTriggerInstance {
}

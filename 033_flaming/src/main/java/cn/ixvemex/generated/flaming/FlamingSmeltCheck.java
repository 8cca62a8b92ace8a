/*
 * Recipe check for one recipe type that puts a per-instance cache and custom smelting rules on top
 * of the standard check. It reads slot 0 as the input and returns the Slot's answer when there is
 * one. Otherwise it resolves through the standard check followed by FlamingMod.SMELT.applyCustom
 * and stores the result. On failure it steps down to an uncached resolve, then to the standard
 * check alone.
 */
package cn.ixvemex.generated.flaming;

import java.util.Optional;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1863;
import net.minecraft.class_1874;
import net.minecraft.class_1937;
import net.minecraft.class_3956;

public final class FlamingSmeltCheck implements class_1863.class_7266<class_1263, class_1874> {
   private final class_3956<? extends class_1874> type;
   private final class_1863.class_7266<class_1263, class_1874> vanilla;
   /**
    * One Slot per instance, so each instance remembers only its last lookup.
    */
   private final FlamingSmeltCache.Slot cache = FlamingSmeltCache.newSlot();

   public FlamingSmeltCheck(class_3956<? extends class_1874> type) {
      this.type = type;
      this.vanilla = class_1863.method_42302(type);
   }

   public Optional<class_1874> method_42303(class_1263 container, class_1937 level) {
      try {
         // A container with no slots is treated as an empty input.
         class_1799 input = container.method_5439() > 0 ? container.method_5438(0) : class_1799.field_8037;
         Optional<class_1874> hit = this.cache.cached(level, input, container);
         if (hit != null) {
            return hit;
         } else {
            class_1874 recipe = this.resolve(container, level);
            this.cache.store(level, input, recipe);
            return Optional.ofNullable(recipe);
         }
      } catch (Throwable ignored) {
         try {
            return Optional.ofNullable(this.resolve(container, level));
         } catch (Throwable again) {
            return this.vanilla.method_42303(container, level);
         }
      }
   }

   private class_1874 resolve(class_1263 container, class_1937 level) {
      // The standard result is computed first and handed to the custom rules, which may keep it or
      // replace it.
      Optional<class_1874> vanillaRecipe = this.vanilla.method_42303(container, level);

      try {
         return FlamingMod.SMELT.applyCustom(vanillaRecipe, container, level, this.type).orElse(null);
      } catch (Throwable ignored) {
         // If the custom rules throw, the standard result is used unchanged.
         return vanillaRecipe.orElse(null);
      }
   }
}

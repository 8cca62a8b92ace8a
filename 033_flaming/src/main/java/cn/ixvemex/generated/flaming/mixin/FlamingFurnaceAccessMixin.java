/*
 * Adds state and accessors to the furnace block entity for the rest of the mod, which works
 * through FlamingFurnaceAccess. Construction records the recipe type and replaces the recipe check
 * with FlamingSmeltCheck. The XP payout resolves custom recipe ids through SmeltRules before the
 * recipe manager. Lit time, lit duration and cooking progress pass straight through to the
 * shadowed fields. Campfire mode, campfire tick and the two pair counters are kept only in memory
 * and reset to zero on each load.
 */
package cn.ixvemex.generated.flaming.mixin;

import cn.ixvemex.generated.flaming.FlamingFurnaceAccess;
import cn.ixvemex.generated.flaming.FlamingSmeltCheck;
import cn.ixvemex.generated.flaming.SmeltRules;
import java.util.Optional;

import net.minecraft.class_1263;
import net.minecraft.class_1863;
import net.minecraft.class_1874;
import net.minecraft.class_2960;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2591;
import net.minecraft.class_2609;
import net.minecraft.class_2680;
import net.minecraft.class_3956;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2609.class)
public abstract class FlamingFurnaceAccessMixin implements FlamingFurnaceAccess {
    @Shadow int field_11981;
    @Shadow int field_11980;
    @Shadow int field_11989;
    @Shadow @Final @Mutable private class_1863.class_7266<class_1263, ? extends class_1874> quickCheck;

    @Unique private class_3956<? extends class_1874> flaming$recipeType;
    @Unique private boolean flaming$campfireMode;
    @Unique private int flaming$campfireTick;
    /**
     * Indices 0 and 1 each hold one pair's progress and total.
     */
    @Unique private final int[] flaming$pairProgress = new int[2];
    @Unique private final int[] flaming$pairTotal = new int[2];

    @Inject(method = "<init>", at = @At("TAIL"))
    private void flaming$captureRecipeType(class_2591<?> type, class_2338 pos, class_2680 state,
            class_3956<? extends class_1874> recipeType, CallbackInfo ci) {
        flaming$recipeType = recipeType;
        // the smelt rules reach input 0 through the furnace's own recipe lookup
        quickCheck = new FlamingSmeltCheck(recipeType);
    }

    /** Custom recipes (fl_flaming_remastered:custom_<input>) are not in the recipe manager: their XP comes from the rules. */
    @Redirect(method = "getRecipesToAwardAndPopExperience", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/item/crafting/RecipeManager;byKey(Lnet/minecraft/resources/ResourceLocation;)Ljava/util/Optional;"))
    private Optional<?> flaming$appliedRecipe(class_1863 manager, class_2960 id) {
        class_1874 applied = SmeltRules.appliedRecipe(id);
        // Ids SmeltRules doesn't resolve are looked up in the recipe manager as before.
        return applied != null ? Optional.of(applied) : manager.method_8130(id);
    }

    @Override public int flaming$getLitTime() { return field_11981; }
    @Override public void flaming$setLitTime(int value) { field_11981 = value; }
    @Override public int flaming$getLitDuration() { return field_11980; }
    @Override public void flaming$setLitDuration(int value) { field_11980 = value; }
    @Override public int flaming$getCookingProgress() { return field_11989; }
    @Override public void flaming$setCookingProgress(int value) { field_11989 = value; }
    @Override public class_3956<?> flaming$getRecipeType() { return flaming$recipeType; }
    @Override public boolean flaming$isCampfireMode() { return flaming$campfireMode; }
    @Override public void flaming$setCampfireMode(boolean mode) { flaming$campfireMode = mode; }
    @Override public int flaming$getCampfireTick() { return flaming$campfireTick; }
    @Override public void flaming$setCampfireTick(int tick) { flaming$campfireTick = tick; }
    @Override public int flaming$getPairProgress(int pair) {
        // Out-of-range pairs read as 0; e.g. pair 2 returns 0 rather than throwing.
        return pair >= 0 && pair < flaming$pairProgress.length ? flaming$pairProgress[pair] : 0;
    }

    @Override public void flaming$setPairProgress(int pair, int value) {
        if (pair >= 0 && pair < flaming$pairProgress.length) {
            // Negative progress is stored as 0, e.g. -5 becomes 0; out-of-range pairs are ignored.
            flaming$pairProgress[pair] = Math.max(0, value);
        }
    }

    @Override public int flaming$getPairTotal(int pair) {
        return pair >= 0 && pair < flaming$pairTotal.length ? flaming$pairTotal[pair] : 0;
    }

    @Override public void flaming$setPairTotal(int pair, int value) {
        if (pair >= 0 && pair < flaming$pairTotal.length) {
            // Unlike progress, the total is stored without clamping.
            flaming$pairTotal[pair] = value;
        }
    }

    @Inject(method = "load", at = @At("TAIL"))
    private void flaming$resetRuntimeState(class_2487 tag, CallbackInfo ci) {
        flaming$campfireMode = false;
        flaming$campfireTick = 0;
        flaming$pairProgress[0] = 0;
        flaming$pairProgress[1] = 0;
        flaming$pairTotal[0] = 0;
        flaming$pairTotal[1] = 0;
    }
}

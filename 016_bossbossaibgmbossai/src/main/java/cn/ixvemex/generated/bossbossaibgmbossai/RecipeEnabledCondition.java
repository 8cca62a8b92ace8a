/*
 * Is a recipe-loading condition read from JSON as {"recast": true|false}. It is registered as
 * "recipe_enabled" under the terraria_echoes namespace, and test picks which TuningConfig flag
 * applies.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Recipe condition toggled by the tuning config. */
public record RecipeEnabledCondition(boolean recast) implements ICondition {
    public static final MapCodec<RecipeEnabledCondition> CODEC =
            Codec.BOOL.fieldOf("recast").xmap(RecipeEnabledCondition::new, RecipeEnabledCondition::recast);
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "terraria_echoes");

    static { CONDITIONS.register("recipe_enabled", () -> CODEC); }

    @Override public boolean test(IContext context) {
        // Reads config when the check runs: true checks recastRecipe and false checks sigilRecipe.
        return recast ? TuningConfig.current.recastRecipe : TuningConfig.current.sigilRecipe;
    }
    @Override public MapCodec<? extends ICondition> codec() { return CODEC; }
}

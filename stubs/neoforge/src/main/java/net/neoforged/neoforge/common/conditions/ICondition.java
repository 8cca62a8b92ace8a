// Stand-in for NeoForge's ICondition: a condition in a data file (recipes, loot) that decides
// whether the file loads; its codec is registered under NeoForgeRegistries.Keys.CONDITION_CODECS.
package net.neoforged.neoforge.common.conditions;

public interface ICondition {
    boolean test(IContext context);

    com.mojang.serialization.MapCodec<? extends ICondition> codec();

    /** What a condition may look at while data loads (tags). */
    interface IContext {
        IContext EMPTY = new IContext() { };
    }
}

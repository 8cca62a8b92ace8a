// Stand-in for NeoForge's IBrewingRecipe: a brewing stand recipe (a bottle, an ingredient, the result).
package net.neoforged.neoforge.common.brewing;

import standin.BrewingMix;

public interface IBrewingRecipe extends BrewingMix {
}

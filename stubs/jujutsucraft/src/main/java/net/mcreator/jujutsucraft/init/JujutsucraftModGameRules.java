// Stand-in for JujutsuCraft's JujutsucraftModGameRules: the two rules add-ons read.
package net.mcreator.jujutsucraft.init;

import net.minecraft.world.level.GameRules;

public class JujutsucraftModGameRules {
    /** Whether sorcerers gain fame (JujutsuCraft's jujutsuGainFame, on by default). */
    public static final GameRules.Key<GameRules.BooleanValue> JUJUTSU_GAIN_FAME = GameRules.register("jujutsuGainFame", GameRules.Category.PLAYER, GameRules.BooleanValue.create(true));
    /** The scale of the fame needed for each grade (JujutsuCraft's jujutsuUpgradeDifficulty, 1 by default). */
    public static final GameRules.Key<GameRules.IntegerValue> JUJUTSUUPGRADEDIFFICULTY = GameRules.register("jujutsuUpgradeDifficulty", GameRules.Category.PLAYER, GameRules.IntegerValue.create(1));

    public static void load() {
    }
}

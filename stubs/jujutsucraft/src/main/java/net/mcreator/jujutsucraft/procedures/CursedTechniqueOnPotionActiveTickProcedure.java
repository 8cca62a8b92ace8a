// Stand-in for JujutsuCraft's CursedTechniqueOnPotionActiveTickProcedure: run every tick of the
// cursed technique effect, it casts the skill planned in the entity's "skill" data. JujutsuCraft's
// own techniques are not part of the stand-in, so the stock tick casts nothing: an add-on's mixin
// casts its own skills ahead of it.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class CursedTechniqueOnPotionActiveTickProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
    }
}

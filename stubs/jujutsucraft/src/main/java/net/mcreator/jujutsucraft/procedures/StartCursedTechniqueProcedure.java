// Stand-in for JujutsuCraft's StartCursedTechniqueProcedure: the technique key starts the selected
// skill. Unless cooling down, it plans skill technique * 100 + slot in the entity's "skill" data,
// pays the slot's cursed power and gives the cursed technique effect, whose tick casts it.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class StartCursedTechniqueProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof LivingEntity living) || living.hasEffect(JujutsucraftModMobEffects.COOLDOWN_TIME.get())
                || living.hasEffect(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
            return;
        }
        JujutsucraftModVariables.PlayerVariables variables = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (variables == null) {
            return;
        }
        boolean creative = entity instanceof Player player && player.isCreative();
        if (!creative) {
            if (variables.PlayerCursePower < variables.PlayerSelectCurseTechniqueCost) {
                if (entity instanceof Player player) {
                    player.displayClientMessage(Component.translatable("jujutsu.message.dont_use"), true);
                }
                return;
            }
            variables.PlayerCursePower -= variables.PlayerSelectCurseTechniqueCost;
        }
        entity.getPersistentData().putDouble("skill", variables.PlayerCurseTechnique * 100 + variables.PlayerSelectCurseTechnique);
        variables.syncPlayerVariables(entity);
        living.addEffect(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), 20, 0, false, false));
    }
}

// Stand-in for SlashBlade's ItemSlashBlade (NeoForge form): a sword whose stacks carry a blade
// state (BladeStateAccess); a kill made with it counts on its state. Its combos and slash arts are
// SlashBlade's own and are not rebuilt.
package mods.flammpfeil.slashblade.item;

import mods.flammpfeil.slashblade.capability.slashblade.BladeStateAccess;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

public class ItemSlashBlade extends SwordItem {
    public ItemSlashBlade(Tier tier, Properties properties) {
        super(tier, properties);
    }

    /** A hit with the blade; a kill adds one to its kill count. */
    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!target.isAlive()) {
            BladeStateAccess.of(stack).ifPresent(state -> state.setKillCount(state.getKillCount() + 1));
        }
        return true;
    }
}

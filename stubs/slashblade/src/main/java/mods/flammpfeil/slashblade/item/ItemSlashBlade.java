// Stand-in for SlashBlade's ItemSlashBlade: a sword whose stacks have a blade state (the BLADESTATE
// capability); a kill made with it counts on its state. Its combos and slash arts are SlashBlade's
// own and are not rebuilt.
package mods.flammpfeil.slashblade.item;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.capability.slashblade.SlashBladeState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;

public class ItemSlashBlade extends SwordItem {
    public static final Capability<ISlashBladeState> BLADESTATE = new Capability<>("slashblade:bladestate");

    static {
        BLADESTATE.attach(holder -> holder instanceof ItemStack stack && stack.getItem() instanceof ItemSlashBlade
                ? new SlashBladeState(stack) : null);
    }

    public ItemSlashBlade(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
        super(tier, attackDamage, attackSpeed, properties);
    }

    /** A hit with the blade; a kill adds one to its kill count. */
    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!target.isAlive()) {
            stack.getCapability(BLADESTATE).ifPresent(state -> state.setKillCount(state.getKillCount() + 1));
        }
        return true;
    }

    /** Wear on the blade: its state's damage grows by the amount; at the item's durability it breaks. */
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity, java.util.function.Consumer<T> onBroken) {
        stack.getCapability(BLADESTATE).ifPresent(state -> {
            state.setDamage(state.getDamage() + amount);
            if (stack.getMaxDamage() > 0 && state.getDamage() >= stack.getMaxDamage()) {
                state.setBroken(true);
            }
        });
        return 0;
    }

    /** The blade's own tick (its combo timing and slash arts) is SlashBlade's and not rebuilt. */
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }
}

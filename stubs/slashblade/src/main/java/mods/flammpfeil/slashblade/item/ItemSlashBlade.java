// Stand-in for SlashBlade's ItemSlashBlade: a sword whose stacks have a blade state (the BLADESTATE
// capability); a kill made with it counts on its state. A press moves combo A's chain on; SlashBlade's
// other combos and slash arts are its own and are not rebuilt.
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

    /** Using the blade moves its combo on a step (none, or a state with no next, starts combo_a1) and strikes its
     * locked target within reach; held, it charges its slash art until let go. */
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        if (!level.isClientSide()) player.getItemInHand(hand).getCapability(BLADESTATE).ifPresent(state -> {
            var current = mods.flammpfeil.slashblade.registry.ComboStateRegistry.REGISTRY.get().getValue(state.getComboSeq());
            var next = current == null ? mods.flammpfeil.slashblade.registry.ComboStateRegistry.NONE.getId() : current.getNext(player);
            state.updateComboSeq(player, next.equals(mods.flammpfeil.slashblade.registry.ComboStateRegistry.NONE.getId())
                ? mods.flammpfeil.slashblade.registry.ComboStateRegistry.COMBO_A1.getId() : next);
            Entity target = state.getTargetEntity(level);
            if (target != null && target != player && player.distanceTo(target) <= player.getEntityReach()) {
                mods.flammpfeil.slashblade.util.AttackManager.doMeleeAttack(player, target, true, false);
            }
        });
        player.startUsingItem(hand);
        return net.minecraft.world.InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public int getUseDuration(ItemStack stack) {
        return 72000;
    }

    /** Let go: the blade's state performs its slash art for the ticks charged (ISlashBladeState.doChargeAction). */
    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        int charge = getUseDuration(stack) - timeLeft;
        stack.getCapability(BLADESTATE).ifPresent(state -> state.doChargeAction(user, charge));
    }

    /** The blade's own tick (its combo timing and slash arts) is SlashBlade's and not rebuilt. */
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }
}

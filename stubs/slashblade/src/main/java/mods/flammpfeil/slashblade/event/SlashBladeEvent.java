// Stand-in for SlashBlade's SlashBladeEvent: the events SlashBlade posts on Forge's bus about a blade
// (its stack and state): a blade stand hit, a blade hit, a slash art performed, a slash, a combo's power.
package mods.flammpfeil.slashblade.event;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.slasharts.SlashArts;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class SlashBladeEvent extends Event {
    private final ItemStack blade;
    private final ISlashBladeState state;

    protected SlashBladeEvent(ItemStack blade, ISlashBladeState state) {
        this.blade = blade;
        this.state = state;
    }

    public ItemStack getBlade() {
        return blade;
    }

    public ISlashBladeState getSlashBladeState() {
        return state;
    }

    /** A blade stand (an item frame holding the blade) hit by an attack. */
    @Cancelable
    public static class BladeStandAttackEvent extends SlashBladeEvent {
        private final ItemFrame bladeStand;
        private final DamageSource damageSource;

        public BladeStandAttackEvent(ItemStack blade, ISlashBladeState state, ItemFrame bladeStand, DamageSource damageSource) {
            super(blade, state);
            this.bladeStand = bladeStand;
            this.damageSource = damageSource;
        }

        public ItemFrame getBladeStand() {
            return bladeStand;
        }

        public DamageSource getDamageSource() {
            return damageSource;
        }
    }

    /** The blade's user hit a target with it. */
    @Cancelable
    public static class HitEvent extends SlashBladeEvent {
        private final LivingEntity target;
        private final LivingEntity user;

        public HitEvent(ItemStack blade, ISlashBladeState state, LivingEntity target, LivingEntity user) {
            super(blade, state);
            this.target = target;
            this.user = user;
        }

        public LivingEntity getTarget() {
            return target;
        }

        public LivingEntity getUser() {
            return user;
        }
    }

    /** A slash art was performed: its charge kind and the combo state it starts (listeners may change it). */
    @Cancelable
    public static class PerformSlashArtEvent extends SlashBladeEvent {
        private final LivingEntity entityLiving;
        private ResourceLocation comboState;
        private final SlashArts.ArtsType type;

        public PerformSlashArtEvent(LivingEntity entityLiving, int chargeTicks, ISlashBladeState state, ResourceLocation comboState, SlashArts.ArtsType type) {
            super(entityLiving.getMainHandItem(), state);
            this.entityLiving = entityLiving;
            this.comboState = comboState;
            this.type = type;
        }

        public LivingEntity getEntityLiving() {
            return entityLiving;
        }

        public ResourceLocation getComboState() {
            return comboState;
        }

        public void setComboState(ResourceLocation comboState) {
            this.comboState = comboState;
        }

        public SlashArts.ArtsType getType() {
            return type;
        }
    }

    /** The blade's user made a slash. */
    @Cancelable
    public static class DoSlashEvent extends SlashBladeEvent {
        private final LivingEntity user;

        public DoSlashEvent(ItemStack blade, ISlashBladeState state, LivingEntity user) {
            super(blade, state);
            this.user = user;
        }

        public LivingEntity getUser() {
            return user;
        }
    }

    /** Whether the user's combo is powered (listeners may power it). */
    public static class PowerBladeEvent extends SlashBladeEvent {
        private final LivingEntity user;
        private boolean powered;

        public PowerBladeEvent(ItemStack blade, ISlashBladeState state, LivingEntity user, boolean powered) {
            super(blade, state);
            this.user = user;
            this.powered = powered;
        }

        public LivingEntity getUser() {
            return user;
        }

        public boolean isPowered() {
            return powered;
        }

        public void setPowered(boolean powered) {
            this.powered = powered;
        }
    }
}

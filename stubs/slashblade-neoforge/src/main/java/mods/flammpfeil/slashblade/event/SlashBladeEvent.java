// Stand-in for SlashBlade's SlashBladeEvent (NeoForge form): events about a blade and its state,
// posted on NeoForge's game bus: the next combo step (also after a timeout, listeners may replace
// it), the blade's update tick and its hit (both cancelable).
package mods.flammpfeil.slashblade.event;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class SlashBladeEvent extends Event {
    private final ItemStack blade;
    private final ISlashBladeState state;

    protected SlashBladeEvent(ItemStack blade, ISlashBladeState state) {
        this.blade = blade;
        this.state = state;
    }

    public ItemStack getBlade() { return blade; }

    public ISlashBladeState getSlashBladeState() { return state; }

    public static class NextComboEvent extends SlashBladeEvent {
        private final LivingEntity entity;
        private ResourceLocation nextCombo;

        public NextComboEvent(ItemStack blade, ISlashBladeState state, LivingEntity entity, ResourceLocation nextCombo) {
            super(blade, state);
            this.entity = entity;
            this.nextCombo = nextCombo;
        }

        public LivingEntity getEntity() { return entity; }
        public ResourceLocation getNextCombo() { return nextCombo; }
        public void setNextCombo(ResourceLocation next) { this.nextCombo = next; }
    }

    public static class NextOfTimeOutComboEvent extends NextComboEvent {
        public NextOfTimeOutComboEvent(ItemStack blade, ISlashBladeState state, LivingEntity entity, ResourceLocation nextCombo) {
            super(blade, state, entity, nextCombo);
        }
    }

    public static class UpdateEvent extends SlashBladeEvent implements ICancellableEvent {
        private final Level level;
        private final Entity entity;
        private final int itemSlot;
        private final boolean selected;

        public UpdateEvent(ItemStack blade, ISlashBladeState state, Level level, Entity entity, int itemSlot, boolean selected) {
            super(blade, state);
            this.level = level;
            this.entity = entity;
            this.itemSlot = itemSlot;
            this.selected = selected;
        }

        public Level getLevel() { return level; }
        public Entity getEntity() { return entity; }
        public int getItemSlot() { return itemSlot; }
        public boolean isSelected() { return selected; }
    }

    public static class HitEvent extends SlashBladeEvent implements ICancellableEvent {
        private final LivingEntity target;
        private final LivingEntity user;

        public HitEvent(ItemStack blade, ISlashBladeState state, LivingEntity target, LivingEntity user) {
            super(blade, state);
            this.target = target;
            this.user = user;
        }

        public LivingEntity getTarget() { return target; }
        public LivingEntity getUser() { return user; }
    }
}

// Stand-in for SlashBlade's BlandStandEventHandler: a blade stand hit by a player holding a proud soul
// tagged with a special effect ("SpecialEffectType") puts that effect on the stand's blade, or with a
// slash art ("SpecialAttackType") binds that art, after the change event; the soul is used up unless
// the player is in creative.
package mods.flammpfeil.slashblade.event.bladestand;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class BlandStandEventHandler {
    /**
     * The blade stand (an item frame holding a blade) hit by a player: SlashBlade's stand posts its
     * attack event with the player's damage; a cancelled one uses the hit up.
     */
    @SubscribeEvent
    public static void standAttacked(net.minecraftforge.event.entity.player.AttackEntityEvent event) {
        if (!(event.getTarget() instanceof net.minecraft.world.entity.decoration.ItemFrame stand)
                || !(stand.getItem().getItem() instanceof mods.flammpfeil.slashblade.item.ItemSlashBlade)) {
            return;
        }
        ItemStack blade = stand.getItem();
        blade.getCapability(mods.flammpfeil.slashblade.item.ItemSlashBlade.BLADESTATE).ifPresent(state -> {
            SlashBladeEvent.BladeStandAttackEvent attack = new SlashBladeEvent.BladeStandAttackEvent(blade, state, stand,
                event.getEntity().damageSources().playerAttack(event.getEntity()));
            if (MinecraftForge.EVENT_BUS.post(attack)) {
                event.setCanceled(true);
            }
        });
    }

    @SubscribeEvent
    public static void eventChangeSE(SlashBladeEvent.BladeStandAttackEvent event) {
        if (event.isCanceled() || !(event.getDamageSource().getEntity() instanceof Player player)) {
            return;
        }
        ItemStack soul = player.getMainHandItem();
        if (!soul.hasTag() || !soul.getTag().contains("SpecialEffectType")) {
            return;
        }
        ResourceLocation effect = ResourceLocation.tryParse(soul.getTag().getString("SpecialEffectType"));
        ISlashBladeState state = event.getSlashBladeState();
        if (effect == null || state.hasSpecialEffect(effect)) {
            return;
        }
        BladeChangeSpecialEffectEvent change = new BladeChangeSpecialEffectEvent(event.getBlade(), state, effect, event);
        if (MinecraftForge.EVENT_BUS.post(change)) {
            return;
        }
        if (state.addSpecialEffect(effect) && !player.isCreative()) {
            soul.shrink(1);
        }
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void eventChangeSA(SlashBladeEvent.BladeStandAttackEvent event) {
        if (event.isCanceled() || !(event.getDamageSource().getEntity() instanceof Player player)) {
            return;
        }
        ItemStack soul = player.getMainHandItem();
        if (!soul.hasTag() || !soul.getTag().contains("SpecialAttackType")) {
            return;
        }
        ResourceLocation art = ResourceLocation.tryParse(soul.getTag().getString("SpecialAttackType"));
        ISlashBladeState state = event.getSlashBladeState();
        if (art == null || art.equals(state.getSlashArtsKey())) {
            return;
        }
        BladeChangeSpecialAttackEvent change = new BladeChangeSpecialAttackEvent(event.getBlade(), state, art, event);
        if (MinecraftForge.EVENT_BUS.post(change)) {
            return;
        }
        state.setSlashArtsKey(art);
        if (!player.isCreative()) {
            soul.shrink(1);
        }
        event.setCanceled(true);
    }
}

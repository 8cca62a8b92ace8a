/*
 * Forge event hub for the Regulus features: it routes player ticks, living ticks, damage, effect,
 * death, block and logout events to the Regulus helper classes. Player ticks drive the owner's
 * pickup, heart, throw, stop and stomp logic in the start phase, then freeze ticking, HUD sync and
 * fallback casting in the end phase. The Lions Heart effect is enforced in several places at once:
 * attacks and hurts are cancelled, knockback is dropped, and removal of the effect is refused.
 * Frozen state from RegulusStop is shared between player ticks and living ticks, which split the
 * work by entity type.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "re0_mc_1_20_1forge4_a4af", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RegulusHandler {
   private RegulusHandler() {
   }

   @SubscribeEvent(
      priority = EventPriority.LOWEST
   )
   public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
      Player eventPlayer = event.player;
      if (!(eventPlayer instanceof ServerPlayer player)) {
         return;
      } else {
         if (event.phase == TickEvent.Phase.END) {
            // Frozen players are ticked here, and onLivingTick skips them so that each frozen
            // entity is ticked once per tick.
            if (player.m_6084_() && RegulusStop.isFrozen(player)) {
               RegulusStop.tickFrozen(player);
            }

            if (player.m_6084_()) {
               RegulusHeartHud.sync(player);
               castFallback(player);
            }

            return;
         } else if (!player.m_6084_()) {
            return;
         } else {
            RegulusPickup.tickCarried(player);
            RegulusPickup.tickCarry(player);
            RegulusLionsHeart.tick(player);
            // Liveness is checked again because the pickup and Lions Heart ticks just above can
            // change it mid-tick.
            if (player.m_6084_()) {
               RegulusHeart.tickOwner(player);
               RegulusThrow.tick(player);
               RegulusStop.tickPlayer(player);
               RegulusStomp.tick(player);
            }

            // When the technique is not selected, its level is released each tick. When it is
            // selected, it is maintained.
            if (!RegulusTechnique.isSelected(player)) {
               RegulusTechnique.releaseLevel(player);
               return;
            } else {
               RegulusTechnique.maintain(player);
            }
         }
      }
   }

   // Casts skills from slots above 2 when the cursed technique effect is active, paying their curse power cost.
   private static void castFallback(ServerPlayer player) {
      if (RegulusTechnique.isSelected(player) && !RegulusStop.isFrozen(player)) {
         int slot = RegulusTechnique.castingSlot(player);
         // Only slots above 2 are handled here. The check also requires the CURSED_TECHNIQUE
         // effect, which acts as the trigger for a cast.
         if (slot > 2 && player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
            double cost = RegulusTechnique.costOfSlot(slot);
            JujutsucraftModVariables.PlayerVariables vars = RegulusTechnique.vars(player);
            // When m_7500_ is true, the cost is neither checked nor paid. For example, with a cost
            // of 50 and only 30 power, nothing is deducted and only the message is sent.
            if (!player.m_7500_() && vars.PlayerCursePower < cost) {
               player.m_5661_(Component.m_237113_("§c诅咒能量不足"), true);
            } else {
               if (!player.m_7500_()) {
                  vars.PlayerCursePower -= cost;
                  vars.syncPlayerVariables(player);
               }

               RegulusSkills.cast(player, slot);
            }

            // The effect is removed and "skill" is reset whether or not the cast happened, so a
            // failed attempt also consumes the trigger.
            player.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
            player.getPersistentData().m_128347_("skill", 0.0);
         }
      }
   }

   @SubscribeEvent
   public static void onLivingAttack(LivingAttackEvent event) {
      LivingEntity living = event.getEntity();
      // In the moon world, every damage source tagged f_268549_ is cancelled for every entity,
      // before any Lions Heart check runs.
      if (RegulusMoon.isMoon(living.m_9236_()) && event.getSource().m_269533_(DamageTypeTags.f_268549_)) {
         event.setCanceled(true);
      } else if (living.m_21023_(RegulusEffects.LIONS_HEART.get())) {
         // Lions Heart lets through only sources tagged f_268738_ whose attacker lacks domain
         // amplification. All other attacks are cancelled with feedback, and an amplified attacker
         // is blocked too.
         if (event.getSource().m_269533_(DamageTypeTags.f_268738_) && !domainAmplified(event.getSource())) {
            return;
         }

         event.setCanceled(true);
         blockedFeedback(living);
      }
   }

   /**
    * The causing entity is checked first and the direct entity second, so either carrying
    * DOMAIN_AMPLIFICATION is enough. A null source counts as not amplified.
    */
   private static boolean domainAmplified(DamageSource source) {
      if (source == null) {
         return false;
      } else {
         Entity attacker = source.m_7639_();
         if (attacker instanceof LivingEntity living
            && living.m_21023_(JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION.get())) {
            return true;
         } else {
            Entity direct = source.m_7640_();
            return direct instanceof LivingEntity directLiving
               && directLiving.m_21023_(JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION.get());
         }
      }
   }

   private static void blockedFeedback(LivingEntity living) {
      Level world = living.m_9236_();
      if (world instanceof ServerLevel level) {
         // Sends 8 particles one block above the feet, spread 0.5/0.6/0.5 with speed 0.05. The
         // effect only plays in a ServerLevel.
         level.m_8767_(
            ParticleTypes.f_123808_,
            living.m_20185_(),
            living.m_20186_() + 1.0,
            living.m_20189_(),
            8,
            0.5,
            0.6,
            0.5,
            0.05
         );
         // With a null player, the sound is not sent to anyone in particular. It plays at half
         // volume with a high pitch of 1.8.
         level.m_6263_(
            null, living.m_20185_(), living.m_20186_(), living.m_20189_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.5F, 1.8F
         );
      }
   }

   @SubscribeEvent
   public static void onEffectApplicable(MobEffectEvent.Applicable event) {
      if (RegulusMoon.isMoon(event.getEntity().m_9236_())) {
         // On the moon, effects that RegulusHazards treats as hypoxia-like are denied before they
         // are applied.
         if (RegulusHazards.isHypoxiaLike(event.getEffectInstance().m_19544_())) {
            event.setResult(Event.Result.DENY);
         }
      }
   }

   @SubscribeEvent
   public static void onEffectRemove(MobEffectEvent.Remove event) {
      if (event.getEffect() == RegulusEffects.LIONS_HEART.get()) {
         // While the entity is alive, Lions Heart can only be removed when RegulusLionsHeart
         // allows removal. Otherwise removal attempts are cancelled.
         if (event.getEntity().m_6084_() && !RegulusLionsHeart.isRemovalAllowed()) {
            event.setCanceled(true);
         }
      }
   }

   @SubscribeEvent
   public static void onLivingHurt(LivingHurtEvent event) {
      LivingEntity victim = event.getEntity();
      // Any positive damage makes a player without an active Lions Heart drop what they carry.
      if (victim instanceof ServerPlayer player && !RegulusLionsHeart.isActive(player) && event.getAmount() > 0.0F) {
         RegulusPickup.forceDrop(player);
      }

      if (victim.m_21023_(RegulusEffects.LIONS_HEART.get())) {
         DamageSource source = event.getSource();
         // Applies the same filter as onLivingAttack, so a hurt that reaches this stage by another
         // path is still blocked.
         if (!source.m_269533_(DamageTypeTags.f_268738_) || domainAmplified(source)) {
            event.setCanceled(true);
         }
      }
   }

   @SubscribeEvent
   public static void onKnockBack(LivingKnockBackEvent event) {
      if (event.getEntity() instanceof ServerPlayer victim && RegulusLionsHeart.isActive(victim)) {
         event.setCanceled(true);
      } else if (RegulusStop.isFrozen(event.getEntity())) {
         event.setCanceled(true);
      }
   }

   @SubscribeEvent
   public static void onLivingTick(LivingEvent.LivingTickEvent event) {
      LivingEntity living = event.getEntity();
      // Runs only when m_5776_ is false and the entity is alive. RegulusDeath and RegulusMoon can
      // end the tick early by returning true.
      if (!living.m_9236_().m_5776_() && living.m_6084_()) {
         if (RegulusDeath.tick(living)) {
            return;
         }

         if (RegulusMoon.tick(living)) {
            return;
         }

         RegulusHazards.tick(living);
         RegulusPickup.tickMarked(living);
         RegulusLionsHeart.tickCreature(living);
         RegulusNpcSkills.tickStopped(living);
         if (RegulusStop.isFrozen(living)) {
            // Frozen players are skipped here because onPlayerTick already ticks them. A frozen
            // entity also skips the thrown handling below.
            if (!(living instanceof ServerPlayer)) {
               RegulusStop.tickFrozen(living);
            }

            return;
         }

         // Only entities tagged with a thrown owner name are ticked as thrown.
         if (living.getPersistentData().m_128461_("regulus_thrown_owner").isEmpty()) {
            return;
         }

         RegulusThrow.tickThrown(living);
      }
   }

   @SubscribeEvent
   public static void onLivingDamage(LivingDamageEvent event) {
      LivingEntity living = event.getEntity();
      if (!(event.getAmount() <= 0.0F)) {
         if (living.m_21023_(RegulusEffects.LITTLE_KING.get())) {
            ServerPlayer owner = RegulusHeart.ownerOf(living);
            if (owner != null) {
               // next is the health left after this damage. For example, with max health 40,
               // health 15 and damage 6, next is 9, which is at most 10, so the heart transfers.
               // If next is at or below zero, nothing happens here.
               float next = living.m_21223_() - event.getAmount();
               if (!(next <= 0.0F)) {
                  // Move the heart away once the holder survives with a quarter of its max health or less.
                  if (next <= living.m_21233_() * 0.25F) {
                     RegulusHeart.transfer(owner, living);
                  }

               }
            }
         }
      }
   }

   @SubscribeEvent
   public static void onLivingDeath(LivingDeathEvent event) {
      LivingEntity living = event.getEntity();
      RegulusHazards.clear(living);
      if (living instanceof RegulusConyasEntity conyas) {
         RegulusNpcSpeech.onDeath(conyas);
      }

      if (living instanceof ServerPlayer dead) {
         RegulusThrow.clear(dead);
         RegulusThrow.clearThrown(dead);
         RegulusLionsHeart.clearFrozen(dead);
      }

      // Every death is reported with the causing entity, which may be null, so NPC heart and stop
      // state can react to it.
      RegulusNpcHeart.onDeath(living, event.getSource().m_7639_());
      RegulusStop.onDeath(living);
      if (living.m_21023_(RegulusEffects.LITTLE_KING.get())) {
         ServerPlayer owner = RegulusHeart.ownerOf(living);
         if (owner == null) {
            return;
         } else if (owner == living) {
            return;
         } else {
            RegulusHeart.onHolderDeath(owner, living);
         }
      }
   }

   @SubscribeEvent
   public static void onLivingHeal(LivingHealEvent event) {
      // Healing is cancelled while RegulusHazards says it is blocked for this entity.
      if (RegulusHazards.blocksHealing(event.getEntity())) {
         event.setCanceled(true);
      }
   }

   @SubscribeEvent
   public static void onBlockBreak(BlockEvent.BreakEvent event) {
      RegulusStop.onBreak(event);
   }

   @SubscribeEvent
   public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
      RegulusStop.onLeftClick(event);
   }

   @SubscribeEvent
   public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
      RegulusStop.onRightClick(event);
   }

   /**
    * This subscribes to the same LivingAttackEvent as onLivingAttack, so both handlers see every
    * attack. Their relative order is not set by priority.
    */
   @SubscribeEvent
   public static void onAttack(LivingAttackEvent event) {
      RegulusStop.onAttack(event);
   }

   @SubscribeEvent
   public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
      // Lets RegulusStop clear its per-player state when a player disconnects.
      RegulusStop.onLogout(event);
   }
}

/*
 * Game-bus handlers that tie player flags, servant maids and server lifecycle to the mod's
 * content. Two persistent-data flags drive player behaviour: a one-time grail grant on login, and
 * "throne_six_eyes", which keeps the six eyes effect on by reapplying it at login and every 10
 * ticks and by cancelling its removal. Damage, targeting and tombstone handlers act only on maids
 * ServantManager reports as servants, reading multipliers from their ServantClass. Mana spending
 * is scaled through ManaBridge unless its silent flag is set. Server ticks drive ServantManager
 * upkeep, and server stop clears GrailZones.
 */
package cn.ixvemex.generated.modf9eb8b1b.event;

import cn.ixvemex.generated.modf9eb8b1b.block.GrailZones;
import cn.ixvemex.generated.modf9eb8b1b.content.ModContent;
import cn.ixvemex.generated.modf9eb8b1b.item.SixEyesItem;
import cn.ixvemex.generated.modf9eb8b1b.mana.ManaBridge;
import cn.ixvemex.generated.modf9eb8b1b.spirit.ServantClass;
import cn.ixvemex.generated.modf9eb8b1b.spirit.ServantManager;

import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTombstoneEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import io.redspace.ironsspellbooks.api.events.ChangeManaEvent;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Cross-cutting hooks:
 * - first login: give the Holy Grail once
 * - six eyes: permanent effect that cannot be removed
 * - mana cost scaling, servant damage multipliers and dodge
 * - invisible servants are not targeted, servant tombstones are emptied
 */
@EventBusSubscriber
public final class ModEvents {
    /**
     * Persistent-data key; once true, the login grant is skipped for that player from then on.
     */
    private static final String TAG_GRAIL_GIVEN = "throne_grail_given";

    private ModEvents() {}

    // ===== first login =====
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            giveGrailOnce(sp);
            // Restores the six eyes effect from the persistent flag at each login.
            if (sp.getPersistentData().getBoolean("throne_six_eyes")) {
                SixEyesItem.applyPermanent(sp);
            }
        }
    }

    /**
     * Gives the Holy Grail once per player; the flag is kept in the player's
     * persistent data.
     */
    private static void giveGrailOnce(ServerPlayer sp) {
        // Checking the flag first means the inventory scan runs only until the flag is set.
        if (sp.getPersistentData().getBoolean(TAG_GRAIL_GIVEN)) return;
        // A player already owning a grail gets no second one, but is still flagged so the scan
        // never repeats.
        if (hasGrailOn(sp)) {
            // Already owns one: mark done.
            markGrailGiven(sp);
            return;
        }
        // The item, the flag and the message happen together, so the message shows only on the
        // login that grants the grail.
        sp.getInventory().add(new ItemStack(ModContent.HOLY_GRAIL_ITEM.get()));
        markGrailGiven(sp);
        sp.displayClientMessage(Component.translatable("mod_f9eb8b1b.msg.grail_given")
                .withStyle(ChatFormatting.GOLD), false);
    }

    /** True if the player already carries or stores a Holy Grail. */
    private static boolean hasGrailOn(ServerPlayer sp) {
        // Scans only the main items list, so armour and offhand slots are not counted; the ender
        // chest is scanned too.
        for (ItemStack s : sp.getInventory().items) {
            if (s.is(ModContent.HOLY_GRAIL_ITEM.get())) return true;
        }
        PlayerEnderChestContainer ec = sp.getEnderChestInventory();
        for (int i = 0; i < ec.getContainerSize(); i++) {
            if (ec.getItem(i).is(ModContent.HOLY_GRAIL_ITEM.get())) return true;
        }
        return false;
    }

    /** Sets the flag and saves all players right away. */
    private static void markGrailGiven(ServerPlayer sp) {
        sp.getPersistentData().putBoolean(TAG_GRAIL_GIVEN, true);
        // saveAll writes every online player's data, not just this one, so the flag reaches disk
        // at once.
        sp.server.getPlayerList().saveAll();
    }

    // Every 10 ticks, re-apply the six eyes effect if it went missing.
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Checks only on every tenth tick (ticks 0, 10, 20...), so at 20 ticks per second a
            // lost effect returns within half a second.
            if (sp.tickCount % 10 != 0) return;
            if (sp.getPersistentData().getBoolean("throne_six_eyes")
                    && !sp.hasEffect(ModContent.SIX_EYES_EFFECT)) {
                SixEyesItem.applyPermanent(sp);
            }
        }
    }

    // ===== six eyes =====
    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        // Cancelling the Remove event keeps the effect through any removal attempt, but only for
        // players with the flag; others lose it normally.
        if (event.getEffect().value() == ModContent.SIX_EYES_EFFECT.get()
                && event.getEntity() instanceof Player p
                && p.getPersistentData().getBoolean("throne_six_eyes")) {
            event.setCanceled(true);
        }
    }

    // Scale spent mana by the cost multiplier.
    @SubscribeEvent
    public static void onChangeMana(ChangeManaEvent event) {
        // While ManaBridge.silent is set, mana changes pass through unscaled.
        if (ManaBridge.silent) return;
        if (event.getEntity() instanceof ServerPlayer sp) {
            float old = event.getOldMana();
            float neu = event.getNewMana();
            if (neu >= old) return; // регенерация/прирост не трогаем
            // The multiplier depends on the player, the level and the block position.
            double m = ManaBridge.costMultiplier(sp, sp.level(), sp.blockPosition());
            if (m < 1.0) {
                // Расход умножаем на m.
                event.setNewMana((float) (old - (old - neu) * m));
            }
        }
    }

    // ===== servant class multipliers =====
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        // Computed once and used by both the victim and the attacker side.
        boolean spell = isIsbSpell(source);

        // Victim side: spell-taken multiplier and a 25% dodge for servants.
        LivingEntity victim = event.getEntity();
        // The victim side runs first; a dodge cancels the event and returns, so attacker
        // multipliers are skipped for that hit.
        if (victim instanceof EntityMaid vm
                && ServantManager.isServant(vm)) {
            ServantClass cl = ServantManager.classOf(vm);
            if (spell && cl.spellTakenMultiplier != 1.0) {
                event.setAmount(event.getAmount() * (float) cl.spellTakenMultiplier);
            }
            // nextFloat is in [0, 1), so < 0.25 gives a 25% chance per hit while the dodge effect
            // is active.
            if (vm.hasEffect(ModContent.DODGE_EFFECT) && vm.level().getRandom().nextFloat() < 0.25f) {
                event.setCanceled(true);
                return;
            }
        }

        // getEntity is the causing entity, so a servant's arrow still counts as the servant
        // attacking.
        Entity attacker = source.getEntity();
        if (!(attacker instanceof EntityMaid am)
                || !ServantManager.isServant(am)) return;
        ServantClass cl = ServantManager.classOf(am);
        Entity direct = source.getDirectEntity();
        float amount = event.getAmount();
        // Branches are exclusive, in priority order: spell, then projectile (by direct entity or
        // tag), then melee only when the servant itself is the direct entity. Any other damage
        // keeps its amount.
        if (spell) {
            amount *= (float) cl.spellDealtMultiplier;
        } else if (direct instanceof Projectile
                || source.is(DamageTypeTags.IS_PROJECTILE)) {
            amount *= (float) cl.rangedMultiplier;
        } else if (direct == am) {
            // Direct melee swing; a mounted servant uses the mounted multiplier if it has one.
            double mult = cl.meleeMultiplier;
            // A mounted multiplier of 0 or less means none. With melee 1.2 and mounted 1.5, a
            // riding servant uses 1.5; on foot it uses 1.2.
            if (cl.mountedMeleeMultiplier > 0 && am.getVehicle() != null) {
                mult = cl.mountedMeleeMultiplier;
            }
            amount *= (float) mult;
        }
        // The amount read above already includes the victim's multiplier, so both stack: 10 spell
        // damage with taken 0.8 and dealt 1.5 becomes 8, then 12.
        event.setAmount(amount);
    }

    /**
     * Damage counts as a spell when its type key is in the irons_spellbooks namespace; a type
     * without a key counts as not a spell.
     */
    private static boolean isIsbSpell(DamageSource source) {
        return source.typeHolder().unwrapKey()
                .map(k -> k.location().getNamespace().equals("irons_spellbooks"))
                .orElse(false);
    }

    // ===== invisible servants are not targeted =====
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Setting the new target to null clears it, but only when the target is a servant under
        // invisibility.
        if (event.getNewAboutToBeSetTarget() instanceof EntityMaid em
                && ServantManager.isServant(em)
                && em.hasEffect(MobEffects.INVISIBILITY)) {
            event.setNewAboutToBeSetTarget(null);
        }
    }

    // ===== servant tombstone =====
    @SubscribeEvent
    public static void onMaidTombstone(MaidTombstoneEvent event) {
        EntityMaid maid = event.getMaid();
        // Maids that are not servants keep the normal tombstone.
        if (!ServantManager.isServant(maid)) return;
        // Empty every slot; only items that are neither native gear nor servant film are dropped.
        ItemStackHandler items = event.getTombstone().getItems();
        for (int i = 0; i < items.getSlots(); i++) {
            // Extracting up to the slot limit with simulate false empties the whole slot in the
            // handler.
            ItemStack stack = items.extractItem(i, items.getSlotLimit(i), false);
            // Native gear and servant film are taken out but not dropped, so they are removed
            // along with the cancelled tombstone.
            if (!stack.isEmpty() && !ServantManager.isNativeGear(stack)
                    && !ServantManager.isServantFilm(stack)) {
                ServantManager.dropForeign(maid, stack);
            }
        }
        // No tombstone for servants.
        event.setCanceled(true);
    }

    // Servant upkeep on every server tick.
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs once per server tick, after that tick's work.
        ServantManager.tick(event.getServer());
    }

    /**
     * Clears GrailZones once the server has stopped, so nothing it holds carries into a server
     * started later in the same process.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        GrailZones.clear();
    }
}

/*
 * Routes combat events that involve the sword boss. It resolves which boss, if any, stands behind
 * an entity or damage source, cancels hits the boss must not take or deal, scales boss damage and
 * heals the boss by life steal. On a player's confirmed death it dissolves that player's owned
 * incarnations and, when a live boss did the killing, saves the inventory under a persistent tag.
 * drops then stores the death drops in that snapshot and cancels them, clone restores everything
 * on respawn, and returnPending retries each tick any items that did not fit.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;

import mods.flammpfeil.slashblade.event.SlashBladeEvent;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se")
public final class MyriadBossCombat {
    /**
     * Persistent-data key for the held inventory snapshot; keepsInventory only tests whether this
     * key is present.
     */
    private static final String RETAIN = "BrainholeMyriadDefeatInventory";

    /**
     * Maps a MyriadBossPlayer to its boss, passes a MyriadSwordBoss through unchanged, and gives
     * null for anything else.
     */
    public static MyriadSwordBoss boss(Entity entity) {
        return entity instanceof MyriadBossPlayer player ? player.boss()
                : entity instanceof MyriadSwordBoss boss ? boss : null;
    }

    /**
     * Per-thread boss whose action is running, so damage with neither a causing nor a direct
     * entity can still be traced back to it.
     */
    private static final ThreadLocal<MyriadSwordBoss> ACTING = new ThreadLocal<>();

    public static MyriadSwordBoss actingBoss() { return ACTING.get(); }

    /**
     * Nested calls restore the outer boss afterwards, even if action throws; when there was no
     * outer boss the slot is removed rather than left holding the inner one.
     */
    public static void during(MyriadSwordBoss boss, Runnable action) {
        var previous = ACTING.get();
        ACTING.set(boss);
        try { action.run(); } finally {
            if (previous == null) ACTING.remove(); else ACTING.set(previous);
        }
    }

    /**
     * True only when both entities resolve to the same non-null boss, e.g. two summons owned by
     * one boss.
     */
    public static boolean sameIncarnation(Entity attacker, Entity target) {
        var owner = ownerBoss(attacker);
        return owner != null && owner == ownerBoss(target);
    }

    /**
     * Damage counts as void when it carries the vanilla type or when MyriadVoidDamage matches the
     * damage type's path and m_19385_; a source with no registry key passes null as the path.
     */
    public static boolean isVoidDamage(DamageSource source) {
        return source.m_276093_(DamageTypes.f_268724_)
                || MyriadVoidDamage.matches(source.m_269150_().m_203543_()
                .map(key -> key.m_135782_().m_135815_()).orElse(null), source.m_19385_());
    }

    public static boolean restoringVoidHealth(Entity entity) {
        var owner = boss(entity);
        return owner != null && owner.restoringVoidHealth();
    }

    /**
     * Void damage is always rejected. With a boss behind the source, the hit is rejected when that
     * boss is the target or when either m_7307_ check between them passes. Without one, it is
     * rejected only if the target is the acting boss and the source has no entities at all.
     */
    public static boolean rejectsDamage(MyriadSwordBoss target, DamageSource source) {
        if (isVoidDamage(source)) return true;
        var attacker = sourceBoss(source);
        return attacker != null
                ? attacker == target || attacker.m_7307_(target) || target.m_7307_(attacker)
                : actingBoss() == target
                && source.m_7639_() == null && source.m_7640_() == null;
    }

    /**
     * Tries the causing entity, then the direct entity, then a sword spirit technique's
     * independent owner, and returns the first boss found or null.
     */
    public static MyriadSwordBoss sourceBoss(DamageSource source) {
        var owner = ownerBoss(source.m_7639_());
        if (owner == null) owner = ownerBoss(source.m_7640_());
        if (owner != null) return owner;
        var independent = SwordSpiritTechniqueService.independentOwner(source);
        return boss(independent);
    }

    // Follows the owner chain a few steps to find the controlling boss.
    public static MyriadSwordBoss ownerBoss(Entity entity) {
        // At most four entities are checked, the start and up to three owners; a null owner ends
        // the walk with null, and an entity that is its own owner stops it so it cannot loop.
        for (int depth = 0; entity != null && depth < 4; depth++) {
            var owner = boss(entity);
            if (owner != null) return owner;
            var next = AvatarEffects.owner(entity);
            if (next == entity) break;
            entity = next;
        }
        return null;
    }

    /**
     * False when no boss owns the attacker; otherwise the boss's canFight decides.
     */
    public static boolean allowed(Entity attacker, LivingEntity target) {
        var boss = ownerBoss(attacker);
        return boss != null && boss.canFight(target);
    }

    /**
     * Boss damage is multiplied by the configured scale and clamped to 0..Float.MAX_VALUE, so a
     * scale of 2 turns 5 into 10. A boss failing m_6084_ or passing m_213877_ deals 0, and damage
     * with no boss behind it passes unchanged.
     */
    public static float scale(DamageSource source, float amount) {
        var boss = sourceBoss(source);
        if (boss == null) return amount;
        return boss.m_6084_() && !boss.m_213877_()
                ? (float) Math.min(Float.MAX_VALUE, Math.max(0D, amount
                * MyriadBossConfig.DAMAGE_SCALE.get())) : 0F;
    }

    /**
     * Heals the boss by lostHealth times the configured rate, e.g. 8 lost at 0.25 heals 2. Nothing
     * happens on the client, for non-finite or non-positive loss, or when the boss is inactive,
     * has its own buffs off or does not treat the victim as an enemy.
     */
    public static void lifeSteal(LivingEntity victim, DamageSource source, float lostHealth) {
        if (victim.m_9236_().f_46443_ || !Float.isFinite(lostHealth) || lostHealth <= 0F) return;
        var boss = sourceBoss(source);
        if (boss == null || !boss.m_6084_() || boss.m_213877_()
                || !boss.ownBuffsActive() || !boss.considersEnemy(victim)) return;
        double healing = lostHealth * MyriadBossConfig.LIFE_STEAL.get();
        if (healing > 0D && Double.isFinite(healing))
            boss.m_5634_((float) Math.min(healing, Float.MAX_VALUE));
    }

    @SubscribeEvent
    public static void comboPower(SlashBladeEvent.PowerBladeEvent event) {
        if (event.getUser() instanceof MyriadBossPlayer player && player.poweredCombo())
            event.setPowered(true);
    }

    /**
     * Highest priority, so a player's swing provokes the boss before other handlers can cancel it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void challenge(AttackEntityEvent event) {
        var victim = boss(event.getTarget());
        if (victim != null) victim.provoke(event.getEntity());
    }

    /**
     * Rejection is checked first, so a rejected hit neither provokes the boss nor reaches the
     * later checks; only finite, positive amounts provoke.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        var victim = boss(event.getEntity());
        if (victim != null && rejectsDamage(victim, event.getSource())) {
            event.setCanceled(true);
            return;
        }
        if (victim != null && Float.isFinite(event.getAmount()) && event.getAmount() > 0F)
            victim.provoke(AbsoluteDamageService.attacker(event.getSource()));
        // A boss may only hit targets its canFight allows; any other hit is cancelled.
        var boss = sourceBoss(event.getSource());
        if (boss != null && !allowed(boss, event.getEntity())) event.setCanceled(true);
    }

    public static void confirmedDeath(LivingEntity victim, DamageSource source) {
        // Only server players are handled, and boss player entities are skipped.
        if (!(victim instanceof ServerPlayer player) || player instanceof MyriadBossPlayer) return;
        var boss = sourceBoss(source);
        // A source with no causing entity still credits the boss found through m_21188_, but only
        // within a 100-tick window.
        if (boss == null && source.m_7639_() == null && player.f_19797_ - player.m_21213_() <= 100)
            boss = boss(player.m_21188_());
        MyriadDuelData.get(player.m_284548_()).died(player.m_20148_());
        // Read before the loop below dissolves incarnations, so the boss's state is taken as it
        // was at death; a snapshot the player already holds is never overwritten.
        boolean retain = boss != null && boss.m_6084_() && !boss.m_213877_() && !keepsInventory(player);
        // Incarnations owned by the player are collected per level and dissolved only after the
        // scan, so the entity iteration is not changed while it is being walked; those that
        // survive their owner's death are kept.
        for (var level : player.f_8924_.m_129785_()) {
            var ending = new ArrayList<MyriadSwordBoss>();
            for (var entity : level.m_8583_())
                if (entity instanceof MyriadSwordBoss incarnation
                        && !incarnation.survivesOwnerDeath()
                        && incarnation.ownerId().filter(player.m_20148_()::equals).isPresent()) ending.add(incarnation);
            ending.forEach(MyriadSwordBoss::dissolve);
        }
        if (!retain) return;
        // The snapshot holds the inventory list, the selected slot and any carried cursor stack;
        // the cursor is emptied once it is saved.
        var saved = new CompoundTag();
        saved.m_128365_("Inventory", player.m_150109_().m_36026_(new ListTag()));
        saved.m_128405_("Selected", player.m_150109_().f_35977_);
        var cursor = player.f_36096_.m_142621_();
        if (!cursor.m_41619_()) {
            saved.m_128365_("Cursor", cursor.m_41739_(new CompoundTag()));
            player.f_36096_.m_142503_(ItemStack.f_41583_);
        }
        player.getPersistentData().m_128365_(RETAIN, saved);
        // The killing boss is dissolved as well unless it survives its owner's death.
        if (!boss.survivesOwnerDeath()) boss.dissolve();
    }

    public static boolean keepsInventory(Player player) {
        return player.getPersistentData().m_128441_(RETAIN);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void clone(PlayerEvent.Clone event) {
        // Lowest priority, so this runs after other clone handlers; it does nothing unless the
        // death left a snapshot.
        if (!event.isWasDeath() || !keepsInventory(event.getOriginal())) return;
        var saved = event.getOriginal().getPersistentData().m_128469_(RETAIN);
        var player = event.getEntity();
        player.m_150109_().m_36035_(saved.m_128437_("Inventory", 10));
        player.m_150109_().f_35977_ = saved.m_128451_("Selected");
        if (saved.m_128441_("Cursor"))
            player.f_36095_.m_142503_(ItemStack.m_41712_(saved.m_128469_("Cursor")));
        // Tag type 10 selects compound entries. Extra drops that no longer fit go to the pending
        // list for returnPending.
        var extra = saved.m_128437_("ExtraDrops", 10);
        var pending = new ListTag();
        for (int i = 0; i < extra.size(); i++) {
            var stack = ItemStack.m_41712_(extra.m_128728_(i));
            if (!player.m_150109_().m_36054_(stack))
                pending.add(stack.m_41739_(new CompoundTag()));
        }
        if (!pending.isEmpty()) player.getPersistentData().m_128365_("BrainholeMyriadPendingItems", pending);
        player.m_150109_().m_6596_();
        // The key is cleared on both the new and the old player, so the snapshot cannot be
        // restored twice.
        player.getPersistentData().m_128473_(RETAIN);
        event.getOriginal().getPersistentData().m_128473_(RETAIN);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void drops(LivingDropsEvent event) {
        // Drop events already cancelled elsewhere are ignored; otherwise every drop is serialized
        // into the snapshot's ExtraDrops and the event is cancelled so nothing lands on the
        // ground.
        if (!(event.getEntity() instanceof Player player) || !keepsInventory(player)
                || event.isCanceled()) return;
        var extra = new ListTag();
        for (var drop : event.getDrops()) extra.add(drop.m_32055_().m_41739_(new CompoundTag()));
        player.getPersistentData().m_128469_(RETAIN).m_128365_("ExtraDrops", extra);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void returnPending(TickEvent.PlayerTickEvent event) {
        // At the end of each server tick, for a living player with pending items, it retries each
        // stack, keeps only those that still do not fit, and removes the key once the list is
        // empty.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || !player.m_6084_() || !player.getPersistentData().m_128441_("BrainholeMyriadPendingItems"))
            return;
        var pending = player.getPersistentData().m_128437_("BrainholeMyriadPendingItems", 10);
        var remaining = new ListTag();
        for (int i = 0; i < pending.size(); i++) {
            var stack = ItemStack.m_41712_(pending.m_128728_(i));
            if (!player.m_150109_().m_36054_(stack)) remaining.add(stack.m_41739_(new CompoundTag()));
        }
        if (remaining.isEmpty()) player.getPersistentData().m_128473_("BrainholeMyriadPendingItems");
        else player.getPersistentData().m_128365_("BrainholeMyriadPendingItems", remaining);
    }

    private MyriadBossCombat() {}
}

package cn.ixvemex.generated.touhoumaidbell;

import com.github.tartaricacid.touhoulittlemaid.api.event.MaidDeathEvent;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTickEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Royal combat: protection of King Blood bearers, maid targeting and fighting (melee and archery), vendettas,
 * patrols, death drops, siege victory, and cleanup of fallen village maids' drops and graves.
 */
public final class RoyalCombatEvents {
    /** Radius scanned for hostiles around a maid. */
    private static final double PATROL_RADIUS = 20.0;
    /** Radius within which court members are gathered. */
    private static final double COURT_RADIUS = 64.0;
    /** Furthest distance at which a vendetta target is chased. */
    private static final double VENDETTA_CHASE_RADIUS = 40.0;
    private static final double SIEGE_CHASE_RADIUS = 64.0;
    private static final double MELEE_REACH = 2.6;
    private static final int MELEE_COOLDOWN_TICKS = 20;
    private static final double BOW_MIN_RANGE = 3.5;
    private static final double BOW_MAX_RANGE = 16.0;
    private static final int BOW_COOLDOWN_TICKS = 40;
    private static final int PATROL_MIN_INTERVAL = 60;
    private static final int PATROL_MAX_INTERVAL = 200;
    private static final double PATROL_SPEED = 0.85;
    private static final double PATROL_LEASH_SLACK = 6.0;

    /**
     * Leash for enemies (players / mobs): maids never chase enemies beyond the spawn village's patrol radius
     * plus this padding. Tamed maids follow their owner without a leash.
     */
    private static final double VENDETTA_VILLAGE_EXTRA = 100.0;
    private static final int DEATH_CLEANUP_TICKS = 60;
    private static final double DEATH_CLEANUP_RADIUS = 3.0;

    private RoyalCombatEvents() {
    }

    /** Mobs may only target a King Blood bearer if they bear King Blood themselves or are backed by a living sovereign. */
    @SubscribeEvent
    public static void onTargetChange(LivingChangeTargetEvent event) {
        LivingEntity about = event.getNewAboutToBeSetTarget();
        if (about == null || !RoyalEffects.hasKingBlood(about)) {
            return;
        }
        LivingEntity attacker = event.getEntity();
        // The same exemption as in onEntityTick: King Blood bearers and village maids backed by a
        // living sovereign may still target.
        if (RoyalEffects.hasKingBlood(attacker) || royalBacked(attacker)) {
            return;
        }
        event.setNewAboutToBeSetTarget(null);
    }

    private static boolean attackable(EntityMaid maid, LivingEntity threat) {
        return !RoyalEffects.hasKingBlood(threat) || RoyalEffects.hasKingBlood(maid) || sovereignAlive(maid);
    }

    private static boolean sovereignAlive(EntityMaid maid) {
        return maid.level() instanceof ServerLevel level && RoyalFlags.hasLivingSovereign(maid, level);
    }

    private static boolean royalBacked(LivingEntity entity) {
        return entity instanceof EntityMaid maid && RoyalFlags.isVillageMaid(maid) && sovereignAlive(maid);
    }

    /** Keeps King Blood synchronized and clears mobs that target a King Blood bearer without the right to. */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        // Runs every 10 ticks on the server only.
        if (living.level().isClientSide || living.tickCount % 10 != 0) {
            return;
        }
        RoyalEffects.syncCrownEffect(living);
        if (!RoyalEffects.hasKingBlood(living) || !(living.level() instanceof ServerLevel level)) {
            return;
        }
        AABB around = living.getBoundingBox().inflate(24.0);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, around,
                m -> m.getTarget() == living && !RoyalEffects.hasKingBlood(m) && !royalBacked(m))) {
            mob.setTarget(null);
            mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        }
    }

    /**
     * Kings Sword wielders without King Blood deal no damage; royals only take damage from players or kill
     * commands. Hits on royals, village maids and players rally the court or the player's guard.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) {
            return;
        }
        DamageSource source = event.getSource();
        LivingEntity attacker = source.getEntity() instanceof LivingEntity le ? le : null;
        // Holding the Kings Sword without King Blood makes every hit harmless.
        if (attacker != null && !attacker.hasEffect(ModContent.KING_BLOOD)) {
            boolean holdsSword = KingsSwordItem.isKingsSword(attacker.getMainHandItem())
                    || KingsSwordItem.isKingsSword(attacker.getOffhandItem());
            if (holdsSword) {
                event.setCanceled(true);
                return;
            }
        }
        if (victim instanceof EntityMaid maid && RoyalFlags.isRoyal(maid)) {
            // Royals can be hurt only by players, or by out-of-world and generic-kill damage;
            // everything else is cancelled before any rally runs.
            boolean fromPlayer = attacker instanceof Player || source.is(DamageTypeTags.IS_PLAYER_ATTACK);
            boolean adminKill = source.is(DamageTypes.FELL_OUT_OF_WORLD) || source.is(DamageTypes.GENERIC_KILL);
            if (!fromPlayer && !adminKill) {
                event.setCanceled(true);
                return;
            }
        }
        if (victim instanceof EntityMaid royal && RoyalFlags.isRoyal(royal) && attacker != null
                && royal.level() instanceof ServerLevel level) {
            avengeKing(level, royal, attacker);
        }
        if (victim instanceof EntityMaid villageMaid && RoyalFlags.isVillageMaid(villageMaid)
                && attacker != null && attacker != villageMaid
                && (!(attacker instanceof EntityMaid other) || !RoyalFlags.isVillageMaid(other))
                && villageMaid.level() instanceof ServerLevel level) {
            retaliate(level, villageMaid, attacker);
        }
        // Whatever but a maid hits a player: the nearest guard bound to that player joins the defence.
        if (victim instanceof Player player && attacker != null && !(attacker instanceof EntityMaid)
                && player.level() instanceof ServerLevel level) {
            callDefenders(level, player, attacker);
        }
    }

    /** A maid was struck: every court maid without a writ turns on that attacker (the court's vendetta). */
    private static void retaliate(ServerLevel level, EntityMaid victim, LivingEntity attacker) {
        Player owner = attacker instanceof TamableAnimal pet && pet.getOwner() instanceof Player p ? p : null;
        // Vendettas last 900 ticks, about 45 seconds, from the latest hit.
        long untilTick = level.getLevelData().getGameTime() + 900L;
        for (EntityMaid maid : courtOf(level, victim)) {
            // Any maid with a writ stands aside from vendettas.
            if (RoyalFlags.writEnd(maid) > 0L) {
                continue;
            }
            // Tamed maids don't turn on their owner / the owner's pets.
            if (maid.isTame() && (maid.isOwnedBy(attacker) || (owner != null && maid.isOwnedBy(owner)))) {
                continue;
            }
            RoyalFlags.addVendetta(maid, attacker.getUUID(), untilTick);
            forceTarget(maid, attacker);
        }
    }

    /** A royal was struck: the royal and its court take a vendetta against the attacker. */
    private static void avengeKing(ServerLevel level, EntityMaid royal, LivingEntity threat) {
        long untilTick = level.getLevelData().getGameTime() + 900L; // ~45s grudge, refreshed by further hits.
        RoyalFlags.addVendetta(royal, threat.getUUID(), untilTick);
        for (EntityMaid guard : courtOf(level, royal)) {
            // The royal already received its vendetta above and is not force-targeted here.
            if (guard == royal || RoyalFlags.writEnd(guard) > 0L) {
                continue;
            }
            RoyalFlags.addVendetta(guard, threat.getUUID(), untilTick);
            forceTarget(guard, threat);
        }
    }

    /** This court's living members near {@code member}, keyed by their sovereign's identity. */
    private static List<EntityMaid> courtOf(ServerLevel level, EntityMaid member) {
        // A royal is its own sovereign; other maids use their king link. A null sovereign means
        // every nearby village maid is court.
        UUID sovereign = RoyalFlags.isRoyal(member) ? member.getUUID() : RoyalFlags.kingLink(member);
        AABB around = member.getBoundingBox().inflate(COURT_RADIUS);
        List<EntityMaid> court = new ArrayList<>();
        for (EntityMaid maid : level.getEntitiesOfClass(EntityMaid.class, around,
                m -> RoyalFlags.isVillageMaid(m) && m.isAlive() && m.level() == level)) {
            if (sovereign == null) {
                court.add(maid);
                continue;
            }
            UUID link = RoyalFlags.isRoyal(maid) ? maid.getUUID() : RoyalFlags.kingLink(maid);
            // Maids with no king link join every court.
            if (link == null || link.equals(sovereign)) {
                court.add(maid);
            }
        }
        // The member is always included, even if its own link excludes it from the scan.
        if (!court.contains(member)) {
            court.add(member);
        }
        return court;
    }

    /** A player was struck: the nearest untamed guard protecting that player joins the defence. */
    private static void callDefenders(ServerLevel level, Player player, LivingEntity threat) {
        AABB around = player.getBoundingBox().inflate(32.0);
        EntityMaid best = null;
        double bestDist = Double.MAX_VALUE;
        for (EntityMaid guard : level.getEntitiesOfClass(EntityMaid.class, around,
                m -> RoyalFlags.isGuard(m) && !m.isTame() && m.isAlive())) {
            UUID protectedId = RoyalFlags.protectedPlayer(guard);
            if (protectedId == null || !protectedId.equals(player.getUUID())) {
                continue;
            }
            double d = guard.distanceTo(player);
            if (d < bestDist) {
                bestDist = d;
                best = guard;
            }
        }
        // A guard already fighting only switches to the new threat on every tenth of its ticks, so
        // it is not yanked between attackers each hit.
        if (best != null && (best.getTarget() == null || best.tickCount % 10 == 0)) {
            forceTarget(best, threat);
        }
    }

    private static void forceTarget(EntityMaid maid, LivingEntity threat) {
        // A threat bearing King Blood is skipped unless the maid itself bears King Blood or its
        // sovereign is alive.
        if (threat == maid || !threat.isAlive() || !attackable(maid, threat)) {
            return;
        }
        maid.setTarget(threat);
        maid.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, threat);
    }

    /** True iff {@code threat} is farther from the maid's spawn village than its patrol radius plus slack. */
    private static boolean beyondVillage(EntityMaid maid, LivingEntity threat) {
        // Contract-tamed maids and maids with no recorded home have no leash.
        if (threat == null || RoyalFlags.isContractTamed(maid)) {
            return false;
        }
        BlockPos home = RoyalFlags.patrolHome(maid);
        if (home == null) {
            // No home recorded yet: no leash.
            return false;
        }
        // The leash compares horizontal distance only. Example: radius 16 gives a limit of 116, so
        // a threat at dx 100, dz 60 (about 116.6) is beyond it.
        double limit = RoyalFlags.patrolRadius(maid) + VENDETTA_VILLAGE_EXTRA;
        double dx = threat.getX() - (home.getX() + 0.5);
        double dz = threat.getZ() - (home.getZ() + 0.5);
        return dx * dx + dz * dz > limit * limit;
    }

    /** Forget a now-untargetable grudge so the combat loop stops re-targeting it. */
    private static void dropGrudge(EntityMaid maid, LivingEntity threat) {
        RoyalFlags.clearVendettaFor(maid, threat.getUUID());
        UUID siege = RoyalFlags.siegeTarget(maid);
        if (siege != null && siege.equals(threat.getUUID())) {
            RoyalFlags.clearSiege(maid);
        }
        if (maid.getTarget() == threat) {
            maid.setTarget(null);
            maid.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        }
    }

    @SubscribeEvent
    public static void onMaidTick(MaidTickEvent event) {
        EntityMaid maid = event.getMaid();
        if (!(maid.level() instanceof ServerLevel level)) {
            return;
        }
        String role = RoyalFlags.role(maid);
        if (role == null) {
            return;
        }
        long gameTime = level.getLevelData().getGameTime();
        resolveWrit(maid, level, gameTime);
        // A writ that just ran out deals Float.MAX_VALUE out-of-world damage, so the maid may be
        // dead here and must not fight.
        if (!maid.isAlive()) {
            return; // writ resolution may have executed this maid
        }
        if (RoyalFlags.isContractTamed(maid)) {
            // Contract maids: affinity buffs + following their tamer, like any tamed pet.
            if (RoyalFlags.affinity(maid) > 0 && maid.tickCount % 40 == 0) {
                applyAffinityBuffs(maid);
            }
            followOwner(maid);
        }
        if (!maid.isAlive()) {
            return;
        }
        fight(maid, level, gameTime);
    }

    /** Tamed maids keep up with their owner, teleporting when left far behind. */
    private static void followOwner(EntityMaid maid) {
        // A sitting maid, or one whose owner is not a living player, does not follow.
        if (!(maid.getOwner() instanceof Player owner) || !owner.isAlive() || maid.isOrderedToSit()) {
            return;
        }
        double dist = maid.distanceTo(owner);
        // Beyond 100 blocks the maid teleports; between 4 and 100 it walks at 1.25 every 10 ticks,
        // and only while it has no target.
        if (dist > 100.0) {
            maid.teleportTo(owner.getX(), owner.getY(), owner.getZ());
            return;
        }
        if (dist > 4.0 && maid.tickCount % 10 == 0 && maid.getTarget() == null) {
            maid.getNavigation().moveTo(owner, 1.25);
        }
        if (dist <= 4.0 && maid.getNavigation().isDone()) {
            maid.getNavigation().stop();
        }
    }

    /** Writ nearing its end: last words; once expired, the maid is killed by out-of-world damage. */
    private static void resolveWrit(EntityMaid maid, ServerLevel level, long gameTime) {
        long end = RoyalFlags.writEnd(maid);
        if (end <= 0L) {
            return;
        }
        // Clearing the writ before the hurt call keeps a second tick from dealing the damage
        // again.
        if (gameTime >= end) {
            RoyalFlags.clearWrit(maid);
            // Out-of-world damage is one of the two admin-kill types that onIncomingDamage lets
            // through for royals, so the writ can end a royal too.
            maid.hurt(level.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
        } else if (gameTime >= end - 100L && !RoyalFlags.writSpoke(maid) && maid.isAlive()) {
            RoyalFlags.markWritSpoke(maid);
            RoyalVillageEvents.speak(maid, "chat.touhou_maid_bell.writ.last_words", null);
        }
    }

    /** Tiered buffs by affinity level (short ambient effects, refreshed while the maid stays contracted). */
    private static void applyAffinityBuffs(EntityMaid maid) {
        int affinity = RoyalFlags.affinity(maid);
        switch (affinity) {
            case 1 -> {
                buff(maid, MobEffects.ABSORPTION, 0);
                buff(maid, MobEffects.REGENERATION, 0);
                buff(maid, MobEffects.DAMAGE_RESISTANCE, 0);
            }
            case 2 -> {
                buff(maid, MobEffects.ABSORPTION, 1);
                buff(maid, MobEffects.REGENERATION, 1);
                buff(maid, MobEffects.DAMAGE_BOOST, 1);
                buff(maid, MobEffects.DAMAGE_RESISTANCE, 1);
            }
            case 3 -> {
                buff(maid, MobEffects.ABSORPTION, 2);
                buff(maid, MobEffects.REGENERATION, 2);
                buff(maid, MobEffects.DAMAGE_BOOST, 3);
                buff(maid, MobEffects.DAMAGE_RESISTANCE, 2);
            }
            // Affinity 0 or above 3 gives no buffs.
            default -> {
            }
        }
    }

    private static void buff(EntityMaid maid, Holder<MobEffect> effect,
                             int amplifier) {
        // 80-tick ambient effects with hidden particles; refreshed every 40 ticks, they never
        // lapse while affinity stays above 0.
        maid.addEffect(new MobEffectInstance(effect, 80, amplifier, true, false));
    }

    private static void fight(EntityMaid maid, ServerLevel level, long gameTime) {
        if (!maid.isEffectiveAi() || maid.isOrderedToSit()) {
            return;
        }
        UUID siege = RoyalFlags.siegeTarget(maid);
        LivingEntity current = maid.getTarget();
        // The village leash: anything farther than patrol radius + 100 from home is dropped on sight.
        if (current != null && beyondVillage(maid, current)) {
            dropGrudge(maid, current);
            current = null;
        }
        boolean currentOk = current != null && current.isAlive() && current.level() == level
                && attackable(maid, current)
                && !current.isInvulnerableTo(level.damageSources().mobAttack(maid));
        // The same leash silently drops a siege order.
        if (siege != null && (Player) level.getServer().getPlayerList().getPlayer(siege) instanceof ServerPlayer blower
                && beyondVillage(maid, blower)) {
            RoyalFlags.clearSiege(maid);
            siege = null;
        }
        LivingEntity target = null;
        if (siege != null) {
            // Siege orders come first: keep the current victim, but rescan every 10 ticks.
            if (currentOk && isSiegeVictim(current, siege) && maid.tickCount % 10 != 0) {
                target = current;
            } else {
                target = nearestSiegeVictim(level, maid, siege);
            }
        }
        // Priority is siege victim, then the current target if it is a vendetta, then the nearest
        // vendetta target, then natural defence, then patrol.
        if (target == null && currentOk && RoyalFlags.hasVendetta(maid, current.getUUID(), gameTime)) {
            target = current;
        }
        if (target == null) {
            target = vendettaTarget(maid, level, gameTime);
        }
        if (target == null) {
            // Natural defence: nearby hostiles, or mobs attacking villagers or royals.
            if (currentOk && isWorthFighting(current, maid)) {
                target = current;
            } else {
                target = nearestHostile(level, maid);
            }
        }
        if (target == null) {
            if (maid.getTarget() != null) {
                maid.setTarget(null);
                maid.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            }
            patrol(maid, level, gameTime);
            return;
        }
        forceTarget(maid, target);
        // Checked again after forceTarget, before any movement or attack.
        if (maid.isOrderedToSit()) {
            return;
        }
        double dist = maid.distanceTo(target);
        boolean bowGuard = maid.getItemBySlot(
                EquipmentSlot.MAINHAND).is(Items.BOW);
        // Bow maids stop approaching at 3.5 blocks and melee maids at 2.6, so each stands at its
        // own attack distance.
        double stop = bowGuard ? BOW_MIN_RANGE : MELEE_REACH;
        // Path updates only every 5 ticks to avoid re-pathing each tick.
        if (dist > stop && maid.tickCount % 5 == 0) {
            maid.getNavigation().moveTo(target, 1.15);
        }
        // nextAttack holds the game time of the next allowed swing or shot: 20 ticks after a melee
        // hit, 40 after a bow shot.
        if (gameTime < RoyalFlags.nextAttack(maid)) {
            return;
        }
        if (bowGuard) {
            // Between 3.5 and 16 blocks the bow fires; outside that band a bow maid neither shoots
            // nor uses its cooldown.
            if (dist >= BOW_MIN_RANGE && dist <= BOW_MAX_RANGE) {
                shootArrow(maid, target, level);
                RoyalFlags.setNextAttack(maid, gameTime + BOW_COOLDOWN_TICKS);
            }
        } else if (dist <= MELEE_REACH && maid.isWithinMeleeAttackRange(target)) {
            maid.doHurtTarget(target);
            RoyalFlags.setNextAttack(maid, gameTime + MELEE_COOLDOWN_TICKS);
        }
    }

    /** Grudge hunt: nearest living vendetta target within leash, players and mobs alike. */
    private static LivingEntity vendettaTarget(EntityMaid maid, ServerLevel level, long gameTime) {
        List<String> ids = RoyalFlags.vendettaIds(maid, gameTime);
        if (ids.isEmpty()) {
            return null;
        }
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (String id : ids) {
            UUID uuid;
            try {
                uuid = UUID.fromString(id);
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (!(level.getEntity(uuid) instanceof LivingEntity threat) || !threat.isAlive()
                    || threat.level() != level || !attackable(maid, threat)) {
                continue;
            }
            // A vendetta target ranging too far from the maid's spawn village is not chased.
            if (beyondVillage(maid, threat)) {
                dropGrudge(maid, threat);
                continue;
            }
            double d = maid.distanceTo(threat);
            // Hunt within forty blocks only, nearest first.
            if (d <= VENDETTA_CHASE_RADIUS && d < bestDist) {
                bestDist = d;
                best = threat;
            }
        }
        return best;
    }

    /**
     * Idle patrol around the maid's home. Riding maids and contract maids with an owner don't patrol.
     */
    private static void patrol(EntityMaid maid, ServerLevel level, long gameTime) {
        // Riding maids and owned contract maids do not patrol.
        if (maid.isPassenger() || (RoyalFlags.isContractTamed(maid) && maid.getOwner() != null)) {
            return;
        }
        BlockPos home = RoyalFlags.patrolHome(maid);
        int radius = RoyalFlags.patrolRadius(maid);
        // The first patrol tick only stores the maid's current position as home, 8 blocks for a
        // royal, 16 otherwise; walking starts on a later tick.
        if (home == null) {
            // No home yet: anchor the patrol where the maid stands, with the default radius.
            radius = RoyalFlags.isRoyal(maid) ? 8 : 16;
            RoyalFlags.setPatrolHome(maid, maid.blockPosition(), radius);
            return;
        }
        if (radius <= 0) {
            radius = RoyalFlags.isRoyal(maid) ? 8 : 16; // no radius stored: use the default
            RoyalFlags.setPatrolHome(maid, home, radius);
        }
        double toHome = Math.sqrt(maid.distanceToSqr(Vec3.atCenterOf(home)));
        // A maid more than radius plus 6 blocks from home walks back first, re-pathing every 20
        // ticks.
        if (toHome > radius + PATROL_LEASH_SLACK) {
            if (maid.tickCount % 20 == 0) {
                maid.getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 1.05);
            }
            return;
        }
        long next = RoyalFlags.nextPatrol(maid);
        if (gameTime < next) {
            if (maid.getNavigation().isDone() && maid.tickCount % 10 == 0) {
                maid.getNavigation().stop();
            }
            return;
        }
        BlockPos spot = RoyalVillageEvents.patrolSpot(level, home, radius, maid.getRandom());
        RoyalFlags.setNextPatrol(maid, gameTime + PATROL_MIN_INTERVAL
                + maid.getRandom().nextInt(PATROL_MAX_INTERVAL - PATROL_MIN_INTERVAL));
        if (spot == null) {
            return;
        }
        maid.getNavigation().moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, PATROL_SPEED);
    }

    private static boolean isSiegeVictim(LivingEntity candidate, UUID siege) {
        if (candidate.getUUID().equals(siege)) {
            return true;
        }
        return candidate instanceof TamableAnimal pet && siege.equals(pet.getOwnerUUID());
    }

    /** Hostile entities, and mobs targeting a royal maid, are worth fighting. */
    private static boolean isWorthFighting(LivingEntity current, EntityMaid maid) {
        if (hostile(current, maid)) {
            return true;
        }
        // A mob counts if it targets any royal maid, not only this maid's own.
        return current instanceof Mob mob && mob.getTarget() instanceof EntityMaid otherMaid
                ? RoyalFlags.isRoyal(otherMaid) : false;
    }

    private static LivingEntity nearestSiegeVictim(ServerLevel level, EntityMaid maid, UUID siege) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        Player player = level.getServer().getPlayerList().getPlayer(siege);
        if (player != null && player.isAlive() && attackable(maid, player) && player.level() == level) {
            double d = maid.distanceTo(player);
            // Only the player is limited to 64 blocks by distance; pets are limited by the
            // 64-block search box, whose corners reach farther.
            if (d <= SIEGE_CHASE_RADIUS && d < bestDist) {
                bestDist = d;
                best = player;
            }
        }
        AABB around = maid.getBoundingBox().inflate(SIEGE_CHASE_RADIUS);
        for (TamableAnimal pet : level.getEntitiesOfClass(
                TamableAnimal.class, around,
                m -> m.isAlive() && siege.equals(m.getOwnerUUID()) && attackable(maid, m)
                        && !(m instanceof EntityMaid otherMaid && RoyalFlags.isVillageMaid(otherMaid)))) {
            double d = maid.distanceTo(pet);
            if (d < bestDist) {
                bestDist = d;
                best = pet;
            }
        }
        return best;
    }

    private static LivingEntity nearestHostile(ServerLevel level, EntityMaid maid) {
        // Nearest attackable hostile within the scan radius.
        AABB around = maid.getBoundingBox().inflate(PATROL_RADIUS);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, around,
                m -> m != maid && m.isAlive() && hostile(m, maid) && attackable(maid, m))) {
            double d = maid.distanceTo(candidate);
            if (d < bestDist) {
                bestDist = d;
                best = candidate;
            }
        }
        return best;
    }

    private static boolean hostile(LivingEntity entity, EntityMaid maid) {
        if (entity instanceof Monster || entity instanceof Raider) {
            return true;
        }
        if (entity instanceof Mob mob) {
            // Mobs hunting villagers count as hostile even when not flagged aggressive.
            if (mob.getTarget() instanceof Villager) {
                return true;
            }
            return mob.isAggressive();
        }
        return false;
    }

    private static void shootArrow(EntityMaid maid, LivingEntity target, ServerLevel level) {
        Arrow arrow = new Arrow(level, maid, ItemStack.EMPTY, new ItemStack(Items.BOW));
        arrow.setBaseDamage(7.0);
        // Arrows shot by maids can be picked up only in creative mode, so they cannot be farmed.
        arrow.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
        arrow.setPos(maid.getX(), maid.getEyeY(), maid.getZ());
        double dx = target.getX() - maid.getX();
        double dy = target.getEyeY() - maid.getEyeY();
        double dz = target.getZ() - maid.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // The aim is raised by 0.0055 times the horizontal distance squared to make up for arrow
        // drop: at 10 blocks that adds 0.55 to dy. Speed 3.0, inaccuracy 0.8.
        arrow.shoot(dx, dy + 0.0055 * horizontal * horizontal, dz, 3.0F, 0.8F);
        level.addFreshEntity(arrow);
        level.playSound(null, maid.getX(), maid.getY(), maid.getZ(), SoundEvents.ARROW_SHOOT,
                SoundSource.HOSTILE, 1.0F, 0.9F + level.getRandom().nextFloat() * 0.2F);
    }

    /** Records a village maid's death site; a royal's death ends the court's sieges and vendettas and announces the victory. */
    @SubscribeEvent
    public static void onMaidDeath(MaidDeathEvent event) {
        EntityMaid maid = event.getMaid();
        if (!(maid.level() instanceof ServerLevel level) || !RoyalFlags.isVillageMaid(maid)) {
            return;
        }
        // Recorded before the royal check so drops and graves of every village maid are cleaned
        // up, not only those of royals.
        RECENT_DEATHS.put(maid.getUUID(), new DeathMark(level, maid.getX(), maid.getY(), maid.getZ(), maid.getUUID(),
                level.getLevelData().getGameTime(), RoyalFlags.isGuard(maid)));
        if (!RoyalFlags.isRoyal(maid)) {
            return;
        }
        Player killer = event.getSource().getEntity() instanceof Player p ? p : null;
        // Court mourns the king: break sieges, cancel vendettas; guards under a siege order protect that player.
        AABB around = maid.getBoundingBox().inflate(96.0);
        for (EntityMaid guard : level.getEntitiesOfClass(EntityMaid.class, around,
                m -> RoyalFlags.isVillageMaid(m) && m != maid)) {
            UUID siege = RoyalFlags.siegeTarget(guard);
            RoyalFlags.clearSiege(guard);
            RoyalFlags.clearVendetta(guard);
            // Read the siege target before clearing it: a guard that was besieging a player
            // switches to protecting that same player.
            if (siege != null && RoyalFlags.isGuard(guard)) {
                RoyalFlags.setProtector(guard, siege);
            }
            guard.setTarget(null);
            guard.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        }
        if (killer instanceof ServerPlayer serverPlayer) {
            serverPlayer.displayClientMessage(Component.translatable("touhou_maid_bell.siege.win"), false);
        }
    }

    /** Village maids drop nothing except a royal's crown and Kings Sword, which always drop. */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid) || RoyalFlags.role(maid) == null) {
            return;
        }
        boolean royal = RoyalFlags.isRoyal(maid);
        if (!royal) {
            // Non-royal village maids vanish without loot entirely.
            event.getDrops().clear();
            // Clearing the list and cancelling both stop the loot; nothing after this runs for
            // non-royal maids.
            event.setCanceled(true);
            return;
        }
        event.getDrops().removeIf(drop -> {
            ItemStack stack = drop.getItem();
            if (!RoyalGear.isIssued(stack)) {
                return false;
            }
            // Of the issued gear only the crown and the Kings Sword are kept; the sword loses its unbreakable flag.
            boolean keep = royal && (KingsCrownItem.isCrown(stack) || KingsSwordItem.isKingsSword(stack));
            if (keep && KingsSwordItem.isKingsSword(stack)) {
                // Kept swords lose the unbreakable component and are fully repaired, the same
                // treatment ensureRoyalDrop gives a sword found in a slot.
                stack.remove(DataComponents.UNBREAKABLE);
                stack.setDamageValue(0);
            }
            return !keep;
        });
        // Make sure the crown and sword the royal carried are among the drops.
        if (maid.level() instanceof ServerLevel level) {
            ensureRoyalDrop(level, maid, event, ModContent.GOLD_CROWN.get(), ModContent.SILVER_CROWN.get());
            ensureRoyalDrop(level, maid, event, ModContent.KINGS_SWORD.get());
        }
    }

    private static void ensureRoyalDrop(ServerLevel level, EntityMaid maid, LivingDropsEvent event,
                                        Item... candidates) {
        for (Item candidate : candidates) {
            // A candidate already among the drops is skipped, so the crown or sword never drops
            // twice; for crowns the gold and silver crown are checked separately.
            boolean present = event.getDrops().stream().anyMatch(d -> d.getItem().is(candidate));
            if (present) {
                continue;
            }
            // Look for the item in the maid's armour slots and hands.
            ItemStack found = ItemStack.EMPTY;
            List<ItemStack> slots = new ArrayList<>();
            maid.getArmorSlots().forEach(slots::add);
            maid.getHandSlots().forEach(slots::add);
            for (ItemStack stack : slots) {
                if (stack.is(candidate)) {
                    // Copied so the drop does not share the stack still held in the maid's slot.
                    found = stack.copy();
                    break;
                }
            }
            if (found.isEmpty()) {
                continue;
            }
            if (KingsSwordItem.isKingsSword(found)) {
                // A dropped sword loses its unbreakable flag and is repaired.
                found.remove(DataComponents.UNBREAKABLE);
                found.setDamageValue(0);
            }
            ItemEntity drop = new ItemEntity(level, maid.getX(), maid.getY(), maid.getZ(), found);
            // 20 ticks, one second, before the drop can be picked up.
            drop.setPickUpDelay(20);
            event.getDrops().add(drop);
        }
    }

    /**
     * Public hook for other modules: makes the maid target the given threat at once, if it may attack it.
     */
    public static void lockOn(EntityMaid maid, LivingEntity threat) {
        forceTarget(maid, threat);
    }

    private record DeathMark(ServerLevel level, double x, double y, double z, UUID maidId, long gameTime,
                             boolean guard) {
    }

    private static final Map<UUID, DeathMark> RECENT_DEATHS =
            new ConcurrentHashMap<>(); // maid uuid → death site, kept for DEATH_CLEANUP_TICKS

    /**
     * Removes drops, experience orbs and graves that appear near a village maid's recent death site; a fallen
     * non-guard's crown and Kings Sword are left alone.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Entity entity = event.getEntity();
        boolean drop = entity instanceof ItemEntity;
        boolean orb = entity instanceof ExperienceOrb;
        // Graves are recognised by their registry name.
        boolean grave = entity instanceof Entity && isGraveLikeEntity(entity);
        if (!(drop || orb || grave)) {
            return;
        }
        long now = level.getLevelData().getGameTime();
        for (DeathMark mark : RECENT_DEATHS.values()) {
            // The distance test is negated rather than written as <= so the condition reads the
            // same way as the radius check; an entity exactly 3 blocks away still counts as
            // inside.
            if (mark.level == level && (now - mark.gameTime) <= DEATH_CLEANUP_TICKS
                    && !(entity.distanceToSqr(mark.x, mark.y, mark.z) > DEATH_CLEANUP_RADIUS * DEATH_CLEANUP_RADIUS)
                    && (!drop || mark.guard || !KingsCrownItem.isCrown(((ItemEntity) entity).getItem())
                            && !KingsSwordItem.isKingsSword(((ItemEntity) entity).getItem()))
                    // A grave is only removed if it belongs to this maid.
                    && (!grave || graveBelongsTo(entity, mark.maidId))) {
                // One matching mark is enough; the entity is removed before it joins, and the
                // other marks are not checked.
                entity.discard();
                return;
            }
        }
    }

    /**
     * Sweeps grave blocks around each recent death site 5, 25 and 45 ticks after the death; marks older than
     * DEATH_CLEANUP_TICKS are forgotten.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (RECENT_DEATHS.isEmpty()) {
            return;
        }
        // The map is concurrent, so removing through its values iterator during the loop does not
        // throw.
        Iterator<DeathMark> it = RECENT_DEATHS.values().iterator();
        while (it.hasNext()) {
            DeathMark mark = it.next();
            long age = mark.level.getLevelData().getGameTime() - mark.gameTime;
            // Marks older than 60 ticks are dropped here, which also bounds how long onEntityJoin
            // keeps matching them.
            if (age > DEATH_CLEANUP_TICKS) {
                it.remove();
                continue;
            }
            // Three separate sweeps at ages 5, 25 and 45 catch graves placed a little after the
            // death event; each age is hit on one tick only, because age advances by one per
            // server tick.
            if (age == 5 || age == 25 || age == 45) {
                sweepGraveBlocks(mark);
            }
        }
    }

    /** Removes grave-like blocks within two blocks of the death site whose block entity data mentions the dead maid. */
    private static void sweepGraveBlocks(DeathMark mark) {
        ServerLevel level = mark.level;
        BlockPos origin = BlockPos.containing(mark.x, mark.y, mark.z);
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-2, -2, -2), origin.offset(2, 2, 2))) {
            BlockState state = level.getBlockState(pos);
            if (!isGraveLikeKey(BuiltInRegistries.BLOCK.getKey(state.getBlock()))) {
                continue;
            }
            BlockEntity be = level.getBlockEntity(pos);
            // Only grave blocks whose saved data holds the maid's UUID somewhere are removed, so
            // other players' graves nearby stay.
            if (be == null || !mentionsUuid(be.saveWithoutMetadata(level.registryAccess()), mark.maidId)) {
                continue;
            }
            // The block entity is removed before the block is set to air; flag 3 updates
            // neighbours and clients.
            level.removeBlockEntity(pos);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    private static boolean isGraveLikeEntity(Entity entity) {
        return isGraveLikeKey(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
    }

    private static boolean isGraveLikeKey(ResourceLocation key) {
        // Matches any entity or block whose namespace or path contains grave, tomb or corpse, in
        // any case.
        String joined = (key.getNamespace() + ":" + key.getPath()).toLowerCase(Locale.ROOT);
        return joined.contains("grave") || joined.contains("tomb") || joined.contains("corpse");
    }

    /** A grave entity with a recorded owner belongs to the maid only if that owner is the maid. */
    private static boolean graveBelongsTo(Entity entity, UUID maidId) {
        if (entity instanceof OwnableEntity ownable) {
            UUID owner = ownable.getOwnerUUID();
            // A grave with no recorded owner is treated as the maid's.
            return owner == null || owner.equals(maidId);
        }
        return true; // no owner recorded: treat it as the maid's.
    }

    /** Whether any tag in this data mentions the UUID, as a string, long array or int array. */
    private static boolean mentionsUuid(Tag tag, UUID uuid) {
        if (tag instanceof StringTag string) {
            String value = string.getAsString();
            // The second comparison also accepts the UUID written without dashes, in any letter
            // case.
            return value.equalsIgnoreCase(uuid.toString())
                    || value.replace("-", "").equalsIgnoreCase(uuid.toString().replace("-", ""));
        }
        if (tag instanceof LongArrayTag longs) {
            long[] values = longs.getAsLongArray();
            long msb = uuid.getMostSignificantBits();
            long lsb = uuid.getLeastSignificantBits();
            // Adjacent longs are matched in either order, so a UUID stored as (most, least) or as
            // (least, most) both count; an array shorter than two never matches.
            for (int i = 0; i + 1 < values.length; i++) {
                if ((values[i] == msb && values[i + 1] == lsb) || (values[i] == lsb && values[i + 1] == msb)) {
                    return true;
                }
            }
            return false;
        }
        if (tag instanceof IntArrayTag ints) {
            int[] values = ints.getAsIntArray();
            if (values.length >= 4) {
                // The four ints are read as two big-endian halves: ints 0-1 form the most
                // significant long, ints 2-3 the least; the mask keeps a negative low int from
                // sign-extending over the high half.
                long msb = ((long) values[0] << 32) | (values[1] & 0xFFFFFFFFL);
                long lsb = ((long) values[2] << 32) | (values[3] & 0xFFFFFFFFL);
                return msb == uuid.getMostSignificantBits() && lsb == uuid.getLeastSignificantBits();
            }
            return false;
        }
        if (tag instanceof CompoundTag compound) {
            for (String key : compound.getAllKeys()) {
                if (mentionsUuid(compound.get(key), uuid)) {
                    return true;
                }
            }
            return false;
        }
        if (tag instanceof ListTag list) {
            for (Tag child : list) {
                if (mentionsUuid(child, uuid)) {
                    return true;
                }
            }
        }
        return false;
    }

}

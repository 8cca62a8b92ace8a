/*
 * Runs the server side of the appraisal glasses. While the glasses are worn, each tick it finds
 * the living entity on the player's view line and drains mana every 20 ticks. Every sync interval
 * it sends the client a payload with that target's health, mana, battle qi, regeneration,
 * resistances, weaknesses and main skill. Without the glasses, only an "unequipped" payload goes
 * out every 20 ticks. `scan` is a separate on-demand radar that charges mana, enforces a
 * per-player cooldown kept in `LAST_SCAN`, and sends nearby mobs tagged with colours; `clear`
 * drops cooldown entries.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ProfessionalAppraisalSystem {
    /**
     * Compared against a game-time difference, so a scan at tick 100 blocks further scans until
     * tick 110.
     */
    private static final int SCAN_COOLDOWN_TICKS = 10;
    /**
     * Upper bound on radar entries per scan; mobs past this count are skipped in the order the
     * level returns them.
     */
    private static final int RADAR_LIMIT = 160;
    private static final int DEFAULT_RADAR_COLOR = -6521857;
    private static final int ARCANE_RADAR_COLOR = -4616961;
    /**
     * Game time of each player's last successful scan, keyed by UUID and shared by all callers; an
     * entry stays until `clear` removes it.
     */
    private static final Map<UUID, Long> LAST_SCAN = new HashMap<>();
    private ProfessionalAppraisalSystem() {
    }
    public static void tick(ServerPlayer player) {
        // The floor of 1 keeps a configured value of 0 or less from making the modulo below divide
        // by zero.
        int syncInterval = Math.max(1, AppraisalConfig.SYNC_INTERVAL_TICKS.get());
        if (!ProfessionalAppraisalGlassesItem.isEquipped(player)) {
            if (player.tickCount % 20 == 0)
                PacketDistributor.sendToPlayer(player, ProAppraisalPayload.unequipped());
            return;
        }
        // The lock is looked up before the drain so the cost reflects whether something is
        // targeted right now.
        LivingEntity target = findLockedTarget(player);
        if (player.tickCount % 20 == 0) {
            // With an idle cost of 1 and a lock cost of 2, a player with a locked target loses 3
            // mana every 20 ticks and an idle player loses 1.
            double cost = AppraisalConfig.IDLE_MANA_COST.get()
                    + (target == null ? 0.0 : AppraisalConfig.LOCK_MANA_COST.get());
            ManaData.drainMana(player, cost);
        }
        if (player.tickCount % syncInterval == 0)
            PacketDistributor.sendToPlayer(player, build(player, target));
    }
    private static LivingEntity findLockedTarget(ServerPlayer player) {
        double range = AppraisalConfig.LOCK_RANGE.get();
        // The filter excludes the player itself and dead entities, and the search reaches only as
        // far as the configured lock range.
        HitResult raw = ProjectileUtil.getHitResultOnViewVector(player,
                entity -> entity instanceof LivingEntity living && living != player && living.isAlive(), range);
        // Anything other than a hit on a living, still-alive entity, including a block hit or a
        // miss, yields no target.
        if (raw instanceof EntityHitResult hit && hit.getEntity() instanceof LivingEntity target
                && target.isAlive())
            return target;
        return null;
    }
    private static ProAppraisalPayload build(ServerPlayer player, LivingEntity target) {
        double playerMana = ManaData.get(player).mana();
        // With no mana the glasses still report name and health, but every mana, qi, regen, trait
        // and skill field is zeroed or empty.
        boolean active = playerMana > 0.0;
        // With no target, the payload carries entity id -1 and blank fields so the client can show
        // the glasses as worn but unlocked.
        if (target == null)
            return new ProAppraisalPayload(true, active, playerMana, -1, "", 0F, 0F, 0.0, 0.0,
                    0, 0, 0.0, 0.0, List.of(), List.of(), "", 0, 0);

        ManaData.Snapshot data = ManaData.get(target);
        List<String> resistances = new ArrayList<>();
        List<String> weaknesses = new ArrayList<>();
        if (active)
            collectTraits(target, resistances, weaknesses);
        // The skill fields fall back to an empty id and zero ticks when inactive or when no skill
        // is returned.
        MobSkills.SkillStatus skill = active ? MobSkills.mainSkill(target) : null;
        return new ProAppraisalPayload(true, active, playerMana, target.getId(),
                target.getDisplayName().getString(), target.getHealth(), target.getMaxHealth(),
                active ? data.mana() : 0.0, active ? data.maxMana() : 0.0,
                active ? data.battleQi() : 0, active ? data.maxBattleQi() : 0,
                active ? manaRegenPerSecond(target) : 0.0,
                active ? battleQiRegenPerSecond(target) : 0.0, resistances, weaknesses,
                skill == null ? "" : skill.id(), skill == null ? 0 : skill.totalTicks(),
                skill == null ? 0 : skill.remainingTicks());
    }
    private static double manaRegenPerSecond(LivingEntity entity) {
        // Managed mobs report the regen rate stored in their persistent data, clamped at zero; a
        // missing key reads as 0.
        if (MobCombatSystem.enabled() && MobCombatSystem.isManagedMob(entity))
            return Math.max(0.0, entity.getPersistentData().getCompound("DimensionalMana")
                    .getDouble("mobManaRegen"));
        if (entity instanceof Player player) {
            ManaData.Snapshot data = ManaData.get(player);
            // Player regen is base plus affinity times the equipment multiplier, then scaled by
            // the staff and by local concentration. Base 1, affinity 2 and multiplier 0.5 give 2;
            // staff regen 0.25 gives 2.5; a concentration multiplier of 2 gives 5.
            double regen = ManaConfig.PLAYER_MANA_REGEN.get()
                    + data.affinity() * MagicEquipment.affinityMultiplier(player);
            MagicStaffItem.StaffStats staff = MagicStaffItem.heldStats(player);
            regen *= 1 + staff.manaRegeneration();
            if (player.level() instanceof ServerLevel level)
                regen *= ManaConcentration.regenerationMultiplier(
                        ManaConcentration.at(level, player.blockPosition()));
            return Math.max(0.0, regen);
        }
        // Entities that are neither managed mobs nor players show no mana regen.
        return 0.0;
    }

    private static double battleQiRegenPerSecond(LivingEntity entity) {
        // Only managed mobs have a stored battle-qi rate; any other entity reports 0.
        return MobCombatSystem.isManagedMob(entity) ? Math.max(0.0, entity.getPersistentData()
                .getCompound("DimensionalMana").getDouble("mobBattleQiRegen")) : 0.0;
    }

    private static void collectTraits(LivingEntity target, List<String> resistances,
            List<String> weaknesses) {
        MobProfile profile = MobProfile.of(target.getType());
        // A missing or disabled profile leaves both lists empty.
        if (profile == null || profile.disabled())
            return;
        for (CombatElement element : CombatElement.values())
            addTrait(profile.resistance(element), element.id(), resistances, weaknesses);
        // An open shulker has no physical resistance
        if (target instanceof Shulker shulker && !MobCombatSystem.shulkerClosed(shulker))
            addTrait(0.0, "physical", resistances, weaknesses);
        else addTrait(profile.typeResistance("physical"), "physical", resistances, weaknesses);
        addTrait(profile.typeResistance("explosion"), "explosion", resistances, weaknesses);
        addTrait(profile.special("magic_crit"), "magic_crit", resistances, weaknesses);
        addTrait(profile.special("melt"), "melt", resistances, weaknesses);
    }
    private static void addTrait(double value, String key, List<String> resistances,
            List<String> weaknesses) {
        // Values within 0.0001 of zero are dropped. Positive values count as resistances and
        // negative ones as weaknesses, so -0.25 for "melt" adds "melt=-0.2500" to weaknesses.
        if (Math.abs(value) < 0.0001)
            return;
        // `Locale.ROOT` keeps a dot as the decimal separator whatever the server locale is.
        String line = key + "=" + String.format(Locale.ROOT, "%.4f", value);
        if (value > 0.0)
            resistances.add(line);
        else
            weaknesses.add(line);
    }
    public static void scan(ServerPlayer player) {
        // When the radar is disabled in config, the request is ignored without any message.
        if (!AppraisalConfig.SHOW_RADAR.get())
            return;
        if (!ProfessionalAppraisalGlassesItem.isEquipped(player)) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.appraisal_scan_requires_glasses")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (!(player.level() instanceof ServerLevel level))
            return;
        long now = level.getGameTime();
        Long last = LAST_SCAN.get(player.getUUID());
        // Each player's first scan has no entry and always passes this check.
        if (last != null && now - last < SCAN_COOLDOWN_TICKS)
            return;
        double cost = AppraisalConfig.SCAN_MANA_COST.get();
        if (ManaData.get(player).mana() < cost) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.appraisal_scan_no_mana")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // A false result from `spendMana` ends the scan silently and does not start the cooldown.
        if (!ManaData.spendMana(player, cost))
            return;
        // The cooldown is recorded only after mana is spent, so refused attempts can be retried at
        // once.
        LAST_SCAN.put(player.getUUID(), now);
        double radius = AppraisalConfig.SCAN_RADIUS.get();
        List<ManaRadarPayload.Target> targets = new ArrayList<>();
        // `inflate` grows the box by the radius on every axis, so the search covers a box rather
        // than a sphere.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(radius),
                candidate -> candidate.isAlive() && !candidate.isSpectator())) {
            if (targets.size() >= RADAR_LIMIT)
                break;
            targets.add(radarTarget(mob));
        }
        PacketDistributor.sendToPlayer(player, new ManaRadarPayload(targets,
                AppraisalConfig.SCAN_DURATION_TICKS.get()));
        // A null player argument plays the sound for everyone nearby, the scanner included.
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 0.6F, 1.7F);
    }
    private static ManaRadarPayload.Target radarTarget(Mob mob) {
        MobProfile profile = MobProfile.of(mob.getType());
        // Mobs with no active profile or no active resistances get the default colour and no
        // weakness flag.
        if (profile == null || profile.disabled() || !MobCombatSystem.resistancesActive(mob))
            return new ManaRadarPayload.Target(mob.getId(), DEFAULT_RADAR_COLOR, false);
        CombatElement vulnerableElement = null;
        CombatElement resistantElement = null;
        double worst = 0.0;
        double best = 0.0;
        // Tracks the most negative and most positive element resistance. Because the comparisons
        // are strict, zero values never win and ties keep the element that comes first in
        // `values()`.
        for (CombatElement element : CombatElement.values()) {
            double value = profile.resistance(element);
            if (value < worst) {
                worst = value;
                vulnerableElement = element;
            }
            if (value > best) {
                best = value;
                resistantElement = element;
            }
        }
        // A weakness outranks a resistance: with values -0.2 and 0.5, the mob shows the weak
        // element's colour with the flag set to true.
        if (vulnerableElement != null)
            return new ManaRadarPayload.Target(mob.getId(), colorOf(vulnerableElement), true);
        if (resistantElement != null)
            return new ManaRadarPayload.Target(mob.getId(), colorOf(resistantElement), false);
        return new ManaRadarPayload.Target(mob.getId(), DEFAULT_RADAR_COLOR, false);
    }
    private static int colorOf(CombatElement element) {
        ElementType type = element.elementType();
        // An element with no element type gets the arcane colour.
        return type == null ? ARCANE_RADAR_COLOR : type.color();
    }
    public static void clear(UUID playerId) {
        // A null id clears the cooldowns of all players.
        if (playerId == null)
            LAST_SCAN.clear();
        else
            LAST_SCAN.remove(playerId);
    }
}

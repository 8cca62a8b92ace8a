/*
 * Runs timed area effects keyed by dimension and owner UUID. start records a domain around a
 * player and broadcasts it. tick runs once per level and pulls living targets inside each domain's
 * square footprint to its centre, then damages them. A domain lives VISUAL_TICKS ticks and is
 * re-sent to clients every 20 ticks. It damages at most DAMAGE_TICKS times, once per distinct tick
 * value. updateViewDistance records client view distances that size new domains, and clear wipes
 * both maps.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Server authority for the Refining Domain. */
public final class RefiningService {
  public static final int DAMAGE_TICKS = 100;
  public static final int VISUAL_TICKS = 200;

  /**
   * The outer key is the level's dimension key and the inner key is the owner UUID, so a second
   * start by the same player replaces its running domain.
   */
  private static final Map<ResourceKey<Level>, Map<UUID, Domain>> DOMAINS = new HashMap<>();
  private static final Map<UUID, Integer> VIEW_DISTANCE = new HashMap<>();

  public static void updateViewDistance(ServerPlayer player, int chunks) {
    VIEW_DISTANCE.put(player.m_20148_(), Math.max(2, Math.min(32, chunks)));
  }

  /**
   * Falls back to the server's m_11312_ value when the player never reported one, takes the
   * smaller of the two with a floor of 2 chunks, and converts to blocks; client 12 and server 10
   * give 160.0.
   */
  public static double effectiveRadius(ServerPlayer player) {
    int client = VIEW_DISTANCE.getOrDefault(player.m_20148_(), player.f_8924_.m_6846_().m_11312_());
    return Math.max(2, Math.min(client, player.f_8924_.m_6846_().m_11312_())) * 16.0D;
  }

  public static void start(ServerPlayer player) {
    ServerLevel level = player.m_284548_();
    int clientChunks = VIEW_DISTANCE.getOrDefault(player.m_20148_(), player.f_8924_.m_6846_().m_11312_());
    int chunks = Math.min(clientChunks, player.f_8924_.m_6846_().m_11312_());
    // Uses the same chunk choice as effectiveRadius, then scales by REFINING_RADIUS_SCALE; 10
    // chunks at a scale of 0.5 give 80 blocks.
    double radius = Math.max(2, chunks) * 16.0D * AbilityTuning.REFINING_RADIUS_SCALE.get();
    // Builds one DamageSource per holder in that registry, each attributed to the player, so every
    // pulse hits a target once per entry.
    List<DamageSource> sources = level.m_9598_().m_175515_(Registries.f_268580_).m_203611_()
        .map(holder -> new DamageSource(holder, player)).toList();
    Domain domain = new Domain(player, player.m_20182_(), radius, level.m_46467_(), sources);
    DOMAINS.computeIfAbsent(level.m_46472_(), key -> new HashMap<>()).put(player.m_20148_(), domain);
    sync(level, domain);
    if (AddonConfig.get().sounds()) {
      level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.4F, 0.55F);
    }
  }

  public static void tick(ServerLevel level) {
    Map<UUID, Domain> domains = DOMAINS.get(level.m_46472_());
    if (domains == null) return;
    long now = level.m_46467_();
    // Iterates a copy so domains can be removed from the live map inside the loop.
    for (Domain domain : new ArrayList<>(domains.values())) {
      long age = now - domain.started;
      if (age >= VISUAL_TICKS || (domain.caster instanceof MyriadBossPlayer proxy && (!proxy.boss().m_6084_() || proxy.boss().m_213877_()))) {
        // The two-argument remove drops the entry only if it still maps to this exact domain.
        domains.remove(domain.owner, domain);
        continue;
      }
      if (age < 0L) continue;
      if (age % 20L == 0L) sync(level, domain);
      // lastTick stops a second tick call with the same tick value from adding an extra pulse.
      if (domain.pulses < DAMAGE_TICKS && domain.lastTick != now) {
        domain.lastTick = now;
        domain.pulses++;
        AABB box = new AABB(domain.center.f_82479_ - domain.radius, level.m_141937_(), domain.center.f_82481_ - domain.radius,
            domain.center.f_82479_ + domain.radius, level.m_151558_(), domain.center.f_82481_ + domain.radius);
        // The filter rechecks each entity's own X and Z against the radius; height is ignored
        // because the box spans the level's full build height.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box, living ->
            living.m_6084_() && !living.m_20148_().equals(domain.owner) && !(living instanceof HatredMirrorEntity)
            && !living.m_5833_() && !(living instanceof Player p && p.m_7500_())
            && Math.abs(living.m_20185_() - domain.center.f_82479_) <= domain.radius
            && Math.abs(living.m_20189_() - domain.center.f_82481_) <= domain.radius)) {
          if (domain.caster instanceof MyriadBossPlayer && !MyriadBossCombat.allowed(domain.caster, target)) continue;
          // Immune targets are not pulled to the center but still take damage.
          if (!DaoAuthorityService.immune(target)) {
            target.m_8127_();
            target.m_6021_(domain.center.f_82479_, domain.center.f_82480_, domain.center.f_82481_);
            target.m_20256_(Vec3.f_82478_);
            target.f_19864_ = true;
          }
          // Damage is the target's m_21233_ value times REFINING_RATIO, and a non-finite or
          // non-positive product skips the target.
          float amount = target.m_21233_() * AbilityTuning.REFINING_RATIO.asFloat();
          if (!Float.isFinite(amount) || amount <= 0.0F) continue;
          for (DamageSource source : domain.sources) {
            if (!target.m_6084_()) break;
            // The invulnerability counter and motion are saved and the counter is zeroed, so every
            // source in the same pulse can land. The finally block restores both, even if hurt
            // throws, so the hits add no motion.
            int invulnerability = target.f_19802_;
            Vec3 motion = target.m_20184_();
            target.f_19802_ = 0;
            try {
              AbsoluteDamageService.hurt(target, source, amount);
            } finally {
              target.f_19802_ = invulnerability;
              target.m_20256_(motion);
            }
          }
        }
      }
    }
    if (domains.isEmpty()) DOMAINS.remove(level.m_46472_());
  }

  private static void sync(ServerLevel level, Domain domain) {
    RefiningNetwork.broadcast(level, new RefiningNetwork.DomainPacket(level.m_46472_().m_135782_(), domain.owner,
        domain.center, domain.radius, domain.started));
  }

  public static void clear() {
    DOMAINS.clear();
    VIEW_DISTANCE.clear();
  }

  private static final class Domain {
    private final UUID owner;
    private final ServerPlayer caster;
    private final Vec3 center;
    private final double radius;
    private final long started;
    private final List<DamageSource> sources;
    private int pulses;
    /**
     * Long.MIN_VALUE never equals a real tick value, so the first eligible tick always pulses.
     */
    private long lastTick = Long.MIN_VALUE;
    private Domain(ServerPlayer caster, Vec3 center, double radius, long started, List<DamageSource> sources) {
      this.caster = caster; this.owner = caster.m_20148_(); this.center = center; this.radius = radius; this.started = started; this.sources = sources;
    }
  }

  private RefiningService() {}
}

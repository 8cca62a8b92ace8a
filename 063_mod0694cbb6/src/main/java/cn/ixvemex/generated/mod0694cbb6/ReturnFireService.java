/*
 * Reflects projectiles and returns melee damage for players whose held blade has the Return Fire
 * art selected and usable. tick, called per player, keeps ACTIVE in step with that selection and
 * the player's m_6117_ state, and turns incoming projectiles nearby each tick. onAttack cancels
 * attacks on active players, reflecting the projectile that hit or dealing scaled damage back to a
 * living attacker.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

/** Server-side projectile reflection for the Return Fire slash art. */
public final class ReturnFireService {
  private static final Set<UUID> ACTIVE = new HashSet<>();
  /**
   * Set while returned damage is dealt so the attack event it triggers is ignored; this stops two
   * active players from returning damage to each other without end.
   */
  private static final ThreadLocal<Boolean> REFLECTING = ThreadLocal.withInitial(() -> false);

  public static void tick(ServerPlayer player) {
    if (!isReturnFireSelected(player)) {
      ACTIVE.remove(player.m_20148_());
      return;
    }
    if (player.m_6117_()) {
      ACTIVE.add(player.m_20148_());
      reflectProjectiles(player);
    } else {
      ACTIVE.remove(player.m_20148_());
    }
  }

  public static void stop(ServerPlayer player) { ACTIVE.remove(player.m_20148_()); }

  public static void onAttack(LivingAttackEvent event) {
    if (REFLECTING.get() || event.getEntity().m_9236_().f_46443_ || !(event.getEntity() instanceof ServerPlayer player)
        || !ACTIVE.contains(player.m_20148_())) return;
    Entity direct = event.getSource().m_7640_();
    if (direct instanceof Projectile projectile && projectile.m_6084_()) {
      reflectProjectile(player, projectile);
      event.setCanceled(true);
      return;
    }
    Entity attacker = event.getSource().m_7639_();
    // When the source names no living attacker, the projectile's owner stands in for it. If none
    // qualifies, the event is left uncanceled.
    if (!(attacker instanceof LivingEntity) && direct instanceof Projectile projectile) attacker = projectile.m_19749_();
    if (attacker instanceof LivingEntity living && living != player && living.m_6084_()) {
      event.setCanceled(true);
      // Reuses the incoming damage type but attributes the damage to the player.
      DamageSource returned = new DamageSource(event.getSource().m_269150_(), player, player, player.m_20182_());
      REFLECTING.set(true);
      try {
        float amount = AbilityTuning.RETURN_DAMAGE.scale(event.getAmount());
        if (amount > 0.0F) living.m_6469_(returned, amount);
      } finally { REFLECTING.set(false); }
    }
  }

  private static void reflectProjectiles(ServerPlayer player) {
    Vec3 target = player.m_146892_();
    for (Projectile projectile : player.m_9236_().m_6443_(Projectile.class,
        player.m_20191_().m_82400_(AbilityTuning.RETURN_RADIUS.get()), candidate ->
        candidate.m_6084_() && candidate.m_19749_() != player && candidate.m_20184_().m_82556_() > 1.0E-4D)) {
      Vec3 towardPlayer = target.m_82546_(projectile.m_20182_());
      if (towardPlayer.m_82556_() < 1.0E-4D) continue;
      Vec3 motion = projectile.m_20184_();
      // Keeps projectiles whose heading is within about 63 degrees of the line to the player (a
      // cosine of at least 0.45); one moving sideways or away is left alone.
      if (motion.m_82541_().m_82526_(towardPlayer.m_82541_()) < 0.45D) continue;
      reflectProjectile(player, projectile);
    }
  }

  private static void reflectProjectile(ServerPlayer player, Projectile projectile) {
    Vec3 target = player.m_146892_();
    Vec3 motion = projectile.m_20184_();
    if (motion.m_82556_() < 1.0E-4D) return;
    // For motion (0, 0, -1), the projectile becomes the player's and is placed 0.85 blocks along
    // +Z from the player's target point, then sent off along +Z at RETURN_SPEED.
    Vec3 away = motion.m_82541_().m_82490_(-0.85D);
    projectile.m_5602_(player);
    projectile.m_146884_(target.m_82549_(away));
    projectile.m_20256_(motion.m_82490_(-AbilityTuning.RETURN_SPEED.get()));
    projectile.f_19812_ = true;
    projectile.f_19864_ = true;
  }

  private static boolean isReturnFireSelected(ServerPlayer player) {
    return BladeCompat.state(player.m_21205_()).map(state -> GeneratedMod.RETURN_FIRE.equals(state.getSlashArtsKey())
        && !state.isBroken() && !state.isSealed() && SkillEngine.enabled(player, GeneratedMod.RETURN_FIRE)).orElse(false);
  }

  public static void clear() { ACTIVE.clear(); }
  private ReturnFireService() {}
}

/*
 * Runs the boss's periodic support volley on each tick. At a fixed point in each support interval,
 * it picks a shot style, predicts where the target will be once the lock delay has passed, and
 * schedules a release tick. Until that tick it only shows particles; at release it fires a row of
 * shots spread sideways across the aim point. The fields carry this state between calls, and a
 * release of -1 means no volley is pending.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Periodic support volleys: lock onto a predicted aim point, then fire side-by-side lanes. */
public final class SupportVolleys {
  private final EmpressEntity boss;
  private Vec3 aim = Vec3.ZERO;
  private int release = -1;
  private int style = -1;
  /**
   * Counts fired volleys and is reset only by clear(). It is passed to laneOffset and added to
   * each shot's index, so successive volleys can differ.
   */
  private int wave;

  public SupportVolleys(EmpressEntity boss) {
    this.boss = boss;
  }

  public void clear() {
    release = -1;
    style = -1;
    wave = 0;
  }

  public void tick(LivingEntity target, int t) {
    var cfg = BattleConfig.current;
    if (!CombatMath.supportAllowed(
        cfg, boss.skill(), boss.phase(), boss.weakened())) {
      // Cancelling here drops a volley that is mid-lock, so it never fires later.
      clear();
      return;
    }
    var combat = cfg.combat;
    // With interval 80 and lock 20, arming happens at t = 60, 140, ... and release at 80, 160. The
    // last test requires the release to fall more than 24 ticks before effectiveDuration().
    if (release < 0 && t % combat.supportInterval() == combat.supportInterval()
        - combat.supportLock()
        && t + combat.supportLock() + 24 < boss.effectiveDuration()) {
      style = CombatMath.supportSkill(boss.skill());
      var from = boss.position().add(0, 1.2, 0);
      double speed = speed(style, from, target.position().add(0, .9, 0));
      aim = boss.predictWithDelay(target, from, speed, cfg.ai.prediction(),
          combat.supportLock());
      release = t + combat.supportLock();
    }
    if (release < 0)
      return;
    if (t < release) {
      if (t % 3 == 0 && boss.level() instanceof ServerLevel level)
        level.sendParticles(ParticleTypes.END_ROD, boss.getX(),
            boss.getY() + 1.7, boss.getZ(), 2, .3, .2, .3, .01);
      return;
    }
    var from = boss.position().add(0, 1.2, 0);
    var forward = aim.subtract(from).normalize();
    var right = new Vec3(-forward.z, 0, forward.x).normalize();
    // Aiming straight up or down leaves no horizontal side vector.
    if (right.lengthSqr() < .1)
      right = new Vec3(1, 0, 0);
    int count = Math.min(combat.supportCount(), cfg.attack(style).count());
    double speed = speed(style, from, aim);
    for (int i = 0; i < count; i++) {
      var point = aim.add(right.scale(CombatMath.laneOffset(i, wave, 2.2)));
      boss.shootSupport(from, point.subtract(from).normalize().scale(speed),
          style, i + wave);
    }
    boss.playSound(SoundEvents.AMETHYST_BLOCK_CHIME,
        (float) (.6 * TuningConfig.current.attackVolume),
        style == 16 ? 1.5F : 1.2F);
    wave++;
    release = -1;
  }

  private double speed(int id, Vec3 from, Vec3 to) {
    var cfg = BattleConfig.current;
    double base = cfg.shotSpeed(id, boss.phase(), boss.dayForm())
        * cfg.combat.supportSpeed();
    // The shot speed aims to cover the distance in releaseTicks ticks but is capped by the
    // configured speed. Distance 20 with releaseTicks 10 gives 2, which a base of 1.5 lowers to
    // 1.5. The .08 floor and the divisor minimum of 4 bound the result for close targets or small
    // settings.
    return Math.min(base, Math.max(.08,
        from.distanceTo(to) / Math.max(4, cfg.pressure.releaseTicks)));
  }
}

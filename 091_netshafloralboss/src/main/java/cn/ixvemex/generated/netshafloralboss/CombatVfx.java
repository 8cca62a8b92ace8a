/*
 * Draws client-side particle patterns for boss actions at the end of each client tick. It walks
 * the client level's entities and keeps NetshaEntity bosses that pass its state checks and lie
 * within the distance limit. It then picks a pattern from the boss's action number and action age.
 * Each boss's last drawn Stamp is kept in seen, keyed by UUID, so a state that has not advanced is
 * not redrawn. The map is cleared when the level object changes and pruned each tick to the bosses
 * found. All emission goes through particle(), which spends a per-tick budget shared by every
 * boss.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(
    modid = "netsha_floral_boss",
    bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT)
public final class CombatVfx {
  private static final DustParticleOptions PEARL =
      new DustParticleOptions(new Vector3f(0.87f, 0.96f, 0.81f), 0.8f);
  private static final DustParticleOptions JADE =
      new DustParticleOptions(new Vector3f(0.25f, 0.83f, 0.6f), 1.1f);
  /**
   * Holds the last drawn Stamp for each boss UUID. It belongs to the level held in world.
   */
  private static final Map<UUID, Stamp> seen = new HashMap<>();
  private static ClientLevel world;
  /**
   * Counts down once per particle() call and is reset to 140 at the start of each processed tick.
   */
  private static int budget;

  // Last action state drawn per boss, so a frozen state is not drawn twice.
  private record Stamp(int sequence, int age) {
  }

  @SubscribeEvent
  public static void tick(TickEvent.ClientTickEvent event) {
    if (event.phase != TickEvent.Phase.END) {
      return;
    }
    Minecraft mc = Minecraft.m_91087_();
    // The identity check runs before the null check, so leaving a level also drops the stale
    // stamps.
    if (world != mc.f_91073_) {
      seen.clear();
      world = mc.f_91073_;
    }
    if (world == null || mc.f_91074_ == null || mc.m_91104_()) {
      return;
    }

    // Particle cap for this tick, shared by all bosses.
    budget = 140;
    Set<UUID> alive = new HashSet<>();
    for (Entity entity : world.m_104735_()) {
      if (!(entity instanceof NetshaEntity boss) || !boss.m_6084_() || boss.m_20145_() || !boss.active()) {
        continue;
      }
      if (boss.m_20280_(mc.f_91074_) > 4096) {
        continue;
      }

      UUID id = boss.m_20148_();
      alive.add(id);
      Stamp current = new Stamp(boss.sequence(), boss.actionAge());
      // put returns the previous stamp. An equal stamp means the sequence and age have not moved
      // since the last drawn tick. Action 0 still records its stamp but draws nothing.
      Stamp old = seen.put(id, current);
      if (current.equals(old) || boss.action() == 0) {
        continue;
      }

      int age = boss.actionAge();
      // Far bosses get detail 2, which halves the particle counts through integer division. For
      // example, 12 / 2 = 6, and 3 / 2 = 1, so far branches and trails draw only their first
      // particle.
      int detail = boss.m_20280_(mc.f_91074_) < 1024 ? 1 : 2;
      Vec3 center = boss.m_20182_();
      Vec3 forward = boss.castDirection();
      // Rotates forward a quarter turn in the horizontal plane, from (x, z) to (-z, x), giving a
      // sideways axis for offsets.
      Vec3 side = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
      switch (boss.action()) {
        case 1 -> {
          helix(center, 1.1 + age * 0.018, age * 0.055, age * 0.26, 12 / detail, JADE);
          // The ring radius grows as (age - 23) × 0.65, from 0.65 at age 24 to 4.55 at age 30.
          if (age >= 24 && age <= 30) {
            ring(center.m_82520_(0, 0.16, 0), (age - 23) * 0.65, 18 / detail, PEARL, 0.04);
          }
        }
        case 2 -> {
          if (age % 2 == 0) {
            ring(center.m_82549_(forward.m_82490_(0.65)).m_82520_(0, 1.1, 0), 0.55, 6 / detail, PEARL, 0.012);
          }
        }
        case 3 -> {
          if (age < 16 && age % 2 == 0) {
            // The radius shrinks from 0.9 at age 0 to 0.225 at age 15. The negative rotation spins
            // this helix the opposite way from case 1.
            helix(center, 0.9 * (1 - age / 20.0), 0.8 + age * 0.025, -age * 0.32, 6 / detail, PEARL);
          }
          if (age >= 16 && age <= 24) {
            for (int branch = 0; branch < boss.waveCount(); branch++) {
              Vec3 p = boss.wavePosition(age, branch);
              Vec3 d = boss.waveDirection(branch);
              // Stacks up to three particles per wave branch, spread sideways and upward. The
              // first is the vanilla type, and all drift slightly against the wave direction and
              // upward.
              for (int j = 0; j < 3 / detail; j++) {
                particle(j == 0 ? ParticleTypes.f_123810_ : JADE,
                    p.m_82549_(side.m_82490_((j - 1) * 0.27)).m_82520_(0, 0.25 + j * 0.32, 0),
                    d.m_82490_(-0.035).m_82520_(0, 0.025, 0));
              }
            }
          }
        }
        case 4 -> {
          if (age < 20) {
            helix(center, 0.95 - age * 0.025, 1.1 + age * 0.025, age * 0.34, 6 / detail, JADE);
          }
          if (age >= 20 && age < 26) {
            ring(center.m_82520_(0, 0.2, 0), 0.5 + (age - 20) * 0.25, 10 / detail, PEARL, 0.018);
          }
        }
        case 5 -> {
          if (age >= 9 && age <= 14) {
            // atan2(z, x) recovers the facing angle, so cos and sin of heading plus offsets
            // rebuild directions around it. Steps of 0.16 span about ±0.96 radians, and the radius
            // grows from 0.72 to 0.945 of meleeReach over ages 9 to 14.
            double heading = Math.atan2(forward.f_82481_, forward.f_82479_);
            double radius = boss.meleeReach() * (0.72 + (age - 9) * 0.045);
            // Stepping by detail gives 13 points near and 7 far.
            for (int i = -6; i <= 6; i += detail) {
              double a = heading + i * 0.16;
              Vec3 radial = new Vec3(Math.cos(a), 0, Math.sin(a));
              particle(i % 3 == 0 ? ParticleTypes.f_123810_ : PEARL,
                  center.m_82549_(radial.m_82490_(radius)).m_82520_(0, 1.05 + (age - 9) * 0.055, 0),
                  radial.m_82490_(0.018));
            }
          }
        }
        case 6 -> {
          Vec3 mouth = center.m_82549_(forward.m_82490_(1.15)).m_82520_(0, 0.9, 0);
          if (age < 20) {
            for (int i = 0; i < 4 / detail; i++) {
              // Four points a quarter turn apart circle the mouth. Their velocity (mouth - p) ×
              // 0.09 pulls them inward.
              double a = age * 0.4 + i * Math.PI / 2;
              Vec3 p = mouth
                  .m_82549_(side.m_82490_(Math.cos(a) * 0.65))
                  .m_82520_(0, Math.sin(a) * 0.5, 0);
              particle(JADE, p, mouth.m_82546_(p).m_82490_(0.09));
            }
          }
          if (age >= 20 && age < 44 && boss.devourReleaseAge() < 0 && age % 2 == 0) {
            for (int i = 0; i < 5 / detail; i++) {
              // t cycles through sixths with age % 6, so the stream of points shifts backward
              // along forward and upward from tick to tick.
              double t = (i + age % 6) / 6.0;
              particle(PEARL,
                  mouth.m_82549_(forward.m_82490_(-t * 0.8)).m_82520_(0, t * 0.7, 0),
                  forward.m_82490_(-0.045).m_82520_(0, 0.025, 0));
            }
          }
        }
        case 8 -> {
          int start = boss.chargeStart();
          if (age < start && age % 2 == 0) {
            helix(center, 0.65, 1.0, -age * 0.38, 6 / detail, PEARL);
          }
          // After chargeStart, trails run for 18 ticks on both sides. They sit 1.0 to each side in
          // phase 2 and 0.5 otherwise.
          if (age >= start && age < start + 18) {
            for (int s : new int[] {-1, 1}) {
              for (int j = 0; j < 3 / detail; j++) {
                Vec3 p = center
                    .m_82549_(side.m_82490_(s * (boss.phase() == 2 ? 1.0 : 0.5)))
                    .m_82549_(forward.m_82490_(-0.3 - j * 0.32))
                    .m_82520_(0, 0.45 + j * 0.3, 0);
                particle(j == 0 ? ParticleTypes.f_123810_ : JADE,
                    p, forward.m_82490_(-0.1).m_82520_(0, 0.015, 0));
              }
            }
          }
        }
        default -> {
        }
      }
    }
    // Drops stamps of bosses not found this tick, so a boss that returns is drawn again and the
    // map does not grow.
    seen.keySet().retainAll(alive);
  }

  /**
   * Places count points evenly around a circle starting at rotation. Each point sits 0.025 higher
   * than the last, so the points form a spiral. Velocity is tangential plus a small upward push.
   */
  private static void helix(
      Vec3 center, double radius, double height, double rotation, int count,
      ParticleOptions type) {
    for (int i = 0; i < count; i++) {
      double a = rotation + i * Math.PI * 2 / count;
      particle(type, center.m_82520_(Math.cos(a) * radius, height + i * 0.025, Math.sin(a) * radius),
          new Vec3(-Math.sin(a) * 0.012, 0.012, Math.cos(a) * 0.012));
    }
  }

  /**
   * Places count evenly spaced points on a flat circle, each moving outward at the given speed.
   */
  private static void ring(
      Vec3 center, double radius, int count,
      ParticleOptions type, double speed) {
    for (int i = 0; i < count; i++) {
      double a = i * Math.PI * 2 / count;
      Vec3 d = new Vec3(Math.cos(a), 0, Math.sin(a));
      particle(type, center.m_82549_(d.m_82490_(radius)), d.m_82490_(speed));
    }
  }

  private static void particle(
      ParticleOptions type, Vec3 p, Vec3 velocity) {
    // Post-decrement means the 140th call is the last that spawns. The budget then goes negative
    // until the next tick resets it.
    if (budget-- <= 0) {
      return;
    }
    world.m_7106_(type, p.f_82479_, p.f_82480_, p.f_82481_, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
  }
}

/*
 * Holds tunable numbers and switches read from a Properties set. Each field is read with a key, a
 * default, a minimum and a maximum, and problems are reported through the warn callback. A single
 * immutable instance is published in current, and UnifiedConfig.applyGameplay replaces it with one
 * parsed from the content section on each config load. Readers should fetch current once and use
 * that instance throughout.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import static cn.ixvemex.generated.bossbossaibgmbossai.ConfigFile.bool;
import static cn.ixvemex.generated.bossbossaibgmbossai.ConfigFile.integer;
import static cn.ixvemex.generated.bossbossaibgmbossai.ConfigFile.number;

import java.util.Properties;
import java.util.function.Consumer;

public final class TuningConfig {
  /**
   * Built from an empty property set so that code running before the first config load still finds
   * an instance. The field is volatile so that a replacement made on another thread becomes
   * visible.
   */
  public static volatile TuningConfig current =
      parse(new Properties(), value -> {});
  public final int arrivalTicks;
  public final int deathTicks;
  public final int crystalCount;
  public final int bridgeSteps;
  public final int boltLifetime;
  public final int boltHomingTicks;
  public final int spawnCluster;
  public final double idleRadius;
  public final double idleSpeed;
  public final double idleWatchRange;
  public final double crystalRadius;
  public final double stepTargetRange;
  public final double stepTracking;
  public final double relicTargetRange;
  public final double boltSpeed;
  public final boolean idleDespawn;
  public final boolean crystalMessage;
  public final boolean crystalPulse;
  public final boolean bridgeParticles;
  public final boolean bottleRelease;
  public final boolean sigilRecipe;
  public final boolean recastRecipe;
  public final double arrivalVolume;
  public final double defeatVolume;
  /**
   * Multiplier on attack sounds, from 0 to 4. SupportVolleys plays its chime at .6 times this
   * value, so the default 1 gives 0.6.
   */
  public final double attackVolume;
  public final double hitVolume;

  /**
   * Every field is final and set exactly once here. Each default lies inside its own range; for
   * example, deathTicks defaults to 72 within 20 to 200.
   */
  private TuningConfig(Properties props, Consumer<String> warn) {
    arrivalTicks = integer(props, "boss.arrivalTicks", 60, 0, 200, warn);
    deathTicks = integer(props, "boss.deathAnimationTicks", 72, 20, 200, warn);
    idleDespawn = bool(props, "boss.idleDespawn", true, warn);
    idleRadius = number(props, "boss.idleRadius", 8, 1, 32, warn);
    idleSpeed = number(props, "boss.idleSpeed", .25, .01, 1, warn);
    idleWatchRange = number(props, "boss.idleWatchRange", 48, 8, 128, warn);
    crystalCount = integer(props, "crystal.count", 4, 0, 16, warn);
    crystalRadius = number(props, "crystal.spawnRadius", 22, 3, 64, warn);
    crystalMessage = bool(props, "crystal.breakMessage", true, warn);
    crystalPulse = bool(props, "crystal.breakPulse", true, warn);
    bridgeSteps = integer(props, "sigil.bridgeSteps", 5, 1, 64, warn);
    bridgeParticles = bool(props, "sigil.bridgeParticles", true, warn);
    stepTargetRange = number(props, "sigil.targetRange", 12, 1, 64, warn);
    stepTracking = number(props, "sigil.arrowTracking", .16, 0, 1, warn);
    relicTargetRange = number(props, "relic.targetRange", 12, 1, 64, warn);
    boltSpeed = number(props, "accessoryBolt.speed", 1.15, .1, 4, warn);
    boltLifetime = integer(props, "accessoryBolt.lifetimeTicks", 80, 1, 600, warn);
    boltHomingTicks = integer(props, "accessoryBolt.homingTicks", 30, 0, 600, warn);
    spawnCluster = integer(props, "lacewing.maxSpawnCluster", 2, 1, 16, warn);
    bottleRelease = bool(props, "lacewing.bottleRelease", true, warn);
    sigilRecipe = bool(props, "recipes.sigil", true, warn);
    recastRecipe = bool(props, "recipes.sigilRecast", true, warn);
    arrivalVolume = number(props, "sounds.arrivalVolume", .8, 0, 4, warn);
    defeatVolume = number(props, "sounds.defeatVolume", 3, 0, 4, warn);
    attackVolume = number(props, "sounds.attackVolume", 1, 0, 4, warn);
    hitVolume = number(props, "sounds.hitVolume", .6, 0, 4, warn);
  }

  /**
   * This is the only way to build an instance, since the constructor is private. Each call yields
   * a new object and leaves current unchanged.
   */
  static TuningConfig parse(Properties props, Consumer<String> warn) {
    return new TuningConfig(props, warn);
  }
}

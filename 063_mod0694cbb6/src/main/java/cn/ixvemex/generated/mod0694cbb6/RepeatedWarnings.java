/*
 * Logs warnings per category, with each Kind gated by its own one-minute WarningThrottle created
 * once.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.EnumMap;
import java.util.concurrent.TimeUnit;

/** Shared throttles for this add-on's repeated warnings. Each category also coalesces once per minute. */
final class RepeatedWarnings {
  enum Kind { STRIP_DROP, STRIP_SLOT, MIRROR_SPAWN, BLADE_FACTORY, EFFECT_MUTATION, FORMLESS, RANK_POINT, MYRIAD_PLAYER_EVENT }
  private static final EnumMap<Kind, WarningThrottle> LIMITS = new EnumMap<>(Kind.class);
  static {
    for (Kind kind : Kind.values()) LIMITS.put(kind, new WarningThrottle(TimeUnit.MINUTES.toNanos(1)));
  }

  static void warn(Kind kind, String message, Object... args) {
    // A negative result suppresses this warning. A positive one is logged first, together with the
    // kind, as the count of coalesced warnings before the message.
    long skipped = LIMITS.get(kind).acquire(System.nanoTime());
    if (skipped < 0L) return;
    if (skipped > 0L) GeneratedMod.LOGGER.warn("本模组已合并同类重复警告 {} 次，类别：{}", skipped, kind);
    GeneratedMod.LOGGER.warn(message, args);
  }

  private RepeatedWarnings() {}
}

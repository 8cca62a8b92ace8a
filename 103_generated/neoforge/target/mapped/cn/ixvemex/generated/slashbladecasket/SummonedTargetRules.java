package cn.ixvemex.generated.slashbladecasket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.util.FakePlayer;

/** 召唤刀的目标过滤规则。 */
final class SummonedTargetRules {
  enum Kind { HOSTILE, FRIENDLY, PLAYER, PROTECTED }

  static boolean canAttack(ServerPlayer owner, LivingEntity candidate) {
    // 256.0 caps targets at 16 blocks from the owner; allied entities in either direction are
    // always excluded.
    if (candidate == null || candidate == owner || candidate.level() != owner.level()
        || !candidate.isAlive() || candidate.isRemoved() || candidate.isSpectator()
        || candidate.isAlliedTo(owner) || owner.isAlliedTo(candidate)
        || owner.distanceToSqr(candidate) > 256.0) return false;
    return allows(kind(owner, candidate),
      CasketConfig.attackFriendlyMobs(), CasketConfig.attackPlayers());
  }

  private static Kind kind(ServerPlayer owner, LivingEntity candidate) {
    if (candidate instanceof Player player) {
      // Fake players, creative players, and players the owner cannot harm, or any player when PvP
      // is off, are protected.
      return !(player instanceof FakePlayer) && !player.isCreative()
          && owner.server.isPvpAllowed() && owner.canHarmPlayer(player)
            ? Kind.PLAYER : Kind.PROTECTED;
    }
    // Tamed or owned entities stay protected even when they are hostile mobs.
    if ((candidate instanceof TamableAnimal pet && pet.isTame())
        || (candidate instanceof OwnableEntity ownable && ownable.getOwnerUUID() != null)) {
      return Kind.PROTECTED;
    }
    if (candidate instanceof Mob mob) {
      // A non-hostile mob that targets the owner counts as hostile.
      return candidate instanceof Enemy || mob.getTarget() == owner ? Kind.HOSTILE : Kind.FRIENDLY;
    }
    // 非 Mob 实体默认受保护。
    return Kind.PROTECTED;
  }

  static boolean allows(Kind kind, boolean attackFriendlyMobs, boolean attackPlayers) {
    return switch (kind) {
      case HOSTILE -> true;
      case FRIENDLY -> attackFriendlyMobs;
      case PLAYER -> attackPlayers;
      case PROTECTED -> false;
    };
  }

  private SummonedTargetRules() {}
}

package cn.ixvemex.generated.flaming;

/**
 * 客户端玩家访问接口。
 */
public interface FlamingClientPlayerAccess {
  /** 玩家的权限等级。 */
  int flaming$getPermissionLevel();
}

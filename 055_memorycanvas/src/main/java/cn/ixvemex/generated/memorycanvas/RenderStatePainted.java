/*
 * Accessor contract for an entity UUID, a kind key string and an x/y/z position as doubles, each
 * with a setter and a getter.
 */
package cn.ixvemex.generated.memorycanvas;

import java.util.UUID;

/**
 * Duck interface，挂到渲染 state 上：保存实体 UUID、种类键和位置。
 */
public interface RenderStatePainted {
    void memoryCanvas$setEntityUuid(UUID uuid);

    UUID memoryCanvas$getEntityUuid();

    void memoryCanvas$setKindKey(String kindKey);

    String memoryCanvas$getKindKey();

    void memoryCanvas$setPos(double x, double y, double z);

    double memoryCanvas$getPosX();

    double memoryCanvas$getPosY();

    double memoryCanvas$getPosZ();
}

/*
 * Adds storage for an entity UUID, a kind key string and an x/y/z position to every render state
 * object, exposed through the RenderStatePainted getters and setters. The renderer hook fills
 * these fields, and later code reads them from the state alone. Nothing here resets them, so each
 * value stays as last written.
 */
package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.RenderStatePainted;

import java.util.UUID;

import net.minecraft.class_10017;

import org.spongepowered.asm.mixin.Mixin;

/**
 * 给每个实体渲染状态加上扩展字段：所属实体的 uuid、实体种类键与位置，
 * 让下游只凭渲染状态就能识别正在渲染的实体。
 */
@Mixin(class_10017.class)
public abstract class EntityRenderStateMixin implements RenderStatePainted {
    /**
     * Null until the first setEntityUuid call.
     */
    private UUID memoryCanvas$entityUuid;
    private String memoryCanvas$kindKey;
    /**
     * Defaults to 0.0 until setPos runs, so a zero position can also mean it was never set.
     */
    private double memoryCanvas$posX, memoryCanvas$posY, memoryCanvas$posZ;

    public void memoryCanvas$setEntityUuid(UUID uuid) { this.memoryCanvas$entityUuid = uuid; }
    public UUID memoryCanvas$getEntityUuid() { return this.memoryCanvas$entityUuid; }
    public void memoryCanvas$setKindKey(String key) { this.memoryCanvas$kindKey = key; }
    public String memoryCanvas$getKindKey() { return this.memoryCanvas$kindKey; }
    /**
     * Writes all three coordinates together so they always come from one call.
     */
    public void memoryCanvas$setPos(double x, double y, double z) {
        this.memoryCanvas$posX = x; this.memoryCanvas$posY = y; this.memoryCanvas$posZ = z;
    }
    public double memoryCanvas$getPosX() { return this.memoryCanvas$posX; }
    public double memoryCanvas$getPosY() { return this.memoryCanvas$posY; }
    public double memoryCanvas$getPosZ() { return this.memoryCanvas$posZ; }
}

/*
 * Adds per-instance storage to class_10017 objects so each can carry an entity UUID, a kind key
 * string and a world position through the RenderStatePainted interface. The setters store values
 * as given, with no checks and no copying, and the getters return them unchanged. The fields stay
 * null or 0.0 until a setter runs, and the last values written remain until they are overwritten.
 */
package cn.ixvemex.generated.memorycanvas.client.mixin;

import cn.ixvemex.generated.memorycanvas.RenderStatePainted;

import java.util.UUID;

import net.minecraft.class_10017;

import org.spongepowered.asm.mixin.Mixin;

/**
 * 给每个实体渲染状态对象挂一组字段(通过 {@link RenderStatePainted} 访问)：
 * <ul>
 *   <li>实体 UUID；</li>
 *   <li>实体 kind（EntityType registry 路径，如 "zombie"）；</li>
 *   <li>实体世界坐标。</li>
 * </ul>
 * 这些字段由 EntityRendererMixin 在 method_62354 末尾回填。
 */
@Mixin(class_10017.class)
public abstract class EntityRenderStateMixin implements RenderStatePainted {

    /**
     * Null until memoryCanvas$setEntityUuid runs, so readers must handle a state that was never
     * filled.
     */
    private UUID memoryCanvas$entityUuid;
    private String memoryCanvas$kindKey;
    /**
     * The three coordinates are written only by memoryCanvas$setPos, so they always come from the
     * same call.
     */
    private double memoryCanvas$posX;
    private double memoryCanvas$posY;
    private double memoryCanvas$posZ;

    @Override
    public void memoryCanvas$setEntityUuid(UUID uuid) {
        this.memoryCanvas$entityUuid = uuid;
    }

    @Override
    public UUID memoryCanvas$getEntityUuid() {
        return this.memoryCanvas$entityUuid;
    }

    @Override
    public void memoryCanvas$setKindKey(String key) {
        this.memoryCanvas$kindKey = key;
    }

    @Override
    public String memoryCanvas$getKindKey() {
        return this.memoryCanvas$kindKey;
    }

    @Override
    public void memoryCanvas$setPos(double x, double y, double z) {
        this.memoryCanvas$posX = x;
        this.memoryCanvas$posY = y;
        this.memoryCanvas$posZ = z;
    }

    @Override
    public double memoryCanvas$getPosX() {
        return this.memoryCanvas$posX;
    }

    @Override
    public double memoryCanvas$getPosY() {
        return this.memoryCanvas$posY;
    }

    @Override
    public double memoryCanvas$getPosZ() {
        return this.memoryCanvas$posZ;
    }
}

package cn.ixvemex.generated.swarmdrones.mixin;

import cn.ixvemex.generated.swarmdrones.client.CameraShake;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 把 {@link CameraShake} 的偏移叠加到相机位姿上（仅客户端）。
 *
 * <p>挂 {@link Camera#setup} 的 {@code RETURN}：原版在 setup 内已算好本帧的基准位姿；
 * 这里读基准位置 {@link #f_90552_} 与角度 {@link #f_90558_}（yRot）/{@link #f_90557_}（xRot），
 * 加上抖动偏移后经 {@code setPosition} / {@code setRotation} 写回。
 */
@OnlyIn(Dist.CLIENT)
@Mixin(Camera.class)
public abstract class CameraMixin {

    /** 当前帧的基准相机位置（= {@link Camera}.{@code position}）。 */
    @Shadow private Vec3 f_90552_;
    /** 当前帧基准俯仰角（= {@link Camera}.{@code xRot}，度）。 */
    @Shadow private float f_90557_;
    /** 当前帧基准偏航角（= {@link Camera}.{@code yRot}，度）。 */
    @Shadow private float f_90558_;

    // Camera 的 protected setPosition / setRotation
    @Shadow protected abstract void m_90584_(double dx, double dy, double dz);
    @Shadow protected abstract void m_90572_(float yaw, float pitch);

    /**
     * 每帧相机位姿算完后，把抖动偏移叠加到基准位置与角度上并写回。
     */
    @Inject(method = "setup", at = @At("RETURN"))
    private void swarmdrones$applyShake(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        // Sampling sits in a try block so a failure in the shake code leaves the vanilla camera
        // pose for this frame rather than breaking rendering.
        CameraShake.Offset off;
        try {
            off = CameraShake.sample();
        } catch (Throwable t) {
            // 出错就当没抖，不影响相机
            return;
        }
        if (off == null) return; // 当前没有抖动：保持原版相机
        // The offset is added to the base pose that setup just computed, so shake never
        // accumulates across frames; each frame starts again from the vanilla position.
        this.m_90584_(f_90552_.f_82479_ + off.dx, f_90552_.f_82480_ + off.dy, f_90552_.f_82481_ + off.dz);
        // setRotation takes yaw first and pitch second, so yRot pairs with off.yaw and xRot with
        // off.pitch.
        this.m_90572_(f_90558_ + off.yaw, f_90557_ + off.pitch);
    }
}

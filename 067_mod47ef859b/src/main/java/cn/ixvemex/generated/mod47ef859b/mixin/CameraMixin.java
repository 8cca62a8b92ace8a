/*
 * Overrides the client camera at the end of each Camera.setup call in two separate injections. The
 * first checks nine cast states in a fixed order. The first state with a local cast advances that
 * state's clocks and marks the camera detached. For every state but the first, it also pins the
 * casting player's rotation. It then places the camera from the transform its controller computes,
 * and later states are not consulted. The second injection runs when the anime controller reports
 * an offset, and shifts whatever position the camera holds along the camera's own right, up and
 * back axes.
 */
package cn.ixvemex.generated.mod47ef859b.mixin;

import cn.ixvemex.generated.mod47ef859b.client.BabylonDominionCameraController;
import cn.ixvemex.generated.mod47ef859b.client.CaladbolgCameraController;
import cn.ixvemex.generated.mod47ef859b.client.ClientBabylonDominionState;
import cn.ixvemex.generated.mod47ef859b.client.ClientCaladbolgState;
import cn.ixvemex.generated.mod47ef859b.client.ClientEaCinematicState;
import cn.ixvemex.generated.mod47ef859b.client.ClientExcaliburCinematicState;
import cn.ixvemex.generated.mod47ef859b.client.ClientIshtarVenusState;
import cn.ixvemex.generated.mod47ef859b.client.ClientLionKingRhongomyniadState;
import cn.ixvemex.generated.mod47ef859b.client.ClientRemoteVictoryCinematicState;
import cn.ixvemex.generated.mod47ef859b.client.ClientRhongomyniadState;
import cn.ixvemex.generated.mod47ef859b.client.ClientUbwState;
import cn.ixvemex.generated.mod47ef859b.client.EaCinematicCameraController;
import cn.ixvemex.generated.mod47ef859b.client.ExcaliburCinematicCameraController;
import cn.ixvemex.generated.mod47ef859b.client.IshtarVenusCameraController;
import cn.ixvemex.generated.mod47ef859b.client.LionKingRhongomyniadCameraController;
import cn.ixvemex.generated.mod47ef859b.client.RemoteVictoryCinematicCameraController;
import cn.ixvemex.generated.mod47ef859b.client.RhongomyniadCameraController;
import cn.ixvemex.generated.mod47ef859b.client.UbwCameraController;
import cn.ixvemex.generated.mod47ef859b.client.vfx.camera.AnimeCameraController;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Abstract because Mixin merges its members into Camera; the class itself is never instantiated.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

    /**
     * Vanilla's detached flag; setting it true makes the camera report itself as detached, which
     * vanilla uses to render the viewed entity as in third person.
     */
    @Shadow
    private boolean detached;

    /**
     * Shadow of Camera.setPosition, used to write the final eye position over vanilla's own
     * placement.
     */
    @Shadow
    protected abstract void setPosition(double x, double y, double z);

    /**
     * Shadow of Camera.setRotation, which also recomputes the look, up and left vectors that the
     * anime offset later reads.
     */
    @Shadow
    protected abstract void setRotation(float yaw, float pitch);

    /**
     * Runs after vanilla has placed the camera, so the values written here replace vanilla's for
     * this frame. Branch order is priority: if two states both have a local cast, only the earlier
     * one drives the camera, because each branch returns once it has written the camera.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void mod47ef859b$applyRhongomyniadCamera(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        // A non-null local cast selects this branch; null falls through to the next state.
        ClientRhongomyniadState.CastInstance rhongo = ClientRhongomyniadState.getLocalCast();
        if (rhongo != null) {
            // Clocks are advanced before computeCamera reads the cast, so the transform is built
            // from the timing state as just updated.
            ClientRhongomyniadState.updateClocks();

            // The this. prefix is required because setup's parameter is also named detached and
            // would otherwise be the one assigned; the parameter is left untouched.
            this.detached = true;

            RhongomyniadCameraController.CameraTransform transform =
                    RhongomyniadCameraController.computeCamera(rhongo, level);

            // Unlike the branches after it, this one leaves the player's own rotation alone and
            // only replaces the camera view.
            setRotation(transform.yaw, transform.pitch);
            setPosition(transform.pos.x, transform.pos.y, transform.pos.z);
            return;
        }

        ClientLionKingRhongomyniadState.CastInstance lk = ClientLionKingRhongomyniadState.getLocalCast();
        if (lk != null) {
            ClientLionKingRhongomyniadState.updateClocks();

            // Only the caster's own entity is pinned, matched by UUID; any other entity the camera
            // follows keeps its rotation. Writing both the current and previous (O) values makes
            // frame interpolation return exactly the cast yaw: yRotO 30 and yRot 90 at partialTick
            // 0.5 would otherwise blend to 60. Pitch is levelled to 0.
            if (entity instanceof Player p && p.getUUID().equals(lk.casterId)) {
                p.setYRot(lk.yaw);
                p.yRotO = lk.yaw;
                p.setYBodyRot(lk.yaw);
                p.yBodyRotO = lk.yaw;
                p.setYHeadRot(lk.yaw);
                p.yHeadRotO = lk.yaw;
                p.setXRot(0.0F);
                p.xRotO = 0.0F;
            }

            this.detached = true;

            // Every controller returns the shared RhongomyniadCameraController.CameraTransform
            // type, so all branches apply yaw, pitch and position the same way.
            RhongomyniadCameraController.CameraTransform transform =
                    LionKingRhongomyniadCameraController.computeCamera(lk, level);

            setRotation(transform.yaw, transform.pitch);
            setPosition(transform.pos.x, transform.pos.y, transform.pos.z);
            return;
        }

        ClientIshtarVenusState.CastInstance ishtar = ClientIshtarVenusState.getLocalCast();
        if (ishtar != null) {
            ClientIshtarVenusState.updateClocks();

            if (entity instanceof Player p && p.getUUID().equals(ishtar.casterId)) {
                p.setYRot(ishtar.yaw);
                p.yRotO = ishtar.yaw;
                p.setYBodyRot(ishtar.yaw);
                p.yBodyRotO = ishtar.yaw;
                p.setYHeadRot(ishtar.yaw);
                p.yHeadRotO = ishtar.yaw;
                p.setXRot(0.0F);
                p.xRotO = 0.0F;
            }

            this.detached = true;

            RhongomyniadCameraController.CameraTransform transform =
                    IshtarVenusCameraController.computeCamera(ishtar, level);

            setRotation(transform.yaw, transform.pitch);
            setPosition(transform.pos.x, transform.pos.y, transform.pos.z);
            return;
        }

        ClientEaCinematicState.CastInstance ea = ClientEaCinematicState.getLocalCast();
        if (ea != null) {
            ClientEaCinematicState.updateClocks();

            if (entity instanceof Player p && p.getUUID().equals(ea.casterId)) {
                p.setYRot(ea.yaw);
                p.yRotO = ea.yaw;
                p.setYBodyRot(ea.yaw);
                p.yBodyRotO = ea.yaw;
                p.setYHeadRot(ea.yaw);
                p.yHeadRotO = ea.yaw;
                p.setXRot(0.0F);
                p.xRotO = 0.0F;
            }

            this.detached = true;

            RhongomyniadCameraController.CameraTransform transform =
                    EaCinematicCameraController.computeCamera(ea, level);

            setRotation(transform.yaw, transform.pitch);
            setPosition(transform.pos.x, transform.pos.y, transform.pos.z);
            return;
        }

        ClientExcaliburCinematicState.CastInstance ex = ClientExcaliburCinematicState.getLocalCast();
        if (ex != null) {
            ClientExcaliburCinematicState.updateClocks();

            if (entity instanceof Player p && p.getUUID().equals(ex.casterId)) {
                p.setYRot(ex.yaw);
                p.yRotO = ex.yaw;
                p.setYBodyRot(ex.yaw);
                p.yBodyRotO = ex.yaw;
                p.setYHeadRot(ex.yaw);
                p.yHeadRotO = ex.yaw;
                p.setXRot(0.0F);
                p.xRotO = 0.0F;
            }

            this.detached = true;

            RhongomyniadCameraController.CameraTransform transform =
                    ExcaliburCinematicCameraController.computeCamera(ex, level);

            setRotation(transform.yaw, transform.pitch);
            setPosition(transform.pos.x, transform.pos.y, transform.pos.z);
            return;
        }

        // Each remaining state follows the same sequence: clocks, then pinning the caster's
        // rotation, then the detached flag, then the controller's transform.
        ClientRemoteVictoryCinematicState.CastInstance rv = ClientRemoteVictoryCinematicState.getLocalCast();
        if (rv != null) {
            ClientRemoteVictoryCinematicState.updateClocks();

            if (entity instanceof Player p && p.getUUID().equals(rv.casterId)) {
                p.setYRot(rv.yaw);
                p.yRotO = rv.yaw;
                p.setYBodyRot(rv.yaw);
                p.yBodyRotO = rv.yaw;
                p.setYHeadRot(rv.yaw);
                p.yHeadRotO = rv.yaw;
                p.setXRot(0.0F);
                p.xRotO = 0.0F;
            }

            this.detached = true;

            RhongomyniadCameraController.CameraTransform transform =
                    RemoteVictoryCinematicCameraController.computeCamera(rv, level);

            setRotation(transform.yaw, transform.pitch);
            setPosition(transform.pos.x, transform.pos.y, transform.pos.z);
            return;
        }

        ClientCaladbolgState.CastInstance cal = ClientCaladbolgState.getLocalCast();
        if (cal != null) {
            ClientCaladbolgState.updateClocks();

            if (entity instanceof Player p && p.getUUID().equals(cal.casterId)) {
                p.setYRot(cal.yaw);
                p.yRotO = cal.yaw;
                p.setYBodyRot(cal.yaw);
                p.yBodyRotO = cal.yaw;
                p.setYHeadRot(cal.yaw);
                p.yHeadRotO = cal.yaw;
                p.setXRot(0.0F);
                p.xRotO = 0.0F;
            }

            this.detached = true;

            RhongomyniadCameraController.CameraTransform transform =
                    CaladbolgCameraController.computeCamera(cal, level);

            setRotation(transform.yaw, transform.pitch);
            setPosition(transform.pos.x, transform.pos.y, transform.pos.z);
            return;
        }

        ClientBabylonDominionState.CastInstance dom = ClientBabylonDominionState.getLocalCast();
        if (dom != null) {
            ClientBabylonDominionState.updateClocks();

            if (entity instanceof Player p && p.getUUID().equals(dom.casterId)) {
                p.setYRot(dom.yaw);
                p.yRotO = dom.yaw;
                p.setYBodyRot(dom.yaw);
                p.yBodyRotO = dom.yaw;
                p.setYHeadRot(dom.yaw);
                p.yHeadRotO = dom.yaw;
                p.setXRot(0.0F);
                p.xRotO = 0.0F;
            }

            this.detached = true;

            RhongomyniadCameraController.CameraTransform transform =
                    BabylonDominionCameraController.computeCamera(dom, level);

            setRotation(transform.yaw, transform.pitch);
            setPosition(transform.pos.x, transform.pos.y, transform.pos.z);
            return;
        }

        // The last state is queried through getLocalCutscene and yields a DomainInstance rather
        // than a CastInstance, but it is handled like the casts above; with no match at all,
        // vanilla's camera stays as it was.
        ClientUbwState.DomainInstance ubw = ClientUbwState.getLocalCutscene();
        if (ubw != null) {
            ClientUbwState.updateClocks();

            if (entity instanceof Player p && p.getUUID().equals(ubw.casterId)) {
                p.setYRot(ubw.yaw);
                p.yRotO = ubw.yaw;
                p.setYBodyRot(ubw.yaw);
                p.yBodyRotO = ubw.yaw;
                p.setYHeadRot(ubw.yaw);
                p.yHeadRotO = ubw.yaw;
                p.setXRot(0.0F);
                p.xRotO = 0.0F;
            }

            this.detached = true;

            RhongomyniadCameraController.CameraTransform transform =
                    UbwCameraController.computeCamera(ubw, level);

            setRotation(transform.yaw, transform.pitch);
            setPosition(transform.pos.x, transform.pos.y, transform.pos.z);
            return;
        }
    }

    // ── Anime Emotion Camera offset ──
    // Reusable buffer the controller writes the local (right, up, back) offset into.
    @Unique private final org.joml.Vector3f mod47ef859b$animeOffsetScratch = new org.joml.Vector3f();

    /**
     * Nothing here checks the cast states, so the offset is added to whatever position the camera
     * holds when this runs, whether that position is vanilla's or a cast's.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void mod47ef859b$applyAnimeCameraOffset(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        // Without an active offset the camera is left as set and the scratch vector is not
        // touched.
        if (!AnimeCameraController.hasActivePositionOffset()) return;

        AnimeCameraController.sampleLocalPositionOffset(mod47ef859b$animeOffsetScratch);
        float right = mod47ef859b$animeOffsetScratch.x;
        float up = mod47ef859b$animeOffsetScratch.y;
        float back = mod47ef859b$animeOffsetScratch.z;

        // Offsets below 0.0001 on every axis count as zero, which skips the vector reads and the
        // setPosition call; one axis above the threshold is enough to apply all three.
        if (Math.abs(right) < 0.0001f && Math.abs(up) < 0.0001f && Math.abs(back) < 0.0001f) return;

        // Read the current position and basis, then offset along the camera's own axes.
        Camera self = (Camera) (Object) this;
        net.minecraft.world.phys.Vec3 pos = self.getPosition();
        org.joml.Vector3f leftVec = self.getLeftVector();
        org.joml.Vector3f upVec = self.getUpVector();
        org.joml.Vector3f lookVec = self.getLookVector();

        // Right is taken as the negated left vector and back as the negated look vector. Example:
        // pos (0, 64, 0), look (0, 0, 1), left (1, 0, 0) and up (0, 1, 0), with right 0.5, up 0.2
        // and back 2, give (-0.5, 64.2, -2).
        double nx = pos.x - leftVec.x * right + upVec.x * up - lookVec.x * back;
        double ny = pos.y - leftVec.y * right + upVec.y * up - lookVec.y * back;
        double nz = pos.z - leftVec.z * right + upVec.z * up - lookVec.z * back;
        // Only the position changes; the rotation is kept, so the view direction stays the same
        // while the eye moves.
        setPosition(nx, ny, nz);
    }
}

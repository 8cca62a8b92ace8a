/*
 * Replaces the player model's pose at the end of each setupAnim call. A chain of checks asks ten
 * client states, in fixed priority order, whether this player is casting, or for the last one
 * holding a shield. The first state that matches hands the model to its animator, and the method
 * returns. Only when none match does it restore default pivots and then apply the two-handed
 * Excalibur pose.
 */
package cn.ixvemex.generated.mod47ef859b.mixin;

import cn.ixvemex.generated.mod47ef859b.client.BabylonDominionAnimator;
import cn.ixvemex.generated.mod47ef859b.client.CaladbolgAnimator;
import cn.ixvemex.generated.mod47ef859b.client.ClientBabylonDominionState;
import cn.ixvemex.generated.mod47ef859b.client.ClientCaladbolgState;
import cn.ixvemex.generated.mod47ef859b.client.ClientEaCinematicState;
import cn.ixvemex.generated.mod47ef859b.client.ClientExcaliburCinematicState;
import cn.ixvemex.generated.mod47ef859b.client.ClientIshtarVenusState;
import cn.ixvemex.generated.mod47ef859b.client.ClientLionKingRhongomyniadState;
import cn.ixvemex.generated.mod47ef859b.client.ClientRemoteVictoryCinematicState;
import cn.ixvemex.generated.mod47ef859b.client.ClientRhoAiasState;
import cn.ixvemex.generated.mod47ef859b.client.ClientRhongomyniadState;
import cn.ixvemex.generated.mod47ef859b.client.ClientUbwState;
import cn.ixvemex.generated.mod47ef859b.client.EaPlayerAnimator;
import cn.ixvemex.generated.mod47ef859b.client.ExcaliburPlayerAnimator;
import cn.ixvemex.generated.mod47ef859b.client.IshtarVenusAnimator;
import cn.ixvemex.generated.mod47ef859b.client.LionKingRhongomyniadAnimator;
import cn.ixvemex.generated.mod47ef859b.client.RemoteVictoryPlayerAnimator;
import cn.ixvemex.generated.mod47ef859b.client.RhoAiasAnimator;
import cn.ixvemex.generated.mod47ef859b.client.RhongomyniadPlayerAnimator;
import cn.ixvemex.generated.mod47ef859b.client.UbwAnimator;

import net.minecraft.client.model.PlayerModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

/**
 * Abstract Mixin class merged into PlayerModel. The hook's parameters must match the LivingEntity
 * overload named in the method descriptor.
 */
@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {

    /**
     * Runs after vanilla's own pose setup. A casting player gets the matching
     * spell pose; otherwise default pivots are restored and the two-handed
     * Excalibur pose is applied when holding it.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void mod47ef859b$excaliburTwoHanded(
            net.minecraft.world.entity.LivingEntity entity,
            float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch,
            org.spongepowered.asm.mixin.injection.callback.CallbackInfo callback) {
        // The cast through Object is needed because the compiler sees this as PlayerModelMixin; at
        // runtime it is the PlayerModel instance.
        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        // Non-player entities fail every instanceof test and go straight to the fallback at the
        // bottom. Each check keys on the player's UUID, so any player a state reports as casting
        // is posed, not only the local one.
        if (entity instanceof net.minecraft.world.entity.player.Player player
                && ClientRhongomyniadState.isCasting(player.getUUID())) {
            RhongomyniadPlayerAnimator.applyPose(model, player);
            return;
        }
        if (entity instanceof net.minecraft.world.entity.player.Player player
                && ClientLionKingRhongomyniadState.isCasting(player.getUUID())) {
            LionKingRhongomyniadAnimator.applyPose(model, player);
            return;
        }

        if (entity instanceof net.minecraft.world.entity.player.Player player
                && ClientIshtarVenusState.isCasting(player.getUUID())) {
            IshtarVenusAnimator.applyPose(model, player);
            return;
        }

        if (entity instanceof net.minecraft.world.entity.player.Player player
                && ClientEaCinematicState.isCasting(player.getUUID())) {
            EaPlayerAnimator.applyPose(model, player);
            return;
        }

        if (entity instanceof net.minecraft.world.entity.player.Player player
                && ClientExcaliburCinematicState.isCasting(player.getUUID())) {
            ExcaliburPlayerAnimator.applyPose(model, player);
            return;
        }

        if (entity instanceof net.minecraft.world.entity.player.Player player
                && ClientRemoteVictoryCinematicState.isCasting(player.getUUID())) {
            RemoteVictoryPlayerAnimator.applyPose(model, player);
            return;
        }

        if (entity instanceof net.minecraft.world.entity.player.Player player
                && ClientCaladbolgState.isCasting(player.getUUID())) {
            CaladbolgAnimator.applyPose(model, player);
            return;
        }

        if (entity instanceof net.minecraft.world.entity.player.Player player
                && ClientBabylonDominionState.isCasting(player.getUUID())) {
            BabylonDominionAnimator.applyPose(model, player);
            return;
        }

        // The UBW state is asked through isCastingCutscene rather than isCasting.
        if (entity instanceof net.minecraft.world.entity.player.Player player
                && ClientUbwState.isCastingCutscene(player.getUUID())) {
            UbwAnimator.applyPose(model, player);
            return;
        }

        // Shield holding is checked last, so a player who is also casting any spell above gets the
        // spell pose instead.
        if (entity instanceof net.minecraft.world.entity.player.Player player
                && ClientRhoAiasState.isHoldingShield(player.getUUID())) {
            RhoAiasAnimator.applyPose(model, player);
            return;
        }
        // Runs only when no animator branch returned, for any LivingEntity using this model. It
        // comes before the Excalibur pose, so that pose is applied on restored pivots.
        cn.ixvemex.generated.mod47ef859b.client.HumanoidRigHelper.restoreDefaultPivotsIfNeeded(model);
        // Passes the raw entity rather than a Player, leaving the held-item check to
        // applyTwoHandedIfHolding.
        cn.ixvemex.generated.mod47ef859b.client.ExcaliburPose.applyTwoHandedIfHolding(model, entity);
    }

}

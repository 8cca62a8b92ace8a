package cn.ixvemex.generated.eschatondragon.mixin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.SwordItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the shield-block sound with our own when the player blocks with a sword.
 *
 * <p>{@link LivingEntity#handleEntityEvent(byte)} with id {@code 29} is the block event. We check whether the
 * player is currently using a sword, and if so play our own {@code greatsword_block} sound and cancel the
 * vanilla handling.
 */
@Mixin(LivingEntity.class)
public abstract class AbyssalGreatswordSoundMixin {

    private static final ResourceLocation ESCHATON_BLOCK_SOUND =
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "greatsword_block");

    /**
     * With require = 0, a missing handleEntityEvent target is skipped instead of failing mixin
     * application.
     */
    @Inject(method = "handleEntityEvent", at = @At("HEAD"), cancellable = true, require = 0)
    private void eschaton$replaceShieldBlockSound(byte id, CallbackInfo ci) {
        if (id != 29) return; // EntityEvent.SHIELD_BLOCK
        if (!((Object) this instanceof Player player)) return;
        var useItem = player.getUseItem();
        // This checks the item currently in use, so a held but unused sword keeps the vanilla
        // sound.
        if (!(useItem.getItem() instanceof SwordItem)) return;
        // play our own sound
        player.level().playLocalSound(
                player.getX(), player.getY(), player.getZ(),
                SoundEvent.createVariableRangeEvent(ESCHATON_BLOCK_SOUND),
                SoundSource.PLAYERS,
                1.0F, 0.8F + player.level().random.nextFloat() * 0.4F, false);
        // Cancelling skips the whole vanilla handling of event 29 for this player.
        ci.cancel();
    }
}

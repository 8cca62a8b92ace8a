/*
 * Turns a sneaking right-click with a glass bottle into one divine blood for creative players or
 * Eschaton dragons, costing a bottle and a tenth of max health outside creative. Once the checks
 * pass, both sides cancel the normal bottle use; the client then only shakes the camera, while the
 * server applies a 20-tick bottle cooldown and makes the exchange.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * 神血采集:终焉之龙(或创造模式)潜行右键空玻璃瓶,换取一瓶神血。
 * 非创造模式消耗瓶子并承受 10% 最大生命的魔法伤害;客户端触发镜头震动。
 */
@EventBusSubscriber(modid = "eschaton_dragon")
public final class EschatonDivineBlood {
    private static final float DRAGON_COST_RATIO = 0.1F;
    private static final int BOTTLE_COOLDOWN_TICKS = 20;
    private static final int HURT_SHAKE_FRAMES = 90;
    private static final float HURT_SHAKE_AMP = 4.0F;

    private EschatonDivineBlood() {
    }

    @SubscribeEvent
    public static void onUseBottle(PlayerInteractEvent.RightClickItem event) {
        if (!((Object) event.getEntity() instanceof Player player)) {
            return;
        }
        if (!event.getItemStack().is(Items.GLASS_BOTTLE)) {
            return;
        }
        if (!player.isShiftKeyDown()) {
            return;
        }
        boolean instabuild = player.getAbilities().instabuild;
        if (!instabuild && !EschatonPassives.isEschatonDragon(player)) {
            return;
        }
        // The cooldown set below also stops repeats here, allowing one harvest per 20 ticks.
        if (player.getCooldowns().isOnCooldown(Items.GLASS_BOTTLE)) {
            return;
        }
        // Cancelling with SUCCESS stops the normal glass bottle use, such as filling from water,
        // for this click.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (player.level().isClientSide()) {
            EschatonShader.triggerShake(HURT_SHAKE_FRAMES, HURT_SHAKE_AMP);
            return;
        }
        player.getCooldowns().addCooldown(Items.GLASS_BOTTLE, BOTTLE_COOLDOWN_TICKS);
        if (!instabuild) {
            player.getItemInHand(event.getHand()).shrink(1);
        }
        ItemStack divineBlood = new ItemStack(GeneratedMod.DIVINE_BLOOD.get());
        // When the inventory cannot take the item, it is dropped at the player.
        if (!player.getInventory().add(divineBlood)) {
            player.drop(divineBlood, false);
        }
        if (instabuild) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 1.0F, 1.0F);
        } else {
            // Magic damage of 10% of max health: a player with 20 max health takes 2.
            player.hurt(player.damageSources().magic(), player.getMaxHealth() * DRAGON_COST_RATIO);
        }
    }

}

/*
 * Applies G-force penalties on the server to a player riding an XiGundamEntity whose mount moves
 * at least 0.05 blocks per tick while the player lacks a full pilot kit. A full kit is one of
 * three suits in the chest slot plus one of three helmets, matched by registry id. Each call
 * reapplies short nausea and weakness. Every 20 game ticks it also deals magic damage that grows
 * with speed, and every 40 ticks it shows an action-bar warning naming the missing piece.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class PilotSafetySystem {
    /**
     * Helmets are matched by registry id rather than by item instance, so the first id can live in
     * a different namespace than this mod's own items.
     */
    private static final ResourceLocation XI_PILOT_HELMET = ResourceLocation.fromNamespaceAndPath("pilot_helmet", "tactical_helmet");
    private static final ResourceLocation UC_PILOT_HELMET = ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "uc_pilot_helmet");
    private static final ResourceLocation PENELOPE_PILOT_HELMET = ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "penelope_pilot_helmet");

    // 每1秒结算一次
    private static final int EFFECT_DURATION = 5;
    /**
     * Damage and warnings fire only when the world game time is a multiple of these, so at 20
     * ticks per second that is once per second and once every two seconds.
     */
    private static final int DAMAGE_INTERVAL = 20;
    private static final int WARNING_INTERVAL = 40;
    private static final double MOVEMENT_EPSILON = 0.05D;

    private static final float BASE_G_FORCE_DAMAGE = 2.0F;
    private static final double DAMAGE_PER_SPEED = 0.6D;
    private static final float MAX_G_FORCE_DAMAGE = 20.0F;

    public static void tick(Player player) {
        if (player.level().isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (!(player.getVehicle() instanceof XiGundamEntity gundam) || player.isSpectator()) {
            return;
        }

        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        boolean hasSuit = chest.is(ModItems.XI_PILOT_SUIT.get())
                || chest.is(ModItems.UC_PILOT_SUIT.get())
                || chest.is(ModItems.PENELOPE_PILOT_SUIT.get());
        boolean hasHelmet = isPilotHelmet(player.getItemBySlot(EquipmentSlot.HEAD));
        double speed = gundam.getMeasuredMovementPerTick();

        // The && binds before the ||, so this returns when the player has both pieces or the
        // gundam is nearly still; a suit with no helmet at speed 0.04 still gets no penalty.
        if (hasSuit && hasHelmet || speed < MOVEMENT_EPSILON) {
            return;
        }

        // 持续时间很短的效果，只要条件成立就每tick重新施加
        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, EFFECT_DURATION, 0, false, true, true));
        // Amplifier 1 makes this Weakness II, while nausea stays at level I.
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EFFECT_DURATION, 1, false, true, true));

        long gameTime = player.level().getGameTime();
        if (gameTime % DAMAGE_INTERVAL == 0L) {
            // At speed 1.5 the damage is 2.0 + 1.5 × 0.6 = 2.9. The 20 cap is reached from speed
            // 30 upward.
            float damage = (float) Math.min(MAX_G_FORCE_DAMAGE, BASE_G_FORCE_DAMAGE + speed * DAMAGE_PER_SPEED);
            player.hurt(player.damageSources().magic(), damage);
        }
        if (gameTime % WARNING_INTERVAL == 0L) {
            // The full-kit case already returned, so the last branch only runs when the suit is
            // present and the helmet is missing.
            String detail = !hasSuit && !hasHelmet
                    ? "message.g_shift_hud_hud.g_force_missing_both"
                    : !hasSuit
                    ? "message.g_shift_hud_hud.g_force_missing_suit"
                    : "message.g_shift_hud_hud.g_force_missing_helmet";
            // Passing true shows the message in the action bar instead of chat.
            serverPlayer.displayClientMessage(Component.translatable("message.g_shift_hud_hud.g_force_warning", Component.translatable(detail)), true);
        }
    }

    private static boolean isPilotHelmet(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // The empty-stack check above keeps air from reaching this registry lookup.
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return XI_PILOT_HELMET.equals(itemId) || UC_PILOT_HELMET.equals(itemId) || PENELOPE_PILOT_HELMET.equals(itemId);
    }

    private PilotSafetySystem() {
    }
}

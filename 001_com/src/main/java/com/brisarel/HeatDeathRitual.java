package com.brisarel;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The {@link ModItems#HEAT_DEATH} forging ritual: throw your
 * {@linkplain EternityHelper bound} {@linkplain ModItems#COSMIC_STEEL cosmic steel}
 * within {@link EternityConfig#HEAT_DEATH_BORDER_DISTANCE} blocks of the world
 * border and it is consumed, the binding is broken, and a Heat Death is given in
 * its place.
 */
public final class HeatDeathRitual {

    /**
     * Only static event handlers; never instantiated.
     */
    private HeatDeathRitual() {}

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        // The guard wraps the body so an exception in this handler is handled by
        // EventListenerGuard.
        EventListenerGuard.run("HeatDeathRitual.onItemToss", () -> onItemTossInner(event));
    }

    private static void onItemTossInner(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;

        int limit = EternityConfig.HEAT_DEATH_BORDER_DISTANCE.get();
        if (limit <= 0) return; // a non-positive distance disables the ritual

        ItemEntity thrown = event.getEntity();
        ItemStack stack = thrown.m_32055_();
        if (!stack.m_150930_(ModItems.COSMIC_STEEL.get())) return;
        // The item must be bound, and the owner below must also be readable; both are required
        // before anything is consumed.
        if (!EternityHelper.isBound(stack)) return;

        // Without a bound owner there is no binding to break.
        UUID owner = EternityBinding.boundId(stack);
        if (owner == null) return;

        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        // Measured from the player, not from where the thrown item lands.
        double distance = distanceToBorder(level, player.m_20185_(), player.m_20189_());
        // Positions outside the border give a negative distance, so they always pass this check.
        if (distance > limit) return;

        // The tossed stack is removed before the binding is broken and the reward given, so the
        // steel cannot also be picked back up.
        thrown.m_146870_();
        EternityBinding.forget(player, owner);

        ItemStack reward = new ItemStack(ModItems.HEAT_DEATH.get());
        // When the inventory has no room the reward is dropped at the player instead of being
        // lost.
        if (!player.m_150109_().m_36054_(reward)) {
            player.m_36176_(reward, false);
        }

        player.m_5661_(
                Component.m_237115_("message.eternity.heat_death_forged")
                        .m_130940_(ChatFormatting.DARK_RED),
                false);
        player.m_5661_(
                Component.m_237115_("message.eternity.heat_death_forged.actionbar")
                        .m_130940_(ChatFormatting.GRAY),
                true);

        // Sync the inventory now so the reward shows up immediately.
        player.f_36095_.m_38946_();
    }

    /**
     * Distance to the nearest edge of the world border, in blocks, measured
     * around the origin. Negative once the position is outside it entirely.
     *
     * <p>Chebyshev distance, because the border is a square.</p>
     */
    public static double distanceToBorder(ServerLevel level, double x, double z) {
        // Assumes the border is centred on the origin; the border's own centre is not read. For a
        // size of 1000 at x = 480, z = 100: 500 - 480 = 20 blocks.
        WorldBorder border = level.m_6857_();
        double radius = border.m_61959_() / 2.0D;
        return radius - Math.max(Math.abs(x), Math.abs(z));
    }
}

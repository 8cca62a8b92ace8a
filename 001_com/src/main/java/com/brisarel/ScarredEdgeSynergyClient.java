package com.brisarel;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-only entry point: resolves the local player and delegates to
 * {@link ScarredEdgeSynergy#appendTooltip}. Confines {@code net.minecraft.client.*} to this one helper.
 */
@OnlyIn(Dist.CLIENT)
final class ScarredEdgeSynergyClient {
    private ScarredEdgeSynergyClient() {}

    static void append(ItemStack stack, List<Component> tooltip) {
        // The local player is null before a world is joined, for example when tooltips are built
        // on a menu screen.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Nothing is added without a local player, because the synergy gate needs one to check
        // armour and sword.
        if (player != null) ScarredEdgeSynergy.appendTooltip(stack, player, tooltip);
    }
}

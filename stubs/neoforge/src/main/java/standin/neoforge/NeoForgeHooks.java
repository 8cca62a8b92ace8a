// Part of the stand-in for NeoForge: what NeoForge's patches into Minecraft post on the game bus.
package standin.neoforge;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import standin.GameListener;

public final class NeoForgeHooks implements GameListener {
    @Override
    public int useItemTick(LivingEntity entity, ItemStack stack, int duration) {
        LivingEntityUseItemEvent.Tick event = new LivingEntityUseItemEvent.Tick(entity, stack, duration);
        NeoForge.EVENT_BUS.post(event);
        return event.getDuration();
    }

    @Override
    public void itemTooltip(ItemStack stack, Player player, List<Component> lines) {
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, lines));
    }

    @Override
    public void registerBrewing(PotionBrewing.Builder builder) {
        NeoForge.EVENT_BUS.post(new RegisterBrewingRecipesEvent(builder));
    }

    @Override
    public void playerTick(Player player, boolean post) {
        NeoForge.EVENT_BUS.post(post ? new PlayerTickEvent.Post(player) : new PlayerTickEvent.Pre(player));
    }

    @Override
    public boolean entityTick(Entity entity) {
        return NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled();
    }

    @Override
    public void serverTick(MinecraftServer server, boolean post) {
        if (post) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
    }

    @Override
    public void playerLeft(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    @Override
    public boolean livingHurt(LivingEntity entity, DamageSource source, float amount) {
        return !entity.level().isClientSide() && NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(entity, source, amount)).isCanceled();
    }

    @Override
    public void clientTick(Minecraft client, boolean post) {
        if (post) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    @Override
    public void renderHud(GuiGraphics graphics, float partialTick) {
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
    }

    @Override
    public boolean renderHand(InteractionHand hand, PoseStack poseStack, MultiBufferSource buffers, int light, float partialTick,
            float interpolatedPitch, float swingProgress, float equipProgress, ItemStack stack) {
        return NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, buffers, light, partialTick, interpolatedPitch, swingProgress,
            equipProgress, stack)).isCanceled();
    }
}

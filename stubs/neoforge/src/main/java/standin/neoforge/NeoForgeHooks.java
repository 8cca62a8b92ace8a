// Part of the stand-in for NeoForge: what NeoForge's patches into Minecraft post on the game bus.
package standin.neoforge;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import standin.GameListener;

public final class NeoForgeHooks implements GameListener {
    @Override
    public void playerTick(Player player, boolean post) {
        NeoForge.EVENT_BUS.post(post ? new PlayerTickEvent.Post(player) : new PlayerTickEvent.Pre(player));
    }

    @Override
    public boolean renderHand(InteractionHand hand, PoseStack poseStack, MultiBufferSource buffers, int light, float partialTick,
            float interpolatedPitch, float swingProgress, float equipProgress, ItemStack stack) {
        return NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, buffers, light, partialTick, interpolatedPitch, swingProgress,
            equipProgress, stack)).isCanceled();
    }
}

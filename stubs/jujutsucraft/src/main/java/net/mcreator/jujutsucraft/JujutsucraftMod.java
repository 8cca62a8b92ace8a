// Stand-in for JujutsuCraft's mod entry: registers the effects and game rules that add-ons reach,
// and on the client hears the technique start key (Z), running its procedure for the player on the
// server (as the mod's key message does). The technique change key (R) is registered, but its
// message (which runs KeyChangeTechniqueOnKeyPressedProcedure) is left out: the Regulus add-on
// sends its own message for the same key, and both together would step the slot twice.
package net.mcreator.jujutsucraft;

import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.mcreator.jujutsucraft.init.JujutsucraftModKeyMappings;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.StartCursedTechniqueProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.lwjgl.glfw.GLFW;

@Mod("jujutsucraft")
public class JujutsucraftMod {
    public JujutsucraftMod() {
        JujutsucraftModMobEffects.load();
        JujutsucraftModGameRules.load();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            FMLJavaModLoadingContext.get().getModEventBus().addListener((RegisterKeyMappingsEvent event) -> {
                event.register(JujutsucraftModKeyMappings.KEY_CHANGE_TECHNIQUE);
                event.register(JujutsucraftModKeyMappings.KEY_START_TECHNIQUE);
            });
            MinecraftForge.EVENT_BUS.addListener(JujutsucraftMod::onKey);
        }
    }

    private static void onKey(InputEvent.Key event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (event.getAction() != GLFW.GLFW_PRESS || minecraft.screen != null || minecraft.player == null) {
            return;
        }
        // This runs the procedure directly on the integrated server's copy of the player, while
        // JujutsuCraft sends a key message to the server instead.
        ServerPlayer player = minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
        if (player == null) {
            return;
        }
        if (JujutsucraftModKeyMappings.KEY_START_TECHNIQUE.matches(event.getKey(), event.getScanCode())) {
            StartCursedTechniqueProcedure.execute(player.level(), player.getX(), player.getY(), player.getZ(), player);
        }
    }
}

// Stand-in for JujutsuCraft's mod entry: registers the effects and game rules that add-ons reach,
// and on the client hears the technique keys, running their procedures for the player on the
// server (as the mod's key messages do): R changes the technique slot, Z starts the technique.
package net.mcreator.jujutsucraft;

import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.mcreator.jujutsucraft.init.JujutsucraftModKeyMappings;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.StartCursedTechniqueProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.lwjgl.glfw.GLFW;

@Mod("jujutsucraft")
public class JujutsucraftMod {
    public JujutsucraftMod() {
        JujutsucraftModMobEffects.load();
        JujutsucraftModGameRules.load();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            MinecraftForge.EVENT_BUS.addListener(JujutsucraftMod::onKey);
        }
    }

    private static void onKey(InputEvent.Key event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (event.getAction() != GLFW.GLFW_PRESS || minecraft.screen != null || minecraft.player == null) {
            return;
        }
        ServerPlayer player = minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
        if (player == null) {
            return;
        }
        if (JujutsucraftModKeyMappings.KEY_CHANGE_TECHNIQUE.matches(event.getKey(), event.getScanCode())) {
            KeyChangeTechniqueOnKeyPressedProcedure.execute(player.level(), player.getX(), player.getY(), player.getZ(), player);
        } else if (JujutsucraftModKeyMappings.KEY_START_TECHNIQUE.matches(event.getKey(), event.getScanCode())) {
            StartCursedTechniqueProcedure.execute(player.level(), player.getX(), player.getY(), player.getZ(), player);
        }
    }
}

// Stand-in for Botania's BotaniaForgeClientCapabilities: the client-side capabilities Botania asks
// block entities for (the wand's HUD).
package vazkii.botania.api;

import net.minecraftforge.common.capabilities.Capability;
import vazkii.botania.api.block.WandHUD;

public final class BotaniaForgeClientCapabilities {
    public static final Capability<WandHUD> WAND_HUD = new Capability<>("botania:wand_hud");

    private BotaniaForgeClientCapabilities() {
    }
}

// Part of the stand-in for Forge: what Forge's patches into Minecraft post on the game bus.
package standin.forge;

import standin.GameListener;

public final class ForgeHooks implements GameListener {
}

// Part of the stand-in for NeoForge: what NeoForge's patches into Minecraft post on the game bus.
package standin.neoforge;

import standin.GameListener;

public final class NeoForgeHooks implements GameListener {
}

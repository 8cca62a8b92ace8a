// Part of the stand-in for Fabric API: what Fabric API's mixins into Minecraft call.
package standin.fabric;

import standin.GameListener;

public final class FabricHooks implements GameListener {
}

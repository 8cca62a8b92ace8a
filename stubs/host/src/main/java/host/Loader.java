// Part of the stand-in host: what each mod loader does at each step of a start.
package host;

import net.minecraft.server.MinecraftServer;

interface Loader {
    /** Finds the loader's mods through their descriptors and constructs them; false when there are none. */
    boolean load(boolean client);

    /** After every mod is constructed: registries, setup events, and the client setup with the client flag. */
    default void setup(boolean client) {
    }

    /** The server is starting: commands and other server events. */
    default void serverStarting(MinecraftServer server) {
    }
}

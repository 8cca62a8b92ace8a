// Stand-in for Minecraft's ResourceManager: the server's data packs, here the class path's data/ folders.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
    ResourceManager CLASS_PATH = new ResourceManager() {};
}

// Stand-in for Fabric Loader's ModEnvironment: the sides a mod runs on.
package net.fabricmc.loader.api.metadata;

public enum ModEnvironment {
    CLIENT, SERVER, UNIVERSAL
}

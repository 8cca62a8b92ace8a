// Stand-in for Fabric Loader's Version: a mod's version, as written.
package net.fabricmc.loader.api;

@FunctionalInterface
public interface Version {
    String getFriendlyString();
}

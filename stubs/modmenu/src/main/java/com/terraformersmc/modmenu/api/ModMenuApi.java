// Stand-in for Mod Menu's ModMenuApi: the "modmenu" entry point of a Fabric mod, which hands the
// mods list the factory of the mod's config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /**
     * Abstract here, unlike Mod Menu's, whose default gives a factory that returns no screen.
     */
    ConfigScreenFactory<?> getModConfigScreenFactory();
}

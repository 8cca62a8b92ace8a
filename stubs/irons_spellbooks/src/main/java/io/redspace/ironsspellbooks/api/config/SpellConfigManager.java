// Stand-in for Iron's Spellbooks' SpellConfigManager: the folder of per-spell config files and reading them in again.
package io.redspace.ironsspellbooks.api.config;

import java.io.File;

public final class SpellConfigManager {
    private static final SpellConfigManager INSTANCE = new SpellConfigManager();
    private int loads;

    private SpellConfigManager() {
    }

    public static SpellConfigManager getInstance() {
        return INSTANCE;
    }

    /** config/irons_spellbooks/spells under the game folder (the working directory). */
    public static File getSpellConfigDir() {
        return new File(new File("config", "irons_spellbooks"), "spells");
    }

    /** Reads the spell configs in again (the stand-in's spells take their defaults from code). */
    public void handleServerConfigUpdate() {
        loads++;
    }
}

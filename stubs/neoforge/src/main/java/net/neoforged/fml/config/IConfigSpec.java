// Stand-in for FML's IConfigSpec: the layout of a config file, which mends a loaded file and then
// answers its values from it.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    /** Puts every missing or invalid value to its default, with the comments; true when anything changed. */
    boolean correct(CommentedConfig config);

    /** Takes the loaded values; the spec's values are read from them from now on. */
    void acceptConfig(ILoadedConfig config);

    /** The values loaded from a config file, which save() writes back to it. */
    interface ILoadedConfig {
        CommentedConfig config();

        void save();
    }
}

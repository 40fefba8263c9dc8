// Stand-in for NeoForge 21.1 / FML 4 (net.neoforged), which is not served here.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    /** Gives each missing or invalid value its default and writes the comments; returns how many values it set. */
    int correct(CommentedConfig config);

    /** Hands the spec the loaded file that its values read and write. */
    void acceptConfig(ILoadedConfig config);

    interface ILoadedConfig {
        CommentedConfig config();

        /** Writes the file. */
        void save();
    }
}

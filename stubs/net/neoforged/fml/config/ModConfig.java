// Stand-in for NeoForge 21.1 / FML 4 (net.neoforged), which is not served here.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.util.Locale;

/** A config that a mod registered, stored as {@code <modid>-<type>.toml}. */
public class ModConfig {
    public enum Type {
        SERVER
    }

    private final IConfigSpec spec;
    private final String fileName;
    private IConfigSpec.ILoadedConfig loadedConfig;

    public ModConfig(Type type, IConfigSpec spec, String modId) {
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public IConfigSpec.ILoadedConfig getLoadedConfig() {
        return loadedConfig;
    }

    /** Called by the server once the file is read. */
    public void setLoadedConfig(CommentedFileConfig file) {
        loadedConfig = new IConfigSpec.ILoadedConfig() {
            @Override
            public CommentedConfig config() {
                return file;
            }

            @Override
            public void save() {
                file.save();
            }
        };
        spec.acceptConfig(loadedConfig);
    }
}

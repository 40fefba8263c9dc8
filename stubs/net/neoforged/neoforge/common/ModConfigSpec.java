// Stand-in for NeoForge 21.1 (net.neoforged), which is not served here.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

/** The values of a TOML config file; each reads its default until the file is loaded. */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private volatile ILoadedConfig loadedConfig;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    @Override
    public int correct(CommentedConfig config) {
        int corrected = 0;
        for (ConfigValue<?> value : values) {
            // Only values defined in the spec are checked and nothing is removed; NeoForge also
            // deletes entries the spec does not define.
            if (!value.validator.test(config.get(value.path))) {
                config.set(value.path, value.defaultValue);
                corrected++;
            }
            config.setComment(value.path, value.comment);
        }
        return corrected;
    }

    @Override
    public void acceptConfig(ILoadedConfig config) {
        loadedConfig = config;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        /** The comment of the next value, one line per argument. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /** A value that must have the default's type. */
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(path, defaultValue, defaultValue.getClass()::isInstance);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            ConfigValue<T> value = new ConfigValue<>(path, defaultValue, validator, comment);
            values.add(value);
            comment = null;
            return value;
        }

        /** A list, possibly empty, whose elements all pass the element validator. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            // newElementSupplier is ignored here; NeoForge keeps it to create new elements when
            // the list is edited in the config screen.
            return this.<List<? extends T>>define(path, defaultValue,
                    obj -> obj instanceof List<?> list && list.stream().allMatch(elementValidator));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private final String comment;
        private ModConfigSpec spec;

        private ConfigValue(String path, T defaultValue, Predicate<Object> validator, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.comment = comment;
        }

        /**
         * Before loading, this stub returns the default, whereas NeoForge throws
         * IllegalStateException.
         */
        public T get() {
            ILoadedConfig loaded = spec == null ? null : spec.loadedConfig;
            return loaded == null ? defaultValue : loaded.config().get(path);
        }

        /** Sets the value in the loaded file; the file is written by its save. */
        public void set(T value) {
            if (spec == null || spec.loadedConfig == null) {
                throw new IllegalStateException("Config " + path + " is not loaded yet");
            }
            spec.loadedConfig.config().set(path, value);
        }
    }
}

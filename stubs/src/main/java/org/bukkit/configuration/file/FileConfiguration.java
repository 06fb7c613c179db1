// Stand-in of the server API (1.12 era) for building and running Smileys: only what it calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A plug-in's config.yml: flat keys, kept in order, saved as YAML under its header. */
public class FileConfiguration {

    /**
     * Keys are stored flat, so a dot in a key stays part of the key in this stub, unlike Bukkit,
     * where a dot separates nested sections.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    private String header;

    /** Reads the file if it exists; the header carries over from the configuration read before. */
    public static FileConfiguration load(File file, FileConfiguration before) {
        FileConfiguration config = new FileConfiguration();
        config.header = before == null ? null : before.header;
        if (file.exists()) {
            try {
                Map<?, ?> read = new Yaml().load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                if (read != null) {
                    read.forEach((key, value) -> config.values.put(String.valueOf(key), value));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public void save(File file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder text = new StringBuilder();
        if (header != null) {
            for (String line : header.split("\n")) {
                text.append("# ").append(line).append('\n');
            }
        }
        text.append(new Yaml(options).dump(values));
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration options() {
        return this;
    }

    public FileConfiguration header(String header) {
        this.header = header;
        return this;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    /** A null value removes the key. */
    public void set(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** The stored list itself. */
    public List<?> getList(String key) {
        Object value = values.get(key);
        return value instanceof List ? (List<?>) value : null;
    }

    /** A new list of the stored one's items as text. */
    public List<String> getStringList(String key) {
        List<String> list = new ArrayList<>();
        List<?> stored = getList(key);
        if (stored != null) {
            for (Object item : stored) {
                list.add(String.valueOf(item));
            }
        }
        return list;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}

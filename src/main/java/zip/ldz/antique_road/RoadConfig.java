package zip.ldz.antique_road;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Settings read from {@code <config dir>/antique_road.json}; colours are "#RRGGBB" strings there. */
public final class RoadConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(AntiqueRoad.MOD_ID);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean enabled = true;
    public boolean showOnHandheldAtlas = true;
    public boolean onlyExplored = true;
    private String ink = "#3B2A1A";
    private String road = "#B8925A";
    /** The colours parsed once, as they are read for every frame. */
    private transient float[] inkRgb;
    private transient float[] roadRgb;

    /** A missing file is written with the defaults; one that can't be read or parsed gives the defaults. */
    public static RoadConfig load(Path configDir) {
        Path file = configDir.resolve(AntiqueRoad.MOD_ID + ".json");
        if (Files.notExists(file)) {
            RoadConfig defaults = new RoadConfig();
            try {
                Files.createDirectories(configDir);
                Files.writeString(file, GSON.toJson(defaults));
            } catch (IOException exception) {
                LOGGER.warn("Could not write {}", file, exception);
            }
            return defaults;
        }
        try {
            RoadConfig config = GSON.fromJson(Files.readString(file), RoadConfig.class);
            // Parsing the colours here sends a bad one, or an empty file (null), to the defaults.
            config.ink();
            config.road();
            return config;
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Could not read {}, using the defaults", file, exception);
            return new RoadConfig();
        }
    }

    /** Outline colour as {r, g, b} in 0..1. */
    public float[] ink() {
        if (inkRgb == null) inkRgb = rgb(ink);
        return inkRgb;
    }

    /** Road colour as {r, g, b} in 0..1. */
    public float[] road() {
        if (roadRgb == null) roadRgb = rgb(road);
        return roadRgb;
    }

    private static float[] rgb(String hex) {
        if (!hex.matches("#[0-9a-fA-F]{6}")) throw new IllegalArgumentException("Not a #RRGGBB colour: " + hex);
        int value = Integer.parseInt(hex.substring(1), 16);
        return new float[] {(value >> 16 & 0xFF) / 255F, (value >> 8 & 0xFF) / 255F, (value & 0xFF) / 255F};
    }
}

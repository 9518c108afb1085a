/*
 * Runs load against a temporary directory three ways: with no file, with an edited file, and with
 * broken ones. Both broken files must give the defaults.
 */
package zip.ldz.antique_road;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RoadConfigTest {
    @Test
    void missingEditedAndMalformedFiles(@TempDir Path dir) throws Exception {
        RoadConfig defaults = RoadConfig.load(dir);
        assertTrue(defaults.enabled && defaults.showOnHandheldAtlas && defaults.onlyExplored);
        Path file = dir.resolve("antique_road.json");
        String written = Files.readString(file);

        // The edit relies on the "key": value form of the pretty-printed defaults. #FF8000 parses
        // to 255/255, 128/255 and 0/255.
        Files.writeString(file, written.replace("\"enabled\": true", "\"enabled\": false")
                .replaceFirst("\"ink\": \"#\\w{6}\"", "\"ink\": \"#FF8000\""));
        RoadConfig edited = RoadConfig.load(dir);
        assertFalse(edited.enabled);
        assertArrayEquals(new float[] {1, 128 / 255F, 0}, edited.ink());

        // The first string is cut off and fails to parse; "brown" fails the colour check. Both
        // fall back to the defaults, even though they set enabled to false.
        for (String malformed : new String[] {"{\"enabled\": false,", "{\"enabled\": false, \"road\": \"brown\"}"}) {
            Files.writeString(file, malformed);
            RoadConfig fallback = RoadConfig.load(dir);
            assertTrue(fallback.enabled);
            assertArrayEquals(defaults.road(), fallback.road());
        }
    }
}

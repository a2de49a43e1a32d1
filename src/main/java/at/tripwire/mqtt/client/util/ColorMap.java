package at.tripwire.mqtt.client.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Note: SINGLETON
 */
public class ColorMap {

    private static ColorMap instance;

    private Map<String, Integer> colors;
    private Random random;

    public static ColorMap getInstance() {
        if (instance == null) {
            instance = new ColorMap();
        }
        return instance;
    }

    private ColorMap() {
        colors = new HashMap<String, Integer>();
        random = new Random();
    }

    /**
     * Returns a random color for the key, the same one on every call for that key.
     */
    public Integer getColor(String key) {
        if (!colors.containsKey(key)) {
            colors.put(key, random.nextInt(16777215));
        }
        // Stored values are 0..16777214; negating makes the top byte 0xFF for any nonzero value,
        // e.g. 1 gives 0xFFFFFFFF, 16777214 gives 0xFF000002. Zero stays 0.
        return colors.get(key) * -1;
    }
}

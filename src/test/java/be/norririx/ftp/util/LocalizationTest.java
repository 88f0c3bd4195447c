/*
 * Checks Localization against a bundle named after this test's package: placeholder replacement, a
 * missing key, and the typed getters.
 */
package be.norririx.ftp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

class LocalizationTest {
    // The class's package names the bundle be/norririx/ftp/util.properties.
    private Localization localization = new Localization(LocalizationTest.class);

    @Test
    void placeholdersAreReplacedByPositionAndMissingOnesBecomeEmpty() {
        // The result uses the second argument before the first, so each placeholder picks its
        // argument by position. A key absent from the bundle throws MissingResourceException.
        assertEquals("Ann sent 3 files, $1.50 each", localization.getString("message", 3, "Ann", "$1.50"));
        assertThrows(MissingResourceException.class, () -> localization.getString("absent"));
    }

    @Test
    void typedValues() {
        assertEquals(-128, localization.getByte("byte"));
        assertEquals(32000, localization.getShort("short"));
        assertEquals(2000000, localization.getInt("int"));
        // 9,000,000,000 is beyond int range, so getLong must read the value as a long.
        assertEquals(9000000000L, localization.getLong("long"));
        assertEquals(1.5f, localization.getFloat("float"));
        assertEquals(0.25, localization.getDouble("double"));
        assertTrue(localization.getBoolean("boolean"));
        assertEquals('y', localization.getChar("char"));
        // 32000, the value under short, doesn't fit a byte, and getByte reports that with
        // NumberFormatException.
        assertThrows(NumberFormatException.class, () -> localization.getByte("short"));
    }
}

/*
 * Checks UnitConverter's weight and height conversions and the parsing of the stored weight and
 * height texts, with each test starting from AppState.reset().
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The conversions and text parsing the profile's weight and height rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitConverterTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void weightConvertsBothWays() {
        // 52.5 kg times about 2.2046 gives 115.74 lb, and 100 lb divided by it gives 45.36 kg; the
        // tolerances allow for the exact factor used.
        assertEquals(115.74, UnitConverter.kgToLbs(52.5), 0.01);
        assertEquals(45.36, UnitConverter.lbsToKg(100), 0.02);
        assertEquals(0, UnitConverter.kgToLbs(0), 0);
    }

    @Test
    public void heightConvertsBetweenCentimetresAndFeetAndInches() {
        // 170 cm is 5.577 ft: 5 ft and 6.93 in, rounded to 7.
        assertArrayEquals(new int[]{5, 7}, UnitConverter.cmToFeetInches(170));
        // 183 cm is 72.05 in, which must come out as 6 ft 0 in, not 5 ft 12 in.
        assertArrayEquals(new int[]{6, 0}, UnitConverter.cmToFeetInches(183));
        assertArrayEquals(new int[]{0, 0}, UnitConverter.cmToFeetInches(0));
        // 5 ft 7 in is 67 in times 2.54 = 170.18 and 6 ft 1 in is 185.42, but 6 ft 0 in is 182.88
        // and gives 183, so the result is rounded to the nearest centimetre, not truncated.
        assertEquals(170, UnitConverter.feetInchesToCm(5, 7));
        assertEquals(185, UnitConverter.feetInchesToCm(6, 1));
        assertEquals(183, UnitConverter.feetInchesToCm(6, 0));
    }

    @Test
    public void numbersAreTakenFromTheStoredTexts() {
        // The number before the unit is kept whatever the spacing, and a text with no number gives
        // an empty string.
        assertEquals("52.5", UnitConverter.extractNumeric("52.5 Kg"));
        assertEquals("1.63", UnitConverter.extractNumeric("1.63  M"));
        assertEquals("", UnitConverter.extractNumeric("Lbs"));
        // The feet and inches numbers come back in order, with unit words and leading spaces
        // skipped; a missing feet number gives an empty first part.
        assertArrayEquals(new String[]{"5", "4"}, UnitConverter.splitNumberParts("5 feet 4 inches"));
        assertArrayEquals(new String[]{"5", "10"}, UnitConverter.splitNumberParts(" 5ft 10in"));
        assertArrayEquals(new String[]{"", "7"}, UnitConverter.splitNumberParts("ft 7"));
    }
}

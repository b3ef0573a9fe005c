/*
 * Checks that toJapaneseYear gives an era letter and a two-digit year, for example R08 for 2026,
 * and plain digits for 1867, before the Meiji era.
 */
package com.lanveria.gis.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class DateUtilsTest {
    @Test
    public void japaneseEraYears() {
        assertEquals("R08", DateUtils.toJapaneseYear(2026, true));
        assertEquals("H30", DateUtils.toJapaneseYear(2018, true));
        assertEquals("M33", DateUtils.toJapaneseYear(1900, true));
        assertEquals("1867", DateUtils.toJapaneseYear(1867, true));
    }
}

/*
 * Checks under Robolectric that every R field whose name and type resolve at runtime gets the same
 * id as its constant, and counts how many resolve.
 */
package com.lanveria.tool.gyorogc;

import static org.junit.Assert.*;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    /** Every resource that aapt packaged keeps the id that R.java gives it. */
    @Test
    public void packagedResourcesKeepRJavaIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int packaged = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getFields()) {
                int id = res.getIdentifier(f.getName(), type.getSimpleName(), "com.lanveria.tool.gyorogc");
                // getIdentifier returns 0 when no such resource exists, so unresolved fields are
                // skipped rather than failed.
                if (id != 0) {
                    assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
                    packaged++;
                }
            }
        }
        // Adding or removing a packaged resource changes this count.
        assertEquals(49, packaged);
    }
}

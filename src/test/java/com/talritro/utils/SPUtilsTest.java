/*
 * Checks that SPUtils stores the consent flag in the shared-preferences file sp_utils.xml. The
 * test reads the raw XML from the app's data directory under Robolectric rather than asking
 * SPUtils for the value.
 */
package com.talritro.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talritro.global.SPKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The consent is on disk at once, where the next start of the app (UniversityApp.onCreate) reads it. */
@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    @Test
    public void consentIsWrittenToDisk() throws Exception {
        // The flag starts unset, so a true value in the file can only come from the put below.
        assertFalse(SPUtils.getInstance().getBoolean(SPKey.AGREE, false));
        SPUtils.getInstance().put(SPKey.AGREE, true);

        File file = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/sp_utils.xml");
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(xml.contains("<boolean name=\"" + SPKey.AGREE + "\" value=\"true\" />"));
    }
}

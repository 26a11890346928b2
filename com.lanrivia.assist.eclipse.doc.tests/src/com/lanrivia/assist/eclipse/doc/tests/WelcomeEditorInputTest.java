/*
 * Checks that the welcome editor input supplies a stream whose UTF-8 text has a welcomePage
 * element; try-with-resources closes the stream.
 */
package com.lanrivia.assist.eclipse.doc.tests;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.lanrivia.assist.eclipse.doc.welcome.model.WelcomeEditorInput;

public class WelcomeEditorInputTest {
    @Test
    public void readsTheWelcomePageOfTheDocPlugin() throws Exception {
        try (InputStream contents = new WelcomeEditorInput().getContents()) {
            assertNotNull(contents);
            String text = new String(contents.readAllBytes(), StandardCharsets.UTF_8);
            // The text doubles as the failure message, so a failure shows what was read.
            assertTrue(text, text.contains("<welcomePage"));
        }
    }
}

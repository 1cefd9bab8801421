/*
 * Checks that FileApiHelper.generateUrl packs the image request, a JSON object holding the key,
 * Base64url-encoded into the last path segment, so spaces and slashes in the key cannot split the
 * path.
 */
package de.dordaren.couplarsdk.helpers;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class FileApiHelperTest {

    @Test
    public void anImageUrlCarriesItsRequestAsOneUrlSafePathSegment() {
        String url = FileApiHelper.generateUrl("covers/the cover of a book.png");
        String segment = url.substring(url.lastIndexOf('/') + 1);
        // Equality with the prefix plus that one segment proves the encoding holds no slash.
        assertEquals("https://cdn.example/images/" + segment, url);
        String request = new String(Base64.getUrlDecoder().decode(segment), StandardCharsets.UTF_8);
        assertTrue(request.contains("\"key\":\"covers/the cover of a book.png\""));
    }
}

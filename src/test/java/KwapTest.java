/*
 * Runs the kwap MIDlet and checks that the address it asks the phone to open carries the platform
 * string encoded as UTF-8. Also checks that urlEncode leaves letters, digits and -_.* alone,
 * writes a space as '+' and other bytes as %XX.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** The store portal. */
public class KwapTest {
    @Test
    public void asksThePhoneToOpenThePortal() {
        Vector messages = new Vector();
        Message.addListener((level, title, text, error) -> messages.addElement(text));
        Phone.start("kwap");
        String url = "http://portal.example/?fr=game&ua=" + kwap.urlEncode(kwap.platform, "UTF-8");
        assertTrue(Phone.waitFor(() -> messages.toString().contains(url), 10));
    }

    @Test
    public void urlEncodeKeepsSafeCharactersAndEncodesTheRest() {
        String safe = "aZ09-_.*";
        // A string needing no change comes back as the same object.
        assertSame(safe, kwap.urlEncode(safe, "UTF-8"));
        assertEquals("Micro+Emulator%2F2.0", kwap.urlEncode("Micro Emulator/2.0", "UTF-8"));
        assertEquals("%E6%89%8B%E6%9C%BA", kwap.urlEncode("手机", "UTF-8"));
        assertEquals("%F0%9F%98%80", kwap.urlEncode("\uD83D\uDE00", "UTF-8"));
    }
}

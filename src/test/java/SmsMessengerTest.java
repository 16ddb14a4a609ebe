/*
 * Checks the SMS Messenger MIDlet in the emulator. Registration gates the other MIDlets and
 * refuses a missing login, and the background rounds copy the server's contacts into the contacts
 * store.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** SMS Messenger: registration (M1) and the delivery daemon (M2). */
public class SmsMessengerTest {
    @Test
    public void registerOpensTheOtherMidletsAndRefusesAnEmptyLogin() throws Exception {
        Emu.start();
        org.microemu.MIDletBridge.getRecordStoreManager().deleteStores();
        Emu.launch("Contacts");
        Emu.waitTitle("Register status:");
        Emu.launch("SMS Messenger");
        Emu.waitTitle("Registration");
        Emu.text("Password", "pw");
        Emu.press("Register");
        // Only the password was typed, so registration is refused with this alert.
        assertEquals("Please enter login and password.", Emu.alertDone());
        Emu.launch("SMS Messenger");
        Emu.waitTitle("Registration");

        Emu.register("m1");
        Emu.launch("Contacts");
        Emu.waitTitle("Contacts");
        Emu.launch("SMS Messenger");
        // Once the login is registered, the MIDlet opens on its status screen naming it.
        assertEquals("Registered as m1", ((javax.microedition.lcdui.StringItem) ((javax.microedition.lcdui.Form) Emu.waitTitle("Register status:")).get(0)).getText());
    }

    @Test
    public void daemonRefreshesTheContactStoreFromTheServer() throws Exception {
        Emu.register("m2");
        Emu.serverContacts("m2", "1\tAnn\t111\t\tt", "2\tBob\t222\tbob@x\tt");
        Emu.settings(Emu.server, "1", "0");
        Emu.launch("SMS Messenger");
        Emu.waitTitle("Register status:");
        Class<?> messenger = org.microemu.MIDletBridge.getCurrentMIDlet().getClass();
        Emu.waitFor(d -> {
            try {
                return Emu.records("contacts", 1).equals("Ann,Bob");
            } catch (Exception e) {
                return false; // the store is closed or deleted by a round under way
            }
        });
        Emu.press("Exit");
        // Waits until the static sending flag drops, so that no round is still rewriting the store
        // when Contacts opens.
        Emu.waitFor(d -> !(Boolean) Emu.field(null, messenger, "sending"));
        Emu.launch("Contacts");
        Emu.waitTitle("Contacts");
        assertEquals("Ann,Bob", Emu.items());
    }
}

/*
 * Runs the Send SMS MIDlet against MessageServer with a login per test whose three contacts are
 * given to the server. The start helper leaves the MIDlet at Write Message with Hello typed. The
 * tests send to marked contacts, e-mail addresses, a typed number or a business card, then read
 * the line MessageServer appended to outbox.txt or cards.txt under the login's directory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** Send SMS: start, sends to numbers, e-mails, flash, business card, typed number, find, help and exit (S1-S8). */
public class SendSmsTest {
    @BeforeClass
    public static void up() throws Exception {
        Emu.start();
    }

    static File start(String login, String server, String dataLevel) throws Exception {
        File dir = Emu.register(login);
        // These rows follow the field order MessageServer keeps in contacts.txt: id, name, phone,
        // e-mail, then one more field. Only Bob has an e-mail address.
        Emu.serverContacts(login, "1\tBob\t222\tbob@x\tt", "2\tAnn\t111\t\tt", "3\tAndy\t333\t\tt");
        Emu.settings(server, "40", dataLevel);
        Emu.launch("Send SMS");
        Emu.waitTitle("Write Message");
        Emu.text(null, "Hello");
        return dir;
    }

    /** Next: the contacts downloaded into the empty store, listed by name. */
    static void next() {
        Emu.press("Next");
        // Waits for all three names in server order, which also shows that the download into the
        // empty store has finished.
        Emu.waitFor(d -> "Contacts".equals(d.getTitle()) && Emu.items().equals("Bob,Ann,Andy"));
    }

    static void sent(File dir, String line) throws Exception {
        Emu.waitTitle("Launcher");
        assertTrue(Emu.read(new File(dir, "outbox.txt")), Emu.read(new File(dir, "outbox.txt")).contains(line));
    }

    @Test
    public void startShowsTheRegisterStatusOrTheMessageBox() throws Exception {
        Emu.start();
        // Deleting every record store removes the registration, so the MIDlet shows the register
        // status screen instead of the message box.
        org.microemu.MIDletBridge.getRecordStoreManager().deleteStores();
        Emu.launch("Send SMS");
        Emu.waitTitle("Register status:");
        start("s1", Emu.server, "0");
    }

    @Test
    public void sendsTheTextToTheNumbersOfTheSelectedContacts() throws Exception {
        File dir = start("s2", Emu.server, "0");
        next();
        Emu.press("SEND");
        assertEquals("Select recipient please.", Emu.alert());
        Emu.press("OK");
        Emu.waitTitle("Contacts");
        Emu.mark("Bob");
        Emu.mark("Ann");
        Emu.press("SEND");
        // The numbers follow marking order, and MessageServer joins the first recipient and the
        // others with commas.
        sent(dir, "\tnotif=Notif\tto=222,111\tsubject=\ttext=Hello\t");
    }

    @Test
    public void sendToEmailListsAndSendsToEmailAddresses() throws Exception {
        File dir = start("s3", Emu.server, "0");
        Emu.press("Send to Email");
        Emu.alert("Contacts were loaded");
        Emu.waitTitle("Write Message");
        next();
        Emu.press("Back");
        Emu.waitTitle("Write Message");
        Emu.press("Send to Email");
        Emu.waitFor(d -> "Contacts".equals(d.getTitle()) && Emu.items().equals("Bob"));
        Emu.mark("Bob");
        Emu.press("SEND");
        sent(dir, "\tto=bob@x\t");
    }

    @Test
    public void subjectStartingWithAtSendsFlashWithBarsKept() throws Exception {
        File dir = start("s4", Emu.server, "0");
        // A bar would split the pipe-separated request, and MessageServer turns each #|# back into
        // a bar. The expected line keeps both bars.
        Emu.text(null, "a|b");
        Emu.press("Add Subject");
        Emu.waitTitle("Subject");
        Emu.text("Subject:", "@Hi|you");
        Emu.press("Next");
        Emu.waitFor(d -> "Contacts".equals(d.getTitle()) && Emu.items().length() > 0);
        Emu.mark("Andy");
        Emu.press("SEND");
        sent(dir, "flash=true\tnotif=Notif\tto=333\tsubject=@Hi|you\ttext=a|b\t");
    }

    @Test
    public void sendsMyBusinessCard() throws Exception {
        File dir = start("s5", Emu.server, "0");
        Emu.press("Send my Business Card");
        Emu.waitFor(d -> "Contacts".equals(d.getTitle()) && Emu.items().length() > 0);
        Emu.mark("Ann");
        Emu.press("SEND");
        // Polls for cards.txt for up to 100 x 50 ms = 5 s before reading it, since the press may
        // return before the card is written.
        for (int i = 0; i < 100 && !new File(dir, "cards.txt").exists(); i++) Thread.sleep(50);
        assertTrue(Emu.read(new File(dir, "cards.txt")).matches("card from=s5 phone=0900123 device=\\d+ to=111\n"));
    }

    @Test
    public void addFromTelSendsToTheTypedNumber() throws Exception {
        // With an unknown host and data level 1, Next opens Find instead of the contact list, and
        // sending to a typed number must report the bad server.
        File dir = start("s6", "nohost", "1");
        Emu.press("Next");
        Emu.waitTitle("Find");
        Emu.press("Add from tel");
        Emu.waitTitle("Recipient");
        Emu.run("pendingTask", 3);
        assertEquals("No recipient selected.", Emu.alert());
        Emu.press("OK");
        Emu.waitTitle("Recipient");
        Emu.text("To:*", "0911");
        Emu.run("pendingTask", 3);
        assertEquals("Wrong server settings, please check it out !!!", Emu.alert());
        // Starts the same login again with the working server, to check that the typed number
        // really goes out.
        start("s6", Emu.server, "0");
        next();
        Emu.press("Add from tel");
        Emu.waitTitle("Recipient");
        Emu.text("To:*", "0911");
        Emu.press("SEND");
        sent(dir, "\tto=0911\tsubject=\ttext=Hello\t");
    }

    @Test
    public void findListsTheNamesStartingWithTheTextOrOpensFirst() throws Exception {
        start("s7", Emu.server, "0");
        next();
        Emu.find("An", "Ann,Andy", "Bob,Ann,Andy");
        // With data level 1, Next goes to Find instead of listing the contacts.
        Emu.settings(Emu.server, "40", "1");
        Emu.launch("Send SMS");
        Emu.waitTitle("Write Message");
        Emu.press("Next");
        Emu.waitTitle("Find");
    }

    @Test
    public void helpAndExit() throws Exception {
        start("s8", Emu.server, "0");
        Emu.press("Help");
        Emu.waitTitle("Help");
        Emu.press("Back");
        Emu.waitTitle("Write Message");
        Emu.press("Exit");
        Emu.waitTitle("Launcher");
    }
}

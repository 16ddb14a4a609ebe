/*
 * Drives the Contacts MIDlet in MicroEmulator as a user would, with Emu registering a login at the
 * local message server and seeding contacts. After each action it checks the listed names and the
 * login's contacts.txt on the server. Each test uses its own login, so their server files stay
 * apart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.device.impl.ui.CommandManager;

/** Contacts: the list, add, edit, delete, find, the letter list, help and exit (C1-C7). */
public class ContactsTest {
    /**
     * Registering empties the suite's stores and the login's server folder, so these three
     * contacts (ids 1 to 3) are the only ones. As the first test checks, dataLevel decides whether
     * Contacts opens on the names or on the letter list.
     */
    static File start(String login, String dataLevel) throws Exception {
        File dir = Emu.register(login);
        Emu.contacts(login, "1\tBob\t222\tbob@x\tt", "2\tAnn\t111\t\tt", "3\tAndy\t333\t\tt");
        Emu.settings(Emu.server, "40", dataLevel);
        Emu.launch("Contacts");
        return dir;
    }

    @Test
    public void startListsTheContactsSortedByNameOrTheLetters() throws Exception {
        start("c1", "0");
        Emu.waitTitle("Contacts");
        assertEquals("Andy,Ann,Bob", Emu.items());
        // Calling start again re-registers, which clears the stores and seeds the same three
        // contacts before the letter-list setting is tried.
        start("c1", "1");
        Emu.waitTitle("Select Contacts");
        assertTrue(Emu.items().startsWith("A,B,C,") && Emu.items().endsWith(",Z"));
    }

    @Test
    public void addSavesTheContactOnTheServerAndLists() throws Exception {
        File dir = Emu.register("c2");
        Emu.launch("Contacts");
        Emu.waitTitle("Contacts");
        // The login has no contacts yet, and the test expects Edit and then Delete contact on the
        // empty list to end back on the Contacts screen.
        Emu.press("Edit");
        Emu.press("Delete contact");
        Emu.waitTitle("Contacts");
        Emu.press("Add contact");
        Emu.waitTitle("Contact");
        Emu.text("Enter your name", "Cyril");
        Emu.text("Phone number", "444");
        Emu.text("E-mail", "cy@x");
        Emu.press("Save");
        assertEquals("Contact updated successfuly", Emu.alertDone());
        assertEquals("Cyril", Emu.items());
        // The new contact gets id 1 on the server with an empty tag field, hence the tab before
        // the newline.
        assertEquals("1\tCyril\t444\tcy@x\t\n", Emu.read(new File(dir, "contacts.txt")));
    }

    @Test
    public void editChangesTheContactOnTheServerAgainAndAgain() throws Exception {
        File dir = start("c3", "0");
        Emu.waitTitle("Contacts");
        Emu.select("Ann");
        Form form = (Form) Emu.waitTitle("Contact");
        // Item 1 of the Contact form is the phone field, and "111" shows the form was filled from
        // Ann's record.
        assertEquals("111", ((TextField) form.get(1)).getString());
        Emu.text("Phone number", "112");
        Emu.press("Save");
        assertEquals("Contact updated successfuly", Emu.alertDone());
        // This second edit goes through the marked item and the Edit command instead of a
        // selection. It must change the same record, id 2, and keep the new phone.
        Emu.mark("Ann");
        Emu.press("Edit");
        Emu.waitTitle("Contact");
        Emu.text("Enter your name", "Anna");
        Emu.press("Save");
        assertEquals("Contact updated successfuly", Emu.alertDone());
        assertEquals("Andy,Anna,Bob", Emu.items());
        assertTrue(Emu.read(new File(dir, "contacts.txt")).contains("2\tAnna\t112\t\tt\n"));
    }

    @Test
    public void deleteAsksAndRemovesOnYesOnly() throws Exception {
        File dir = start("c4", "0");
        Emu.waitTitle("Contacts");
        Emu.mark("Bob");
        Emu.press("Delete contact");
        Form note = (Form) Emu.waitTitle("Note:");
        assertEquals("This operation cannot be undone. Continue anyway?", ((StringItem) note.get(0)).getText());
        Emu.press("No");
        Emu.waitTitle("Contacts");
        assertEquals("Andy,Ann,Bob", Emu.items());
        Emu.mark("Bob");
        Emu.press("Delete contact");
        Emu.waitTitle("Note:");
        Emu.press("Yes");
        // Waiting on the title and the items together covers the list being rebuilt after the
        // screen is already shown.
        Emu.waitFor(d -> "Contacts".equals(d.getTitle()) && Emu.items().equals("Andy,Ann"));
        assertTrue(!Emu.read(new File(dir, "contacts.txt")).contains("Bob"));
    }

    /**
     * Picks the command labelled label in MicroEmulator's Menu list, as its left soft key and fire key do: the
     * pick runs on the display's event thread, as a key does, so the list is read before the screen shows again.
     */
    static void menu(String label) {
        Emu.ui(() -> CommandManager.getInstance().commandAction(CommandManager.CMD_MENU));
        List menu = (List) Emu.waitTitle("Menu");
        Emu.mark(label);
        DisplayAccess access = Emu.da();
        access.getDisplay().callSerially(() -> access.commandAction(List.SELECT_COMMAND, menu));
    }

    @Test
    public void editAndDeleteFromTheWindowsMenuActOnTheMarkedContact() throws Exception {
        File dir = start("c8", "0");
        Emu.waitTitle("Contacts");
        Emu.mark("Ann");
        menu("Edit");
        Emu.waitTitle("Contact");
        Emu.text("Phone number", "112");
        Emu.press("Save");
        assertEquals("Contact updated successfuly", Emu.alertDone());
        Emu.mark("Bob");
        menu("Delete contact");
        Emu.waitTitle("Note:");
        Emu.press("Yes");
        Emu.waitFor(d -> "Contacts".equals(d.getTitle()) && Emu.items().equals("Andy,Ann"));
        // Bob's line is gone, and the other lines keep their file order, with Ann's new phone in
        // place.
        assertEquals("2\tAnn\t112\t\tt\n3\tAndy\t333\t\tt\n", Emu.read(new File(dir, "contacts.txt")));
    }

    @Test
    public void findListsTheNamesStartingWithTheText() throws Exception {
        start("c5", "0");
        Emu.waitTitle("Contacts");
        // Emu.find tries the text once with Find and once with Back, then presses Show All,
        // expecting the found names and then all of them.
        Emu.find("An", "Andy,Ann", "Andy,Ann,Bob");
    }

    @Test
    public void letterListsTheContactsBeginningWithIt() throws Exception {
        start("c6", "1");
        Emu.waitTitle("Select Contacts");
        // Picking A lists only the names starting with A, and Back returns to the letters.
        Emu.select("A");
        Emu.waitTitle("Contacts");
        assertEquals("Andy,Ann", Emu.items());
        Emu.press("Back");
        Emu.waitTitle("Select Contacts");
    }

    @Test
    public void helpAndExit() throws Exception {
        start("c7", "0");
        Emu.waitTitle("Contacts");
        Emu.press("Help");
        Emu.waitTitle("Help");
        Emu.press("Back");
        Emu.waitTitle("Contacts");
        Emu.press("Exit");
        // Exit ends the MIDlet, and the emulator shows its Launcher again.
        Emu.waitTitle("Launcher");
    }
}

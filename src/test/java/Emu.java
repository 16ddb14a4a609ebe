import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.Predicate;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.swing.SwingUtilities;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Runs the suite's JAD in MicroEmulator in-process (under Xvfb) and works its screens as a user does. */
public class Emu {
    static String jad;
    static File serverDir = new File("target/server-test");
    static String server;

    /** Starts the message server stand-in and the emulator, once a JVM. */
    static synchronized void start() throws Exception {
        // jad doubles as the started flag. The method is synchronized, so two callers cannot start
        // everything twice.
        if (jad != null) return;
        // Port 0 lets the server take a free port, and the URL ends in a slash.
        server = "http://127.0.0.1:" + MessageServer.start(0, serverDir).getAddress().getPort() + "/";
        // SendMmsTest clears the first property and points the second at a missing file to test
        // the failure paths, then restores both.
        System.setProperty("video.snapshot.encodings", "encoding=png");
        System.setProperty("camera.picture", new File("stubs/camera.png").getAbsolutePath());
        jad = new File("target/smsmessenger.jad").toURI().toString();
        // With "--rms memory" the record stores live in memory only and vanish with the JVM.
        org.microemu.app.Main.main(new String[] {"--rms", "memory", "target/smsmessenger.jad"});
        // Returns once some screen is current, or fails after 8 s.
        waitFor(d -> true);
    }

    /** Empties the suite's stores and registers login at the stand-in server through SMS Messenger's form. */
    static File register(String login) throws Exception {
        start();
        // Each registration starts from empty stores, so tests do not see each other's records.
        MIDletBridge.getRecordStoreManager().deleteStores();
        launch("SMS Messenger");
        waitTitle("Registration");
        text("Login", login);
        text("Password", "pw");
        text("Phone number", "0900123");
        text("Server address", server);
        press("Register");
        waitTitle("Register status:");
        press("Exit");
        File dir = new File(serverDir, login);
        // listFiles gives null when the login's directory does not exist yet.
        for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) f.delete();
        return dir;
    }

    /** Writes the login's contacts on the server: id, name, phone, email, tag each. */
    static void serverContacts(String login, String... lines) throws Exception {
        new File(serverDir, login).mkdirs();
        Files.write(new File(serverDir, login + "/contacts.txt").toPath(), java.util.Arrays.asList(lines));
    }

    /** Writes the login's contacts on the server and in the phone's contact store. */
    static void contacts(String login, String... lines) throws Exception {
        serverContacts(login, lines);
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("contacts", true);
        for (String line : lines) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(out);
            // The limit -1 keeps trailing empty fields: "1\tCyril\t444\tcy@x\t" gives five fields
            // with it and four without.
            for (String s : line.split("\t", -1)) dos.writeUTF(s);
            rs.addRecord(out.toByteArray(), 0, out.size());
        }
        rs.closeRecordStore();
    }

    static String read(File f) throws Exception {
        // A missing file reads as "", so checks on it fail instead of throwing. ISO-8859-1 maps
        // each byte to one char.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") : "";
    }

    static DisplayAccess da() {
        // Null while no MIDlet access exists.
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        DisplayAccess d = da();
        return d == null ? null : d.getCurrent();
    }

    static Displayable waitFor(Predicate<Displayable> p) {
        // Polls every 20 ms for up to 8 s. The timeout error names the screen showing at that
        // moment.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
            Displayable d = current();
            if (d != null && p.test(d)) return d;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        Displayable d = current();
        throw new AssertionError("timeout, on " + (d == null ? null : d.getClass().getSimpleName() + " " + d.getTitle()));
    }

    static Displayable waitTitle(String title) {
        return waitFor(d -> title.equals(d.getTitle()));
    }

    /** The text of the next alert shown. */
    static String alert() {
        return ((Alert) waitFor(d -> d instanceof Alert)).getString();
    }

    /** Waits for an alert that says text. */
    static void alert(String text) {
        waitFor(d -> d instanceof Alert && text.equals(((Alert) d).getString()));
    }

    /** The alert's text, once the alert is gone again. */
    static String alertDone() {
        String text = alert();
        // Waiting for the alert to go keeps the next step from acting on the alert itself.
        waitFor(d -> !(d instanceof Alert));
        return text;
    }

    static Object field(Object o, Class<?> c, String name) {
        try {
            // A name ending in "()" calls that declared no-argument method instead. Only members
            // declared on c itself are found, hence the explicit class.
            if (name.endsWith("()")) {
                Method m = c.getDeclaredMethod(name.replace("()", ""));
                m.setAccessible(true);
                return m.invoke(o);
            }
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets the current MIDlet's task field to task and calls its run() on this thread, as SEND's worker thread does. */
    static void run(String taskField, int task) {
        Object m = MIDletBridge.getCurrentMIDlet();
        try {
            Field f = m.getClass().getDeclaredField(taskField);
            f.setAccessible(true);
            // The field must be static, since it is set with a null target.
            f.setInt(null, task);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        ((Runnable) m).run();
    }

    static void ui(Runnable r) {
        try {
            // invokeAndWait returns only after r has run on the Swing event thread, and it must
            // not be called from that thread.
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Fires the command labelled label on the current screen, as its soft key does ("" selects in a List). */
    @SuppressWarnings("unchecked")
    static void press(String label) {
        Displayable d = current();
        // This is a copy, so adding the select command leaves the screen's own commands alone.
        Vector<Command> cs = new Vector<>((Vector<Command>) field(d, Displayable.class, "getCommands()"));
        // The List's select command is what "" fires.
        if (d instanceof List) cs.add((Command) field(d, List.class, "selCommand"));
        for (Command c : cs) {
            if (label.equals(c.getLabel())) {
                DisplayAccess a = da();
                ui(() -> a.commandAction(c, d));
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d.getTitle());
    }

    /** Types value into the current TextBox, or into the form's TextField labelled label. */
    static void text(String label, String value) {
        Displayable d = current();
        if (d instanceof TextBox) {
            ui(() -> ((TextBox) d).setString(value));
            return;
        }
        Form f = (Form) d;
        for (int i = 0; i < f.size(); i++) {
            // Objects.equals lets a null label find an unlabelled field.
            if (java.util.Objects.equals(label, f.get(i).getLabel())) {
                TextField t = (TextField) f.get(i);
                ui(() -> t.setString(value));
                return;
            }
        }
        throw new AssertionError("no field " + label);
    }

    /** Picks the item named s of the current List: an implicit List is selected at once. */
    static void select(String s) {
        mark(s);
        // Only an implicit List acts on selection; other Lists are just marked.
        if ((Integer) field(field(current(), List.class, "choiceGroup"), ChoiceGroup.class, "choiceType") == List.IMPLICIT) press("");
    }

    /** Marks the item named s of the current List. */
    static void mark(String s) {
        List l = (List) current();
        int i = 0;
        while (!s.equals(l.getString(i))) i++;
        int n = i;
        ui(() -> l.setSelectedIndex(n, true));
    }

    /** The labels of the current screen's commands. */
    @SuppressWarnings("unchecked")
    static String labels() {
        StringBuilder b = new StringBuilder();
        for (Command c : (Vector<Command>) field(current(), Displayable.class, "getCommands()")) b.append(b.length() == 0 ? "" : ",").append(c.getLabel());
        return b.toString();
    }

    /** Find text on the contact list: the names found; Show All, or Back from Find: all names again. */
    static void find(String text, String found, String all) {
        // The first round confirms the text with Find, the second leaves with Back. Each round
        // starts from the list.
        for (String command : new String[] {"Find", "Back"}) {
            press("Find");
            waitTitle("Find");
            text(null, text);
            press(command);
            waitFor(d -> "Contacts".equals(d.getTitle()) && items().equals(command.equals("Find") ? found : all));
        }
        // Show All restores the full list after the filtered one.
        press("Show All");
        waitFor(d -> items().equals(all));
    }

    /** The items of the current List. */
    static String items() {
        List l = (List) current();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.size(); i++) b.append(i == 0 ? "" : ",").append(l.getString(i));
        return b.toString();
    }

    /**
     * Starts the MIDlet named name as the launcher does, with its classes loaded afresh. MicroEmulator 2.0.4's
     * launcher reloads the JAD on Start and then starts MIDlet-1 whatever was picked: the reload is done here
     * first, and the JAD hidden from Start, so that the picked MIDlet starts.
     */
    static void launch(String name) {
        Object common = MIDletBridge.getMicroEmulator();
        ui(() -> org.microemu.app.Common.openMIDletUrlSafe(jad));
        waitTitle("Launcher");
        try {
            Field f = common.getClass().getDeclaredField("midletClassOrUrl");
            f.setAccessible(true);
            f.set(common, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        select(name);
        // Returns once the picked MIDlet has replaced the launcher on screen.
        waitFor(d -> !"Launcher".equals(d.getTitle()));
    }

    /** Presses and releases the key of a game action on the current Canvas. */
    static void key(int gameAction) {
        int k = ((Canvas) waitFor(d -> d instanceof Canvas)).getKeyCode(gameAction);
        da().keyPressed(k);
        da().keyReleased(k);
    }

    /** Replaces the settings record: the server, refresh interval waitTime (seconds) and dataLevel. */
    static void settings(String server, String waitTime, String dataLevel) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream dos = new java.io.DataOutputStream(out);
        // The record is a long followed by twelve UTFs: the server twice, waitTime seventh and
        // dataLevel last.
        dos.writeLong(0);
        for (String s : new String[] {server, server, "0", "0", "0", "0", waitTime, "0", "0", "0", "0", dataLevel}) dos.writeUTF(s);
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("settings", true);
        // Ids run from 1 up to below the next id. Deleted ones throw and are skipped, leaving just
        // the new record.
        for (int id = 1; id < rs.getNextRecordID(); id++) {
            try {
                rs.deleteRecord(id);
            } catch (javax.microedition.rms.InvalidRecordIDException e) {
                // deleted before
            }
        }
        rs.addRecord(out.toByteArray(), 0, out.size());
        rs.closeRecordStore();
    }

    /** The given field of each record of a store, left open for the MIDlet that has it open too. */
    static String records(String store, int field) throws Exception {
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(store, true);
        StringBuilder b = new StringBuilder();
        for (int id = 1; id < rs.getNextRecordID(); id++) {
            try {
                java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(id)));
                // Fields count from 0, so field 1 skips one string.
                for (int i = 0; i < field; i++) in.readUTF();
                b.append(b.length() == 0 ? "" : ",").append(in.readUTF());
            } catch (javax.microedition.rms.InvalidRecordIDException e) {
                // deleted record
            }
        }
        return b.toString();
    }
}

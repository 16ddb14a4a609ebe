/*
 * Runs the Send MMS MIDlet through its menu in the emulator, with a separate login per test. The
 * camera is simulated by the javax.microedition.media.Manager stub, which reads the file named by
 * the camera.picture property. Helpers start the MIDlet with two contacts, take a picture, force a
 * missing camera and read the MIDlet's private imageData. The tests then check the form, the saved
 * record, the settings, and the outbox.txt line and file that MessageServer writes for a sent
 * picture.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Send MMS: start, taking, saving and sending a picture, settings, formats, help and exit (P1-P8). */
public class SendMmsTest {
    /**
     * Default camera picture; failsWithoutPicture switches the camera.picture property away from
     * it and back.
     */
    static final File PICTURE = new File("stubs/camera.png");

    static File start(String login) throws Exception {
        File dir = Emu.register(login);
        Emu.contacts(login, "1\tBob\t222\tbob@x\tt", "2\tAnn\t111\t\tt");
        Emu.launch("Send MMS");
        Emu.waitTitle("Send MMS");
        return dir;
    }

    /** The bytes of the picture taken last. */
    static byte[] picture() {
        Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        return (byte[]) Emu.field(midlet, midlet.getClass(), "imageData");
    }

    /** command, while the camera has no picture, shows an alert; OK goes back to the Send MMS form. */
    static void failsWithoutPicture(String command) {
        // The stub's realize and getSnapshot both fail when this file can't be read, so the
        // command must end in an alert. The property is restored before OK so that later steps
        // find a camera again.
        System.setProperty("camera.picture", "missing.png");
        Emu.press(command);
        Emu.alert();
        System.setProperty("camera.picture", PICTURE.getAbsolutePath());
        Emu.press("OK");
        Emu.waitTitle("Send MMS");
    }

    /** Take a picture, then Capture: the picture, 64 px wide, stands on the Send MMS form. */
    static void capture() {
        Emu.press("Take a picture");
        Emu.waitFor(d -> d instanceof Canvas);
        Emu.press("Capture");
        // Waits for an ImageItem as well, because the start form already bears the Send MMS title
        // before any capture.
        Form form = (Form) Emu.waitFor(d -> "Send MMS".equals(d.getTitle()) && ((Form) d).get(0) instanceof ImageItem);
        assertEquals(64, ((ImageItem) form.get(0)).getImage().getWidth());
    }

    @Test
    public void startOffersTheCameraOnlyWithSnapshotEncodings() throws Exception {
        start("p1");
        assertEquals("Exit,Take a picture,Settings,Suported formats,Help", Emu.labels());
        // Without the video.snapshot.encodings property the MIDlet is expected to show a notice
        // and offer only Exit. The finally block puts the png encoding back so that the other
        // tests keep their camera.
        System.clearProperty("video.snapshot.encodings");
        try {
            Emu.launch("Send MMS");
            Form form = (Form) Emu.waitTitle("Send MMS");
            assertEquals("Send MMS cannot use this device to take pictures.", ((StringItem) form.get(0)).getText());
            assertEquals("Exit", Emu.labels());
        } finally {
            System.setProperty("video.snapshot.encodings", "encoding=png");
        }
    }

    @Test
    public void captureOrFireKeyPutsThePictureOnTheForm() throws Exception {
        start("p2");
        capture();
        assertTrue(Emu.labels(), Emu.labels().contains("Send a picture") && Emu.labels().contains("Save a picture"));
        Emu.launch("Send MMS");
        Emu.waitTitle("Send MMS");
        Emu.press("Take a picture");
        // FIRE on the camera canvas must capture just as the Capture command does.
        Emu.key(Canvas.FIRE);
        Form form = (Form) Emu.waitFor(d -> "Send MMS".equals(d.getTitle()) && ((Form) d).get(0) instanceof ImageItem);
        assertEquals(48, ((ImageItem) form.get(0)).getImage().getHeight());
        assertTrue(Emu.labels(), Emu.labels().contains("Send a picture") && Emu.labels().contains("Save a picture"));
    }

    @Test
    public void saveStoresThePictureRecord() throws Exception {
        start("p3");
        capture();
        Emu.press("Save a picture");
        assertEquals("Picture saved", Emu.alert());
        // With false, opening fails rather than creating an empty store, so the save itself must
        // have made "files".
        RecordStore rs = RecordStore.openRecordStore("files", false);
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        // The record is read back in this order: a UTF number above zero, "0", "Camera", a
        // pic<digits>.jpeg name, then an int length and that many bytes, which must equal
        // imageData.
        assertTrue(Long.parseLong(in.readUTF()) > 0);
        assertEquals("0 Camera", in.readUTF() + " " + in.readUTF());
        assertTrue(in.readUTF().matches("pic\\d+\\.jpeg"));
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        assertArrayEquals(picture(), data);
    }

    @Test
    public void settingsAreSavedAndLoadedAtTheNextStart() throws Exception {
        start("p4");
        Emu.press("Settings");
        Emu.waitTitle("Settings");
        Emu.text("Encoding", "png");
        Emu.text("Width", "80");
        Emu.text("Height", "60");
        Emu.press("Save Settings");
        assertEquals("Setting saved OK", Emu.alertDone());
        Emu.launch("Send MMS");
        Emu.waitTitle("Send MMS");
        Emu.press("Settings");
        Form form = (Form) Emu.waitTitle("Settings");
        assertEquals("png 80 60", ((TextField) form.get(0)).getString() + " " + ((TextField) form.get(1)).getString() + " " + ((TextField) form.get(2)).getString());
        Emu.press("Back");
        Emu.waitTitle("Send MMS");
        capture();
        java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture()));
        // After its first signature byte a PNG file starts with the letters PNG, so bytes 1 to 3
        // confirm the saved png encoding. The decoded size confirms that the saved width and
        // height reached the camera.
        assertEquals("PNG 80x60", new String(picture(), 1, 3, "ISO-8859-1") + " " + image.getWidth() + "x" + image.getHeight());
    }

    @Test
    public void supportedFormatsShowsTheEncodings() throws Exception {
        start("p5");
        Emu.press("Suported formats");
        assertEquals("encoding=png", Emu.alert());
    }

    @Test
    public void sendsThePictureWithTheText() throws Exception {
        File dir = start("p6");
        // Both Take a picture and Capture must fail with an alert while no camera file is
        // readable.
        failsWithoutPicture("Take a picture");
        Emu.press("Take a picture");
        Emu.waitFor(d -> d instanceof Canvas);
        failsWithoutPicture("Capture");
        Emu.press("Send a picture");
        // Sending before any capture is refused with a hint.
        assertEquals("Please Press Options > Take a picture.", Emu.alertDone());
        capture();
        byte[] picture = picture();
        Emu.press("Send a picture");
        Emu.waitTitle("Write Message");
        Emu.text(null, "Look");
        Emu.press("Next");
        Emu.waitFor(d -> "Contacts".equals(d.getTitle()) && Emu.items().length() > 0);
        Emu.mark("Ann");
        Emu.press("SEND");
        Emu.waitTitle("Launcher");
        String outbox = Emu.read(new File(dir, "outbox.txt"));
        // MessageServer numbers outbox lines from one, so id=1 means this is the first line in
        // p6's outbox. The value to=111 is Ann's number, and the file name is the base name of the
        // one sent.
        assertTrue(outbox, outbox.matches("id=1\tflash=false\tnotif=Notif\tto=111\tsubject=\ttext=Look\tfile=pic\\d+\\.jpeg\n"));
        // The file name runs from just after file= to the end of the line, and trim drops the
        // newline MessageServer appends. The server wrote the Base64-decoded bytes to that file,
        // and they must equal the captured picture.
        File sent = new File(dir, outbox.substring(outbox.indexOf("file=") + 5).trim());
        assertArrayEquals(picture, Files.readAllBytes(sent.toPath()));
    }

    @Test
    public void sendToEmailFlashFindAndAddFromTel() throws Exception {
        File dir = Emu.register("p7");
        // Here the contacts are given to the server only, so the first Send to Email must report
        // loading them before it returns to Write Message.
        Emu.serverContacts("p7", "1\tBob\t222\tbob@x\tt", "2\tAnn\t111\t\tt");
        Emu.launch("Send MMS");
        Emu.waitTitle("Send MMS");
        capture();
        Emu.press("Send a picture");
        Emu.waitTitle("Write Message");
        Emu.press("Add Subject");
        Emu.waitTitle("Subject");
        // A subject starting with @ makes MessageServer log flash=true.
        Emu.text("Subject:", "@Hi");
        Emu.press("Send to Email");
        Emu.alert("Contacts were loaded");
        Emu.waitTitle("Write Message");
        Emu.press("Send to Email");
        // Only Bob has an e-mail address, so he alone is listed.
        Emu.waitFor(d -> "Contacts".equals(d.getTitle()) && Emu.items().equals("Bob"));
        Emu.find("A", "", "Bob");
        Emu.press("Add from tel");
        Emu.waitTitle("Recipient");
        Emu.run("pendingAction", 3);
        assertEquals("No recipient selected.", Emu.alert());
        Emu.press("OK");
        Emu.waitTitle("Recipient");
        Emu.press("Add contact");
        Emu.waitFor(d -> "Contacts".equals(d.getTitle()) && Emu.items().length() > 0);
        Emu.press("Back");
        Emu.waitTitle("Write Message");
        Emu.press("Send to Email");
        Emu.waitFor(d -> "Contacts".equals(d.getTitle()) && Emu.items().equals("Bob"));
        Emu.mark("Bob");
        Emu.press("SEND");
        Emu.waitTitle("Launcher");
        assertTrue(Emu.read(new File(dir, "outbox.txt")).contains("flash=true\tnotif=Notif\tto=bob@x\tsubject=@Hi\t"));
    }

    @Test
    public void helpAndExit() throws Exception {
        start("p8");
        Emu.press("Help");
        Emu.waitTitle("Help");
        Emu.press("Back");
        Emu.waitTitle("Send MMS");
        Emu.press("Exit");
        Emu.waitTitle("Launcher");
    }
}

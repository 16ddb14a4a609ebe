/*
 * Calls SmsClient's static methods directly against MessageServer, with a ContactStore named rules
 * that is reset before each test and closed after it. The tests check how each answer (contact
 * added, updated or deleted, full download, message delivery) lands in the store. They also check
 * that a closed primary port falls back to the backup URL, and that two closed ports make each
 * call tried return false and leave the store empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pack.ContactStore;
import pack.SmsClient;

/** SmsClient: how it reads each answer of the server, an unreachable server and the backup server. */
public class SmsClientTest {
    ContactStore store = new ContactStore();
    File dir;

    @Before
    public void login() throws Exception {
        Emu.start();
        // Resets both sides: an empty rules store, the static login, both URLs aimed at the test
        // server, no server contacts and no outbox, so contact and message ids start at 1.
        store.deleteStore("rules");
        store.open("rules");
        SmsClient.userLogin = "rules";
        SmsClient.serverUrl = SmsClient.backupServerUrl = Emu.server;
        dir = new File(Emu.serverDir, "rules");
        Emu.serverContacts("rules");
        new File(dir, "outbox.txt").delete();
    }

    @After
    public void close() {
        store.close();
    }

    static String closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket closes when the try block ends, so the URL names a port just freed with
            // nothing listening on it.
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Test
    public void contactAnswersAreReadIntoTheStore() throws Exception {
        assertTrue(SmsClient.syncContact(store, "Ann", "111", "", "", "t", 0, true));
        assertTrue(SmsClient.syncContact(store, "Bob", "222", "b@x", "", "t", 0, true));
        // Field 0 holds the server's id. MessageServer gives each new contact one more than the
        // highest id so far, so the ids are 1, then 2.
        assertEquals("1,2", Emu.records("rules", 0));
        int bob = SmsClient.lastRecordId(store, "Bob", 1);
        assertTrue(SmsClient.syncContact(store, "Bobby", "223", "b@x", "t2", "2", bob, false));
        assertEquals("Ann,Bobby", Emu.records("rules", 1));
        // Server id 9 does not exist, so MessageServer answers False to both the update and the
        // delete.
        assertFalse(SmsClient.syncContact(store, "Nobody", "0", "", "t", "9", bob, false));
        assertFalse(SmsClient.deleteContact(store, "9", bob));
        assertTrue(SmsClient.deleteContact(store, "1", SmsClient.lastRecordId(store, "Ann", 1)));
        assertEquals("2", Emu.records("rules", 0));
        store.close();
        store.deleteStore("rules");
        store.open("rules");
        assertTrue(SmsClient.downloadContacts(store));
        assertEquals("2,Bobby,223,b@x,t2", Emu.records("rules", 0) + "," + Emu.records("rules", 1) + ","
                + Emu.records("rules", 2) + "," + Emu.records("rules", 3) + "," + Emu.records("rules", 4));
        Emu.serverContacts("rules");
        store.close();
        store.deleteStore("rules");
        store.open("rules");
        // With no server contacts the answer holds no Contact entry, and the download reports
        // false.
        assertFalse(SmsClient.downloadContacts(store));
    }

    @Test
    public void messageAnswerGivesTheDeliveryIdOfTheSentRecord() throws Exception {
        assertTrue(SmsClient.sendMessage(store, new String[] {"111", "222", "333"}, "@Sub", "Text", "FILENAME", null, false));
        // The record keeps the first number, the delivery id 1 that MessageServer answers for the
        // first outbox line, and the subject without its @.
        assertEquals("o,111,1,,Sub,Text,n", Emu.records("rules", 1) + "," + Emu.records("rules", 2) + "," + Emu.records("rules", 3) + ","
                + Emu.records("rules", 4) + "," + Emu.records("rules", 6) + "," + Emu.records("rules", 7) + "," + Emu.records("rules", 8));
        assertTrue(Emu.read(new File(dir, "outbox.txt")).contains("\tto=111,222,333\t"));
    }

    @Test
    public void unreachableServerFallsBackToTheBackupServer() throws Exception {
        SmsClient.serverUrl = closedPort();
        // Only the primary port is closed here, so success shows the call went on to the backup
        // server.
        assertTrue(SmsClient.sendBusinessCard("111"));
        SmsClient.backupServerUrl = closedPort();
        assertFalse(SmsClient.sendBusinessCard("111"));
        assertFalse(SmsClient.deleteContact(store, "1", 1));
        assertFalse(SmsClient.syncContact(store, "Ann", "111", "", "", "t", 0, true));
        assertFalse(SmsClient.syncContact(store, "Ann", "111", "", "t", "1", 1, false));
        assertFalse(SmsClient.sendMessage(store, new String[] {"111"}, "", "Text", "FILENAME", null, false));
        assertEquals("", Emu.records("rules", 0));
    }
}

/*
 * Checks ContactStore against a memory record store in the emulator: five records that differ only
 * in the name field are enumerated under different filter and sort settings, and the names read
 * back in enumeration order are compared.
 */
import pack.ContactStore;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** ContactStore: the filter on names (prefix, exact, "" for all) and the order by name. */
public class ContactStoreTest {
    ContactStore store = new ContactStore();

    @Before
    public void fill() throws Exception {
        Emu.start();
        // Deleting first drops records left by an earlier test, so each test sees exactly these
        // five; if the store is missing, deleteStore only prints the exception it catches.
        store.deleteStore("rules");
        store.open("rules");
        for (String name : new String[] {"Bob", "Ann", "ann", "Andy", "Anna"}) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            // Each record holds five UTF fields (key, name, phone, email, tag), so the name is
            // field 1, which searchMode and sortMode select below.
            for (String field : new String[] {"k", name, "1", "", "t"}) dos.writeUTF(field);
            store.addRecord(out);
        }
        store.searchMode = 1;
        store.sortMode = 1;
        store.sortAscending = true;
    }

    @After
    public void close() {
        store.close();
    }

    String names() throws Exception {
        StringBuilder b = new StringBuilder();
        for (RecordEnumeration en = store.enumerateRecords(); en.hasNextElement(); ) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(en.nextRecord()));
            in.readUTF();
            b.append(b.length() == 0 ? "" : ",").append(in.readUTF());
        }
        return b.toString();
    }

    @Test
    public void filterKeepsTheNamesStartingWithTheTextOrEqualToIt() throws Exception {
        store.setFilter("Ann");
        // The prefix match is case-sensitive, so "ann" and "Andy" fail startsWith("Ann") and only
        // Ann and Anna pass.
        assertEquals("Ann,Anna", names());
        store.exactMatch = true;
        assertEquals("Ann", names());
        store.filterEnabled = false;
        // String.compareTo orders by char code, so "Andy" precedes "Ann" ('d' < 'n') and lowercase
        // "ann" sorts after "Bob".
        assertEquals("Andy,Ann,Anna,Bob,ann", names());
        store.filterEnabled = true;
        store.setFilter("");
        assertEquals("Andy,Ann,Anna,Bob,ann", names());
    }

    @Test
    public void orderIsByNameAscendingOrDescending() throws Exception {
        store.setFilter("A");
        assertEquals("Andy,Ann,Anna", names());
        store.sortAscending = false;
        assertEquals("Anna,Ann,Andy", names());
    }
}

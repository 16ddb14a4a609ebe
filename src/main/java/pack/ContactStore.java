package pack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 *  Named record store of UTF string records (key, name, phone, email, tag)
 *  enumerated through a filter in the set order
 */
public class ContactStore implements RecordFilter, RecordComparator
{
//    Opened record store
    private RecordStore store;
//    Filter string
    private String filter = "";
//    Field tested by the filter (1 = name)
    public int searchMode;
//    Field the records are sorted by (1 = name), 0 = not sorted
    public int sortMode;
//    True when sorted ascending
    public boolean sortAscending;
//    True when the enumeration follows changes of the store
    public boolean keepUpdated;
//    True when the filter is applied
    public boolean filterEnabled = true;
//    True when the field must equal the filter string
    public boolean exactMatch;

//    Opens the named record store, creates it when missing
    public void open(String name)
    {
        close();
        try
        {
            store = RecordStore.openRecordStore(name, true);
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

//    Closes the record store
    public void close()
    {
        try
        {
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException e)
        {
        }
        store = null;
    }

//    Deletes the named record store
    public void deleteStore(String name)
    {
        try
        {
            RecordStore.deleteRecordStore(name);
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

//    Sets the string the filtered field starts with, "" for all records
    public void setFilter(String text)
    {
        filter = text;
    }

//    Enumerates the records passing the filter in the set order
    public RecordEnumeration enumerateRecords()
    {
        try
        {
            return store.enumerateRecords(this, sortMode > 0 ? this : null,
              keepUpdated);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public void addRecord(ByteArrayOutputStream data)
      throws RecordStoreException
    {
        byte[] b = data.toByteArray();
        store.addRecord(b, 0, b.length);
    }

    public void setRecord(int id, ByteArrayOutputStream data)
      throws RecordStoreException
    {
        byte[] b = data.toByteArray();
        store.setRecord(id, b, 0, b.length);
    }

    public void deleteRecord(int id)
    {
        try
        {
            store.deleteRecord(id);
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    public boolean matches(byte[] candidate)
    {
        if (!filterEnabled || filter.equals(""))
        {
            return true;
        }
        String value = field(candidate, searchMode);
        return exactMatch ? value.equals(filter) : value.startsWith(filter);
    }

    public int compare(byte[] rec1, byte[] rec2)
    {
        int order = field(rec1, sortMode).compareTo(field(rec2, sortMode));
        if (!sortAscending)
        {
            order = -order;
        }
        return order < 0 ? PRECEDES : (order > 0 ? FOLLOWS : EQUIVALENT);
    }

//    Reads the field with the given index of a record
    private static String field(byte[] rec, int index)
    {
        try
        {
            DataInputStream din = new DataInputStream(new ByteArrayInputStream(rec));
            for (int i = 0; i < index; i++)
            {
                din.readUTF();
            }
            return din.readUTF();
        }
        catch (IOException e)
        {
            return "";
        }
    }
}

/*
 * Keeps the client's session state in static fields and talks to a message server over HTTP POST
 * using pipe-separated text commands. loadStores and loadRegistration fill in the server URLs,
 * settings and credentials from record stores. They must run before the send, sync and delete
 * methods, which put those fields into each request. Every request goes through sendWithFallback,
 * which tries the main URL and then the backup one. Replies are cut apart by extractField, which
 * leaves the unread rest in the shared remainder field, and results are stored in ContactStore
 * records as sequences of UTF strings.
 */
package pack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordEnumeration;

public final class SmsClient {

    /**
     * Set to false at the start of every postRequest and to true only after a full reply has been
     * read. sendWithFallback reads it to decide whether to try the backup URL.
     */
    public static boolean connected;
    /**
     * Holds the text after the last field extractField returned, starting at that field's closing
     * delimiter, or is empty after a miss. parseResponse and downloadContacts chain calls through
     * it, so each parse depends on the call before it.
     */
    public static String remainder;
    public static String serverUrl, backupServerUrl;
    /**
     * A value of 0 makes sendMessage send "Notif"; any other value sends "NoNotif".
     */
    public static int notifyEnabled;
    public static int waitTime = 40;
    public static int dataLevel;
    public static String userLogin, userPassword, deviceId, registeredLogin, secretKey, phoneNumber;
    private static boolean newContact;

    /**
     * loadSettings reads from the settings store, so it runs only after that store is opened.
     */
    public static void loadStores(ContactStore userStore, ContactStore contactStore, ContactStore settingsStore){
        SmsClient.loadStore(userStore, "usernfo");
        SmsClient.loadStore(contactStore, "contacts");
        SmsClient.loadStore(settingsStore, "settings");
        SmsClient.loadSettings(settingsStore);
    }

    public static void loadStore(ContactStore store, String name) {
        store.open(name);
    }    

    private static void loadSettings(ContactStore sts) {
        // Defaults are set first, so they hold when the store has no records or when reading fails
        // before a field is replaced.
        serverUrl = "https://www.message-host.example/msgserver/mcmd.aspx";
        backupServerUrl = "https://www.message-host.example/msgserver/mcmd.aspx";
        notifyEnabled = 0;
        waitTime = 40;
        dataLevel = 0;
        try {            
            RecordEnumeration en = sts.enumerateRecords();
            try {                                
                // Each record holds a long followed by twelve UTF strings in fixed order. Every
                // record is read in turn, so the last record's values win.
                while (en.hasNextElement()) {                                      
                    DataInputStream din = new DataInputStream(new ByteArrayInputStream(en.nextRecord()));                    
                    long lasSYNC = din.readLong();
                    System.out.println( "Nacital cas " + lasSYNC);
                    String switvks = din.readUTF();
                    System.out.println( "Nacital srver " + switvks);
                    String smsvks = din.readUTF();
                    System.out.println( "Nacital busrver " + smsvks);
                    String refresh = din.readUTF();
                    System.out.println( "Nacital refr " + refresh);
                    String sstatevks = din.readUTF();
                    System.out.println( "Nacital fedback " + sstatevks);
                    String nalenvks = din.readUTF();
                    System.out.println( "Nacital zvn " +  nalenvks);
                    String dosvks = din.readUTF();
                    
                    System.out.println( "Nacital deli " +  dosvks);
                    
                    waitTime =  Integer.parseInt( din.readUTF(), 10);
                    
                    System.out.println( "Nacital thw " +  String.valueOf(waitTime));
                    
                    String maxsnvks =  din.readUTF();
                    System.out.println( "Nacital noc " +  maxsnvks);
                    String minglvks =  din.readUTF();
                    System.out.println( "Nacital prof " +  minglvks);
                    String maxslvks =  din.readUTF();
                    System.out.println( "Nacital secur " +  maxslvks);
                    String aidlevks = din.readUTF();
                    String dalevks = din.readUTF();
                    // Only the two URLs, notifyEnabled, waitTime and dataLevel are kept. A failed
                    // parse below ends the loop through the inner catch, and values already
                    // assigned from this record stay. For example, a non-numeric fourth string
                    // keeps the new URLs and waitTime but not notifyEnabled or dataLevel.
                    serverUrl = switvks;
                    backupServerUrl = smsvks;
                    //state, nalen, maxsn, mingl and maxsl must be numbers, they are not kept
                    Integer.parseInt(sstatevks, 10);
                    Integer.parseInt(nalenvks, 10);

                    notifyEnabled = Integer.parseInt(dosvks, 10);
                    Integer.parseInt(maxsnvks, 10);
                    Integer.parseInt(minglvks, 10);
                    Integer.parseInt(maxslvks, 10);
                    dataLevel = Integer.parseInt(dalevks, 10);
                    
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex1) {
            System.out.println("Chyba v get Seting " );
        }
    }

    /**
     * Splits a server reply by command number: 2 for a sent message, 31 for one contact block, 32
     * for an added contact and 33 for an updated one. Any other number, or an exception before the
     * array is made, returns null.
     */
    private static String[] parseResponse(String response, int prikaz) {

        String navrat[] = null;
        String isnewcon = "";

        try {
            String pomoc = "";
            switch (prikaz) {
                case 2:
                    System.out.println("Send Message");
                    navrat = new String[2];
                    pomoc = response;

                    System.out.println( "Pomoc = " + pomoc);
                    // For "|DeliveryMsg|abc|OK|", the first call returns "abc" and leaves "|OK|",
                    // and the second returns "OK". A missing marker gives "" for both.
                    pomoc = extractField(pomoc, "|DeliveryMsg|", "|");
                    navrat[0] = pomoc;
                    System.out.println("Send Message");
                    pomoc = extractField(remainder, "|", "|");
                    navrat[1] = pomoc;

                    break;
                case 31:
                    System.out.println("Get all contacts");
                    pomoc = response;
                    System.out.println("Parse incoming Contacts");
                    isnewcon = extractField(pomoc, "|", "|");
                    System.out.println("Is new-" + isnewcon);
                    String poporovnani = "Contact";
                    System.out.println("isnewcon.length " + isnewcon.length());
                    if (isnewcon.equals("")) {
                        //vobec na to nebola odpoved
                        System.out.println("poporovnani = null ");

                        newContact = false;
                    } else {
                        System.out.println("poporovnani <> null " + isnewcon);
                        // Only a block whose first field is "Contact" fills the five fields and
                        // sets newContact. Otherwise the result stays null.
                        if (isnewcon.equals(poporovnani)) {
                            //dostal newontact
                            navrat = new String[5];
                            isnewcon = extractField(remainder, "|", "|");
                            navrat[0] = isnewcon;
                            System.out.println("navrat " + isnewcon);
                            isnewcon = extractField(remainder, "|", "|");
                            navrat[1] = isnewcon;
                            System.out.println("Navrat 1 = " + isnewcon);
                            pomoc = remainder;
                            System.out.println("Zbytok = " + pomoc);
                            isnewcon = extractField(pomoc, "|", "|");
                            navrat[2] = isnewcon;
                            System.out.println("Navrat 2 = " + isnewcon);
                            pomoc = remainder;
                            System.out.println("Zbytok = " + pomoc);
                            isnewcon = extractField(pomoc, "|", "|");
                            navrat[3] = isnewcon;
                            System.out.println("Navrat 3 = " + isnewcon);
                            pomoc = remainder;
                            System.out.println("Zbytok = " + pomoc);
                            // The remainder still starts with the fourth field's closing "|", so
                            // the fifth field is taken by extractField and needs its own closing
                            // "|". For example, "|t" with nothing after it gives "". The raw
                            // remainder is used only when it holds no "|" at all.
                            int end4 = pomoc.indexOf("|");
                            if (end4 >= 0) {
                                isnewcon = extractField(pomoc, "|", "|");
                                navrat[4] = isnewcon;
                                System.out.println("Navrat 4 = " + isnewcon);
                            } else {
                                navrat[4] = "" + pomoc;
                            }

                            newContact = true;
                        } else {
                            System.out.println("New cont false ");

                            newContact = false;
                        }
                    }
                    break;
                case 32:
                    System.out.println("Parse Get Group");
                    navrat = new String[1];
                    pomoc = response;

                    System.out.println( "Pomoc = " + pomoc);
                    // The marker is followed directly by "|", so extractField returns "" and
                    // leaves the rest from that "|" onward. Dropping one character gives the
                    // value, for example "57" from "|ContactAdded|57". Without the marker, the
                    // remainder is empty, substring throws, and the catch leaves the element null.
                    pomoc = extractField(pomoc, "|ContactAdded", "|");
                    pomoc = remainder;
                    navrat[0] = pomoc.substring("|".length());

                    break;
                case 33:
                    System.out.println("Parse Get Group");
                    navrat = new String[1];
                    pomoc = response;

                    System.out.println( "Pomoc = " + pomoc);
                    // Works the same as case 32 but with the update marker; syncContact expects
                    // "True" here.
                    pomoc = extractField(pomoc, "|ContactUpdated", "|");
                    pomoc = remainder;
                    navrat[0] = pomoc.substring("|".length());

                    break;
            }
        } catch (Exception ex) {
            System.out.println("Chyba v parsestring " );
        }
        return navrat;

    }

    /**
     * Returns the text between the first occurrence of searched and the next koniec after it. It
     * sets remainder to everything from that koniec onward, so remainder keeps the delimiter.
     * remainder is cleared first, so when either string is missing, both the result and remainder
     * are empty.
     */
    private static String extractField(String msg, String searched, String koniec) {
        System.out.println("skocim do subparse ");
        int start = 0;
        int end = 0;
        String navrat = "";
        remainder = "";
        try {
            if (msg.indexOf(searched) >= 0) {
                System.out.println("msg>0 ");
                start = msg.indexOf(searched) + searched.length();
                String subnavrat = msg.substring(start);
                end = subnavrat.indexOf(koniec);
                if (end >= 0) {
                    navrat = subnavrat.substring(0, end);

                    remainder = msg.substring(start + end);
                    System.out.println("zbytok " + remainder);
                }
            }

        } catch (Exception ex) {
            System.out.println("Chyba v subparse " );
        }
        return navrat;

    }

    /**
     * Each record holds five UTF strings, and the last one is skipped. Values from the last record
     * win, and the registered login and key also become the login and password used in requests.
     * Returns true once any record is reached, even if reading it then failed.
     */
    public static boolean loadRegistration(ContactStore bufferStore) {
        boolean hasRecords = false;
        try {            
           RecordEnumeration en = bufferStore.enumerateRecords();
            try {
                while (en.hasNextElement()) {                    
                    byte b[] = en.nextRecord();
                    ByteArrayInputStream bin = new ByteArrayInputStream(b);
                    DataInputStream din = new DataInputStream(bin);
                    hasRecords = true;
                    deviceId = din.readUTF();
                    registeredLogin = din.readUTF();
                    secretKey = din.readUTF();
                    phoneNumber = din.readUTF();
                    din.readUTF();
                    userLogin = registeredLogin;
                    userPassword = secretKey;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex1) {
            System.out.println("Chyba v jeuzreg ");
        }
        return hasRecords;
    }

    /**
     * Writes each string with writeUTF, in array order, into one byte stream. It then either adds
     * the stream as a new record or replaces recordId, which is ignored for new records. Returns
     * true only if no exception was thrown; a null element makes writeUTF throw, so nothing is
     * stored.
     */
    public static boolean writeRecord(ContactStore bufferStore, String data[], int recordId, boolean newRecord) {
        boolean success = false;
        ByteArrayOutputStream newout = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(newout);
        try {
            for (int i = 0; i <= (data.length - 1); i++) {
                dos.writeUTF(data[i]);
            }

            if (newRecord) {
                bufferStore.addRecord(newout);
                
            } else {
                bufferStore.setRecord(recordId, newout);
            }
            success = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            try {
                dos.close();
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }

        }
        return success;
    }

    /* nastavi stlpec a prefix a vrati id posledneho zaznamu */
    public static int lastRecordId(ContactStore store, String prefix, int col) {
        // Sets the store's search column and prefix filter, then walks the whole enumeration.
        // Returns the id seen last, or -1 when nothing matches or there is no enumeration.
        int lastId = -1;
        store.searchMode = col;
        System.out.println("nastav col > " + col);
        store.setFilter(prefix);
        System.out.println("nastav pref > " + prefix);
        RecordEnumeration enu = store.enumerateRecords();
        if (enu != null) {
            try {
                while (enu.hasNextElement()) {
                    lastId = enu.nextRecordId();
                }
                System.out.println("actualna poz > " + lastId);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return lastId;
    }

    /**
     * Sends the request bytes in the platform default encoding, followed by the attachment when
     * withAttachment is true, then reads the reply byte by byte until the end of the stream.
     */
    private static String postRequest(String url, String request, byte[] attachment, boolean withAttachment) throws IOException {
        connected = false;
        System.out.println("conectsucces " + connected);
        HttpConnection c = null;
        DataInputStream din = null;
        DataOutputStream dout = null;
        String ok = "";
        try {
            c = (HttpConnection) Connector.open(url, Connector.READ_WRITE);

            c.setRequestMethod(HttpConnection.POST);
            dout = c.openDataOutputStream();
            byte requestBytes[] = request.getBytes();
            int i = 0;
            System.out.println("Posielam data na server");
            while (i < requestBytes.length) {
                dout.writeByte(requestBytes[i]);
                i++;
            }            
            if (withAttachment == true) {
                System.out.println("Posielam attach");
                int t = 0;
                while (t < attachment.length) {
                    dout.writeByte(attachment[t]);
                    t++;
                }
            }
            dout.flush();
            din = new DataInputStream(c.openInputStream());
            int bin;
            int dlzka = 0;            
            System.out.println("Citam data so servera");
            while (((bin = din.read()) != -1)) {

                // Each byte becomes one char, so a multi-byte character in the reply arrives as
                // several chars.
                ok = ok + (char) bin;
                dlzka++;

            }
            // Reached only after the full reply was read. An IOException before this point leaves
            // connected false and passes to the caller.
            connected = true;
            System.out.println("conectsucces " + connected);
            System.out.println("nacital som" + ok);
            System.out.println("pocet prij bytov " + dlzka);
        } finally {
            if (c != null) {
                c.close();
            }
            if (din != null) {
                din.close();
            }
            if (dout != null) {
                dout.close();
            }
        }
        return ok;
    }

    /**
     * Builds a Message command and sends it with the optional encoded picture. When the server
     * returns a delivery id, a copy of the sent message is stored as a new record.
     */
    public static boolean sendMessage(ContactStore smsStore, String recipients[], String subject, String text, String fileName, byte picture[], boolean withPicture) {
        
        boolean success = false;
        byte fin[] = null;
        String Dlzka = "";
        String notifStr = "";

        if (notifyEnabled == 0) {
            notifStr = "Notif";
        } else {
            notifStr = "NoNotif";
        }
        System.out.println("Skusam poslat Message");        

        /*kvoli pripojeniu budem potrebovat dlzku prilohy*/
        System.out.println("Existuje img data ????????");
        if (picture != null) {
            // The request carries the length of the encoded bytes, which are what postRequest
            // appends. With no picture, this field is empty.
            fin = ByteEncoder.encode(picture);
            Dlzka = "" + fin.length; /*dlzka zakodovanej prilohy */
            System.out.println("Maalo by to byt zakodovane dlzka =" + Dlzka);
        }

        String others = "";
        // The first recipient has its own field and the rest are joined by "$", so {"a","b","c"}
        // gives "a" and "b$c". An empty array throws here.
        String firstRecipient = recipients[0];
        for (int l = 1; l <= (recipients.length - 1); l++) {
            if (others.equals("")) {
                others = recipients[l];
            } else {
                others = others + "$" + recipients[l];
              
            }

        }
        // Each "|" in subject and text is turned into "#|#"; the other values go in as given.
        String connStr = "|Message|" + userLogin + "|" + userPassword + "|" + firstRecipient + "|" + others + "|" + replaceAll(subject, "|", "#|#") + "|" + replaceAll(text, "|", "#|#") + "|" + notifStr + "|" + fileName + "|" + Dlzka + "|";
        System.out.println("msg >");
       
        /* odosielam spravu*/
        String response = sendWithFallback(serverUrl, backupServerUrl, connStr, fin, withPicture);       
        String sparsed[] = parseResponse(response, 2);
        System.out.println("odpoved c1" + sparsed[0]);
        /*pridam do datastora card spres ktory som odosielal*/

        String data[] = new String[9];
        // Record layout: time, "o", recipient, delivery id, empty, time again, subject without a
        // leading "@", text, "n". For example, a subject of "@Hi" is stored as "Hi".
        String timesms = "" + System.currentTimeMillis();
        data[0] = timesms;
        data[1] = "o";
        if (firstRecipient.equals("")) {
            data[2] = "";
        } else {
            data[2] = firstRecipient;
        }


        data[3] = sparsed[0];
        data[4] = "";
        data[5] = timesms;
        if (subject.equals("")) {
            data[6] = "";
        } else if (subject.substring(0, 1).equals("@")) {
            data[6] = subject.substring(1);
        } else {
            data[6] = subject;
        }
        data[7] = text;
        data[8] = "n";
        boolean isins = false;
        /*without a delivery id the server did not take the message*/
        if (!sparsed[0].equals("") && writeRecord(smsStore, data, 0, true)) {
            isins = true;
        }
        if (isins) {
            success = true;
        }
        return success;
    }

    public static boolean sendBusinessCard(String businessData) {
        boolean issend = false;
        String connString = "";
        String cardresult = "";
        System.out.println("Skusam poslat bussines card?");
        // Unlike the other commands, this one has no leading "|". Success requires the reply to be
        // exactly "businesscard|True".
        connString = "businesscard|" + userLogin + "|" + userPassword + "|" + deviceId + "|" + phoneNumber + "|" + businessData + "|" + "false";
        cardresult = sendWithFallback(serverUrl, backupServerUrl, connString, null, false);
        System.out.println("posielam businesscard");
        System.out.println("Resultstring " + cardresult);
        if (cardresult.equals("businesscard|True")) {
         
            issend = true;
        }
        return issend;
    }

    public static boolean downloadContacts(ContactStore conStore) {
        boolean isins = false;
        System.out.println("Skusam stiahnu kontakty ?");
        // Asks for all contacts; the parser expects a run of blocks, each starting with
        // "|Contact|" and followed by five fields.
        String finalstr = "|getallcontacts|" + userLogin + "|" + userPassword;
        System.out.println("posielam |getallcontacts|");
        String responseNew = sendWithFallback(serverUrl, backupServerUrl, finalstr, null, false);
        String buffer[] = parseResponse(responseNew, 31);
        // Nothing is stored unless the first block is a contact. After that, each pass parses what
        // the previous pass left, storing contact blocks and skipping others. The loop ends only
        // when remainder is empty and equal to what the previous pass started from, which happens
        // after one pass over an empty string.
        if (newContact) {
            writeRecord(conStore, buffer, 0, true);
            isins = true;
            String poc = null;
            while (!remainder.equals("") || !remainder.equals(poc)) {
                poc = remainder;
                responseNew = poc;
                buffer = parseResponse(responseNew, 31);
                if (newContact) {
                    writeRecord(conStore, buffer, 0, true);
                }
            }
        }

        return isins;
    }

    /**
     * Adds or updates one contact on the server and mirrors it locally only on success: a new
     * contact needs a positive id back, and an update needs "True". The stored record holds the id
     * or key, name, phone, email, then the key for a new contact or the tag for an update.
     * recordId is used only for an update.
     */
    public static boolean syncContact(ContactStore conStore, String name, String phone, String email, String tag, String key, int recordId, boolean newRECORD) {
        boolean isinsert = false;
        System.out.println("Skusam synchronizovat kontakt ?");
        String sparsed[] = null;
        int novid = -1;
        String finalstr = "";
        if (newRECORD) {
            finalstr = "|addNewContact|" + userLogin + "|" + userPassword + "|" + key + "|" + name + "|" + phone + "|" + email;
        } else {
            finalstr = "|updateContact|" + userLogin + "|" + userPassword + "|" + key + "|" + name + "|" + phone + "|" + email + "|" + tag;

        }
        System.out.println("posielam " + (newRECORD ? "|addNewContact|" : "|updateContact|"));
        String responseNew = sendWithFallback(serverUrl, backupServerUrl, finalstr, null, false);
        if (newRECORD) {

            sparsed = parseResponse(responseNew, 32);
            try {
                // A null or non-numeric value leaves novid at -1, so nothing is stored.
                novid = Integer.parseInt(sparsed[0], 10);
            } catch (NumberFormatException ex) {
                //no id came back, the contact was not added
            }
        } else {
            sparsed = parseResponse(responseNew, 33);
        }
        if ((newRECORD && (novid > 0))||( newRECORD == false && "True".equals(sparsed[0]))) {            
            String writes[] = new String[5];
            if (newRECORD) {
                writes[0] = sparsed[0];
            } else {
                writes[0] = key;
            }
            writes[1] = name;
            writes[2] = phone;
            writes[3] = email;
            writes[4] = newRECORD ? key : tag;
            if (writeRecord(conStore, writes, recordId, newRECORD)) {
                isinsert = true;
            }
        }
        return isinsert;

    }

    /**
     * The backup URL is tried only when the main call did not finish reading a reply. If both
     * calls fail, the result is "ERROR".
     */
    private static String sendWithFallback(String smsServerURL, String backupSmsServerURL, String request, byte attachment[], boolean withAttachment) {
        String resultstring = "";
        try {
            System.out.println("conectsucces " + connected);
            resultstring = postRequest(smsServerURL, request, attachment, withAttachment);
        } catch (IOException e) {
            resultstring = "ERROR";
        }
        System.out.println("po send post conectsucces " + connected);
        if (!connected) {
            System.out.println("Posielam na zalozny server");
            try {

                resultstring = postRequest(backupSmsServerURL, request, attachment, withAttachment);
            } catch (IOException e) {
                e.printStackTrace();
                resultstring = "ERROR";
            }
        }
        System.out.println("Resultstring " + resultstring);
        return resultstring;

    }    

 
    /**
     * Searching restarts just past the inserted replacement, so a replacement that contains the
     * pattern is not replaced again. For example, "a|b" with "#|#" gives "a#|#b", and the next
     * search starts at 4 and finds nothing.
     */
    private static String replaceAll(String source, String pattern, String replacement) {
        int index = source.indexOf(pattern);
        while ((index < source.length()) && (index > -1)) {
            source = source.substring(0, index) + replacement + source.substring(index + pattern.length(), source.length());
            index = source.indexOf(pattern,
                    index + replacement.length());
        }
        return source;
    }

    /**
     * Shows an information alert for alertTime milliseconds, then shows the given list.
     */
    public static void showAlertWithList(Display d, String title, String text, int alertTime, int type, List next) {
        Alert alert = new Alert(title, text, null, AlertType.INFO);
        alert.setTimeout(alertTime);
        d.setCurrent(alert, next);
    }

    /**
     * With no next screen given, MIDP returns to the screen that was current before the alert.
     */
    public static void showAlert(Display d, String title, String text, int alertTime) {
        Alert alert = new Alert(title, text, null, AlertType.INFO);
        alert.setTimeout(alertTime);
        d.setCurrent(alert);
    }

    public static void showAlertWithTextBox(Display d, String title, String text, int alertTime, int type, TextBox next) {
        Alert alert = new Alert(title, text, null, AlertType.INFO);
        alert.setTimeout(alertTime);
        d.setCurrent(alert, next);
    }

    /**
     * The alert stays until the user dismisses it.
     */
    public static void showAlertForever(Display display, String title, String text) {

        Alert alert = new Alert(title, text, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }

    public static boolean deleteContact(ContactStore conStore, String key, int recordId) {
        boolean success = false;
        String finalstr = "";

        System.out.println("Skusam zmazat kontakt ?");
        finalstr = "|deleteContact|" + userLogin + "|" + userPassword + "|" + key;
        System.out.println("posielam |deleteContact|");
        String responseNew = sendWithFallback(serverUrl, backupServerUrl, finalstr, null, false);
        // The local record is deleted only when the reply is exactly "|ContactDeleted|True".
        if (responseNew.equals("|ContactDeleted|True")) {
            conStore.deleteRecord(recordId);
            success = true;
        }

        return success;
    }
}

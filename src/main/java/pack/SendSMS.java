/*
 * Runs a phone messaging app on the MIDP user interface. The user writes text in a message box,
 * then picks recipients from a contact list or types a number, and SmsClient sends the text,
 * optionally with a subject or as a business card. commandAction is the one listener for every
 * screen: it switches screens directly, and for slow work it stores a task code in the static
 * pendingTask, shows the progress form and starts a thread whose run method carries the task out.
 * fetchRecipient reads the contact store both to fill the list and to turn selected names into
 * numbers or email addresses. Startup and exit pass through an ad manager class: startApp shows a
 * start ad until that class's startMainApp flag is set, and exit or a successful send shows an end
 * ad at most once per process.
 */
package pack;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;

/**
 * Implements CommandListener so one method handles every command press, and Runnable so the same
 * instance is the body of each worker thread started for a pending task.
 */
public class SendSMS extends MIDlet implements CommandListener, Runnable {

    private Display display;

    /**
     * The four stores are created empty in constructorMainApp and opened by the SmsClient load
     * calls in startMainApp.
     */
    private ContactStore userStore;
    private ContactStore contactStore;
    private ContactStore settingsStore;
    private ContactStore sentStore;

    /**
     * A multiple-choice list of contact names. Every fetchRecipient call empties it and rebuilds
     * it, and getSelectedRecipients reads its checked entries when SEND is pressed.
     */
    private List contactList;

    private Form registerForm;
    private Form subjectForm;
    private Form recipientForm;
    private Form helpForm;

    private TextBox messageBox;

    private TextField subjectField;
    private TextField recipientField;

    private Form progressForm;
    private Gauge progressGauge;

    private Form findForm;
    private TextField findField;

    //True if the contact store returned any record
    private static boolean recordsFound;

    //If true - the message will be sent as business card
    private static boolean businessCardMode;

    //pending processing tasks
    //1 = send a message
    //2 = contacts retrieval
    //3 = send SMS to mannualy entered recipient
    private static int pendingTask;
    /**
     * Decides which field a SEND resolves: true gives phone numbers (mode 15) and false gives
     * email addresses (mode 14). fetchRecipient sets it true for each record in mode 1 and false
     * in mode 13, and showContacts sets it before an import so that run can pass the email choice
     * on.
     */
    private static boolean showNumbers;

    /**
     * The addresses the worker thread sends to. actualizeRecipients fills it for list sends, and
     * validateRecipient replaces it with the single typed number.
     */
    private String[] recipients;
    /*------------------------------------------------------------------------*/
    private final static Command exitCommand = new Command("Exit", Command.EXIT, 6);
    private final static Command helpCommand = new Command("Help", Command.OK, 5);
    private final static Command findCommand = new Command("Find", Command.OK, 1);
    private final static Command showAllCommand = new Command("Show All", Command.OK, 4);
    private final static Command backCommand = new Command("Back", Command.BACK, 1);

    /**
     * Type BACK puts SEND where the device places back actions, although it starts a send;
     * nextCommand and sendToRecipientCommand are declared the same way.
     */
    private final static Command sendCommand = new Command("SEND", Command.BACK, 1);
    private final static Command addFromTelCommand = new Command("Add from tel", Command.OK, 4);
    private final static Command findSubmitCommand = new Command("Find", Command.OK, 1);

    private final static Command nextCommand = new Command("Next", Command.BACK, 1);
    private final static Command addSubjectCommand = new Command("Add Subject", Command.OK, 3);
    private final static Command sendEmailCommand = new Command("Send to Email", Command.OK, 2);
    private final static Command sendCardCommand = new Command("Send my Business Card", Command.OK, 3);

    private final static Command returnCommand = new Command("Back", Command.OK, 1);
    private final static Command sendToRecipientCommand = new Command("SEND", Command.BACK, 1);
    private final static Command addContactCommand = new Command("Add contact", Command.OK, 2);

    /**
     * The ad configuration table, shared by startApp and both end-ad paths; each path builds a
     * fresh table before creating an ad manager.
     */
    static Hashtable configHashTable;
	static MIDlet vservMidlet;
	/**
	 * These static guards are set to true and never reset in this class, so the start ad and the
	 * end ad are each requested at most once per process.
	 */
	static boolean isStartInstanceRunning = false;
	static boolean isEndInstanceRunning=false;
    /*------------------------------------------------------------------------*/

    public final void startMainApp() throws MIDletStateChangeException {
		/*
         * Open the registration, contacts, settings and message stores
         */
        try {

            // Relies on constructorMainApp having already created the stores and screens; the
            // catch below routes any failure here to registerForm.
            SmsClient.loadStores(userStore, contactStore, settingsStore);

            // The sent-message store is opened separately under "messages", and run later passes
            // it to SmsClient.sendMessage.
            SmsClient.loadStore(this.sentStore, "messages");
			/*
             * If settings are already stored in stores, show a TextBox
             * where user can start writing message, else show message asking
             * him to install and run the messenger to register app
             */
			
            if (SmsClient.loadRegistration(userStore))
                display.setCurrent(messageBox);
            else
                display.setCurrent(registerForm);
        } catch (Exception ex) {
            // A failure while opening the stores or reading the registration is handled the same
            // way as a missing registration.
            display.setCurrent(registerForm);

        }

    }

    public final void pauseMainApp() {

        // Only the user and contact stores are closed here; when startApp sees the flag set on
        // resume it calls startMainApp, which loads the stores again.
        userStore.close();
        contactStore.close();
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {

        userStore.close();
        contactStore.close();
    }
    /*------------------------------------------------------------------------*/

    private String[] getSelectedRecipients() {
        // Collects the names of the checked entries in list order. keyscis is sized for every
        // entry, and only its first end slots are copied into cis. Example: five entries with
        // indices 1 and 4 checked give end = 2 and cis = {name1, name4}. An empty list, or one
        // with nothing checked, returns the one-element array {""}, which commandAction treats as
        // no recipient.
        String[] keyscis = null;
        String[] cis = null;
        int end = 0;
        System.out.println("Som tam kde mam byt");
        if (contactList.size() > 0) {
            keyscis = new String[contactList.size()];

            int i = 0;
            for (i = 0; i < contactList.size(); i++) {
                if (contactList.isSelected(i)) {
                    keyscis[end] = contactList.getString(i);
                    end++;
                }
            }
            if (end > 0) {
                cis = new String[end];
                for (i = 0; i < end; i++) {
                    cis[i] = keyscis[i];                    
                    System.out.println("cis " + i + " - " + cis[i]);
                }
            } else {
                cis = new String[1];
                cis[0] = "";
            }
        } else {
            cis = new String[1];
            cis[0] = "";
        }
        return cis;
    }


    /**
     * Turns each selected name into an address by setting the contact store filter to that name
     * and letting fetchRecipient scan the filtered records; cc[i] receives the value from the last
     * record that scan yields. Example: two names in mode 15 give an array of the two matching
     * numbers. Every call also empties contactList, so the list is blank afterwards. An input of
     * length zero returns null.
     */
    private String[] actualizeRecipients(String[] contacts, int mode) {
        String[] cc = null;
        if (contacts.length > 0) {
            cc = new String[contacts.length];
            for (int i = 0; contacts.length - 1 >= i; i++) {
                contactStore.searchMode = 1;
                contactStore.sortMode = 1;
                contactStore.setFilter(contacts[i]);
                System.out.println("pred actualize " + i);
                cc[i] = fetchRecipient(mode);
            }
        } else {
            return cc;
        }
        return cc;

    }

    //Main application controller
    public final void commandAction(Command c, Displayable d) {

        // label serves only the debug print; routing compares Command instances.
        String label = c.getLabel();
        System.out.println("com " + label);

        if (c.equals(exitCommand)) {

            //Terminate the application
            try {
               
				// The ad manager gets this MIDlet through the static vservMidlet field.
				vservMidlet = this;
				System.out.println("pred destroj app");
				
               // The stores are closed before the end ad is requested; exceptions from this and
               // from the ad manager are caught and ignored.
               destroyApp(true);
                           
				// Checks the end-ad guard: a second Exit, or an Exit after a successful send, does
				// not request another ad.
				if (isEndInstanceRunning == false) {
					isEndInstanceRunning = true;

					configHashTable = new Hashtable();
					configHashTable.put("staticAdOnlyOnFailure","false");
					configHashTable.put("zoneId", "YOUR_ZONE_ID");
					configHashTable.put("viewMandatory", "true");
					configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
					configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
					configHashTable.put("staticAdPosition", "0");
					configHashTable.put("staticAdTemplate","staticAd_end.txt");
					configHashTable.put("showAds", "true");

					VservManager vservManager = new VservManager(vservMidlet, configHashTable);
					vservManager.showAtEnd();
				}
						  
            } catch (Exception ex) {

            }

        } else if (c.equals(findCommand)) {
            //Search contacts

            display.setCurrent(findForm);

        } else if (c.equals(findSubmitCommand)) {
            //Search contacts submitted

            searchContacts(findField.getString());

        } else if (c.equals(showAllCommand) || c.equals(backCommand)) {
            //Show all contacts

            searchContacts("");

        } else if (c.equals(returnCommand)) {
            // returnCommand, labelled Back but of type OK, leads from the contact list, subject,
            // recipient and help screens to the message box; backCommand instead reloads the full
            // contact list.
            display.setCurrent(messageBox);

        } else if (c.equals(helpCommand)) {
            display.setCurrent(helpForm);

        } else if (c.equals(sendCardCommand)) {
            //User wants send his information as business card

            //Set the business card mode - this flag is read in run()
            businessCardMode = true;

            // run clears this flag after a business card attempt in task 1 or task 3.
            openContacts();

        } else if (c.equals(addFromTelCommand)) {

            display.setCurrent(recipientForm);

        } else if (c.equals(nextCommand) || c.equals(addContactCommand)) {
            //User wants to select recipient and had sent the SMS

            openContacts();

        } else if (c.equals(addSubjectCommand)) {
            //User wants to add 'Subject' to have a flash SMS

            display.setCurrent(subjectForm);

        }

		
        // A second, separate chain; none of its commands appear in the first chain, so each press
        // runs at most one branch across both chains.
        if (c.equals(sendEmailCommand)) {

            //User wants to send message to Email

            openEmailContacts();

        } else if (c.equals(sendToRecipientCommand)) {
            //User had entered recipient manually in 'recipientForm' form

            //Send message to the number
            pendingTask = 3;
            // The progress form stays on screen until the worker thread replaces it with an alert.
            display.setCurrent(progressForm);
            Thread t = new Thread(this);
            t.start();

        } else if (c.equals(sendCommand)) {
            //User had selected recipient from contacts list

            String[] cis = getSelectedRecipients();
            System.out.println("Adresati-" + cis[0] + "-");
			
            // {""} is the marker getSelectedRecipients returns when no entry is checked.
            if (cis[0].equals("")) {
				
                SmsClient.showAlertForever(display, "", "Select recipient please.");
            } else {
                // showNumbers was last set by the fetchRecipient call that filled the list, so an
                // email listing resolves addresses and any other listing resolves numbers.
                if(showNumbers==true){
                    recipients=actualizeRecipients(cis, 15);
                }else{
                    recipients=actualizeRecipients(cis, 14);
                }
                // A blank first entry means the first selected name resolved to an empty field,
                // for example a contact with no stored email in email mode.
                if (recipients[0].equals("") || recipients[0]==null) {
                    SmsClient.showAlertForever(display, "", "Select recipient please.");
                } else{
                    // Task 1 sends to every entry that actualizeRecipients resolved.
                    pendingTask = 1;
                    display.setCurrent(progressForm);
                    Thread t = new Thread(this);
                    t.start();
                }
            }
        }
    }

    //Fills the contact list from contact store, or returns the email/number of the filtered contact
    private String fetchRecipient(int mode) {
        // Mode 1 lists every contact name, mode 13 lists only names with a non-empty email, and
        // modes 14 and 15 return the email or number field; any other mode just empties the list.
        // Each record is read as five UTF strings in the order key, name, number, email, tag. In
        // modes 14 and 15 the result is the field from the last record enumerated, or "" when
        // there is none.
        String cele = "";

		RecordEnumeration recordenumeration;

		// recordsFound becomes true as soon as any record is enumerated, even one that mode 13
		// leaves out of the list; showContacts uses it to decide whether to import.
		recordsFound = false;
        System.out.println("ex rec " + recordsFound);
        if (((recordenumeration = contactStore.enumerateRecords()) != null)) {


            // Deletes from the end, so the indices still to be deleted stay valid.
            for (int i = contactList.size() - 1; i >= 0; i--) {

                contactList.delete(i);

            }
            try {

                while (recordenumeration.hasNextElement()) {

                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recordenumeration.nextRecord()));
                    recordsFound = true;
                    System.out.println("ex rec " + recordsFound);
                    String key = dis.readUTF();
                    String name = dis.readUTF();
                    String number = dis.readUTF();
                    String email = dis.readUTF();
                    String tag = dis.readUTF();

                    if (mode == 1) {
                        showNumbers=true;
                        contactList.append(name, null);
                    }

                    if (mode == 13) {
                        showNumbers=false;
                        if(!email.equals("")){
                            contactList.append(name, null);
                        }
                    }
                    if (mode == 14) {
                        cele = email;
                    }
                    if (mode == 15) {
                        System.out.println("ciselko "+number);
                        cele = number;
                    }
                }
            } catch (Exception ex) {
                // A read failure stops the scan and keeps whatever entries and value were gathered
                // up to that point.
                ex.printStackTrace();
                return cele;
            }
        } else {
            return cele;
        }

        return cele;
    }

    //Show list of contacts
    private void showContacts(boolean forEmail) {
        //Retreive all contacts from contact store
        contactStore.searchMode = 1;
        contactStore.sortMode = 1;
        contactStore.filterEnabled = true;
        contactStore.exactMatch = false;
        contactStore.setFilter("");

        // forEmail chooses mode 13, which lists only contacts with an email and sets showNumbers
        // to false for the later SEND.
        if (forEmail == false)
            fetchRecipient(1);
        else
            fetchRecipient(13);

        if (recordsFound) {
            display.setCurrent(contactList);
        } else {
            //This means contacts are not fetched from phone yet, import them
            //Display information alert and begin importing
            SmsClient.showAlert(display, "", "Downloading contacts. Please wait.", 3000);
            // run passes !showNumbers to importContacts, so this carries forEmail through to the
            // import.
            showNumbers = !forEmail;
            pendingTask = 2;
            display.setCurrent(progressForm);
            Thread t = new Thread(this);
            t.start();
        }
    }

    //Show list of contacts
    private void searchContacts(String search) {

        //Retreive all contacts from contact store
        contactStore.searchMode = 1;

        contactStore.filterEnabled = true;
        contactStore.exactMatch = false;
        // The typed text becomes the filter. Mode 1 lists every matching name and sets
        // showNumbers, so a SEND from search results resolves phone numbers even after Send to
        // Email.
        contactStore.setFilter(search);

        fetchRecipient(1);
        display.setCurrent(contactList);
    }

    //Read device buddy list / contacts
    private void importContacts(boolean isForEmail) {

        //Clean contact store and reopen it again

        contactStore.close();
        // Deleting and reloading "contacts" makes the import start from an empty store.
        contactStore.deleteStore("contacts");

        SmsClient.loadStore(contactStore, "contacts");

        //Read phone contacts into the contact store
        if (SmsClient.downloadContacts(contactStore)) {
            // After a successful import, the email path returns to the message box, while the SMS
            // path calls openContacts again, which now finds records and shows the list.
            if (isForEmail) {
                SmsClient.showAlertWithTextBox(display, "", "Contacts were loaded", 3000, 1, messageBox);
            } else {
                SmsClient.showAlert(display, "", "Contacts were loaded", 3000);
                openContacts();
            }
        } else {
            SmsClient.showAlertWithTextBox(display, "", "Can't load contacts", 3000, 1, messageBox);
        }
    }

    //This method checks that a recipient was entered and stores it
    private boolean validateRecipient() {

        // Returns false for an empty field and leaves recipients unchanged; otherwise it replaces
        // recipients with a one-element array holding the typed value.
        boolean returntrue = true;
        String userInput = recipientField.getString();
		
        if (userInput.equals("")) {
            returntrue = false;
            System.out.println("Input Validation failure");
        } else {
            System.out.println("Input Validation success");
            recipients = new String[1];
            recipients[0] = userInput;
            returntrue = true;
        }
        return returntrue;

    }

    //This method handles sending the message to server and/or importing contacts to store
    //Runs in a separate thread.
    public final void run() {

        // Runs on a thread started right after pendingTask is set: 1 sends to recipients chosen
        // from the list, 2 imports contacts, 3 sends to a typed number, and any other value does
        // nothing.
        switch (pendingTask) {

            case 1: {
                // A business card goes to recipients[0] only; any other selected recipients are
                // not used for it.
                if (businessCardMode) {
                    //Send business card

                    if (SmsClient.sendBusinessCard(recipients[0])) {
                        SmsClient.showAlertWithTextBox(display, "", "Business card was sent successfully.", 3000, 1, messageBox);
                    } else {
                        SmsClient.showAlertWithTextBox(display, "", "Can't send busines card", 3000, 1, messageBox);
                    }
                    businessCardMode = false;


                } else {

                    //Send message
                    if (SmsClient.sendMessage(this.sentStore, recipients, subjectField.getString(), messageBox.getString(), "FILENAME", null, false)) {
                        SmsClient.showAlertWithTextBox(display, "", "Message was sent successfully.", 3000, 1, messageBox);
                        System.out.println("Ide sa vypnut ");
                        
						try {
							// A successful send closes the stores and requests the end ad, the
							// same sequence as Exit; a failed send keeps the app open and returns
							// to the message box.
							destroyApp(true);
						} catch (MIDletStateChangeException e) {
							e.printStackTrace();
						}
												
						vservMidlet = this;
						
						// Uses the same once-only guard as Exit, so the end ad is requested at
						// most once whichever path gets here first.
						if (isEndInstanceRunning == false) {
							isEndInstanceRunning = true;

							configHashTable = new Hashtable();
							configHashTable.put("staticAdOnlyOnFailure","false");
							configHashTable.put("zoneId", "YOUR_ZONE_ID");
							configHashTable.put("viewMandatory", "true");
							configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
							configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
							configHashTable.put("staticAdPosition", "0");
							configHashTable.put("staticAdTemplate","staticAd_end.txt");
							configHashTable.put("showAds", "true");

							VservManager vservManager = new VservManager(vservMidlet, configHashTable);
							//Display End Ad
							vservManager.showAtEnd();
						}
						
                    } else {
                        SmsClient.showAlertWithTextBox(display, "", "Can't send message", 3000, 1, messageBox);
                    }
                }

                break;
            }
            case 2: {

                //fetch contacts from phone
                importContacts(!showNumbers);

                break;
            }
            case 3: {

                System.out.println("skocil do thread 3");

                // Task 3 checks the typed number on the worker thread; an empty field leads back
                // to recipientForm through an alert.
                if (validateRecipient() == true) {

                    //check the url
                    if (SmsClient.serverUrl.indexOf(":") > -1) {
                        if (businessCardMode) {
                            System.out.println("je to busi karta");
                            //Send business card

                            if (SmsClient.sendBusinessCard(recipients[0])) {
                                SmsClient.showAlertWithTextBox(display, "", "Business card was sent successfully.", 3000, 1, messageBox);
                            } else {
                                SmsClient.showAlertWithTextBox(display, "", "Can't send busines card", 3000, 1, messageBox);
                            }
                            businessCardMode = false;


                        } else {

                            //Send message
                            if (SmsClient.sendMessage(this.sentStore, recipients, subjectField.getString(), messageBox.getString(), "FILENAME", null, false)) {
                                SmsClient.showAlertWithTextBox(display, "", "Message was sent successfully.", 3000, 1, messageBox);
                                System.out.println("Ide sa vypnut ");
                                try {
                        			destroyApp(true);
                        		} catch (MIDletStateChangeException e) {
                        			e.printStackTrace();
                        		}
                        		
                        		vservMidlet = this;
                        						
                        		if (isEndInstanceRunning == false) {
                        			isEndInstanceRunning = true;

                        			configHashTable = new Hashtable();
                        			configHashTable.put("staticAdOnlyOnFailure","false");
                        			configHashTable.put("zoneId", "YOUR_ZONE_ID");
                        			configHashTable.put("viewMandatory", "true");
                        			configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                        			configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                        			configHashTable.put("staticAdPosition", "0");
                        			configHashTable.put("staticAdTemplate","staticAd_end.txt");
                        			configHashTable.put("showAds", "true");

                        			VservManager vservManager = new VservManager(vservMidlet, configHashTable);
                        			//Display End Ad
                        			vservManager.showAtEnd();
                        		}
                            } else {
                                SmsClient.showAlertWithTextBox(display, "", "Can't send message", 3000, 1, messageBox);
                            }
                        }
                    } else {
                        Alert al = new Alert("", "Wrong server settings, please check it out !!!", null, AlertType.INFO);
                        // Passing a next screen with the alert shows the alert first and then
                        // recipientForm.
                        display.setCurrent(al, recipientForm);
                    }
                } else {
                    Alert al = new Alert("", "No recipient selected.", null, AlertType.INFO);
                    display.setCurrent(al, recipientForm);
                }

                break;
            }
            default: {
                //Unknown task
            }
        }
    }

    //Show contact list. If data level is set to 0, contact list is fetched
    //from store, otherwise it's searching view
    private void openContacts() {
        // dataLevel 0 fills the list from the store through showContacts; any other value opens
        // the search form, whose results come from searchContacts.
        if (SmsClient.dataLevel == 0) {
            //Fetch list from store
            this.showContacts(false);

        } else {
            //Open search form
            display.setCurrent(findForm);

        }
    }

    //Show contact list. If data level is set to 0, contact list is fetched
    //from store, otherwise it's searching view
    private void openEmailContacts() {
        // Same choice as openContacts, but the store listing shows only contacts with an email;
        // the search form it may open lists all matching names, because searchContacts uses mode
        // 1.
        if (SmsClient.dataLevel == 0) {
            //Fetch list from store
            this.showContacts(true);

        } else {
            //Open search form
            display.setCurrent(findForm);

        }
    }

    //pauseApp, part of MIDlet class
    public final void pauseApp() {

        // Until the flag is set startMainApp has not run and the stores were never opened, so
        // pausing skips closing them.
        if(!VservManager.startMainApp)
            return;

        this.pauseMainApp();

    }
    /*------------------------------------------------------------------------*/
    /*
     * Builds the stores and all screens of the application
     */
    public void constructorMainApp() {

        //create the record stores
        userStore = new ContactStore();
        // Objects are only constructed here and opened later in startMainApp, so this method must
        // run before startMainApp, pauseMainApp or destroyApp touch the stores and screens.
        contactStore = new ContactStore();
        settingsStore = new ContactStore();
        sentStore = new ContactStore();


        //Get the display of the midlet
        display = Display.getDisplay(this);

        //create empty list for contacts
        contactList = new List("Contacts", List.MULTIPLE);

        //Construct the contact list form
        contactList.addCommand(findCommand);
        contactList.addCommand(showAllCommand);
        // The contact list offers SEND, Find, Show All, Back to the message box and Add from tel.
        contactList.addCommand(sendCommand);
        contactList.addCommand(returnCommand);
        contactList.addCommand(addFromTelCommand);

        contactList.setCommandListener(this);


        //Construct the search form
        findForm = new Form("Find");
        findForm.addCommand(backCommand);
        findForm.addCommand(findSubmitCommand);
        findForm.addCommand(addFromTelCommand);


        // An unlabelled field of up to 40 characters whose text becomes the filter in
        // searchContacts.
        findField = new TextField(null, null, 40, TextField.ANY);

        findForm.append(findField);
        findForm.append("If you want to type a number:\n- press Options > Add from tel\nHere you type any number.");
        findForm.setCommandListener(this);

        //Construct the message text input box
        messageBox = new TextBox("Write Message", null, 300, TextField.ANY);
        // Message text is capped at 300 characters; these commands lead to the contact list, the
        // subject form, the email contact list, the business card flow, help and exit.
        messageBox.addCommand(nextCommand);
        messageBox.addCommand(addSubjectCommand);
        messageBox.addCommand(sendEmailCommand);
        messageBox.addCommand(sendCardCommand);
        messageBox.addCommand(helpCommand);
        messageBox.addCommand(exitCommand);

        messageBox.setCommandListener(this);

        //Construct the subject input form
        subjectForm = new Form("Subject");
        subjectField = new TextField("Subject:", null, 40, TextField.ANY);

        subjectForm.append(subjectField);

        subjectForm.addCommand(returnCommand);
        subjectForm.addCommand(nextCommand);
        subjectForm.addCommand(sendEmailCommand);

        subjectForm.setCommandListener(this);

        //Construct the recipient input form
        recipientForm = new Form("Recipient");
        // The PHONENUMBER constraint limits which characters can be typed; validateRecipient
        // checks only that the field is not empty.
        recipientField = new TextField("To:*", null, 40, TextField.PHONENUMBER);

        recipientForm.append(recipientField);

        recipientForm.addCommand(sendToRecipientCommand);
        recipientForm.addCommand(returnCommand);
        recipientForm.addCommand(addContactCommand);

        recipientForm.setCommandListener(this);

        //Form asking user to register by running SMS Messenger
        registerForm = new Form("Register status:");
        registerForm.append("Please run SMS Messenger to register yourself.");
        registerForm.addCommand(exitCommand);
        registerForm.setCommandListener(this);


        //Construct the message-sending notification form
        progressForm = new Form("Processing:");
        // progressForm has no commands and no listener, so only the worker thread's alerts move
        // the user away from it.
        progressForm.append(" \n");
        progressForm.append(" Please wait !");
        // A non-interactive gauge with indefinite range in continuous-running mode animates with
        // no progress updates.
        progressGauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        progressForm.append(" \n");
        progressForm.append(progressGauge);


        //Construct the help form
        helpForm = new Form("Help");
        helpForm.append("Send SMS\n- Write a message\n- Press Next\n- Select recipient\n- Press Send\n\n"
                + "Send SMS to Email\n- Write a message\n- Options > Send to Email\n- Select recipient\n- Press Send\n\n"
                + "Send Flash SMS\n- Write message\n- Options > Add Subject\n- Type '@'\n- Press Next\n- Select recipient\n- Press Send\n\n"
                + "Send my business card - sends my contact information to my friend's contact list:\n"
                + "- Options > Send my business card\n"
                + "- Select recipient from contact list of open Options > Add from tel to type a number or use phone contact list");

        helpForm.addCommand(returnCommand);
        helpForm.setCommandListener(this);

    }

    protected void startApp() throws MIDletStateChangeException {

        // Once the flag is set, startApp goes straight to startMainApp, which also covers resuming
        // after pauseApp.
        if (VservManager.startMainApp) {
            this.startMainApp();
            return;
        }
		/*
         * Implements Vserv Ad Here
         */
		if(isStartInstanceRunning == true)
			return;
		
		// The start ad is requested once per process; later calls made before the flag is set
		// return here at once.
		isStartInstanceRunning = true;
		
		configHashTable = new Hashtable();
		configHashTable.put("staticAdOnlyOnFailure", "false");
		configHashTable.put("staticAdTemplate","staticAd_start.txt");
		configHashTable.put("zoneId", "YOUR_ZONE_ID");
		configHashTable.put("viewMandatory", "true");
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("showAds", "true");
		
		// The ad manager receives this MIDlet and the table built above; this path never calls
		// startMainApp itself.
		VservManager vservManager = new VservManager(this, configHashTable);
		//Display Start Ad
		vservManager.showAtStart();
    }

    /*------------------------------------------------------------------------*/
}

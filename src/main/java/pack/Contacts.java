package pack;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;

/**
 *  Class implements Contacts MIDlet
 */
public class Contacts extends MIDlet
  implements CommandListener, Runnable
{
//    Display of this MIDlet
    private Display display;
//    Contact store object
    private ContactStore mainStore;
//    Used for all display contact functions
    private ContactStore contactStore;
 //   Settings store object
    private ContactStore settingsStore;
//    Note form
    private Form noteForm;
//    Help form
    private Form helpForm;
//    List of saved contacts
    private List contactList;
//    List of upper case of alphabet
    private List letterList;
//    Form with status messages
    private Form registerStatusForm;
//    Form to enter contact data
    private Form contactForm;
//    Contacts name
    private TextField nameField;
//    Contacts phone number
    private TextField phoneField;
//    Contacts e-mail address
    private TextField emailField;
//    Form with processing information
    private Form processingForm;
//    Processing form progress gauge
    private Gauge progressGauge;
//    Find form
    private Form findForm;
//    Required string to find
    private TextField findField;
//    Record name of the current entry
    private static String recordName;
//    Name of the current entry
    private static String currentName;
//    Phone number of the current entry
    private static String currentPhone;
//    Email address of the current entry
    private static String currentEmail;
//    Tag of the current entry
    private static String currentTag;
//    Record name of the contact to be deleted
    private static String pendingDeleteName;
//    True when records are loaded in list
    private static boolean recordsLoaded;
//    True when adding new contact
    private static boolean addingNew;
//    Index of the selected contact record
    private static int selectedIndex;
//    Pending action
    private static int pendingAction;
//    No command
    private final static Command noCommand = new Command("No", Command.BACK, 1);
//    Yes command
    private final static Command yesCommand = new Command("Yes", Command.OK, 1);
//   Exit command
    private final static Command exitCommand = new Command("Exit", Command.EXIT, 6);
//   Help command
    private final static Command helpCommand = new Command("Help", Command.OK, 5);
//   Back command
    private final static Command backCommand = new Command("Back", Command.BACK, 1);
    /**
     * Opens the find form from the lists. findFormCommand runs the search.
     */
    private final static Command findCommand = new Command("Find", Command.OK, 1);
    private final static Command addContactCommand =
      new Command("Add contact", Command.OK, 2);
    private final static Command editCommand =
      new Command("Edit", Command.OK, 3);
    private final static Command deleteContactCommand = new Command
      ("Delete contact", Command.OK, 4);
    private final static Command showAllCommand = new Command
      ("Show All", Command.OK, 5);
//    Save command
    private final static Command saveCommand = new Command("Save", Command.OK, 1);
    /**
     * Separate from backCommand, but both are handled by the same branch.
     */
    private final static Command backToListCommand = new Command
      ("Back", Command.BACK, 1);
    private final static Command findFormCommand = new Command
        ("Find", Command.OK, 1);
//    Letter icon
    private Image letterIcon;
    /**
     * Rebuilt with new entries before each VservManager is created, at start and at exit.
     */
    static Hashtable configHashTable;
    /**
     * Set to this just before showAtEnd is called.
     */
    static MIDlet vservMidlet;
//    To verify that showAtStart() is called only one time
    static boolean isStartInstanceRunning = false;
//    To verify that showAtEnd() is called only one time
    static boolean isEndInstanceRunning = false;
    
//    Starts main MIDlet functions
    public final void startMainApp()
      throws MIDletStateChangeException
    {
        // Any exception while loading stores or registration ends on the register status form.
        try {
//            Create stores 
            SmsClient.loadStores(mainStore,
              contactStore, settingsStore);
//            Verify if application is registered
            if (SmsClient.loadRegistration(mainStore))
            {
//                Verify if all contacts are selected
                if (SmsClient.dataLevel == 0)
                {
//                    Show contact list with all contacts
                    contactStore.sortMode = 1;
                    // Full list sorted ascending by sortMode 1.
                    contactStore.sortAscending = true;
                    contactStore.keepUpdated = false;
                    loadRecords(1);
                    display.setCurrent(contactList);
                }
//                Not all contacts are selected
                else
                {
//                    Show list of upper case alphabet letters
                    contactList.addCommand(backCommand);
                    // Gives the contact list a way back to the letters. The Back branch returns to
                    // letterList when dataLevel is not 0.
                    display.setCurrent(letterList);
                }
            }
//            Application state unregistered
            else
            {
//                Show register status form instead of main menu
                display.setCurrent(registerStatusForm);
            }
        }
        catch (Exception e)
        {
            display.setCurrent(registerStatusForm);
        }
    }

//    Pauses the main MIDlet functions
    public final void pauseMainApp()
    {
//        Close mainStore and contactStore
        mainStore.close();
        // On resume startApp calls startMainApp again, which calls SmsClient.loadStores.
        contactStore.close();
    }

//    Ends main MIDlet functions
    public final void destroyApp(boolean unconditional)
      throws MIDletStateChangeException
    {
//        Close mainStore and contactStore
        mainStore.close();
        contactStore.close();
    }

    /**
     * Fills the UI from the current selection of contactStore. loadTarget 1 rebuilds contactList,
     * 2 copies the record into the contact form fields, and 3 returns the record name. Other
     * values only read. Each record sets the static current* fields, so after the loop they hold
     * the last record read. For targets 2 and 3 the last matching record wins. Returns "" unless
     * target 3 reads at least one record.
     */
    private String loadRecords(int loadTarget)
    {
        String foundRecordName = "";
//        Record enumeration object
        RecordEnumeration main_enum;
//        Records number
        int rn;
//        Input stream
        DataInputStream dataInStream;
//        Initialize the boolean recordsLoaded
        recordsLoaded = false;
        System.out.println("ex rec " + recordsLoaded);
        // When no enumeration comes back the list is left untouched and recordsLoaded stays false.
        if ((main_enum = contactStore.enumerateRecords()) != null)
        {
            System.out.println("ex rec " + recordsLoaded);
            rn = contactList.size();
            // Deletes from the end so removing an item never shifts the indices still to be
            // visited.
            for (int i = rn - 1; i >= 0; i--)
            {
                contactList.delete(i);
            }
            // A read failure ends the loop, and entries appended before it stay in the list.
            try
            {
                while (main_enum.hasNextElement())
                {
//                    Open record input stream
                    dataInStream = new DataInputStream(new ByteArrayInputStream(main_enum.nextRecord()));
//                    Set loaded flag
                    recordsLoaded = true;
//                    Read record data (record name)
                    recordName = dataInStream.readUTF();
//                    Read record data (name)
                    currentName = dataInStream.readUTF();
//                    Read record data (phone)
                    currentPhone = dataInStream.readUTF();
//                    Read record data (email)
                    currentEmail = dataInStream.readUTF();
//                    Read record data (tag)
                    currentTag = dataInStream.readUTF();

//                    Verify contact list is requested
                    if (loadTarget == 1)
                    {
//                        Add contact name to List
                        contactList.append(currentName, null);
                    }
//                    Verify entry data for edit is requested
                    if (loadTarget == 2)
                    {
//                        Set text fields to this record data
                        nameField.setString(currentName);
                        phoneField.setString(currentPhone);
                        emailField.setString(currentEmail);
                    }
                    if(loadTarget==3)
                    {
                     foundRecordName=recordName;
                    }
                }
            }
//            Error occured reading records
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return foundRecordName;
    }

    /**
     * Branches compare the Command objects, not labels, so findCommand and findFormCommand
     * ("Find") and the three Back commands stay distinct. Anything unmatched falls to the final
     * else, including the select event of the implicit lists.
     */
    public final void commandAction(Command aCommand,
      Displayable aDisplayable)
    {
        String cmdLabel = aCommand.getLabel();
        System.out.println("com " + cmdLabel);
//        If exit command is clicked
        if (aCommand.equals(exitCommand))
        {
            try
            {
                System.out.println("pred destroj app");
                // Stores are closed before the end ad. isEndInstanceRunning lets only the first
                // Exit build a VservManager. Exceptions here are ignored.
                destroyApp(true);
                vservMidlet = this;
                if(!isEndInstanceRunning)
                {
                  isEndInstanceRunning = true;
                  // configuration parameters
                  configHashTable = new Hashtable();
                  configHashTable.put("staticAdOnlyOnFailure", "false");
                  configHashTable.put("zoneId", "YOUR_ZONE_ID");
                  configHashTable.put("viewMandatory", "true");
                  configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                  configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                  configHashTable.put("staticAdPosition", "0");
                  configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                  configHashTable.put("showAds", "true");
                  (new VservManager(vservMidlet, configHashTable)).showAtEnd();
                }
            }
            catch (Exception e)
            {
            }
        }
//        Find command
        else if (aCommand.equals(findCommand))
        {
//            Show find form
            display.setCurrent(findForm);
        }
//        Find form find command
        else if (aCommand.equals(findFormCommand))
        {
//            Find strings in contacts parameter
            applyFilter(findField.getString());

        }
//        Help command
        else if (aCommand.equals(helpCommand))
        {
//            Show help form
            display.setCurrent(helpForm);
        }
//        Contact list edit command
        else if (aCommand.equals(editCommand))
        {
//            Open selected contact, if there is one
            if (contactList.size() > 0)
            {
                openSelectedContact();
            }
        }
//        Note form no command
        else if (aCommand.equals(noCommand))
        {
//            Select all contact records
            contactStore.sortMode = 1;
            contactStore.sortAscending = true;
            contactStore.keepUpdated = false;
            // An empty filter selects every record again.
            contactStore.setFilter("");
//            Load contact records
            loadRecords(1);
//            Show contact list
            display.setCurrent(contactList);
        }

        else if (aCommand.equals(yesCommand))
        {
//            Set pending action as delete contact
            pendingAction = 2;
//            Show processing form
            display.setCurrent(processingForm);
//            Start new thread (to ensure gauge f/b)
            Thread t = new Thread(this);
            // The work runs off the event thread so the processing form and its gauge can be shown
            // while it runs.
            t.start();
        }
//        Delete contact command
        else if (aCommand.equals(deleteContactCommand))
        {
//            Select contact, if there is one
            if (contactList.size() > 0)
            {
                selectContact();
                // Runs after selectContact has narrowed the filter to the selected name. Both
                // pendingDeleteName and selectedIndex must be set before Yes starts the worker
                // thread that deletes.
                pendingDeleteName= loadRecords(3);
//                Show note form
                display.setCurrent(noteForm);
            }
        }
//        Show all
        else if (aCommand.equals(showAllCommand) ||
          aCommand.equals(backToListCommand) ||
          aCommand.equals(backCommand))
        {
//            Verify if all contacts are loaded
            if (SmsClient.dataLevel == 0)
            {
                // With all contacts loaded, Back or Show All simply clears the filter.
                applyFilter("");
            }
//            Not all contacts loaded
            else
            {
//                Show upper alphabet list
                display.setCurrent(letterList);
            }
        }
//        If save command issued on contact form
        else if (aCommand.equals(saveCommand))
        {
//            Set pending action to update contact data
            pendingAction = 1;
//            Show processing form 
            display.setCurrent(processingForm);
            Thread t = new Thread(this);
//            Start the new Thread
            t.start();
        }
//        Add contact command
        else if (aCommand.equals(addContactCommand))
        {
//            Set flag for adding a new contact
            addingNew = true;
//            New contact has no record name (key) yet
            recordName = "";
//            Clear text fields
            nameField.setString("");
            phoneField.setString("");
            emailField.setString("");
//            Show contact form
            display.setCurrent(contactForm);

        }
        else
        {
            // Reached by picking an item in contactList or letterList. A letter narrows the list
            // and a contact opens the form.
            System.out.println("nenasiel cmd ");
            openSelectedContact();
        }
    }

    /**
     * Works on whichever list is on screen. Returns true when it is the letter list, recognised by
     * its title, which must stay equal to the one given at creation. An empty List has no
     * selection, so contact list commands check size() first.
     */
    private boolean selectContact()
    {
       
        boolean letterPicked = false;
        System.out.println("enum start ");
        List list = display.getCurrent() == letterList ? letterList : contactList;
        if (list.getTitle().equals("Select Contacts"))
        {
            letterPicked = true;
        }
        String sel = list.getString(list.getSelectedIndex());
        // selectedIndex is taken from the selected name before the filter changes. run() later
        // passes it to syncContact and deleteContact.
        selectedIndex = SmsClient.lastRecordId(contactStore,sel,1);       
        contactStore.setFilter(sel);
        contactStore.sortMode = 1;
        contactStore.sortAscending = true;
        contactStore.keepUpdated = false;
        return(letterPicked);
    }

    /**
     * Clearing addingNew makes a later Save update the opened record instead of adding one.
     */
    private void openSelectedContact()
    {
        addingNew = false;
//        Get selected name
        if (selectContact())
        {
//            Load contact records
            loadRecords(1);
//            Show contact list
            display.setCurrent(contactList);
        }
        else
        {
//            Load contact data
            loadRecords(2);
//            Show contact form
            display.setCurrent(contactForm);
        }
    }

    /**
     * Only searchMode and sortMode are set here. sortAscending and keepUpdated keep their previous
     * values.
     */
    private void applyFilter(String filterString)
    {
//        Select contact records matching the filter
        contactStore.searchMode = 1;
        contactStore.sortMode = 1;
        contactStore.setFilter(filterString);
        loadRecords(1);
//        Show contact list
        display.setCurrent(contactList);

    }

    /**
     * Worker body. pendingAction 1 saves the contact form and 2 deletes the pending contact; any
     * other value does nothing. Both paths end on contactList through the alert.
     */
    public final void run()
    {
        switch (pendingAction)
        {
//            If update selected
            case 1:
//                If contact was updated
                if (SmsClient.syncContact(contactStore,nameField.getString(),
                  phoneField.getString(), emailField.getString(), currentTag,recordName,
                  selectedIndex,addingNew)!=false)
                {
//                    Reselect contacts (to resort)
                    contactStore.setFilter("");
//                    Load contact records
                    loadRecords(1);
//                    Show status message
                    SmsClient.showAlertWithList(display, "", "Contact updated successfuly",
                      3000, 1, contactList);
                }
                else
                {
//                    Show message
                    SmsClient.showAlertWithList(display, "", "Can't update contact",
                      3000, 1, contactList);
                }
                break;
//            If delete contact command pressed on note field
            case 2:
                // Uses the record name and index captured when Delete was chosen, not the current
                // selection.
                if (SmsClient.deleteContact(contactStore,
                  pendingDeleteName,selectedIndex)==true)
                {
//                    Show message
                    SmsClient.showAlertWithList(display,
                      "", "Contact deleted successfuly", 3000, 1, contactList);
//                    Reselect contacts(refresh list after delete)
                    applyFilter("");
                }
                else
                {
//                    Show error message
                    SmsClient.showAlertWithList(display, "Status",
                      "Can't delete contact", 3000, 1, contactList);
//                    Reselect contacts (to refresh removed record)
                    applyFilter("");
                }
                break;

        }
    }

    /**
     * startApp calls startMainApp only once this flag is set, so before that no stores have been
     * loaded and nothing is closed.
     */
    public final void pauseApp()
    {
        if(!VservManager.startMainApp)
        {
          return;
        }
        pauseMainApp();
    }

    /**
     * Must run before startMainApp, which uses the stores, lists and forms created here.
     */
    public void constructorMainApp()
    {
//            Main store object instance
           mainStore = new ContactStore();
//            Contact store object instance
           contactStore = new ContactStore();
//            Settings store object instance
           settingsStore = new ContactStore();
//        Get the instance of the Display for this MIDlet
           display = Display.getDisplay(this);
//        Create the contact list with implicit selection
           contactList = new List("Contacts", List.IMPLICIT);
//        Add commands to the contact list

            contactList.addCommand(addContactCommand);
           contactList.addCommand(editCommand);
          contactList.addCommand(deleteContactCommand);
           contactList.addCommand(findCommand);
           contactList.addCommand(showAllCommand);
           contactList.addCommand(helpCommand);
           contactList.addCommand(exitCommand);
//        Listen for events on contact list
            contactList.setCommandListener(this);

 //            Create note form contents
           noteForm = new Form("Note:");
           noteForm.append("This operation cannot be undone. " +
                          "Continue anyway?");
//           Add commands to the note form
            noteForm.addCommand(noCommand);
           noteForm.addCommand(yesCommand);
//           Listen for events on note form
            noteForm.setCommandListener(this);

 //            Create help form contents
           helpForm = new Form("Help");
           helpForm.append("Find contact:\n" +
                       "- Options > Find\n" +
                       "- Type string\n" +
                       "- Options > Find\n\n" +
                       "Add contact:\n" +
                       "- Options > Add contact\n" +
                       "- Type requested information\n" +
                       "- Options > Save\n\n" +
                       "Edit contact:\n" +
                       "- Options > Edit\n" +
                       "- Change contact information\n" +
                       "- Options > Save\n\n" +
                       "Delete contac:\n" +
                       "- Options > Delete contact");
//            Add commands to help form
           helpForm.addCommand(backToListCommand);
//            Listen for events on help form
           helpForm.setCommandListener(this);

//             Create alphabet icon
           try
            {
                // On failure letterIcon stays null and the letters are appended without an image.
                letterIcon = Image.createImage("/grup.png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

//            Create list of upper case alphabet letters
//            Create letter list with implicit selection
            letterList = new List("Select Contacts", List.IMPLICIT);
            // Appends the 26 letters 'A' to 'Z', so letterList is never empty.
            for (int i = 'A'; i <= 'Z'; i++)
            {
//            Create letter string
                String currentLetter = "" + (char) i;
//            Append letter and image to list
                letterList.append(currentLetter, letterIcon);
            }
//            Add commands to letter list
            letterList.addCommand(addContactCommand);
            letterList.addCommand(findCommand);
            letterList.addCommand(helpCommand);
            letterList.addCommand(exitCommand);
//            Listen for events on letter list
            letterList.setCommandListener(this);

 //            Create find form contents and commands
            findForm = new Form("Find");
          findForm.addCommand(backToListCommand);
//           Add commands to find form
            findForm.addCommand(findFormCommand);
            // Search text is limited to 40 characters.
            findField = new TextField(null, null, 40, TextField.ANY);
            findForm.append(findField);
//            Listen for events on find form
            findForm.setCommandListener(this);

 //            Create contact form contents and commands
            contactForm = new Form("Contact");
//           Create contacts name text field
           nameField = new TextField("Enter your name", null, 40, TextField.ANY);
//            Append contacts name(b4 phone) to contact form
             contactForm.append(nameField);
//           Create phone number text field
            phoneField = new TextField("Phone number", null, 40,
               TextField.PHONENUMBER);
//           Append phone number to contact form
              contactForm.append(phoneField);
//           Create email text field
            emailField = new TextField("E-mail", null, 80, TextField.EMAILADDR);
//            Add email to the contact form
          contactForm.append(emailField);
//           Add commands to contact form
            contactForm.addCommand(saveCommand);
            contactForm.addCommand(backToListCommand);
//           Listen for events on contact form
             contactForm.setCommandListener(this);

//            Create registration status form content and commands
            registerStatusForm =
              new Form("Register status:");
//           Add status message to register status form
            registerStatusForm.append("Please run SMS Messenger " +
               "to register yourself.");
//           Add commands to register status form
            registerStatusForm.addCommand(exitCommand);
//            Listen for events on register status form
           registerStatusForm.setCommandListener(this);

//            Processing form
            processingForm = new Form("Processing:");
            processingForm.append(" \n");
            processingForm.append(" Please wait !");
//            Create progress gauge
            progressGauge = new Gauge(null, false,
              Gauge.INDEFINITE,
              Gauge.CONTINUOUS_RUNNING);
//            Add gauge to processing form
            processingForm.append(" \n");
            processingForm.append(progressGauge);
    }

 /**
  * Called at launch and again on every resume. Until VservManager.startMainApp is set, showAtStart
  * runs only once, guarded by isStartInstanceRunning.
  */
 protected void startApp() throws MIDletStateChangeException {
     if(VservManager.startMainApp)
        {
        startMainApp();
        }
        else
        {
          if(isStartInstanceRunning)
          {
            return;
          }
          isStartInstanceRunning = true;
          // configuration parameters
          configHashTable = new Hashtable();
          configHashTable.put("staticAdOnlyOnFailure", "false");
          configHashTable.put("staticAdTemplate", "staticAd_start.txt");
          configHashTable.put("zoneId", "YOUR_ZONE_ID");
          configHashTable.put("viewMandatory", "true");
          configHashTable.put("staticAdPosition", "0");
          configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
          configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
          configHashTable.put("showAds", "true");

          // instance of VservManager
          (new VservManager(this, configHashTable)).showAtStart();
        }
    }
}

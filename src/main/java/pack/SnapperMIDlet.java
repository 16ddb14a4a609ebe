/*
 * Captures a camera snapshot, shows it on the main form as a 64-pixel-wide thumbnail, can store it
 * in a record store, and sends it with message text and a subject to recipients picked from a
 * contact list or typed in. commandAction handles every screen's commands. Sending, contact
 * download and capture are handed to run() on a new thread, after commandAction sets the static
 * pendingAction code. lastAction records whether the contact list was built for numbers (19) or
 * emails (20), and showNumbers picks which field collectContacts reads back. constructorMainApp
 * creates the stores and screens that startMainApp and commandAction use, so it must run first.
 * startApp either starts the main app or asks VservManager to show its start screen, and each exit
 * path shows an end screen at most once.
 */
package pack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class SnapperMIDlet extends MIDlet implements CommandListener, Runnable{
	private Display display;
	private Form sendForm;

	private Form settingsForm;
	private Canvas canvas;
	/**
	 * Set to true only after the player has started. Later "Take a picture" presses then just show
	 * the existing canvas again instead of opening a second capture player.
	 */
	private boolean cameraStarted;
	/**
	 * Static so that the static makePictureName can read it. The three settings fields are created
	 * only when the device reports snapshot encodings; otherwise they stay null.
	 */
	public static TextField encodingField;
	public static TextField widthField;
	public static TextField heightField;
	private Form helpForm;
	public static ChoiceGroup formatChoice;
	/**
	 * Holds the last query passed to getSnapshot, for example "encoding=jpeg&width=320&height=240"
	 * with the default field values.
	 */
	public static String snapshotEncoding = null;

	private Command exitAppCommand;
	private Command takePictureCommand;
	private Command backCameraCommand;
	private Command captureCommand;
	private Command savePictureCommand;


	private Command settingsCommand;
	private Command helpCommand;
	private Command saveSettingsCommand;
	private Command formatsCommand;

	// The captured image bytes
	public byte[] imageData;
	/**
	 * The length of the raw snapshot. savePictureRecord writes it as an int just before the bytes.
	 */
	public int imageLength;

	// Media
	private Player p;
	private VideoControl vc;

	/**
	 * Opened on "snapsett" only after registration loads. It holds records of three UTF strings:
	 * encoding, width, height.
	 */
	private ContactStore settingsStore; // store for settings

	private ContactStore mainStore; // main store with registration data
	private ContactStore contactStore; // store for contacts
	private ContactStore backupStore;
	private ContactStore messageStore; // store for messages

	private List contactList; // contact list

	private Form subjectForm;
	private Form recipientForm;
	private TextBox messageBox;
	private TextField subjectField;
	private TextField toField;

	private Form processingForm; // processing indicator
	private Gauge progressGauge; // progress bar

	private Form findForm;
	private TextField findField;

	/**
	 * Written by readContacts and read by refreshContacts to decide whether the store is empty and
	 * a download is needed.
	 */
	private  static boolean recordsFound;



	/**
	 * Job code read by run(): 1 sends to the checked contacts, 2 imports contacts, 3 sends to the
	 * typed number, 4 captures a picture. It must be set before the worker thread starts.
	 */
	private static int pendingAction;
	/**
	 * 19 means the contact list was built in readContacts mode 1, for messages; 20 means mode 13,
	 * for email. loadContactsBy and the import in run() branch on it.
	 */
	private static int lastAction;
	/**
	 * Set to true by a mode 1 listing and to false by a mode 13 listing. The SEND handler then
	 * reads mobile numbers (mode 15) or emails (mode 14) for the checked names.
	 */
	private static boolean showNumbers=false;
	/**
	 * Filled by collectContacts or validateRecipient on the event thread, then read by run() in
	 * cases 1 and 3.
	 */
	private String[] recipients;

	private static final Command exitCommand = new Command("Exit",
			Command.EXIT, 5);

	/**
	 * commandAction matches these shared static instances with equals. Repeated labels such as two
	 * "Find" and several "Back" commands therefore still reach different branches.
	 */
	private static final Command findCommand = new Command("Find",
			Command.OK, 1);

	private static final Command showAllCommand = new Command("Show All",
			Command.OK, 4);

	private static final Command backCommand = new Command("Back",
			Command.BACK, 1);

	private static final Command sendCommand = new Command("SEND",
											Command.BACK, 1);

	private static final Command addFromTelCommand = new Command("Add from tel",
			Command.OK, 4);

	private static final Command findSubmitCommand = new Command("Find",
			Command.OK, 1);

	private static final Command nextCommand = new Command("Next",
			Command.BACK, 1);

	private static final Command addSubjectCommand = new Command("Add Subject",
			Command.OK, 3);

	private static final Command sendEmailCommand = new Command("Send to Email",
			Command.OK, 2); // send multimedia email

	private static final Command backToMainCommand = new Command("Back",
			Command.OK, 4);

	private static final Command backToTextCommand = new Command("Back",
			Command.OK, 1);

	private static final Command sendRecipientCommand = new Command(
			"SEND", Command.BACK, 1);

	private static final Command addContactCommand = new Command(
			"Add contact", Command.OK, 2);

	private static final Command sendPictureCommand = new Command(
			"Send a picture", Command.OK, 1);

	//VSERV

	static Hashtable configHashTable;
	static MIDlet vservMidlet;
	/**
	 * Start-screen guard: once set, later startApp calls return without building another
	 * VservManager.
	 */
	static boolean  isStartInstanceRunning = false;
	/**
	 * End-screen guard, set on the first exit or successful send. Any later attempt returns early,
	 * so the end screen is requested at most once.
	 */
	static boolean  isEndInstanceRunning  = false;

	private Form registerStatusForm;


	/**
	 * Loads the stores through SmsClient. If registration data is found, it opens the settings
	 * store, copies saved settings into the fields and shows the main form. If there is no
	 * registration, or any exception occurs, the user sees registerStatusForm, whose only command
	 * is Exit.
	 */
	public final void startMainApp()
	{
		 try
       	 {

			 SmsClient.loadStores(mainStore, contactStore, backupStore);
			 SmsClient.loadStore(messageStore, "messages");



			 if (SmsClient.loadRegistration(mainStore))/* ocheckuj si v main obsahu uz go mas ulozene*/
			 {

				 // The settings store is opened only on this path, so loadSettings and later
				 // saveSettings rely on registration having loaded.
				 settingsStore.open("snapsett");
				 loadSettings();
				 display.setCurrent(sendForm);
			 }
			 else  			display.setCurrent(registerStatusForm);

       	 }
		 catch(Exception e)
		 {
			 display.setCurrent(registerStatusForm);
		 }
	}

	/**
	 * Closes the registration, contact and settings stores. pauseApp calls it only once
	 * VservManager.startMainApp is set.
	 */
	public final void pauseMainApp()
	{
		mainStore.close();
		contactStore.close();
		settingsStore.close();
	}

	/**
	 * Closes the same three stores. Besides the platform, it is called directly from both exit
	 * commands and after a successful send, before the end screen is requested.
	 */
	public final void destroyApp(boolean unconditional) {
			mainStore.close();
			contactStore.close();
			settingsStore.close();


	}



	/**
	 * Reads each settings record as three UTF strings in the order saveSettings writes them. Every
	 * record overwrites the fields, so the last one enumerated wins. A read error stops the loop
	 * and leaves any values already set in place.
	 */
	private void loadSettings() {


       	try
		{
			DataInputStream dis;
                	RecordEnumeration re = settingsStore.enumerateRecords();
			String chosenEncoding,val_width,val_height;

			try
			{
				while (re.hasNextElement())
				{
					byte[] buffer = re.nextRecord();
					dis = new DataInputStream(new ByteArrayInputStream(buffer));
					chosenEncoding = dis.readUTF();
					val_width = dis.readUTF();
					val_height = dis.readUTF();

					encodingField.setString(chosenEncoding);
					widthField.setString(val_width);
					heightField.setString(val_height);
				}

			}
			catch(Exception e)
			{

				 e.printStackTrace();
				}

		}
		catch(Exception e){System.out.println("Chyba v jeuzreg ");}


	}

	/**
	 * Copies the checked entries of the multiple-choice contact list, in list order. For example,
	 * with four entries where the second and fourth are checked, r has length 4, countContacts
	 * ends at 2, and the result holds those two names. If the list is empty or nothing is checked,
	 * it returns one empty string, which is why callers test element 0 against "".
	 */
	private String[] selectedRecipients() {
		int countContacts=0;
		String[] selRecipients = null;
		String[] r=null;
		System.out.println("Som tam kde mam byt");


		if(contactList.size()>0)
		{
			r = new String[contactList.size()];
			for (int i = 0; i < contactList.size(); i++) {
						if (contactList.isSelected(i)) {
					    r[countContacts] = contactList.getString(i);
						countContacts++;

					} }
		if(countContacts>0)
		{
		selRecipients = new String[countContacts];

		for(int i=0;i<countContacts;i++)
		{
		selRecipients[i]=r[i];
		System.out.println("cis "+i+" - "+selRecipients[i]);
		}
		}

		else
		{
			selRecipients = new String[1];
			selRecipients[0] = "";

		}

		}
		else
		{
			selRecipients = new String[1];
			selRecipients[0] = "";

		}

		return selRecipients;

	}

	/**
	 * Looks up each selected name in turn: it sets the contact store's filter to that name, then
	 * asks readContacts for mode 14 (email) or 15 (mobile). The value kept is the field of the
	 * last record enumerated under that filter, or "" when none. readContacts clears contactList
	 * on every call and these modes append nothing, so the list is empty afterwards.
	 */
	private String[] collectContacts(String[] selectedNames, int mode) {
		String receiver;
		String[] contacts = null;
		if (selectedNames.length>0) {
			contacts = new String[selectedNames.length];


			for(int i=0;selectedNames.length-1>=i;i++){
			contactStore.searchMode = 1;
			contactStore.sortMode = 1;
			contactStore.setFilter(selectedNames[i]);

			System.out.println("pred actualize "+i);
			receiver = readContacts(mode);
			contacts[i] = receiver;
			}
		}
		return contacts;
	}

	/**
	 * Works through three separate if-chains. The first compares the static commands with equals.
	 * The second starts at the email command. The third compares the instance commands built in
	 * constructorMainApp with ==. Each command matches one branch only.
	 */
	public final void commandAction(Command c, Displayable d) {

		String s = c.getLabel();
		System.out.println("com "+s);


		// Closes the stores, then builds the configuration table and asks VservManager for the end
		// screen. The return stops the later chains from running. Exceptions here are swallowed.
		if (c.equals(SnapperMIDlet.exitCommand))
				{
					try
		   			{
						System.out.println("pred destroj app");
						destroyApp(true);
	    				vservMidlet=this;

	    				if(isEndInstanceRunning){
	    				return;
	    				}
	    				isEndInstanceRunning=true;
	    				configHashTable = new Hashtable();
	    				configHashTable.put("staticAdOnlyOnFailure","false");
	    				configHashTable.put("zoneId","YOUR_ZONE_ID");
	    				configHashTable.put("viewMandatory","true");
	    				configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
	    				configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
	    				configHashTable.put("staticAdPosition","0");
	    				configHashTable.put("staticAdTemplate","staticAd_end.txt");
	    				configHashTable.put("showAds","true");

	    				VservManager vservManager = new VservManager(vservMidlet, configHashTable);
	    				vservManager.showAtEnd();
	    				return;




					}
					catch(Exception e){}
				}
		else if (c.equals(SnapperMIDlet.findCommand)) {
			display.setCurrent(findForm);




		}
		else if (c.equals(SnapperMIDlet.sendPictureCommand)) {

			// imageData stays null until a capture succeeds, so the message editor opens only once
			// there is a picture to attach.
			if(imageData==null)
			{
			       SmsClient.showAlert(display, "", "Please Press Options > Take a picture.", 3000);

			}
			else display.setCurrent(messageBox);
		}

		else if (c.equals(SnapperMIDlet.findSubmitCommand)) {
			// Filters the list by the typed text. "Show All" and "Back" pass "" to list everything
			// again.
			loadContactsBy(findField.getString());



		}

		else if (c.equals(SnapperMIDlet.showAllCommand)
				|| c.equals(SnapperMIDlet.backCommand)) {
			loadContactsBy("");


		} else if (c.equals(SnapperMIDlet.backToTextCommand)) {

			display.setCurrent(messageBox);


		}

		else if (c.equals(SnapperMIDlet.backToMainCommand)) {

			display.setCurrent(sendForm);


		}

		else if (c.equals(SnapperMIDlet.addFromTelCommand)) {

			display.setCurrent(recipientForm);

		}
		else if (c.equals(SnapperMIDlet.nextCommand)
				|| c.equals(SnapperMIDlet.addContactCommand)) {

			showContacts();

		}
		else if (c.equals(SnapperMIDlet.addSubjectCommand)) {

			display.setCurrent(subjectForm);

		}




			// A new chain that runs after the first one. The email command opens the contact list
			// in email mode through showContactsForEmail.
			if (c.equals(SnapperMIDlet.sendEmailCommand)) {
				//send multimedia email
				showContactsForEmail();

		}

			else if (c.equals(SnapperMIDlet.sendRecipientCommand)) {

				 // Typed-number path. run() case 3 checks toField and the server setting on the
				 // worker thread.
				 pendingAction = 3;
				display.setCurrent(processingForm);
				Thread t = new Thread(this);
				t.start();

			}


			else if (c.equals(SnapperMIDlet.sendCommand)) {


			// Requires at least one checked name. It maps the names to mobile numbers or emails
			// according to how the list was last built, then sends in run() case 1.
			String[] selectedNames = selectedRecipients();

			if(selectedNames[0].equals("")) SmsClient.showAlertForever(display, "", "Select recipient please.");

				else
				{

					if(showNumbers) recipients = collectContacts(selectedNames,15);
					else recipients = collectContacts(selectedNames,14);


					// recipients[0] is "" when the first name matched no record or its record has
					// an empty field for the chosen mode.
					if(recipients[0].equals("")) SmsClient.showAlertForever(display, "", "Select recipient please.");
					else
					{
					pendingAction = 1;
					display.setCurrent(processingForm);

					Thread t = new Thread(this);
					t.start();

					}
				}
			}

			// Reached by exitAppCommand on the main form. It uses the same shutdown and end-screen
			// sequence as exitCommand but without the try block.
			if (c.getCommandType() == Command.EXIT)
			{
					destroyApp(true);
					vservMidlet=this;

    				if(isEndInstanceRunning){
    				return;
    				}
    				isEndInstanceRunning=true;
    				configHashTable = new Hashtable();
    				configHashTable.put("staticAdOnlyOnFailure","false");
    				configHashTable.put("zoneId","YOUR_ZONE_ID");
    				configHashTable.put("viewMandatory","true");
    				configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
    				configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
    				configHashTable.put("staticAdPosition","0");
    				configHashTable.put("staticAdTemplate","staticAd_end.txt");
    				configHashTable.put("showAds","true");

    				VservManager vservManager = new VservManager(vservMidlet, configHashTable);
    				vservManager.showAtEnd();
			}

			else if (c == takePictureCommand)
			{

				// The first press creates and starts the capture player. Later presses reuse the
				// canvas built then.
				if (!cameraStarted)
				{
					startCamera();
					}
					else {

							display.setCurrent(canvas);
				}

			}
			else if (c == formatsCommand)
			{
				// Shows the raw value of the device's snapshot-encodings property, which the
				// settings encoding field must match.
				showMessage(System.getProperty("video.snapshot.encodings"));
			}
			else if (c == savePictureCommand)
			{
				// Descriptor order is timestamp, "0", "Camera", file name; savePictureRecord
				// writes them in that order. Only success is reported: on failure nothing is
				// shown.
				long milis=System.currentTimeMillis();
      				String ms=""+milis;
				String picNum="0";
				String folder="Camera";
				String[] imageDescriptor =
					new String[]{ ms, picNum, folder, makePictureName() };
				boolean success = savePictureRecord(imageDescriptor, imageData, imageLength);
				if (success)
				{
					showMessage("Picture saved");
				}
			}
			else if (c == backCameraCommand)
			{
				display.setCurrent(sendForm);
			}
			else if (c == captureCommand)

			{
				// Adding a command a form already has changes nothing, so the repeat in
				// capturePicture is harmless.
				sendForm.addCommand(sendPictureCommand);
				sendForm.addCommand(savePictureCommand);



				// getSnapshot can block, and the first time it may bring up a system prompt. It
				// therefore runs on a worker thread through case 4, not in the event callback.
				pendingAction = 4;

				Thread t = new Thread(this);
				t.start();
			}
			else if (c == settingsCommand)
			{
				display.setCurrent(settingsForm);
			}
			else if (c == saveSettingsCommand)
			{
				if(saveSettings())
				{
					SmsClient.showAlert(display, "", "Setting saved OK", 3000);

				}
				else SmsClient.showAlert(display, "", "Can't save settings", 3000);
			}
			else if (c == helpCommand)
			{
				display.setCurrent(helpForm);
			}

	}

	/**
	 * Closes, deletes and reopens "snapsett" so the store holds only the new record. The three
	 * values must stay in the order loadSettings reads them.
	 */
	private boolean saveSettings() {
			settingsStore.close();
			settingsStore.deleteStore("snapsett");
			settingsStore.open("snapsett");
			String[] settValues=new String[3];
			settValues[0]=encodingField.getString();
			settValues[1]=widthField.getString();
			settValues[2]=heightField.getString();

			return SmsClient.writeRecord(settingsStore, settValues, 0, true);
	}

	/**
	 * Keeps the millisecond clock digits after the sixth. For example, 1234567890123 gives
	 * "7890123", and with the default encoding the name is "pic7890123.jpeg". Each call reads the
	 * clock, so a sent picture's name differs from the saved one.
	 */
	private static String  makePictureName()
	{
		long milis=System.currentTimeMillis();
		String ms=""+milis;

		return "pic"+ms.substring(6)+"."+encodingField.getString();

	}

	/**
	 * The player is realized before getControl, since its controls are available only after
	 * realization. The canvas is shown before start() so the preview has a surface. cameraStarted
	 * is set only when every step succeeds; an IO or media failure shows an alert that returns to
	 * the main form.
	 */
	private void startCamera()
	{
		try {
			// Start the Camera
			p = Manager.createPlayer("capture://video");
			p.realize();
			vc = (VideoControl)p.getControl("VideoControl");
			canvas = new CameraCanvas(this, vc);
			canvas.addCommand(backCameraCommand);
			canvas.addCommand(captureCommand);
			canvas.setCommandListener(this);
			display.setCurrent(canvas);
			p.start();
			cameraStarted = true;
		} catch (IOException ioe) {
			showException(ioe);
		} catch (MediaException me) {
			showException(me);
		}
	}

	/**
	 * Builds the snapshot query from the three settings fields and keeps the full-size bytes for
	 * sending and saving. Only the thumbnail is shown: it replaces item 0 of the main form, the
	 * instruction text at first and any earlier thumbnail later. Only MediaException is caught
	 * here.
	 */
	public final void capturePicture()
	{
		try {

			// Snapshot in the encoding and size of the settings
			snapshotEncoding = "encoding=" + encodingField.getString() + "&width=" + widthField.getString() + "&height=" + heightField.getString();
			byte[] raw = vc.getSnapshot(snapshotEncoding);
			Image img = Image.createImage(raw, 0, raw.length);
			imageData = raw;
			imageLength = raw.length;
			Image scaledImg = scaleImage(img);
			if (sendForm.size() > 0) {
				sendForm.delete(0);
			}

			sendForm.append(scaledImg);
			sendForm.addCommand(sendPictureCommand);
			sendForm.addCommand(savePictureCommand);
			display.setCurrent(sendForm);
		} catch (MediaException me) {
			showException(me);
		}
	}


	/**
	 * The alert stays until the user dismisses it, then the main form is shown.
	 */
	private void showException(Exception e)
	{
		Alert alert = new Alert("Exception", e.toString(), null, null);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert, sendForm);
	}

	/**
	 * Makes a 64-pixel-wide thumbnail that keeps the aspect ratio. For example, 320x240 gives
	 * height 64*240/320 = 48. For each target pixel it clips to that single pixel and draws the
	 * whole source shifted, so that source pixel (x*w/64, y*h/height) lands on it. At x=10 with
	 * w=320 the source column is 50 and dx = 10-50 = -40. The mutable result is copied into an
	 * immutable image before it is returned.
	 */
	private static Image scaleImage(Image bigImage) {
		int w = bigImage.getWidth();
		int h = bigImage.getHeight();

		int height = 64 * h /w;
		Image smallImage = Image.createImage( 64, height );
		Graphics g = smallImage.getGraphics();

		for(int y = 0; y < height; y++) {
			for(int x = 0; x < 64; x++) {
				g.setClip(x, y, 1, 1);

				int dx = x - (x * w/64);

				int dy = y - (y * h/height);

				g.drawImage(bigImage, dx, dy, Graphics.LEFT | Graphics.TOP);

				}
			}
			Image immutableImage = Image.createImage(smallImage);
			return immutableImage;
	}



	/**
	 * Record layout: four UTF attribute strings, an int length, then the picture bytes. It appends
	 * one record to the "files" store, creating it if missing, with any-suite writable access. It
	 * returns true only once addRecord has completed; any exception is printed and gives false.
	 * The data stream is closed in every case.
	 */
	private static boolean savePictureRecord(String[] attributes, byte[] data, int length) {
		RecordStore rs;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		boolean success = false;
		try {
			/* step 1: write the attributes of the picture into dos */
			dos.writeUTF(attributes[0]);
			dos.writeUTF(attributes[1]);
			dos.writeUTF(attributes[2]);
			dos.writeUTF(attributes[3]);
			dos.writeInt(length);
			dos.write(data,0,data.length);

			/* step 2: store the picture into the record store */
			rs = RecordStore.openRecordStore("files", true, RecordStore.AUTHMODE_ANY, true);
			byte[] rec  = bos.toByteArray();
			rs.addRecord(rec,0,rec.length);
			success = true;
			rs.closeRecordStore();

		} catch (Exception nrse) {
			nrse.printStackTrace();
		} finally {
			try {
				dos.close();
			} catch (Exception c) {
				c.printStackTrace();
			}
		}

		return success;

	}

	/**
	 * Shows a three-second alert, then the screen that was current before it.
	 */
	private void showMessage(String msg)
	{
		Alert alert = new Alert("", msg, null, null);
		alert.setTimeout(3000);
		display.setCurrent(alert);
	}


	// mode 1: list all contacts, 13: list contacts with email,
	// 14: return email, 15: return mobile number
	private String readContacts(int mode)
	{
		DataInputStream dis;

		RecordEnumeration re;
		String receiver="";

		// Reset on every call and set on the first record read, so refreshContacts can tell an
		// empty store.
		recordsFound=false;
		System.out.println("ex rec "+ recordsFound);

		re = contactStore.enumerateRecords();



		if(re!=null)
			{

			// The list is cleared on every call, including modes 14 and 15, which append nothing.
			for(int i=contactList.size()-1; i>=0; i--)
					contactList.delete(i);

				try
				{
					while (re.hasNextElement())
					{

						byte[] buffer = re.nextRecord();
						dis = new DataInputStream(new ByteArrayInputStream(buffer));
						recordsFound=true;
						System.out.println("ex rec "+ recordsFound);


						// Contact records are five UTF strings. Only the second (name), third
						// (mobile) and fourth (email) are used; the first and fifth are read just
						// to keep the stream in step.
						dis.readUTF();
						String name = dis.readUTF();
						String mobile = dis.readUTF();
						String email = dis.readUTF();
						dis.readUTF();

						// Mode 1 lists every name, while mode 13 lists only names with a non-empty
						// email. Each also sets showNumbers for the later SEND.
						if (mode == 1){
						showNumbers=true;
						contactList.append(name, null);}

						if (mode ==13)
							{
							showNumbers=false;
							if(!email.equals("")) contactList.append(name, null);
							}
						// In modes 14 and 15 every record overwrites receiver, so the value
						// returned comes from the last record enumerated.
						if (mode ==14) receiver = email;
						if (mode ==15)
							{
							System.out.println("ciselko "+mobile);
							receiver = mobile;
							}







					}


				}
				catch(Exception e)
				{

					 e.printStackTrace();
					}

		}
		return receiver;
	}

	/**
	 * Lists all contacts with an empty, non-exact filter. If the store has no records, it records
	 * the list mode in lastAction and queues a download as run() case 2. Once the download
	 * succeeds, importContacts can return to the editor in email mode or list the contacts again.
	 */
	private void refreshContacts(boolean emailMode)
	{
		contactStore.searchMode = 1;
		contactStore.sortMode = 1;
		contactStore.filterEnabled = true;
		contactStore.exactMatch = false;
		contactStore.setFilter("");

		if(!emailMode) readContacts(1);
		else  readContacts(13);

		if (recordsFound)
		{
			display.setCurrent(contactList);
			if(!emailMode) lastAction = 19;
			else lastAction = 20;
		} else {

			// No contacts
			SmsClient.showAlert(display, "", "Downloading contacts. Please wait.",
					3000);

			lastAction = emailMode ? 20 : 19;
			pendingAction = 2;
			display.setCurrent(processingForm);

			Thread t = new Thread(this);
			t.start();

		}
	}

	/**
	 * Re-lists with a partial-match filter. It uses mode 1 or 13 according to lastAction, so the
	 * list keeps the kind chosen earlier.
	 */
	private void loadContactsBy(String filter)
	{

		contactStore.searchMode = 1;
		contactStore.setFilter(filter);
		contactStore.filterEnabled = true;
		contactStore.exactMatch = false;
		if(lastAction == 19) readContacts(1);
		else readContacts(13);

		display.setCurrent(contactList);

	}

	/**
	 * Runs on the worker thread. It empties the contact store by deleting and reloading it before
	 * downloading. In email mode, success goes back to the message editor; otherwise it lists the
	 * contacts again through showContacts. On failure it returns to the editor.
	 */
	private void importContacts(boolean isForEmail)
	{

		contactStore.close();
		contactStore.deleteStore("contacts");
		SmsClient.loadStore(contactStore, "contacts");

	if(SmsClient.downloadContacts(contactStore))
	{
		if (isForEmail) SmsClient.showAlertWithTextBox(display, "", "Contacts were loaded", 3000, 1,
				messageBox);
		else
		{
			SmsClient.showAlert(display, "", "Contacts were loaded", 3000);
			showContacts();
		}
		}
	else
	{
		SmsClient.showAlertWithTextBox(display, "", "Can't load contacts", 3000, 1,
				messageBox);
	}



	}

	/**
	 * Always replaces recipients with a single entry holding the typed number, even when empty. It
	 * returns false for an empty field.
	 */
	private boolean validateRecipient() {
		boolean success = true;
		recipients = new String[1];
		recipients[0] = toField.getString();

		if (toField.getString().equals("")) {
			System.out.println("Input Validation failure");
			success = false;
		} else {
			System.out.println("Input Validation success");
		}
		return success;

	}

	/**
	 * Performs the job named by pendingAction, which commandAction sets before starting this
	 * thread. After a successful send, cases 1 and 3 close the stores and request the end screen
	 * once, returning early if it is already running.
	 */
	public final void run() {

		switch (pendingAction) {
		case 1:
		{
			String name = makePictureName();

			if (SmsClient.sendMessage(
					messageStore, recipients, subjectField.getString(),messageBox.getString(),name ,imageData, true

					)) {
				SmsClient.showAlertWithTextBox(display, "", "Message was sent successfully.", 3000,1,
						messageBox);


				System.out.println("Ide sa vypnut ");
		       	destroyApp(true);
		       	vservMidlet=this;


				if(isEndInstanceRunning){
				return;
				}
				isEndInstanceRunning=true;
				configHashTable = new Hashtable();
				configHashTable.put("staticAdOnlyOnFailure","false");
				configHashTable.put("zoneId","YOUR_ZONE_ID");
				configHashTable.put("viewMandatory","true");
				configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
				configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
				configHashTable.put("staticAdPosition","0");
				configHashTable.put("staticAdTemplate","staticAd_end.txt");
				configHashTable.put("showAds","true");

				VservManager vservManager = new VservManager(vservMidlet, configHashTable);
				vservManager.showAtEnd();

			} else {
				SmsClient.showAlertWithTextBox(display, "", "Can't send message", 3000, 1,
						messageBox);
			}

			break;
		}
		case 2:

			importContacts(lastAction == 20);

			break;

		case 3:

			// Case 3 sends only when a number was typed and SmsClient.serverUrl contains a colon.
			// Otherwise an alert returns to the recipient form.
			boolean hasRecipient = validateRecipient();
			if (hasRecipient) {
				if(SmsClient.serverUrl.indexOf(":") > -1){ //without valid server settings, show an error instead of sending
				String name = makePictureName();
				if (SmsClient.sendMessage(
						messageStore, recipients, subjectField.getString(),messageBox.getString(),name ,imageData, true)) {
					SmsClient.showAlertWithTextBox(display, "", "Message was sent successfully.",
							3000,1, messageBox);


					System.out.println("Ide sa vypnut ");

	     			destroyApp(true);

					vservMidlet=this;

					if(isEndInstanceRunning){
					return;
					}
					isEndInstanceRunning=true;
					configHashTable = new Hashtable();
					configHashTable.put("staticAdOnlyOnFailure","false");
					configHashTable.put("zoneId","YOUR_ZONE_ID");
					configHashTable.put("viewMandatory","true");
					configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
					configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
					configHashTable.put("staticAdPosition","0");
					configHashTable.put("staticAdTemplate","staticAd_end.txt");
					configHashTable.put("showAds","true");

					VservManager vservManager = new VservManager(vservMidlet, configHashTable);
					vservManager.showAtEnd();
				} else {
					SmsClient.showAlertWithTextBox(display, "", "Can't send message", 3000, 1,
							messageBox);

				}}
				else{
					Alert alert = new Alert("","Wrong server settings, please check it out !!!", null,
					AlertType.INFO);
				display.setCurrent(alert,recipientForm);
				}

			} else {
				Alert alert = new Alert("","No recipient selected.", null,
						AlertType.INFO);
					display.setCurrent(alert,recipientForm);
			}

			break;
		case 4:
			capturePicture();
			break;

		}


	}

	/**
	 * When SmsClient.dataLevel is 0, it lists contacts at once. Otherwise it opens the find form
	 * first, with lastAction set so the search lists names for messages.
	 */
	private void showContacts() {
		if (SmsClient.dataLevel == 0) {
			refreshContacts(false);
		} else {
			lastAction = 19;
			display.setCurrent(findForm);

		}

	}

	/**
	 * The email variant of showContacts: it lists only contacts with an email, or marks the find
	 * form's results for email.
	 */
	private void showContactsForEmail() {  //send multimedia email

		if (SmsClient.dataLevel == 0) {
			refreshContacts(true);
		} else {
			lastAction = 20; //send multimedia email
			display.setCurrent(findForm);

		}

	}

	/**
	 * Does nothing while VservManager.startMainApp is false, the same flag startApp uses to decide
	 * whether to run startMainApp.
	 */
	public final void pauseApp() {
		if (!VservManager.startMainApp) {
			return;
		}
		pauseMainApp();
	}

    /**
     * Does no setup; constructorMainApp builds all stores and screens.
     */
    public SnapperMIDlet() {
    }

	    /**
	     * Creates the five stores and every screen, and wires each screen's commands to this
	     * listener. Stores are created but not opened here; startMainApp opens them.
	     */
	    public void constructorMainApp()
	    {
				cameraStarted = false;
				imageData = null;

				settingsStore =new  ContactStore();
				mainStore = new ContactStore();
				contactStore = new ContactStore();
				backupStore = new ContactStore();
				messageStore =  new ContactStore();

				display = Display.getDisplay(this);

				// Contact List

				contactList = new List("Contacts", List.MULTIPLE);
				contactList.addCommand(findCommand);
				contactList.addCommand(showAllCommand);
				contactList.addCommand(sendCommand);
				contactList.addCommand(backToTextCommand);
				contactList.addCommand(addFromTelCommand);
				contactList.setCommandListener(this);

				findForm = new Form("Find");
				findForm.addCommand(backCommand);
				findForm.addCommand(findSubmitCommand);

				findField = new TextField(null, null, 40, TextField.ANY);
				findForm.append(findField);
				findForm.setCommandListener(this);

				//messageBox
				messageBox = new TextBox("Write Message", null, 300,
						TextField.ANY);
				messageBox.addCommand(nextCommand);
				messageBox.addCommand(addSubjectCommand);
				messageBox.addCommand(backToMainCommand);
				messageBox.addCommand(sendEmailCommand);
				messageBox.setCommandListener(this);

				//subjectForm
				subjectForm = new Form("Subject");
				subjectField = new TextField("Subject:", null, 40,
						TextField.ANY);
				subjectForm.append(subjectField);
				subjectForm.addCommand(backToTextCommand);
				subjectForm.addCommand(nextCommand); //send multimedia
				subjectForm.addCommand(sendEmailCommand); //send multimedia email
				subjectForm.setCommandListener(this);

				//recipientForm
				recipientForm = new Form("Recipient");
				toField = new TextField("To:*", null, 40, TextField.PHONENUMBER);
				recipientForm.append(toField);


				recipientForm.addCommand(sendRecipientCommand);
				recipientForm.addCommand(backToTextCommand);
				recipientForm.addCommand(addContactCommand);

				recipientForm.setCommandListener(this);

				//registerStatusForm

				registerStatusForm = new Form("Register status:");
				registerStatusForm.append("Please run SMS Messenger to register yourself.");

				registerStatusForm.addCommand(exitCommand);
				registerStatusForm.setCommandListener(this);

				// Processing
				processingForm = new Form("Processing:");
				processingForm.append(" \n");
				processingForm.append(" Please wait !");

				progressGauge = new Gauge(null, false, Gauge.INDEFINITE,
						Gauge.CONTINUOUS_RUNNING);
				processingForm.append(" \n");
				processingForm.append(progressGauge);

				// Menu Commands
				exitAppCommand = new Command("Exit", Command.EXIT, 0);
				takePictureCommand = new Command("Take a picture",
						Command.OK, 0);
				backCameraCommand = new Command("Back", Command.BACK, 0);
				saveSettingsCommand = new Command("Save Settings",
						Command.OK, 1);
				captureCommand = new Command("Capture", Command.SCREEN, 0);
				savePictureCommand = new Command("Save a picture",
						Command.OK, 2);

				settingsCommand = new Command("Settings", Command.OK, 3);
				helpCommand = new Command("Help", Command.OK, 5);
				formatsCommand = new Command("Suported formats",
						Command.OK, 4);

				// Settings Form
				settingsForm = new Form("Settings");



				formatChoice= new ChoiceGroup(null,ChoiceGroup.EXCLUSIVE);
				formatChoice.append("Default",null);




				// Help Form
				helpForm = new Form("Help");
				StringBuffer informBuffer;
				informBuffer = new StringBuffer();

				informBuffer.append("Send MMS:\n");
				informBuffer.append("- Options > Take a picture\n");
				informBuffer.append("- Options > Capture\n");
				informBuffer.append("- Wait for system message (first time only)\n");
				informBuffer.append("- Options > Send a picture\n");
				informBuffer.append("- Write text (if required)\n");
				informBuffer.append("- Press Next\n");
				informBuffer.append("- Select recipient(s)\n");
				informBuffer.append("- Press Send\n\n");
				informBuffer.append("Send MMS to Email:\n");
				informBuffer.append("- Options > Take a picture\n");
				informBuffer.append("- Options > Capture\n");
				informBuffer.append("- Wait for system message (first time only)\n");
				informBuffer.append("- Options > Send to Email\n");
				informBuffer.append("- Select recipient(s)\n");
				informBuffer.append("- Press Send\n\n");
				informBuffer.append("Send Flash MMS:\n");
				informBuffer.append("- Options > Take a picture\n");
				informBuffer.append("- Options > Capture\n");
				informBuffer.append("- Wait for system message (first time only)\n");
				informBuffer.append("- Options > Send a picture\n");
				informBuffer.append("- Write text (if required)\n");
				informBuffer.append("- Options > Add subject\n");
				informBuffer.append("- Type '@'\n");
				informBuffer.append("- Press Nextv");
				informBuffer.append("- Select recipient(s)\n");
				informBuffer.append("- Press Send");

				helpForm.append(informBuffer.toString());
				helpForm.addCommand(backCameraCommand);
				helpForm.setCommandListener(this);

				// The form.
				sendForm = new Form("Send MMS");
				sendForm.addCommand(exitAppCommand);

				// Camera commands and the settings fields are set up only when the device reports
				// snapshot encodings. Otherwise the main form shows a notice and offers only Exit.
				String encodings = System.getProperty("video.snapshot.encodings");
				if (encodings != null && encodings.length() > 0)
				{
					System.out.println("Pred getCameraMode");
					// Defaults used when no saved settings exist: jpeg at 320x240.
					encodingField = new TextField("Encoding", "jpeg",30, TextField.ANY);

					widthField = new TextField("Width", "320", 30, TextField.NUMERIC);
					heightField = new TextField("Height", "240", 30, TextField.NUMERIC);

					settingsForm.append(encodingField);
					settingsForm.append(widthField);
					settingsForm.append(heightField);

					settingsForm.addCommand(backCameraCommand);
					settingsForm.addCommand(saveSettingsCommand);
					settingsForm.setCommandListener(this);

					sendForm.append("Press Options > Take a picture.");
					sendForm.addCommand(takePictureCommand);
					sendForm.addCommand(settingsCommand);
					sendForm.addCommand(helpCommand);
					sendForm.addCommand(formatsCommand);
				}
				else
				{
					sendForm.append("Send MMS cannot use this device to take pictures.");
				}
				sendForm.setCommandListener(this);






}

    //start with vserv
    protected void startApp()
    {
    	// When VservManager.startMainApp is set, the main app starts here. Otherwise the start
    	// screen is requested once, and the guard flag makes repeated startApp calls return early.
    	if (VservManager.startMainApp)//main app will be started from VservManager
    	{

    	startMainApp();

    	}
    	else
    	{
    		if(isStartInstanceRunning){
    			return;
    			}

    			isStartInstanceRunning=true;
    			configHashTable = new Hashtable();
    			configHashTable.put("staticAdOnlyOnFailure","false");
    			configHashTable.put("staticAdTemplate","staticAd_start.txt");
    			configHashTable.put("zoneId","YOUR_ZONE_ID");
    			configHashTable.put("viewMandatory","true");
    			configHashTable.put("staticAdPosition","0");
    			configHashTable.put("staticAdResource","Your_Resource_Name.Extention");

    	//
    	//VALUE = PIPE SEPARATED
    	//
    			configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
    			configHashTable.put("showAds","true");

    			VservManager vservManager = new VservManager(this, configHashTable);

    			vservManager.showAtStart();

    	}
    }
}

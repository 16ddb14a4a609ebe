package pack;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

/**
 *  Class implements SMS Messenger MIDlet: registers the user and runs the
 *  delivery daemon
 */
public class SMSMessenger extends MIDlet
  implements CommandListener, Runnable
{
//    Display of this MIDlet
    private Display display;
//    Registration store object
    private ContactStore userStore;
//    Contact store object
    private ContactStore contactStore;
//    Settings store object
    private ContactStore settingsStore;
//    Form to enter registration data
    private Form registerForm;
//    Login of the user
    private TextField loginField;
//    Password of the user
    private TextField passwordField;
//    Phone number of the user
    private TextField phoneField;
//    Server address
    private TextField serverField;
//    Form with the registered login
    private Form statusForm;
//    Timer of the delivery daemon
    private static Timer timer;
//    Application state, 6 while nobody is registered
    private static int state;
//    True while the delivery daemon runs
    private static boolean sending;
//   Exit command
    private final static Command exitCommand = new Command("Exit", Command.EXIT, 6);
//    Register command
    private final static Command registerCommand =
      new Command("Register", Command.OK, 1);

    public SMSMessenger()
    {
        display = Display.getDisplay(this);
        userStore = new ContactStore();
        contactStore = new ContactStore();
        settingsStore = new ContactStore();
        registerForm = new Form("Registration");
        loginField = new TextField("Login", null, 40, TextField.ANY);
        passwordField = new TextField("Password", null, 40, TextField.PASSWORD);
        phoneField = new TextField("Phone number", null, 40, TextField.PHONENUMBER);
        serverField = new TextField("Server address", null, 200, TextField.ANY);
        registerForm.append(loginField);
        registerForm.append(passwordField);
        registerForm.append(phoneField);
        registerForm.append(serverField);
        registerForm.addCommand(registerCommand);
        registerForm.addCommand(exitCommand);
        registerForm.setCommandListener(this);
        statusForm = new Form("Register status:");
        statusForm.addCommand(exitCommand);
        statusForm.setCommandListener(this);
    }

    protected void startApp()
    {
//        Open the suite's stores
        SmsClient.loadStores(userStore, contactStore, settingsStore);
        serverField.setString(SmsClient.serverUrl);
        if (SmsClient.loadRegistration(userStore))
        {
            showStatus();
        }
        else
        {
            state = 6;
            display.setCurrent(registerForm);
        }
//        Schedule the delivery daemon
        timer = new Timer();
        timer.schedule(new SMSMessengerClosure(this), getInterval(this));
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        timer.cancel();
        userStore.close();
        contactStore.close();
        settingsStore.close();
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == exitCommand)
        {
            destroyApp(true);
            notifyDestroyed();
        }
        else if (c == registerCommand)
        {
            register();
        }
    }

//    Saves the registration and settings records and reads them back
    private void register()
    {
        String login = loginField.getString();
        String password = passwordField.getString();
        if (login.equals("") || password.equals(""))
        {
            SmsClient.showAlert(display, "", "Please enter login and password.", 3000);
            return;
        }
        String[] user = new String[] {"" + System.currentTimeMillis(), login,
          password, phoneField.getString(), ""};
        SmsClient.writeRecord(userStore, user, 0, true);
//        Server as server and backup server, other settings at their defaults
        settingsStore.close();
        settingsStore.deleteStore("settings");
        settingsStore.open("settings");
        String[] settings = new String[] {serverField.getString(),
          serverField.getString(), "0", "0", "0", "0", "40", "0", "0", "0", "0", "0"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try
        {
            dos.writeLong(System.currentTimeMillis());
            for (int i = 0; i < settings.length; i++)
            {
                dos.writeUTF(settings[i]);
            }
            settingsStore.addRecord(out);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
        SmsClient.loadStores(userStore, contactStore, settingsStore);
        SmsClient.loadRegistration(userStore);
        showStatus();
    }

//    Shows the registered login
    private void showStatus()
    {
        state = 0;
        statusForm.deleteAll();
        statusForm.append("Registered as " + SmsClient.registeredLogin);
        display.setCurrent(statusForm);
    }

//    Starts one round of the delivery daemon
    public void startDaemon()
    {
        new Thread(this).start();
    }

//    Delivery daemon: refreshes the contact store from the server
    public void run()
    {
        contactStore.close();
        contactStore.deleteStore("contacts");
        SmsClient.loadStore(contactStore, "contacts");
        SmsClient.downloadContacts(contactStore);
        setSending(false);
    }

    public static long getInterval(SMSMessenger owner)
    {
        return SmsClient.waitTime * 1000L;
    }

    public static int getState()
    {
        return state;
    }

    public static boolean isSending()
    {
        return sending;
    }

    public static void setSending(boolean isSending)
    {
        sending = isSending;
    }

    public static Timer getTimer()
    {
        return timer;
    }
}

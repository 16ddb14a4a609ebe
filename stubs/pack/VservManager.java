/*
 * Stand-in for the Vserv ad SDK's VservManager (an ad service, not rebuilt here): it shows no ad.
 * showAtStart() sets the MIDlet's main app going as the SDK does once its start ad is over,
 * showAtEnd() ends the MIDlet. It goes into the suite JAR, as the SDK does.
 */
package pack;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
    // True once the main app of the running MIDlet was set going
    public static boolean startMainApp;

    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        startMainApp = true;
        try {
            midlet.getClass().getMethod("constructorMainApp").invoke(midlet);
            midlet.getClass().getMethod("startMainApp").invoke(midlet);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}

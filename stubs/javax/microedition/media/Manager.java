/*
 * Stand-in for MMAPI's Manager with a camera (a device MicroEmulator has not, whose own Manager
 * gives no capture player). It goes on the emulator's classpath ahead of microemulator.jar.
 * createPlayer("capture://video") gives a player whose VideoControl shows no video and whose
 * snapshot is the bytes of the picture file named by the system property camera.picture.
 */
package javax.microedition.media;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.VideoControl;

public final class Manager {
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.equals("capture://video")) {
            throw new MediaException("No player for " + locator);
        }
        return (Player) Proxy.newProxyInstance(Manager.class.getClassLoader(),
                new Class[] {Player.class, VideoControl.class}, (camera, method, args) -> {
                    if (method.getName().equals("getControl")) {
                        return args[0].equals("VideoControl") ? camera : null;
                    }
                    if (method.getName().equals("getSnapshot")) {
                        try {
                            return Files.readAllBytes(Paths.get(System.getProperty("camera.picture")));
                        } catch (IOException | RuntimeException e) {
                            throw new MediaException("No picture: " + e);
                        }
                    }
                    return null;
                });
    }
}

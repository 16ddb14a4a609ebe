/*
 * Stand-in for MMAPI's Manager with a camera (a device MicroEmulator has not, whose own Manager
 * gives no capture player). It goes on the emulator's classpath ahead of microemulator.jar.
 * createPlayer("capture://video") gives a player whose VideoControl shows no video and whose
 * snapshot is the picture file named by the system property camera.picture: as it is for the
 * default type, else in the encoding, width and height asked for. The player can't be realized
 * while that file can't be read (the camera is not there).
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

public final class Manager {
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.equals("capture://video")) {
            throw new MediaException("No player for " + locator);
        }
        return (Player) Proxy.newProxyInstance(Manager.class.getClassLoader(),
                new Class[] {Player.class, VideoControl.class}, (camera, method, args) -> {
                    if (method.getName().equals("realize")
                            && !Files.isReadable(Paths.get(System.getProperty("camera.picture", "")))) {
                        throw new MediaException("No camera");
                    }
                    if (method.getName().equals("getControl")) {
                        // Only the bare name "VideoControl" gives the control here; MMAPI also
                        // accepts the fully qualified name, which gets null in this stub.
                        return args[0].equals("VideoControl") ? camera : null;
                    }
                    if (method.getName().equals("getSnapshot")) {
                        try {
                            byte[] picture = Files.readAllBytes(Paths.get(System.getProperty("camera.picture")));
                            return args[0] == null ? picture : snapshot(picture, (String) args[0]);
                        } catch (IOException | RuntimeException e) {
                            throw new MediaException("No picture: " + e);
                        }
                    }
                    // Other calls do nothing here; one with a primitive result, such as getState,
                    // throws NullPointerException, unlike a real player.
                    return null;
                });
    }

    // The picture in the type asked for, as "encoding=jpeg&width=320&height=240"
    private static byte[] snapshot(byte[] picture, String imageType) throws IOException, MediaException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
        String encoding = null;
        int width = image.getWidth(), height = image.getHeight();
        for (String parameter : imageType.split("&")) {
            String value = parameter.substring(parameter.indexOf('=') + 1);
            if (parameter.startsWith("encoding=")) {
                encoding = value;
            } else if (parameter.startsWith("width=")) {
                width = Integer.parseInt(value);
            } else if (parameter.startsWith("height=")) {
                height = Integer.parseInt(value);
            }
        }
        BufferedImage snapshot = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        snapshot.createGraphics().drawImage(image, 0, 0, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (encoding == null || !ImageIO.write(snapshot, encoding, out)) {
            throw new MediaException("Unsupported image type " + imageType);
        }
        return out.toByteArray();
    }
}

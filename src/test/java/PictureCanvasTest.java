/*
 * Drives a PictureCanvas holding a 400x300 image and reads its private offsetX, offsetY and
 * panThread fields by reflection. One test pans by held keys, single keys and drags, and checks
 * that each offset stays between w - 400 (or h - 300) and 0. The other follows the pan thread as
 * the canvas is hidden and shown.
 */
import pack.PictureCanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** PictureCanvas (L1): a picture larger than the screen, centred, panned by keys and drags up to its edges. */
public class PictureCanvasTest {
    static String offset(PictureCanvas canvas) {
        return Emu.field(canvas, PictureCanvas.class, "offsetX") + "," + Emu.field(canvas, PictureCanvas.class, "offsetY");
    }

    @Test
    public void keysAndDragsPanThePictureNeverPastItsEdges() throws Exception {
        Emu.start();
        PictureCanvas canvas = new PictureCanvas(Image.createImage(400, 300), "");
        int w = canvas.getWidth(), h = canvas.getHeight();
        // For the centred start, Java's integer division truncates toward zero, so a
        // 240-pixel-wide screen gives (240 - 400) / 2 = -80.
        assertEquals((w - 400) / 2 + "," + (h - 300) / 2, offset(canvas));
        int right = canvas.getKeyCode(Canvas.RIGHT);
        canvas.keyPressed(right);
        // RIGHT lowers offsetX toward w - 400, its lowest value. The loop stops there or after 400
        // turns. It calls keyRepeated if the canvas reports repeats; otherwise it only waits 10
        // ms, so the held key must pan by itself.
        for (int i = 0; i < 400 && !offset(canvas).startsWith(w - 400 + ","); i++) {
            if (canvas.hasRepeatEvents()) canvas.keyRepeated(right); else Thread.sleep(10);
        }
        canvas.keyReleased(right);
        Thread.sleep(50);
        assertEquals(w - 400 + "," + (h - 300) / 2, offset(canvas));
        PictureCanvas.applyKey(canvas, Canvas.LEFT);
        PictureCanvas.applyKey(canvas, Canvas.DOWN);
        // At x = w - 400, LEFT raises x by one pixel and DOWN lowers y by one.
        assertEquals(w - 399 + "," + ((h - 300) / 2 - 1), offset(canvas));
        canvas.pointerPressed(0, 0);
        canvas.pointerDragged(1000, 1000);
        assertEquals("0,0", offset(canvas));
        canvas.pointerDragged(-5000, -5000);
        assertEquals(w - 400 + "," + (h - 300), offset(canvas));
        PictureCanvas.applyKey(canvas, Canvas.RIGHT);
        assertEquals(w - 400 + "," + (h - 300), offset(canvas));
    }

    @Test
    public void panThreadEndsWhenHiddenAndStartsAgainWhenShown() throws Exception {
        Emu.start();
        PictureCanvas canvas = new PictureCanvas(Image.createImage(400, 300), "");
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(canvas);
        Emu.waitFor(d -> d == canvas);
        Thread shown = (Thread) Emu.field(canvas, PictureCanvas.class, "panThread");
        display.setCurrent(new Form("Other"));
        Emu.waitTitle("Other");
        shown.join(2000);
        assertFalse(shown.isAlive());
        display.setCurrent(canvas);
        Emu.waitFor(d -> d == canvas);
        assertTrue(((Thread) Emu.field(canvas, PictureCanvas.class, "panThread")).isAlive());
    }
}

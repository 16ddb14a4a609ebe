/*
 * Shows an image on a canvas and lets the user pan it with game keys or pointer drags, keeping the
 * image's top-left corner as a pixel offset. Each move changes offsetX and offsetY and calls
 * repaint. paint draws the image into an off-screen buffer at that offset, then copies the buffer
 * to the screen. On devices without key repeat events, a helper thread keeps moving the image
 * while a key is held. hideNotify stops that thread and showNotify starts a new one.
 */
package pack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PictureCanvas extends Canvas {
    /**
     * Sizes are read once when the canvas is built. For an image larger than the canvas, panning
     * keeps each offset between canvas size minus image size and zero, so no image edge moves
     * inside the screen.
     */
    private int canvasWidth = getWidth(), canvasHeight = getHeight(), imageWidth, imageHeight, offsetX, offsetY;
    private int pointerDragX = 0, pointerDragY = 0;
    private PanThread panThread;

    private Image image, buffer;
    private Graphics graphics;
    private String text;

    // Keeps scrolling the picture while a key is held on devices without repeat events
    private class PanThread extends Thread {
        private boolean stopped = false;
        private int pendingKey;

        public final synchronized void press(int key) {
            pendingKey = getGameAction(key);
        }

        /**
         * The pending action is cleared only when the released key maps to it, so releasing an
         * older key does not stop a newer one.
         */
        public final synchronized void release(int key) {
            if (getGameAction(key) == pendingKey)
                pendingKey = 0;
        }

        public final void run() {
            while (!stopped) {
                while (pendingKey == 0 && !stopped)
                    yield();
                // The 10 ms sleep sets the pan speed at one pixel per pass. Because the sleep
                // holds this object's lock, press and release wait until it ends.
                synchronized (this) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }

                }

                moveByKey(pendingKey);
            }
        }
    }

    public PictureCanvas(Image image, String text) {
        this.text = text;

        this.image = image;

        this.imageWidth = this.image.getWidth();
        this.imageHeight = this.image.getHeight();
        // Centres the image: a 300-pixel-wide image on a 176-pixel canvas gives offsetX = (176 -
        // 300) / 2 = -62.
        this.offsetX = (canvasWidth - imageWidth) / 2;
        this.offsetY = (canvasHeight - imageHeight) / 2;

        this.buffer = Image.createImage(canvasWidth, canvasHeight);

        this.graphics = buffer.getGraphics();
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        panThread = new PanThread();
        panThread.start();
    }

    // Ends the panning thread while the picture is hidden
    protected void hideNotify() {
        panThread.stopped = true;
    }

    // Starts it again when the picture is shown again
    protected void showNotify() {
        // On the first show, the thread started by the constructor is still running. A new thread
        // is made only after hideNotify has stopped the old one.
        if (panThread.stopped) {
            panThread = new PanThread();
            panThread.start();
        }
    }

    public final void paint(Graphics graphics) {
        this.graphics.drawImage(image, this.offsetX, this.offsetY, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(255, 255, 255);
        graphics.drawString(offsetX + " " + offsetY, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (text.equals("")) {
            graphics.drawString(offsetX + " " + offsetY, 0, 0, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawString(text, 0, 12, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("Can't display", 0, 24, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("as Picture!", 0, 36, Graphics.LEFT | Graphics.TOP);
        }
    }

    public final void keyRepeated(int keyCode) {
        if (hasRepeatEvents())
            moveByKey(getGameAction(keyCode));
    }

    public final void keyPressed(int keyCode) {
        if (!hasRepeatEvents())
            panThread.press(keyCode);
        moveByKey(getGameAction(keyCode));
    }

    public final void keyReleased(int keyCode) {
        if (!hasRepeatEvents())
            panThread.release(keyCode);
    }

    /**
     * UP and LEFT raise an offset one pixel toward zero, and DOWN and RIGHT lower it toward canvas
     * size minus image size. On a 208-pixel-high canvas, a 300-pixel-high image keeps offsetY
     * between -92 and 0. Any other action, including 0, only repaints.
     */
    private void moveByKey(int key) {
        switch (key) {
            case UP:
                if (this.offsetY < 0)
                    this.offsetY++;
                break;
            case DOWN:
                if (this.offsetY > canvasHeight - imageHeight)
                    this.offsetY--;
                break;
            case LEFT:
                if (this.offsetX < 0)
                    this.offsetX++;
                break;
            case RIGHT:
                if (this.offsetX > canvasWidth - imageWidth)
                    this.offsetX--;
                break;
        }
        repaint();
    }

    public final void pointerPressed(int x, int y) {
        if (hasPointerEvents()) {
            this.pointerDragX = x;
            this.pointerDragY = y;
        }
    }

    public final void pointerDragged(int x, int y) {
        if (hasPointerMotionEvents()) {
            // Adds the movement since the last event, then clamps to the range used by moveByKey.
            // The zero bound is checked first, so for an image smaller than the canvas a positive
            // offset becomes 0 and any other value becomes canvas size minus image size.
            this.offsetY += y - this.pointerDragY;
            this.offsetX += x - this.pointerDragX;
            this.pointerDragX = x;
            this.pointerDragY = y;
            if (this.offsetY > 0) {
                this.offsetY = 0;
            } else if (this.offsetY < canvasHeight - imageHeight) {
                this.offsetY = canvasHeight - imageHeight;
            }
            if (this.offsetX > 0) {
                this.offsetX = 0;
            } else if (this.offsetX < canvasWidth - imageWidth) {
                this.offsetX = canvasWidth - imageWidth;
            }
            repaint();
        }
    }

    public static void applyKey(PictureCanvas canvas, int key) {
        canvas.moveByKey(key);
    }
}

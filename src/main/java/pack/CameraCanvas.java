package pack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

/**
 *  Canvas showing the camera video of Send MMS
 */
public class CameraCanvas extends Canvas
{
//    Send MMS MIDlet taking the pictures
    private SnapperMIDlet midlet;

    public CameraCanvas(SnapperMIDlet midlet, VideoControl vc)
    {
        this.midlet = midlet;
//        Show the video on this canvas, over its whole size
        vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
        vc.setDisplayLocation(0, 0);
        try
        {
            vc.setDisplaySize(getWidth(), getHeight());
        }
        catch (MediaException e)
        {
            e.printStackTrace();
        }
        vc.setVisible(true);
    }

    public void paint(Graphics g)
    {
//        Background under the video
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public void keyPressed(int keyCode)
    {
//        Fire key captures the picture as the Capture command does
        if (getGameAction(keyCode) == FIRE)
        {
            midlet.capturePicture();
        }
    }
}

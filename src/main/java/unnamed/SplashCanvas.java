/*
 * Shows a splash screen: the given image is cut into left and right halves that slide toward an 84
 * by 103 area centred on screen over ten frames, then hold until frame 30, when the wallet's main
 * screen is shown. The constructor starts a thread that advances the shared frame counter every
 * 100 ms and requests a repaint. Paint reads that counter and ends the loop by clearing running.
 * Pressing or holding FIRE ends the splash early the same way.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import osa.ora.MyWallet;

public final class SplashCanvas extends Canvas implements Runnable {
    public MyWallet      wallet;
    public int           screenWidth;
    public int           screenHeight;
    public int           offsetX;
    public int           offsetY;
    public Thread        animThread = new Thread(this);
    public boolean       running = true;
    public Image         leftImage = null;
    public Image         rightImage = null;
    public int           frame = 0;

    public SplashCanvas(Image image, MyWallet wallet) {
        this.leftImage = image;
        this.wallet = wallet;
        screenWidth = getWidth();
        screenHeight = getHeight();
        // On a 128 px wide screen, (128 - 84) / 2 gives offsetX 22.
        offsetX = (screenWidth - 84) / 2;
        offsetY = (screenHeight - 103) / 2;
        // split the splash image into two halves that slide in from opposite sides
        rightImage = Image.createImage(leftImage, leftImage.getWidth() / 2, 0, leftImage.getWidth() / 2, leftImage.getHeight(), Sprite.TRANS_NONE);
        // The left half takes the remaining width, so on an odd width such as 85 it gets 43
        // columns and the right half gets 42.
        leftImage = Image.createImage(leftImage, 0, 0, leftImage.getWidth() - rightImage.getWidth(), leftImage.getHeight(), Sprite.TRANS_NONE);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        animThread.start();
    }

    public final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if(frame<10) {
            // At frame 0 each half sits 100 px from its resting place and moves 10 px closer per
            // frame. Frame 10 falls to the resting branch.
            g.drawImage(leftImage, offsetX-100 + frame*10, offsetY, Graphics.LEFT | Graphics.TOP);
            g.drawImage(rightImage, offsetX + rightImage.getWidth() + 100-frame*10, offsetY, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(leftImage, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
            g.drawImage(rightImage, offsetX + rightImage.getWidth(), offsetY, Graphics.LEFT | Graphics.TOP);
        }
        // Thirty 100 ms ticks put this about three seconds after start.
        if(frame >= 30) {
            running = false;
            wallet.goMain();
        }
    }

    public final void run() {
        while (running) {
            try {
                Thread.sleep(100);
                // The frame advances only when the sleep finishes without an exception.
                frame++;
            } catch (Exception rien) {
            }
            repaint();
        }
    }

    public final void keyPressed(int key) {
		int action = getGameAction(key);
		if(action == Canvas.FIRE)
		{
			running = false;
			wallet.goMain();
		}
		
	}

    public final void keyRepeated(final int key) {
        int action = getGameAction(key);
		if(action == Canvas.FIRE)
		{
			running = false;
			wallet.goMain();
		}
    }
}

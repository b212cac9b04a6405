package osa.ora;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.SplashCanvas;

/** Starts MyWallet in MicroEmulator's headless host and steps through its screens as a user does. */
class Phone {
    static final File HOME;

    static {
        try {
            HOME = java.nio.file.Files.createTempDirectory("wallet-home").toFile();
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("user.home", HOME.getPath());
        System.setProperty("java.awt.headless", "true");
    }

    final MIDlet midlet;
    private Displayable fired;

    /** A fresh MIDlet; with keepRms its RMS is kept in files under HOME, else in memory. */
    Phone(boolean keepRms) throws Exception {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", keepRms ? "file" : "memory", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", "osa.ora.MyWallet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        if (!(midlet instanceof MyWallet) || midlet == before) {
            throw new IllegalStateException("MyWallet did not start");
        }
    }

    /** A fresh MIDlet past the splash and the first-run password form, on its main menu. */
    static Phone withPassword(String password) throws Exception {
        Phone phone = new Phone(false);
        phone.skipSplash();
        phone.screen("Change Password");
        phone.type(password, password);
        phone.fire("Apply", null);
        phone.dismiss("Applying new password ...", "Free Secure Wallet");
        return phone;
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    void skipSplash() throws Exception {
        SplashCanvas splash = (SplashCanvas) screen(null);
        splash.keyPressed(splash.getKeyCode(Canvas.FIRE));
    }

    /** Waits for a screen with this title (any title when null) other than the one a command was last fired on. */
    Displayable screen(String title) throws InterruptedException {
        return await(Displayable.class, title);
    }

    private Displayable await(Class<?> type, String title) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Displayable d = current();
            if (type.isInstance(d) && d != fired && (title == null || title.equals(d.getTitle()))) {
                return d;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected screen '" + title + "', shown: " + (d == null ? null : d.getTitle()));
            }
            Thread.sleep(20);
        }
    }

    /** Waits for an alert with this text, presses its OK and waits for the next screen. */
    Displayable dismiss(String text, String next) throws Exception {
        Alert alert = (Alert) await(Alert.class, null);
        if (!text.equals(alert.getString())) {
            throw new AssertionError("expected alert '" + text + "', shown: '" + alert.getString() + "'");
        }
        return fire(Alert.DISMISS_COMMAND, next);
    }

    /** Fills the text fields of the current form in order. */
    void type(String... values) {
        Form form = (Form) current();
        int next = 0;
        for (int i = 0; i < form.size() && next < values.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(values[next++]);
            }
        }
    }

    /** Selects the row of the n-th choice group of the current form. */
    void choose(int group, int row) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof ChoiceGroup && group-- == 0) {
                ((ChoiceGroup) form.get(i)).setSelectedIndex(row, true);
            }
        }
    }

    /** The texts of the current form's items, or the rows of the current list. */
    Vector<String> texts() {
        Vector<String> texts = new Vector<String>();
        Displayable d = current();
        if (d instanceof List) {
            for (int i = 0; i < ((List) d).size(); i++) {
                texts.add(((List) d).getString(i));
            }
        } else {
            for (int i = 0; i < ((Form) d).size(); i++) {
                Item item = ((Form) d).get(i);
                String label = item.getLabel();
                texts.add(label == null && item instanceof StringItem ? ((StringItem) item).getText() : label);
            }
        }
        return texts;
    }

    /** Moves the selection of the current list to this row. */
    void select(String row) {
        int index = texts().indexOf(row);
        if (index < 0) {
            throw new AssertionError("no row '" + row + "' in " + texts());
        }
        ((List) current()).setSelectedIndex(index, true);
    }

    /** Picks a row of the current implicit list and waits for the next screen, unless next is null. */
    Displayable pick(String row, String next) throws Exception {
        select(row);
        return fire(List.SELECT_COMMAND, next);
    }

    /** Fires the command with this label on the current screen and waits for the next one, unless next is null. */
    Displayable fire(String label, String next) throws Exception {
        for (Object c : (Vector<?>) call("getCommands")) {
            if (label.equals(((Command) c).getLabel())) {
                return fire((Command) c, next);
            }
        }
        throw new AssertionError("no command '" + label + "' on " + current().getTitle());
    }

    private Displayable fire(Command command, String next) throws Exception {
        fired = current();
        ((CommandListener) call("getCommandListener")).commandAction(command, fired);
        return next == null ? null : screen(next);
    }

    private Object call(String name) throws Exception {
        Method method = Displayable.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(current());
    }

    /** Pauses and resumes the MIDlet, as the phone does around a call. */
    void pauseAndResume() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        fired = current();
        MIDletBridge.getMIDletAccess(midlet).startApp();
    }

    boolean ended() {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }
}

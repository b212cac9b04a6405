/*
 * End-to-end tests of the wallet MIDlet, each driving its screens the way a user would through a
 * Phone that starts it in MicroEmulator's headless host and fires commands on the current screen.
 * The static helpers chain common screen sequences such as adding, reading, logging in, setting
 * the forced password, exporting and importing. Most of them start and end on the main menu titled
 * MENU, so they can be called back to back. Most tests begin from Phone.withPassword, which has
 * passed the first-run password form and uses in-memory RMS. pauseAndResume is the way the tests
 * bring up the login form. Exported files land under Phone.HOME and are deleted by the tests that
 * make them.
 */
package osa.ora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.SplashCanvas;

/** Each job of the wallet, driven through its screens in MicroEmulator's headless host. */
public class MyWalletTest {
    /**
     * Title of the main menu in English; every wait for the menu uses it, except the Arabic
     * settings test, where the title changes.
     */
    static final String MENU = "Free Secure Wallet";
    /**
     * The same alert text is expected both for empty fields and for two new passwords that differ.
     */
    static final String NEW_PASSWORD_ERROR = "Please enter valid password and ensure both new password field(s) are identical!";

    /**
     * Must be called on the main menu. The title and content go into the form's text fields in
     * order. Save waits for nothing because an alert comes next, and dismissing that alert leads
     * back to the menu.
     */
    static void addEntry(Phone phone, String title, String content) throws Exception {
        phone.pick("Add New Entry", "Add New Entry");
        phone.type(title, content);
        phone.fire("Save", null);
        phone.dismiss("Saving Data, please wait ....", MENU);
    }

    /** Reads an entry through the entries list, and goes back to the menu. */
    static String read(Phone phone, String title) throws Exception {
        phone.pick("List Entries", "List Entries");
        phone.pick(title, title);
        // The entry view shows the content as its first item, so its label or StringItem text is
        // the stored value.
        String content = phone.texts().get(0);
        // Two Backs are needed: the entry view returns to the list, and the list returns to the
        // menu.
        phone.fire("Back", "List Entries");
        phone.fire("Back", MENU);
        return content;
    }

    /**
     * Waits for the login form but waits for nothing after Login. Callers pick the next check
     * themselves: the menu on success, a new login form on failure, or an ended MIDlet.
     */
    static void login(Phone phone, String password) throws Exception {
        phone.screen("Login");
        phone.type(password);
        phone.fire("Login", null);
    }

    /**
     * Fills only the first two text fields, which fits the form only before a forced password
     * exists. Once one is set, the form opens with Current Password, as the test at 282 shows.
     */
    static void setForcedPassword(Phone phone, String password) throws Exception {
        phone.pick("Set Forced Password", "Set Forced Password");
        phone.type(password, password);
        phone.fire("Apply", null);
        phone.dismiss("Applying new password ...", MENU);
    }

    static File export(Phone phone) throws Exception {
        phone.pick("Export Data into File", "Select Folder To Export Into");
        phone.select("c/");
        phone.fire("Apply", null);
        Calendar now = Calendar.getInstance();
        // The name joins day, month and year with no padding, and adds 1 because Calendar.MONTH
        // counts from 0. A day of 5 and a MONTH of 2 give "c/FSW53" followed by the year.
        String path = "c/FSW" + now.get(Calendar.DAY_OF_MONTH) + (now.get(Calendar.MONTH) + 1) + now.get(Calendar.YEAR) + ".fsw";
        phone.dismiss("Data Exported Successfully In The File " + path, MENU);
        // The emulated c/ root maps to this folder under HOME, which the static block of Phone
        // made user.home.
        return new File(Phone.HOME, ".microemulator/filesystem/" + path);
    }

    /** Opens the import form of the file, through the file browser. */
    static void openImport(Phone phone, File file) throws Exception {
        phone.pick("Import Data from File", "Select File To Import");
        // Opening a folder keeps the browser title. The file row is then selected, and Apply opens
        // the form titled with its path.
        phone.pick("c/", "Select File To Import");
        phone.select("c/" + file.getName());
        phone.fire("Apply", "Import File: c/" + file.getName());
    }

    /**
     * Must be called on the import form. The password goes into its text field and the priority
     * row into its first choice group. The wait is left out because an alert follows on success or
     * on a wrong password.
     */
    static void importWith(Phone phone, String password, int priority) throws Exception {
        phone.type(password);
        phone.choose(0, priority);
        phone.fire("Apply", null);
    }

    /**
     * texts() builds a new Vector, so sorting it leaves the screen as it is. This is for rows
     * whose order the code does not fix.
     */
    static List<String> sorted(Phone phone) {
        List<String> rows = phone.texts();
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void splashEndsByItselfOnTheFirstRunPasswordForm() throws Exception {
        // In-memory RMS means no password is stored yet, so the first-run path is taken.
        Phone phone = new Phone(false);
        assertTrue(phone.screen(null) instanceof SplashCanvas);
        // No key is pressed here; the splash has to hand over to the password form within screen's
        // 10-second wait.
        phone.screen("Change Password");
        assertEquals(Arrays.asList("Enter New Password", "Re-enter New Password"), phone.texts());
    }

    @Test
    public void firstPasswordOpensTheFullMenu() throws Exception {
        Phone phone = Phone.withPassword("pw");
        assertEquals(Arrays.asList("List Entries", "Add New Entry", "Change Password", "Set Forced Password",
                "Export Data into File", "Import Data from File", "Settings", "About", "Exit"), phone.texts());
    }

    @Test
    public void newPasswordMustBeGivenTwiceAlike() throws Exception {
        Phone phone = new Phone(false);
        phone.skipSplash();
        phone.screen("Change Password");
        // Apply with both fields empty gives the same alert as a mismatch, and dismissing it
        // returns to the form.
        phone.fire("Apply", null);
        phone.dismiss(NEW_PASSWORD_ERROR, "Change Password");
        phone.type("one", "two");
        phone.fire("Apply", null);
        phone.dismiss(NEW_PASSWORD_ERROR, "Change Password");
    }

    @Test
    public void loginWithWrongThenRightPassword() throws Exception {
        Phone phone = Phone.withPassword("pw");
        // pauseAndResume marks the menu as the fired screen, so the next wait skips it and finds
        // the login form.
        phone.pauseAndResume();
        login(phone, "bad");
        // The wait skips the form that Login was fired on, so this passes only if the app shows a
        // new login form carrying the error text.
        phone.screen("Login");
        assertTrue(phone.texts().contains("Incorrect password!"));
        phone.type("pw");
        phone.fire("Login", MENU);
        // Nine rows means the full menu, as listed in firstPasswordOpensTheFullMenu.
        assertEquals(9, phone.texts().size());
    }

    @Test
    public void thirdWrongLoginEndsTheMidlet() throws Exception {
        Phone phone = Phone.withPassword("pw");
        phone.pauseAndResume();
        login(phone, "bad");
        login(phone, "bad");
        // Two wrong passwords keep the MIDlet running, and the third ends it; ended() is true once
        // its context is gone.
        assertFalse(phone.ended());
        login(phone, "bad");
        assertTrue(phone.ended());
    }

    @Test
    public void exitOnTheLoginFormEndsTheMidlet() throws Exception {
        Phone phone = Phone.withPassword("pw");
        phone.pauseAndResume();
        phone.screen("Login");
        phone.fire("Exit", null);
        assertTrue(phone.ended());
    }

    @Test
    public void forcedLoginShowsTheReducedMenuAndNoEntries() throws Exception {
        Phone phone = Phone.withPassword("pw");
        // A real entry is stored and read back first, so the empty list later shows that a forced
        // session hides entries rather than that none exist.
        addEntry(phone, "bank", "1234");
        assertEquals("1234", read(phone, "bank"));
        setForcedPassword(phone, "duress");
        phone.pauseAndResume();
        login(phone, "duress");
        phone.screen(MENU);
        // Five rows; Change Password, Set Forced Password, Export and Import are left out.
        assertEquals(Arrays.asList("List Entries", "Add New Entry", "Settings", "About", "Exit"), phone.texts());
        phone.pick("List Entries", "List Entries");
        assertEquals(Arrays.asList("No Entries exist"), phone.texts());
    }

    @Test
    public void normalLoginAfterAForcedSessionBringsTheFullMenuBack() throws Exception {
        Phone phone = Phone.withPassword("pw");
        setForcedPassword(phone, "duress");
        phone.pauseAndResume();
        login(phone, "duress");
        phone.screen(MENU);
        // Pausing from the forced menu brings the login form back again, this time for the normal
        // password.
        phone.pauseAndResume();
        login(phone, "pw");
        phone.screen(MENU);
        assertEquals(9, phone.texts().size());
        phone.pick("Settings", "Settings");
    }

    @Test
    public void addedEntryIsStoredBlurred() throws Exception {
        Phone phone = Phone.withPassword("pw");
        // The store count before adding lets the check below expect exactly one more store after
        // one entry.
        int stores = RecordStore.listRecordStores().length;
        addEntry(phone, "bank", "1234");
        String[] names = RecordStore.listRecordStores();
        assertEquals(stores + 1, names.length);
        for (String name : names) {
            RecordStore store = RecordStore.openRecordStore(name, false);
            // Each store, old or new, is checked: no name may equal the title, and its record 1
            // may not equal the plain content bytes.
            assertNotEquals("bank", name);
            assertNotEquals("1234", new String(store.getRecord(1)));
            store.closeRecordStore();
        }
        assertEquals("1234", read(phone, "bank"));
        // Non-ASCII content must also come back unchanged.
        addEntry(phone, "note", "سلام");
        assertEquals("سلام", read(phone, "note"));
    }

    @Test
    public void entryNeedsATitle() throws Exception {
        Phone phone = Phone.withPassword("pw");
        phone.pick("Add New Entry", "Add New Entry");
        // An empty title with content is refused, and the following list check proves nothing was
        // saved.
        phone.type("", "1234");
        phone.fire("Save", null);
        phone.dismiss("Error,Title is a mandatory field!", "Add New Entry");
        phone.fire("Back", MENU);
        phone.pick("List Entries", "List Entries");
        assertEquals(Arrays.asList("No Entries exist"), phone.texts());
    }

    @Test
    public void entriesAreListedSortedOnlyWhenSortingIsEnabled() throws Exception {
        Phone phone = Phone.withPassword("pw");
        String[] titles = {"delta", "alpha", "echo", "charlie", "bravo"};
        for (String title : titles) {
            addEntry(phone, title, title.toUpperCase());
        }
        assertEquals("CHARLIE", read(phone, "charlie"));
        phone.pick("List Entries", "List Entries");
        String[] sorted = titles.clone();
        Arrays.sort(sorted);
        // By default the list shows titles in alphabetical order, not in the order they were
        // added.
        assertArrayEquals(sorted, phone.texts().toArray());
        phone.fire("Back", MENU);
        phone.pick("Settings", "Settings");
        // Row 1 of the second choice group on Settings is chosen here; after Apply the list order
        // is no longer the sorted one.
        phone.choose(1, 1);
        phone.fire("Apply", MENU);
        phone.pick("List Entries", "List Entries");
        assertFalse(Arrays.equals(sorted, phone.texts().toArray()));
        // The unsorted list still holds the same five titles.
        assertArrayEquals(sorted, sorted(phone).toArray());
    }

    @Test
    public void editedEntryKeepsTheNewContent() throws Exception {
        Phone phone = Phone.withPassword("pw");
        addEntry(phone, "bank", "1234");
        phone.pick("List Entries", "List Entries");
        phone.pick("bank", "bank");
        // The Edit form's second item is a text field prefilled with the current content.
        Form edit = (Form) phone.fire("Edit", "Edit");
        assertEquals("1234", ((TextField) edit.get(1)).getString());
        phone.type("bank", "5678");
        phone.fire("Save", "List Entries");
        phone.pick("bank", "bank");
        // After saving, the entry view holds one item, the new content.
        assertEquals(Arrays.asList("5678"), phone.texts());
    }

    @Test
    public void removedEntryLeavesTheList() throws Exception {
        Phone phone = Phone.withPassword("pw");
        addEntry(phone, "bank", "1234");
        addEntry(phone, "mail", "abcd");
        phone.pick("List Entries", "List Entries");
        phone.pick("bank", "bank");
        // Remove returns to the list, where only the other entry is left.
        phone.fire("Remove", "List Entries");
        assertEquals(Arrays.asList("mail"), phone.texts());
    }

    @Test
    public void changedPasswordKeepsEntriesReadable() throws Exception {
        Phone phone = Phone.withPassword("pw");
        addEntry(phone, "bank", "1234");
        phone.pick("Change Password", "Change Password");
        // The three text fields are the current password, the new one and the new one again.
        phone.type("pw", "new", "new");
        phone.fire("Apply", null);
        phone.dismiss("Applying new password ...", MENU);
        // Entries stay readable after the password change, and the new password is the one the
        // login accepts.
        assertEquals("1234", read(phone, "bank"));
        phone.pauseAndResume();
        login(phone, "new");
        phone.screen(MENU);
    }

    @Test
    public void passwordChangeChecksTheCurrentPassword() throws Exception {
        Phone phone = Phone.withPassword("pw");
        phone.pick("Change Password", "Change Password");
        // A wrong current password is refused. The later login with the old one shows that nothing
        // was changed.
        phone.type("bad", "new", "new");
        phone.fire("Apply", null);
        phone.dismiss("Incorrect password!", "Change Password");
        phone.pauseAndResume();
        login(phone, "pw");
        phone.screen(MENU);
    }

    @Test
    public void forcedPasswordFormAsksTheCurrentOneOnceSet() throws Exception {
        Phone phone = Phone.withPassword("pw");
        phone.pick("Set Forced Password", "Set Forced Password");
        // Before a forced password exists, the form starts with the new password field, and its
        // fourth item is the help text.
        assertEquals("Enter New Password", phone.texts().get(0));
        assertTrue(phone.texts().get(3).startsWith("In Case you are forced to open the application"));
        phone.fire("Back", MENU);
        setForcedPassword(phone, "duress");
        phone.pick("Set Forced Password", "Set Forced Password");
        assertEquals("Current Password", phone.texts().get(0));
        // Once a forced password exists, a wrong current password is refused with the same alert
        // as at login.
        phone.type("bad", "other", "other");
        phone.fire("Apply", null);
        phone.dismiss("Incorrect password!", "Set Forced Password");
    }

    @Test
    public void exportWritesTheEntriesFile() throws Exception {
        Phone phone = Phone.withPassword("pw");
        addEntry(phone, "bank", "1234");
        addEntry(phone, "mail", "abcd");
        File file = export(phone);
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        // The file starts with a big-endian int holding the number of entries, 2 here.
        assertEquals(2, in.readInt());
        in.close();
        // Leftover files would show up in the c/ folder listing that
        // importLoadsTheEntriesOfTheFile expects to hold one file only.
        file.delete();
    }

    @Test
    public void exportWithNoEntriesSaysThereIsNoData() throws Exception {
        Phone phone = Phone.withPassword("pw");
        phone.pick("Export Data into File", "Select Folder To Export Into");
        // The roots come back in no fixed order, hence sorted; there are two, c/ and e/.
        assertEquals(Arrays.asList("c/", "e/"), sorted(phone));
        phone.select("e/");
        phone.fire("Apply", null);
        phone.dismiss("Error, No Data To Export!", MENU);
        // With no entries, nothing is written into the chosen folder.
        assertEquals(0, new File(Phone.HOME, ".microemulator/filesystem/e").list().length);
    }

    @Test
    public void importLoadsTheEntriesOfTheFile() throws Exception {
        Phone phone = Phone.withPassword("pw");
        addEntry(phone, "bank", "1234");
        File file = export(phone);
        // A second MIDlet with its own in-memory RMS starts empty, while the exported file stays
        // on disk.
        phone = Phone.withPassword("pw");
        phone.pick("Import Data from File", "Select File To Import");
        phone.pick("c/", "Select File To Import");
        // Inside a folder, the browser lists ".." to go up and then each file with its folder
        // prefix.
        assertEquals(Arrays.asList("..", "c/" + file.getName()), phone.texts());
        phone.pick("..", "Select File To Import");
        assertEquals(Arrays.asList("c/", "e/"), sorted(phone));
        phone.fire("Back", MENU);
        openImport(phone, file);
        importWith(phone, "pw", 0);
        phone.dismiss("Data Loaded Successfully", MENU);
        assertEquals("1234", read(phone, "bank"));
        file.delete();
    }

    @Test
    public void importKeepsOrOverwritesExistingValues() throws Exception {
        Phone phone = Phone.withPassword("pw");
        addEntry(phone, "bank", "1234");
        File file = export(phone);
        addEntry(phone, "bank", "5678");
        // Indexed by priority: row 0 keeps the value already stored (5678), and row 1 takes the
        // file's value (1234).
        String[] kept = {"5678", "1234"};
        for (int priority = 0; priority < 2; priority++) {
            openImport(phone, file);
            importWith(phone, "pw", priority);
            phone.dismiss("Data Loaded Successfully", MENU);
            assertEquals(kept[priority], read(phone, "bank"));
        }
        file.delete();
    }

    @Test
    public void importWithAWrongFilePasswordAsksAgainThreeTimes() throws Exception {
        Phone phone = Phone.withPassword("pw");
        addEntry(phone, "bank", "1234");
        File file = export(phone);
        openImport(phone, file);
        // Four wrong passwords in a row: for i = 0, 1 and 2 the alert returns to the import form,
        // and at i = 3 it returns to the file browser.
        for (int i = 0; i < 4; i++) {
            importWith(phone, "bad", 0);
            phone.dismiss("Error, Invalid File Password!", i < 3 ? "Import File: c/" + file.getName() : "Select File To Import");
        }
        file.delete();
    }

    @Test
    public void settingsAreAppliedAndKeptAcrossRestarts() throws Exception {
        // RMS kept in files under HOME lets the second MIDlet at 389 read the settings this one
        // applies.
        Phone phone = new Phone(true);
        phone.skipSplash();
        phone.screen("Change Password");
        phone.type("pw", "pw");
        phone.fire("Apply", null);
        phone.dismiss("Applying new password ...", MENU);
        phone.pick("Settings", "Settings");
        // An empty timeout is applied, and the form then shows 30 when reopened.
        phone.type("");
        phone.fire("Apply", MENU);
        Form settings = (Form) phone.pick("Settings", "Settings");
        assertEquals("30", ((TextField) settings.get(1)).getString());
        // The first group's row 1 switches the texts to Arabic, and the timeout becomes 5.
        phone.choose(0, 1);
        phone.type("5");
        phone.choose(1, 1);
        // After Apply, the menu title and rows are already in Arabic.
        phone.fire("Apply", "الحافظة السرية");
        assertEquals("عرض المحتويات", phone.texts().get(0));
        phone.pick("عن البرنامج", "عن البرنامج");
        phone.fire("عودة", "الحافظة السرية");

        phone = new Phone(true);
        phone.skipSplash();
        // After the restart, the language is kept, so the login form and its command carry Arabic
        // texts.
        phone.screen("تسجيل الدخول");
        phone.type("pw");
        phone.fire("دخول", "الحافظة السرية");
        settings = (Form) phone.pick("الخيارات", "الخيارات");
        // All three settings survive the restart: both choice groups at row 1 and the timeout at
        // 5.
        assertEquals(1, ((ChoiceGroup) settings.get(0)).getSelectedIndex());
        assertEquals("5", ((TextField) settings.get(1)).getString());
        assertEquals(1, ((ChoiceGroup) settings.get(2)).getSelectedIndex());
    }

    @Test
    public void sessionsExpireAfterTheAppliedMinutes() throws Exception {
        Phone phone = Phone.withPassword("pw");
        phone.pick("Settings", "Settings");
        // A one-minute timeout; each sleep of 61 seconds passes it.
        phone.type("1");
        phone.fire("Apply", MENU);
        for (int session = 0; session < 2; session++) {
            Thread.sleep(61000);
            // After expiry, the next menu pick shows the login form instead of About. Running this
            // twice shows that a new login starts a new timed session.
            phone.pick("About", "Login");
            phone.type("pw");
            phone.fire("Login", MENU);
        }
    }

    @Test
    public void aboutShowsItsImageAndTexts() throws Exception {
        Phone phone = Phone.withPassword("pw");
        Form about = (Form) phone.pick("About", "About");
        // The first item of the About form is an image.
        assertTrue(about.get(0) instanceof ImageItem);
        assertTrue(phone.texts().contains("Freeware"));
        phone.fire("Back", MENU);
    }

    @Test
    public void exitFromTheMenuEndsTheMidlet() throws Exception {
        Phone phone = Phone.withPassword("pw");
        // Exit leaves no screen to wait for; the MIDlet's context being gone is the check.
        phone.pick("Exit", null);
        assertTrue(phone.ended());
    }

    @Test
    public void resumedMidletAsksForThePasswordAgain() throws Exception {
        Phone phone = Phone.withPassword("pw");
        phone.pauseAndResume();
        phone.screen("Login");
        // After a resume, the login form starts with the Enter Password field.
        assertEquals("Enter Password", phone.texts().get(0));
    }
}

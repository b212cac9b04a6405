/*
 * Runs a password-protected notes wallet as a MIDP MIDlet. Each entry is its own RMS record store:
 * the store name is the entry title and its single record holds the content, both byte-shifted by
 * encrypt with a key. Every screen and alert sends its commands to commandAction, which first
 * checks the session expiry and then dispatches on the displayable that fired; returnDisplayable
 * decides where an alert leads back. Settings and the two passwords live in five fixed stores
 * under the key "osa", and loadStoreNames filters these out when listing entries. File import and
 * export run on worker threads through run(), chosen by pendingAction and fileAction. Logging in
 * with the second (forced) password shows a reduced menu and no entries.
 */
package osa.ora;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.SplashCanvas;

/**
 * Serves as the MIDlet, the command listener for every screen and alert, and the Runnable that
 * each file task starts; the fields below are read and written both by commandAction and by those
 * worker threads.
 */
public class MyWallet extends MIDlet implements CommandListener, Runnable {

    private Display display;

    // Commands
    private Command backCommand;
    private Command exitCommand;
    private Command applyCommand;
    private Command loginCommand;
    private Command saveCommand;
    private Command removeCommand;
    private Command editCommand;

    /**
     * Screen an alert leads back to; each alert is given this listener, and the Alert branch of
     * commandAction shows this value, so it is assigned before each display.setCurrent(alert).
     */
    private Displayable returnDisplayable;
    // Screens
    private List mainList;
    private Form settingsForm;

    private List entriesList;
    private List fileList;

    private Form aboutForm;
    private Form addEntryForm;
    private Form passwordForm;
    private Form entryForm;
    private Form loginForm;
    private Form importForm;

    // Alerts
    private Alert applyAlert;
    private Alert savingAlert;
    private Alert alert;

    // Choice Group
    private ChoiceGroup languageGroup;
    private ChoiceGroup priorityGroup;

    // Text Field
    private TextField titleField;
    private TextField contentField;
    private TextField currentPasswordField;
    private TextField newPasswordField;
    private TextField confirmPasswordField;
    private TextField loginPasswordField;
    private TextField importPasswordField;
    private TextField expireField;

    private ChoiceGroup sortingGroup;
    /**
     * Index into the language choice group and loadStrings: 0 selects English and any other value
     * selects Arabic.
     */
    private int languageIndex; // menu language index
    private int previousLanguageIndex;
    /**
     * Session length in minutes; the settings field accepts at most two characters, so a typed
     * value is at most 99, and 99*60*1000 = 5,940,000 ms fits easily in an int.
     */
    private int loginTimeoutMinutes; // login expire in minutes
    private int previousTimeoutMinutes;
    /**
     * 0 (the first sorting option, "Enabled") makes loadStoreNames sort titles; any other value
     * keeps the order RecordStore returns.
     */
    private int sortingMode;
    /**
     * Main password, or null until the first one is set; it keys every entry's title-to-content
     * transformation.
     */
    private String password;
    /**
     * Second password that opens the reduced menu; null until set through the forced password
     * form.
     */
    private String forcedPassword;
    /**
     * Counts consecutive wrong logins; any successful login resets it, and the third failure ends
     * the MIDlet.
     */
    private int failedAttempts = 0;

    private RecordStore recordStore;

    private Image aboutImage;
    private Image infoImage;
    private Image errorImage;
    private Image exitImage;
    private Image entryImage;
    private Image addImage;
    private Image passwordImage;
    private Image settingsImage;
    private Image exportImage;
    private Image importImage;
    private Image aboutIcon;

    private SplashCanvas splashScreen = null;

    /**
     * Decrypted entry titles as last loaded; positions match entriesList items and selectedEntry
     * indexes into it. It is set to null on a forced login so that no titles are shown.
     */
    public String[] entryTitles = null;
    public int selectedEntry = 0;
    public String selectedEntryContent = "";
    public boolean isEditing = false;
    /**
     * Raw store names of the five settings stores, excluded when entry stores are listed.
     */
    public String[] settingsStoreNames = null;
    public boolean paused = false;
    /**
     * Time in epoch milliseconds after which the next command forces a new login; 0 means the
     * clock has not started, and the next command starts it.
     */
    public long sessionExpiry = 0;

    /**
     * True after a login with the forced password; it switches the main menu to five items and
     * changes the meaning of menu indexes 2 to 4.
     */
    public boolean forcedMode = false;
    /**
     * Tells the shared passwordForm apply handler which password it edits; the two form builders
     * set it.
     */
    public boolean changingForcedPassword = false;

    private FileConnection fileConnection = null;
    /**
     * Separator used to recognise directory names in listings, with "/" when the system property
     * is absent.
     */
    private static final String fileSeparator = (System.getProperty("file.separator") != null) ? System.getProperty("file.separator") : "/";
    /**
     * 0 browses for an .fsw file to import; 1 browses for a folder to export into.
     */
    private int fileAction = 0;
    /**
     * Task for the next run() call: 1 exports, 2 opens the import form, 3 imports, and 0 rebuilds
     * and shows the file browser.
     */
    private int pendingAction = 0;
    private String currentPath = "";
    private String selectedFile = null;
    /**
     * Counts wrong file passwords for the current import file; it is reset when a file is chosen.
     */
    private int retryCount = 0;
    final static String languageNames[] = {"English", "Arabic"};

    public String exitLabel;
    public String backLabel;
    public String applyLabel;
    public String loginLabel;
    public String saveLabel;
    public String readLabel;
    public String editLabel;
    public String removeLabel;
    public String listEntriesTitle;
    public String settingsTitle;
    public String forcedPasswordTitle;
    public String forcedPasswordHelp;
    public String changePasswordTitle;
    public String currentPasswordLabel;
    public String newPasswordLabel;
    public String confirmPasswordLabel;
    public String aboutTitle;
    public String appTitle;
    public String titleLabel;
    public String contentLabel;
    public String applyingMessage;
    public String invalidNewPasswordMessage;
    public String incorrectPasswordMessage;
    public String savingMessage;
    public String languageLabel;
    public String englishOption;
    public String arabicOption;
    public String byLabel;
    public String titleRequiredMessage;
    public String addEntryTitle;
    public String noEntriesMessage;
    public String loginTitle;
    public String enterPasswordLabel;
    public String aboutText;
    public String aboutFooter;
    public String authorName;
    public String copyrightText;
    public String licenseText;
    public String loginExpireLabel;
    public String sortingLabel;
    public String sortingEnabledOption;
    public String sortingDisabledOption;
    public String exportLabel;
    public String importLabel;
    public String selectImportFileTitle;
    public String selectExportFolderTitle;
    public String loadSuccessMessage;
    public String exportSuccessMessage;
    public String invalidFilePasswordMessage;
    public String exceptionMessage;
    public String noDataMessage;
    public String importFileTitlePrefix;
    public String importPasswordLabel;
    public String importPriorityLabel;
    public String keepExistingOption;
    public String overwriteExistingOption;
    // The constructor

    public MyWallet() {

        // Reads the passwords and settings before building screens, because the screens take their
        // labels and initial selections from these values.
        display = Display.getDisplay(this);

        // read current values from RMS
        password = readValue("n", "osa", true);
        // readValue returns null when a store does not exist, so on a first run both passwords
        // stay null, and goMain then asks for a new main password.
        forcedPassword = readValue("n1", "osa", true);

        // readEntry creates each settings store with its default value when the store is missing,
        // so later writeEntry calls find the store already in place.
        languageIndex = Integer.parseInt(readEntry("m", "0", null, false));

        loginTimeoutMinutes = Integer.parseInt(readEntry("m1", "30", null, false));

        sortingMode = Integer.parseInt(readEntry("m2", "0", null, false));
        // The previous values let the settings handler tell whether the language changed and
        // whether the screens must be rebuilt.
        previousLanguageIndex = languageIndex;

        previousTimeoutMinutes = loginTimeoutMinutes;

        // this store doesn't count as entry record store so excluded when counted

        settingsStoreNames = new String[5];
        // These names go through the same "osa" transformation that readEntry and writeEntry apply
        // to store names, so they equal the raw names that RecordStore.listRecordStores returns.
        settingsStoreNames[0] = encrypt("osa", "n");
        settingsStoreNames[1] = encrypt("osa", "m");
        settingsStoreNames[2] = encrypt("osa", "n1");
        settingsStoreNames[3] = encrypt("osa", "m1");
        settingsStoreNames[4] = encrypt("osa", "m2");
        // Labels must be set before initScreens, which builds every command and screen from them.
        loadStrings();
        initScreens();
    }

    /**
     * Creates the commands, images, main menu, splash, add-entry form, alerts and settings form
     * from the current labels; it runs again after a language change so the labels are replaced.
     */
    private void initScreens() {
        // Commands
        backCommand = new Command(backLabel, Command.BACK, 0);
        exitCommand = new Command(exitLabel, Command.EXIT, 1);
        applyCommand = new Command(applyLabel, Command.SCREEN, 0);
        loginCommand = new Command(loginLabel, Command.OK, 0);
        saveCommand = new Command(saveLabel, Command.SCREEN, 0);
        Command readCommand = new Command(readLabel, Command.SCREEN, 0);
        editCommand = new Command(editLabel, Command.SCREEN, 1);
        removeCommand = new Command(removeLabel, Command.SCREEN, 2);
        // Images
        try {
            // One try block covers every image, so a missing resource leaves that image and every
            // later one null; lists, forms and alerts accept null images.
            entryImage = Image.createImage("/5");
            addImage = Image.createImage("/6");
            exitImage = Image.createImage("/7");

            errorImage = Image.createImage("/9");
            infoImage = Image.createImage("/8");
            passwordImage = Image.createImage("/4");
            aboutImage = Image.createImage("/3");

            aboutIcon = Image.createImage("/1");

            settingsImage = Image.createImage("/2");
            exportImage = Image.createImage("/10");
            importImage = Image.createImage("/11");
        } catch (Exception exp) {
        }

        // Uses the current forcedMode, so a rebuild after a language change keeps the reduced menu
        // while in forced mode.
        buildMainMenu(forcedMode);

        // Splash Screen
        splashScreen = new SplashCanvas(aboutImage, this);



        // Add Entry Form
        addEntryForm = new Form(addEntryTitle);
        // The title becomes the record store name, which MIDP limits to 32 characters; the field
        // here allows 30.
        titleField = new TextField(titleLabel, "", 30, TextField.SENSITIVE);
        contentField = new TextField(contentLabel, "", 500, TextField.SENSITIVE);
        addEntryForm.append(titleField);
        addEntryForm.append(contentField);
        addEntryForm.addCommand(backCommand);

        addEntryForm.addCommand(saveCommand);

        addEntryForm.setCommandListener(this);




        // Applying Password Alert
        applyAlert = new Alert(appTitle, applyingMessage, infoImage, AlertType.INFO);
        // Shown while changePassword or changeForcedPassword rewrites stores; dismissing it leads
        // to mainList through returnDisplayable.
        applyAlert.setTimeout(4000);

        applyAlert.setCommandListener(this);

        // Saving Data Alert
        savingAlert = new Alert(appTitle, savingMessage, infoImage, AlertType.INFO);
        savingAlert.setTimeout(3000);

        savingAlert.setCommandListener(this);

        // Settings Form
        settingsForm = new Form(settingsTitle);
        languageGroup = new ChoiceGroup(languageLabel, Choice.EXCLUSIVE);
        languageGroup.append(englishOption, null);
        languageGroup.append(arabicOption, null);
        // Choice indexes follow the append order, so index 0 is English and 1 Arabic, matching
        // loadStrings.
        languageGroup.setSelectedIndex(languageIndex, true);

        // NUMERIC with a maximum size of 2 keeps the timeout to two characters; an empty field is
        // handled when settings are applied.
        expireField = new TextField(loginExpireLabel, ("" + loginTimeoutMinutes), 2, TextField.NUMERIC | TextField.SENSITIVE);

        sortingGroup = new ChoiceGroup(sortingLabel, Choice.EXCLUSIVE);
        sortingGroup.append(sortingEnabledOption, null);
        sortingGroup.append(sortingDisabledOption, null);
        // Index 0 is "Enabled", which corresponds to sortingMode 0 in loadStoreNames.
        sortingGroup.setSelectedIndex(sortingMode, true);



        settingsForm.append(languageGroup);
        settingsForm.append(expireField);
        settingsForm.append(sortingGroup);
        settingsForm.addCommand(applyCommand);
        settingsForm.addCommand(backCommand);


        settingsForm.setCommandListener(this);
    }

    /**
     * Rebuilds fileList for currentPath, showing the roots when the path is null and the directory
     * contents otherwise. If the directory cannot be opened, the method resets to the roots.
     */
    private void showFileBrowser() {
        if (fileAction == 0) {
            fileList = new List(selectImportFileTitle, List.IMPLICIT);
        } else {
            fileList = new List(selectExportFolderTitle, List.IMPLICIT);
        }
        if (currentPath == null) {
            loadRoots(fileList);
        } else {
            try {

                // Opened read-only just to list entries; populateFileList closes the connection
                // when listing succeeds.
                fileConnection = (FileConnection) Connector.open("file:///" + currentPath, Connector.READ);
                populateFileList(fileList);

            } catch (Exception exp) {
                currentPath = null;
                loadRoots(fileList);
            }
        }
        fileList.addCommand(applyCommand);


        fileList.addCommand(backCommand);
        fileList.setCommandListener(this);
    }

    /**
     * Updates currentPath from the selected item and then rebuilds the browser on a worker thread.
     * ".." removes the last path component: for "E:/Photos/" the separator '/' occurs twice, so
     * the path becomes "E:/"; a path with one separator goes back to the roots.
     */
    private void navigateFolder() {
        if (fileList.getString(fileList.getSelectedIndex()).equals("..")) {
            int count = 0;
            int index = 0;
            // The last character is taken as the separator, so currentPath must be non-empty here;
            // ".." only appears inside a directory listing, never in the roots list.
            char charLast = (currentPath.charAt(currentPath.length() - 1));
            for (int i = 0; i < currentPath.length(); i++) {
                if (currentPath.charAt(i) == charLast) {
                    count++;
                }
            }
            // With one separator, the path is a root such as "E:/", so going up shows the list of
            // roots.
            if (count <= 1) {

                currentPath = null;
            } else {
                index = 0;
                // Finds the second-to-last separator: for "E:/Photos/" count is 2, so the loop
                // runs once and indexOf('/', 1) gives 2, and substring(0, 2) + '/' gives "E:/".
                for (int i = 0; i < count - 1; i++) {
                    index = currentPath.indexOf(charLast, index + 1);
                }

                currentPath = currentPath.substring(0, index) + charLast;

            }
        } else {

            // Listed items already hold the full path, because populateFileList prefixes
            // currentPath, so the selection becomes the new path as it stands.
            currentPath = fileList.getString(fileList.getSelectedIndex());
        }

        // pendingAction is 0 on this path, so run() falls through to rebuilding and showing the
        // browser, keeping the file calls off the thread that calls commandAction.
        Thread thr = new Thread(this);
        thr.start();

    }

    /**
     * Runs the file task named by pendingAction on its own thread and resets pendingAction to 0
     * first, so a later thread started without setting it only refreshes the browser. Each outcome
     * ends by showing an alert or a screen.
     */
    public void run() {
        // Import: returning 0 means success, 3 means the file password did not reproduce the
        // signature, and any other value means an exception was caught.
        if (pendingAction == 3) {
            pendingAction = 0;
            int result = 0;
            // Priority index 0 keeps existing values and 1 overwrites them, following the order in
            // buildImportForm.
            if ((result = importEntries(selectedFile, importPasswordField.getString(), priorityGroup.getSelectedIndex())) == 0) {
                alert = new Alert(appTitle,
                        loadSuccessMessage, infoImage, AlertType.ERROR);
                alert.setTimeout(4000);

                alert.setCommandListener(this);

                returnDisplayable = mainList;
                display.setCurrent(alert);
                return;
            } else if (result == 3) {
                alert = new Alert(appTitle, invalidFilePasswordMessage, errorImage, AlertType.ERROR);
                alert.setTimeout(3000);
                alert.setCommandListener(this);
                retryCount++;
                // The first three wrong passwords return to the import form for another try; from
                // the fourth on, the alert leads back to the file list.
                if (retryCount <= 3) {
                    returnDisplayable = importForm;
                } else {
                    returnDisplayable = fileList;

                }
                display.setCurrent(alert);
            } else {
                alert = new Alert(appTitle, exceptionMessage, errorImage, AlertType.ERROR);
                alert.setTimeout(3000);
                alert.setCommandListener(this);
                returnDisplayable = fileList;
                display.setCurrent(alert);
            }

        } else if (pendingAction == 2) {
            pendingAction = 0;
            // In import mode the selected item is the full path of an .fsw file, which the import
            // form title shows and importEntries opens.
            selectedFile = fileList.getString(fileList.getSelectedIndex());
            buildImportForm();
            display.setCurrent(importForm);

        } else if (pendingAction == 1) {
            pendingAction = 0;

            Calendar calendar = Calendar.getInstance();
            // Export file name: the selected folder path, then "FSW", the day, the month (Calendar
            // months start at 0, so 1 is added), the year and ".fsw"; day 7 of month index 2 gives
            // "FSW73" followed by the year.
            String path = fileList.getString(fileList.getSelectedIndex()) + "FSW" + calendar.get(Calendar.DAY_OF_MONTH) + (calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.YEAR) + ".fsw";

            int result = 0;
            // Export returns 0 on success, 1 when there are no entry stores, and 2 on an
            // exception.
            if ((result = exportEntries(path)) == 0) {

                alert = new Alert(appTitle,
                        exportSuccessMessage + path, infoImage, AlertType.ERROR);
                alert.setTimeout(4000);

                alert.setCommandListener(this);

                returnDisplayable = mainList;
                display.setCurrent(alert);
            } else if (result == 1) {
                alert = new Alert(appTitle, noDataMessage, errorImage, AlertType.ERROR);
                alert.setTimeout(3000);
                alert.setCommandListener(this);
                returnDisplayable = mainList;
                display.setCurrent(alert);
            } else {
                alert = new Alert(appTitle, exceptionMessage, errorImage, AlertType.ERROR);
                alert.setTimeout(3000);
                alert.setCommandListener(this);
                returnDisplayable = fileList;
                display.setCurrent(alert);
            }

        } else {

            // With pendingAction 0, the browser is rebuilt for the current path and shown.
            showFileBrowser();
            display.setCurrent(fileList);
        }


    }

    /**
     * Appends each filesystem root as a list item; Throwable is caught, so when the roots cannot
     * be read the list simply stays empty.
     */
    private static void loadRoots(List list) {
        try {
            // Root names end with the separator, so the fileList apply handler treats them as
            // folders to navigate.
            Enumeration enumeration = FileSystemRegistry.listRoots();
            while (enumeration.hasMoreElements()) {
                list.append((String) enumeration.nextElement(), null);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Fills the list with "..", then the subdirectories, then, for import only, the .fsw files;
     * every name is prefixed with currentPath so that a selected item can be opened directly.
     */
    private void populateFileList(List list) {
        try {
            list.append("..", null);
            // The first pass keeps only names ending in the separator, which are directories;
            // passing false leaves hidden entries out.
            Enumeration e = fileConnection.list("*", false);
            while (e.hasMoreElements()) {
                String fileName = (String) e.nextElement();
                if (fileName.endsWith(fileSeparator)) {
                    list.append(currentPath + fileName, null);

                }
            }
            if (fileAction == 0) {
                // The second pass runs only in import mode and keeps files matching "*.fsw",
                // skipping any directory that also matches.
                e = fileConnection.list("*.fsw", false);
                while (e.hasMoreElements()) {
                    String fileName = (String) e.nextElement();
                    if (!fileName.endsWith(fileSeparator)) {
                        list.append(currentPath + fileName, null);
                    }
                }
            }
            fileConnection.close();
        } catch (IOException ex) {
        } catch (SecurityException sece) {
        }
    }

    /**
     * Builds a fresh import form for selectedFile each time, so the password field starts empty
     * and the priority defaults to keeping existing values.
     */
    private void buildImportForm() {
        importForm = new Form(importFileTitlePrefix + selectedFile);
        importPasswordField = new TextField(importPasswordLabel, "", 30, TextField.PASSWORD | TextField.SENSITIVE);
        importForm.append(importPasswordField);
        priorityGroup = new ChoiceGroup(importPriorityLabel, ChoiceGroup.EXCLUSIVE);
        priorityGroup.append(keepExistingOption, null);
        priorityGroup.append(overwriteExistingOption, null);
        // Index 0 (keep existing) is passed to importEntries as priority 0.
        priorityGroup.setSelectedIndex(0, true);
        importForm.append(priorityGroup);
        importForm.addCommand(backCommand);
        importForm.addCommand(applyCommand);
        importForm.setCommandListener(this);
    }

    /**
     * Builds the nine-item menu, or the five-item one when reducedForm is true. commandAction
     * switches on the selected index for both menus, so in forced mode indexes 2, 3 and 4 mean
     * Settings, About and Exit.
     */
    private void buildMainMenu(boolean reducedForm) {
        String[] menu_items = new String[9];
        Image[] menu_images = new Image[9];

        // The reduced arrays replace the full-size ones, and only slots 0 to 4 are filled.
        if (reducedForm) {
            menu_items = new String[5];
            menu_images = new Image[5];
        }

        menu_items[0] = listEntriesTitle;
        menu_images[0] = entryImage;

        menu_items[1] = addEntryTitle;
        menu_images[1] = addImage;

        if (reducedForm) {
            menu_items[2] = settingsTitle;
            menu_images[2] = settingsImage;

            menu_items[3] = aboutTitle;
            menu_images[3] = aboutIcon;

            menu_items[4] = exitLabel;
            menu_images[4] = exitImage;

        } else {
            menu_items[2] = changePasswordTitle;
            menu_images[2] = passwordImage;

            menu_items[3] = forcedPasswordTitle;
            menu_images[3] = passwordImage;

            menu_items[4] = exportLabel;
            menu_images[4] = exportImage;

            menu_items[5] = importLabel;
            menu_images[5] = importImage;

            menu_items[6] = settingsTitle;
            menu_images[6] = settingsImage;

            menu_items[7] = aboutTitle;
            menu_images[7] = aboutIcon;

            menu_items[8] = exitLabel;
            menu_images[8] = exitImage;
        }
        // Main List

        mainList = new List(appTitle, Choice.IMPLICIT,
                menu_items, menu_images);
        mainList.setCommandListener(this);
    }

    /**
     * Rebuilds the about screen each time it is opened, so it always shows the labels for the
     * current language.
     */
    private void buildAboutForm() {
        aboutForm = new Form(aboutTitle);
        Ticker ticker = new Ticker(appTitle);

        StringItem byItem = new StringItem(byLabel, "");
        StringItem authorItem = new StringItem(authorName, "");
        StringItem licenseItem = new StringItem(licenseText, "");
        StringItem copyrightItem = new StringItem(copyrightText, "");
        StringItem footerItem = new StringItem(aboutFooter, "");
        StringItem aboutTextItem = new StringItem(aboutText, "");

        aboutForm.setTicker(ticker);
        aboutForm.append(aboutImage);
        aboutForm.append(byItem);
        aboutForm.append(authorItem);
        aboutForm.append(licenseItem);
        aboutForm.append(copyrightItem);
        aboutForm.append(footerItem);
        aboutForm.append(aboutTextItem);

        aboutForm.addCommand(backCommand);
        aboutForm.setCommandListener(this);
    }

    /**
     * Builds the main password form; backAvailable is false on the first run, so the user cannot
     * leave until a password is set.
     */
    private void buildChangePasswordForm(boolean backAvailable) {
        // Change Password Form
        passwordForm = new Form(changePasswordTitle);
        changingForcedPassword = false;
        currentPasswordField = new TextField(currentPasswordLabel, "", 30, TextField.ANY | TextField.PASSWORD);
        newPasswordField = new TextField(newPasswordLabel, "", 30, TextField.ANY | TextField.PASSWORD);
        confirmPasswordField = new TextField(confirmPasswordLabel, "", 30, TextField.ANY | TextField.PASSWORD);

        // The current password is asked for only when one exists, which matches the null check in
        // the apply handler.
        if (password != null) {

            passwordForm.append(currentPasswordField);

        }
        passwordForm.append(newPasswordField);
        passwordForm.append(confirmPasswordField);

        // Without a back command, only apply is offered on this form.
        if (backAvailable) {
            passwordForm.addCommand(backCommand);
        }


        passwordForm.addCommand(applyCommand);
        passwordForm.setCommandListener(this);
    }

    /**
     * Builds the forced password form and marks changingForcedPassword so that apply updates store
     * "n1" instead of the main password.
     */
    private void buildForcedPasswordForm() {
        // Forced Password Form
        passwordForm = new Form(forcedPasswordTitle);
        changingForcedPassword = true;

        currentPasswordField = new TextField(currentPasswordLabel, "", 30, TextField.ANY | TextField.PASSWORD);
        newPasswordField = new TextField(newPasswordLabel, "", 30, TextField.ANY | TextField.PASSWORD);
        confirmPasswordField = new TextField(confirmPasswordLabel, "", 30, TextField.ANY | TextField.PASSWORD);

        if (forcedPassword != null) {

            passwordForm.append(currentPasswordField);

        }
        passwordForm.append(newPasswordField);
        passwordForm.append(confirmPasswordField);
        // The empty string item separates the fields from the help text below.
        passwordForm.append("");
        passwordForm.append(forcedPasswordHelp);

        passwordForm.addCommand(backCommand);

        passwordForm.addCommand(applyCommand);
        passwordForm.setCommandListener(this);
    }

    /**
     * Builds a fresh login form, so the password field is always empty; invalid adds the
     * wrong-password message after a failed attempt.
     */
    private void showLoginForm(boolean invalid) {
        // Login Form
        loginForm = new Form(loginTitle);

        loginPasswordField = new TextField(enterPasswordLabel, "", 30, TextField.PASSWORD | TextField.SENSITIVE);

        loginForm.append(loginPasswordField);
        loginForm.append(passwordImage);
        // Shown only after a failed login, so the first login screen carries no error text.
        if (invalid) {
            loginForm.append(incorrectPasswordMessage);
        }


        loginForm.addCommand(exitCommand);
        loginForm.addCommand(loginCommand);



        loginForm.setCommandListener(this);
    }

    /**
     * Releases the splash screen and shows either the first-run password form (when no main
     * password exists) or the login form; commandAction also calls it when the session expires.
     */
    public void goMain() {

        splashScreen = null;
        // A null password means store "n" was never written, so the user must create a password
        // before any login.
        if (password == null) { // first time
            buildChangePasswordForm(false);
            display.setCurrent(passwordForm);

        } else {

            showLoginForm(false);
            display.setCurrent(loginForm);
        }
    }

    // MIDlet core abstract methods

    public void startApp() {

        // On first start the splash is shown; after a pause a fresh login is required before the
        // wallet can be used again.
        if (paused == false) {
            display.setCurrent(splashScreen);

        } else { // returned from pause
            showLoginForm(false);
            paused = false;
            display.setCurrent(loginForm);
        }

    }

    public void pauseApp() {

        // Makes the next startApp call skip the splash and ask for the password.
        paused = true;
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Handles every command from every screen and alert. The session check runs first, then the
     * displayable that fired picks the branch, and within it the command picks the action.
     * Worker-thread file tasks and alerts return here through returnDisplayable.
     */
    public void commandAction(Command c, Displayable d) {
        if (sessionExpiry == 0) {
            // The first command after startup starts the session clock, for example 30 minutes
            // gives 30*60*1000 = 1,800,000 ms.
            sessionExpiry = new Date().getTime() + (loginTimeoutMinutes * 60 * 1000);

        } else {
            // Once the time has passed, any command, including an alert dismissal, resets the
            // clock and goes back to login instead of running its action.
            if (new Date().getTime() >= sessionExpiry) {

                sessionExpiry = 0;
                goMain();
                return;
            }
        }

        if (d == loginForm) {
            if (c == loginCommand) {

                // The main password is compared first, so if both passwords are equal, login opens
                // the full menu.
                if (loginPasswordField.getString() != null && loginPasswordField.getString().equals(password)) {
                    forcedMode = false;
                    failedAttempts = 0;
                    buildMainMenu(forcedMode);
                    display.setCurrent(mainList);
                } else if (loginPasswordField.getString() != null && loginPasswordField.getString().equals(forcedPassword)) {
                    forcedMode = true;
                    failedAttempts = 0;
                    // Clearing the titles means the entries list shows only the empty message in
                    // forced mode, because showEntryList does not reload titles then.
                    entryTitles = null;
                    buildMainMenu(forcedMode);
                    display.setCurrent(mainList);
                } else {
                    failedAttempts++;
                    // The third consecutive wrong password ends the MIDlet.
                    if (failedAttempts >= 3) {
                        destroyApp(true);
                        notifyDestroyed();
                    } else {
                        showLoginForm(true);
                        display.setCurrent(loginForm);
                    }
                }

            } else { // exit
                destroyApp(true);
                notifyDestroyed();
            }
        } else if (d == importForm) {
            if (c == backCommand) {
                display.setCurrent(mainList);
            } else {
                // Apply runs the import on a worker thread with the typed password and the chosen
                // priority.
                pendingAction = 3;
                Thread thr = new Thread(this);
                thr.start();

            }
        } else if (d == fileList) {
            if (c == applyCommand) {
                System.out.println("open");
                if (fileAction == 0) {
                    // In import mode, folders and ".." are navigated, and any other item is taken
                    // as the file to import.
                    if (fileList.getString(fileList.getSelectedIndex()).endsWith(fileSeparator) || fileList.getString(fileList.getSelectedIndex()).equals("..")) {
                        navigateFolder();
                    } else {
                        pendingAction = 2;
                        // A newly chosen file starts with a fresh count of wrong passwords.
                        retryCount = 0;
                        Thread thr = new Thread(this);
                        thr.start();
                    }
                } else {
                    // In export mode, apply exports into whatever item is selected, which the file
                    // name builder treats as a folder path.
                    pendingAction = 1;
                    Thread thr = new Thread(this);
                    thr.start();
                }

            } else if (c == backCommand) {

                display.setCurrent(mainList);
            } else {
                // The only other command on this implicit list is its select command, which
                // navigates into the selected item.
                System.out.println("select a Folder");
                navigateFolder();
            }
        } else if (d == mainList) { // main list
            // The same indexes serve both menus; cases 2 to 4 check forcedMode to map the reduced
            // menu onto Settings, About and Exit.
            switch (mainList.getSelectedIndex()) {
                case 0: // List Entries
                    showEntryList(false);

                    break;
                case 1: // Add Entry
                    // Without a main password no entry can be saved, so the user is sent to set
                    // one first.
                    if (password == null) {
                        buildChangePasswordForm(false);
                        currentPasswordField.setString("");
                        newPasswordField.setString("");
                        confirmPasswordField.setString("");
                        display.setCurrent(passwordForm);
                    } else {
                        titleField.setString("");
                        contentField.setString("");

                        isEditing = false;
                        addEntryForm.setTitle(addEntryTitle);
                        display.setCurrent(addEntryForm);
                    }
                    break;
                case 2:
                    // In forced mode index 2 is Settings; otherwise it opens the main password
                    // form with a back command.
                    if (forcedMode) {
                        display.setCurrent(settingsForm);
                    } else {
                        buildChangePasswordForm(true);
                        currentPasswordField.setString("");
                        newPasswordField.setString("");
                        confirmPasswordField.setString("");
                        display.setCurrent(passwordForm);
                    }
                    break;
                case 3: // change forced password
                    // In forced mode index 3 is About; otherwise it opens the forced password
                    // form.
                    if (forcedMode) {
                        buildAboutForm();
                        display.setCurrent(aboutForm);
                    } else {
                        buildForcedPasswordForm();
                        currentPasswordField.setString("");
                        newPasswordField.setString("");
                        confirmPasswordField.setString("");
                        display.setCurrent(passwordForm);
                    }
                    break;
                case 4:// export
                    // In forced mode index 4 is Exit.
                    if (forcedMode) {

                        destroyApp(true);
                        notifyDestroyed();
                    } else {
                        // Export starts at the filesystem roots, and the browser is built on a
                        // worker thread.
                        currentPath = null;
                        fileAction = 1;

                        Thread thr = new Thread(this);
                        thr.start();
                    }


                    break;

                case 5:// import

                    // Import also starts at the roots, but the browser is built and shown on this
                    // thread.
                    currentPath = null;
                    fileAction = 0;

                    showFileBrowser();
                    display.setCurrent(fileList);
                    break;
                case 8:
                    destroyApp(true);
                    notifyDestroyed();
                    break;
                case 6:
                    display.setCurrent(settingsForm);
                    break;
                case 7:
                    buildAboutForm();

                    display.setCurrent(aboutForm);
                    break;
            }
        } else if (d == entriesList) { // Entries List
            if (c == backCommand) {
                display.setCurrent(mainList);
            } else {
                // With no titles, the list holds only the empty message, and selecting it does
                // nothing.
                if (entryTitles == null || entryTitles.length <= 0) {
                } else {
                    selectedEntry = entriesList.getSelectedIndex();
                    // The content is decoded with the main password; a missing store gives null,
                    // which becomes an empty string so the form and the edit handler get a string.
                    selectedEntryContent = readValue(entryTitles[selectedEntry], password, true);
                    if (selectedEntryContent == null) {
                        selectedEntryContent = "";
                    }
                    entryForm = new Form(entryTitles[selectedEntry]);
                    entryForm.append(selectedEntryContent);

                    entryForm.addCommand(backCommand);
                    entryForm.addCommand(editCommand);
                    entryForm.addCommand(removeCommand);

                    entryForm.setCommandListener(this);
                    display.setCurrent(entryForm);
                }
            }
        } else if (d == entryForm) { // Entry Content
            // Remove deletes the entry's store and rebuilds the list from the stores that remain.
            if (c == removeCommand) {
                // delete selected entry
                deleteStore(entryTitles[selectedEntry]);

                // show entries list
                showEntryList(false);
            } else if (c == editCommand) {
                // Edit reuses the add form with the current title and content; isEditing makes
                // save replace the old entry.
                titleField.setString(entryTitles[selectedEntry]);
                contentField.setString(selectedEntryContent);
                isEditing = true;
                addEntryForm.setTitle(editLabel);
                display.setCurrent(addEntryForm);
            } else {
                display.setCurrent(entriesList);
            }
        } else if (d == settingsForm) { // Settings Form
            if (c == applyCommand) {

                // Applies all three settings, saves them to their stores, and restarts the session
                // with the new timeout.
                languageIndex = languageGroup.getSelectedIndex();

                try {
                    // An empty or unparsable field keeps the previous timeout and puts it back
                    // into the field.
                    loginTimeoutMinutes = Integer.parseInt(expireField.getString());
                } catch (NumberFormatException exp) { // empty field: keep the current expiry
                    expireField.setString("" + loginTimeoutMinutes);
                }

                sortingMode = sortingGroup.getSelectedIndex();

                // Settings are written unencoded (translate is false), matching how the
                // constructor reads them.
                writeEntry("m", ("" + languageIndex), null, false);


                writeEntry("m1", ("" + loginTimeoutMinutes), null, false);


                writeEntry("m2", ("" + sortingMode), null, false);
                // The session is renewed from now with the new length, for example 15 minutes
                // gives now + 900,000 ms.
                sessionExpiry = new Date().getTime() + (loginTimeoutMinutes * 60 * 1000);
                // Only a language change reloads labels and rebuilds the screens, so the menu and
                // forms show the new language.
                if (previousLanguageIndex != languageIndex) {
                    loadStrings();
                    initScreens();
                    previousLanguageIndex = languageIndex;
                }
                display.setCurrent(mainList);

            } else {
                display.setCurrent(mainList);
            }
        } else if (d == addEntryForm) { // Add Entry Form

            if (c == saveCommand) {
                if (titleField.getString() == null || titleField.getString().equals("")) {
                    alert = new Alert(appTitle,
                            titleRequiredMessage, errorImage, AlertType.ERROR);
                    alert.setTimeout(3000);
                    alert.setCommandListener(this);
                    returnDisplayable = addEntryForm;
                    display.setCurrent(alert);

                } else {
                    // The saving alert is shown before the write; for a new entry,
                    // returnDisplayable makes its dismissal lead back to the main menu.
                    display.setCurrent(savingAlert);
                    // The title names the store, so saving under an existing title replaces that
                    // entry's content.
                    writeEntry(titleField.getString(), contentField.getString(), password, true);
                    // When an edit renames the entry, the new store is written before the old one
                    // is deleted, so the content exists under one of the two names at every step.
                    if (isEditing && !titleField.getString().equals(entryTitles[selectedEntry])) {
                        deleteStore(entryTitles[selectedEntry]);
                    }
                    if (isEditing == false) {
                        returnDisplayable = mainList;
                    } else {
                        showEntryList(true);
                    }
                }
            } else { // back
                if (isEditing == false) {

                    display.setCurrent(mainList);
                } else {
                    display.setCurrent(entriesList);
                }
            }
        } else if (d == entryForm) { // Entry Contents

            if (c == editCommand) {

                display.setCurrent(savingAlert);
            } else {

                display.setCurrent(mainList);
            }
        } else if (d == passwordForm) { // Password Form
            if (c == applyCommand) {
                if (changingForcedPassword) {
                    // A new password is rejected when either field is empty or the two differ; the
                    // check matches the one for the main password below.
                    if (newPasswordField.getString() == null || newPasswordField.getString().equals("") || confirmPasswordField.getString() == null || confirmPasswordField.getString().equals("") || !newPasswordField.getString().equals(confirmPasswordField.getString())) {
                        alert = new Alert(appTitle,
                                invalidNewPasswordMessage, errorImage, AlertType.ERROR);
                        alert.setTimeout(2000);
                        alert.setCommandListener(this);
                        returnDisplayable = passwordForm;
                        display.setCurrent(alert);

                    } else { // check old password
                        // With no forced password yet there is nothing to confirm, so the new one
                        // is saved directly.
                        if (forcedPassword == null) { // no password
                            returnDisplayable = mainList;
                            display.setCurrent(applyAlert);
                            changeForcedPassword();
                        } else {
                            if (forcedPassword.equals(currentPasswordField.getString())) {
                                returnDisplayable = mainList;
                                display.setCurrent(applyAlert);
                                changeForcedPassword();
                            } else {
                                alert = new Alert(appTitle,
                                        incorrectPasswordMessage, errorImage, AlertType.ERROR);
                                alert.setTimeout(2000);
                                alert.setCommandListener(this);
                                returnDisplayable = passwordForm;
                                display.setCurrent(alert);
                            }
                        }
                    }


                } else {

                    if (newPasswordField.getString() == null || newPasswordField.getString().equals("") || confirmPasswordField.getString() == null || confirmPasswordField.getString().equals("") || !newPasswordField.getString().equals(confirmPasswordField.getString())) {
                        alert = new Alert(appTitle,
                                invalidNewPasswordMessage, errorImage, AlertType.ERROR);
                        alert.setTimeout(3000);
                        alert.setCommandListener(this);
                        returnDisplayable = passwordForm;
                        display.setCurrent(alert);

                    } else { // check old password
                        if (password == null) { // no password
                            returnDisplayable = mainList;
                            display.setCurrent(applyAlert);
                            changePassword();
                        } else {
                            if (password.equals(currentPasswordField.getString())) {
                                returnDisplayable = mainList;
                                display.setCurrent(applyAlert);
                                changePassword();
                            } else {
                                alert = new Alert(appTitle,
                                        incorrectPasswordMessage, errorImage, AlertType.ERROR);
                                alert.setTimeout(3000);
                                alert.setCommandListener(this);
                                returnDisplayable = passwordForm;
                                display.setCurrent(alert);
                            }
                        }
                    }
                }

            } else {

                // Back leaves the form only when a main password exists; on a first run the user
                // stays here.
                if (password != null) {

                    display.setCurrent(mainList);
                }
            }
        } else if (d == aboutForm) { // About form
            display.setCurrent(mainList);
        } else if (d instanceof Alert) {

            // Every alert lands here when dismissed and leads to the screen saved in
            // returnDisplayable.
            display.setCurrent(returnDisplayable);
        }
    }

    // Changes the password for all record stores
    private void changePassword() {
        // Step 1: Read All old values first

        // read all Record stores (entry stores) names
        entryTitles = loadStoreNames(settingsStoreNames);

        // get the new password
        String newPass = newPasswordField.getString();

        // Keeping the same password would rewrite nothing, so the method returns; titles were
        // already reloaded above as a side effect.
        if (newPass.equals(password)) // the same password
        {
            return;
        }

        // With no entries only the password store "n" changes; it is always transformed with the
        // fixed key "osa", not with the password itself.
        if (entryTitles == null || entryTitles.length <= 0) { // no entries stores exist so write the new password

            writeEntry("n", newPass, "osa", true);
            password = newPass;
        } else {
            String[] values = new String[entryTitles.length];
            // now read the entry values
            for (int i = 0; i < entryTitles.length; i++) {
                // Each value is decoded with the old password and then re-encoded with the new
                // one, so password must still hold the old value during this loop.
                values[i] = readValue(entryTitles[i], password, true);

                // then write it again with the new password
                writeEntry(entryTitles[i], values[i], newPass, true);

            }
            // now change the password entry

            writeEntry("n", newPass, "osa", true);
            // The field is updated only after every entry has been rewritten, so later reads use
            // the new key.
            password = newPass;
        }

    }

    /**
     * Reads an export file and merges its entries into RMS under the current password. The file
     * holds a record count, an encoded signature, then for each record a title string, a boolean,
     * a value string and a boolean. It returns 0 on success, 3 when the signature does not match,
     * and 2 when any exception is caught.
     */
    private int importEntries(String path, String filePassword, int priority) {
        System.out.println("path=" + path);
        FileConnection fc = null;
        DataInputStream dataInputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
            InputStream inputStream = fc.openInputStream();
            dataInputStream = new DataInputStream(inputStream);
            // The count written by exportEntries sets how many title/value pairs follow.
            int numberOfRecords = dataInputStream.readInt();

            // The typed password must decode the stored signature back to the fixed string that
            // exportEntries encoded; otherwise 3 is returned before any entry is written.
            String signature = decrypt(filePassword, dataInputStream.readUTF());

            System.out.println("validate=" + signature);
            if (!signature.equals("John_Smith")) {
                return 3;
            }
            for (int i = 0; i < numberOfRecords; i++) {
                String title = decrypt(filePassword, dataInputStream.readUTF());
                boolean titleTranslated = dataInputStream.readBoolean();
                String value = decrypt(filePassword, dataInputStream.readUTF());
                boolean valueTranslated = dataInputStream.readBoolean();
                // With priority 0 an entry that already exists keeps its current value; any other
                // priority writes the file's value.
                if (priority == 0) {// keep current value
                    String realValue;
                    if ((realValue = readValue(title, password, true)) != null) {
                        writeEntry(title, realValue, password, true);
                    } else {

                        writeEntry(title, value, password, true);
                    }
                } else {
                    writeEntry(title, value, password, true);

                }



            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        } finally {
            // Closes the stream and the connection on every exit, including the early signature
            // return.
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                if (fc != null) {
                    fc.close();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Writes every entry store to path in the layout that importEntries reads, using the main
     * password for the signature and titles. It returns 1 when there are no entries, 2 when an
     * exception is caught, and 0 otherwise.
     */
    private int exportEntries(String path) {
        System.out.println("path=" + path);
        FileConnection fc = null;
        OutputStream outputStream = null;
        DataOutputStream dataOutputStream = null;
        String[] titles = loadStoreNames(settingsStoreNames);
        // The file is not created when there is nothing to export.
        if (titles == null || titles.length == 0) {
            return 1;
        }
        try {
            fc = (FileConnection) Connector.open("file:///" + path, Connector.READ_WRITE);
            // An existing file with the same name is emptied and overwritten rather than appended
            // to.
            if (!fc.exists()) {
                fc.create();
            } else {
                fc.truncate(0);
            }
            outputStream = fc.openOutputStream();
            dataOutputStream = new DataOutputStream(outputStream);
            // The header is the entry count followed by the fixed signature encoded with the main
            // password.
            dataOutputStream.writeInt(titles.length);
            dataOutputStream.writeUTF(encrypt(password, "John_Smith"));
            for (int i = 0; i < titles.length; i++) {

                // translate is false, so each value is written exactly as stored in RMS, that is,
                // already encoded with the main password.
                String value = readValue(titles[i], password, false);

                dataOutputStream.writeUTF(encrypt(password, titles[i]));
                dataOutputStream.writeBoolean(true);
                dataOutputStream.writeUTF(value);
                dataOutputStream.writeBoolean(true);

            }

            dataOutputStream.flush();

            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        } finally {
            try {
                if (dataOutputStream != null) {
                    outputStream.close();
                }
                if (fc != null) {
                    fc.close();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Saves only the forced password to store "n1" with the fixed key; entries are tied to the
     * main password, so none are rewritten.
     */
    private void changeForcedPassword() {
        String newPass = newPasswordField.getString();
        writeEntry("n1", newPass, "osa", true);
        forcedPassword = newPass;


    }

    /**
     * Shows the entries list, reloading titles from RMS except in forced mode. showSaveDlg first
     * shows the saving alert; setCurrent(entriesList) at the end then replaces it.
     */
    private void showEntryList(boolean showSaveDlg) {

        if (showSaveDlg == true) {
            display.setCurrent(savingAlert);
        }

        // In forced mode entryTitles stays null, so only the empty message is shown.
        if (!forcedMode) {
            entryTitles = loadStoreNames(settingsStoreNames);
        }
        if (entryTitles == null || entryTitles.length == 0) {
            // A single placeholder item keeps the list from being empty; the select handler
            // ignores it because entryTitles is empty.
            entriesList = new List(listEntriesTitle, List.IMPLICIT, new String[]{noEntriesMessage}, null);

        } else {

            Image[] images = new Image[entryTitles.length];
            for (int i = 0; i < entryTitles.length; i++) {
                images[i] = entryImage;
            }
            entriesList = new List(listEntriesTitle, List.IMPLICIT,
                    entryTitles, images);


        }
        entriesList.addCommand(backCommand);
        entriesList.setCommandListener(this);
        display.setCurrent(entriesList);
    }

    // load the names of the record store EXCEPT for the stores
    // in the exceptNames argument
    private String[] loadStoreNames(String[] exceptNames) {

        // Stays null only if listRecordStores throws; otherwise it is replaced by an array, which
        // is empty when no entry stores exist.
        String[] names = null;

        Vector rmsNames = new Vector(0);

        try

        {
            // listRecordStores returns null when the MIDlet suite has no stores, which leaves the
            // filtered vector empty.
            names = RecordStore.listRecordStores();
            if (names != null) {
                // copy record store names from names[] to rmsNames vector
                for (int i = 0; i < names.length; i++) {
                    boolean excluded = false;
                    if (exceptNames != null) {
                        for (int j = 0; j < exceptNames.length; j++) {
                            if (names[i].equals(exceptNames[j])) {
                                excluded = true;
                                break;
                            }
                        }
                    }
                    if (excluded == false) {
                        rmsNames.addElement(names[i]);
                    }
                }

            }
            names = new String[rmsNames.size()];

            for (int i = 0; i < rmsNames.size(); i++) {
                // Raw store names are decoded with "osa" back to the titles the user typed.
                names[i] = decrypt("osa", (String) rmsNames.elementAt(i));
            }



        } catch (Exception exp) {
        }
        // Titles are sorted only in sorting mode 0; the sort rearranges the same array in place.
        if (sortingMode == 0) {
            sortStrings(names);
        }

        return names;
    }

    /**
     * Sorts in place by comparing every pair i < j and swapping when the earlier string compares
     * greater, for example {"b","a","c"} becomes {"a","b","c"}; compareTo orders by character
     * code, so uppercase letters sort before lowercase ones.
     */
    public static void sortStrings(String[] arrayToSort) {
        int len = arrayToSort.length;
        for (int i = 0; i < len - 1; i++) {
            for (int j = i + 1; j < len; j++) {
                if (arrayToSort[i].compareTo(arrayToSort[j]) > 0) { //swap the elements!
                    String temp = arrayToSort[i];
                    arrayToSort[i] = arrayToSort[j];
                    arrayToSort[j] = temp;
                }
            }
        }
    }

    // this method reads the first record in an exiting store
    // if reading fails then it performs an add operation with
    // the provided default value and then returns it.
    private String readEntry(String name, String defaultValue, String password,
            boolean translate) {
        // The default is returned when the store cannot be read, after a store holding it has been
        // created so later writeEntry calls find it.
        String val = defaultValue;
        // Store names are always transformed with "osa", so the same name always maps to the same
        // store.
        String tempName = encrypt("osa", name);
        try {
            recordStore = RecordStore.openRecordStore(tempName, false);
            val = new String(recordStore.getRecord(1)); // rms starts from 1, not 0!
            recordStore.closeRecordStore();
        } catch (Exception exp) {
            // record store not found or reading error
            if (translate) {
                // With translate set, the default is stored encoded with the given password.
                defaultValue = encrypt(password, defaultValue);
            }
            try {
                recordStore = RecordStore.openRecordStore(tempName, true);
                recordStore.addRecord(defaultValue.getBytes(), 0, defaultValue.length());
                recordStore.closeRecordStore();
            } catch (Exception exp2) {
                // double error
            }
        }
        if (translate) {
            val = decrypt(password, val);
        }
        return val;

    }

    // this method tries to read the first record from a store
    // if any problem occurs (mainly record store not found) then it returns null

    private String readValue(String name, String password, boolean translate) {
        // Stays null when the store is missing or unreadable; decrypt passes null through, so
        // callers test for null.
        String val = null;
        name = encrypt("osa", name);
        try {
            recordStore = RecordStore.openRecordStore(name, false);
            val = new String(recordStore.getRecord(1));
            recordStore.closeRecordStore();
        } catch (Exception exp) {
            try {
                // Closes the store in case it opened but reading record 1 failed.
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
        // translate is false only for export, which needs the stored form.
        if (translate) {
            val = decrypt(password, val);
        }

        return val;
    }

    /**
     * Deletes the store that writeEntry would create for this name; a store that is missing is
     * ignored.
     */
    private void deleteStore(String name) {
        name = encrypt("osa", name);
        try {

            RecordStore.deleteRecordStore(name);
        } catch (Exception exp) {
        }

    }

    /**
     * Stores value as record 1 of the store named by encrypt("osa", name), encoded with password
     * when translate is set. It overwrites record 1 when the store exists and otherwise creates
     * the store.
     */
    private void writeEntry(String name, String value, String password, boolean translate) {
        // normal process
        try {
            name = encrypt("osa", name);
            if (translate) {
                value = encrypt(password, value);

            }
            // Opening with false throws when the store does not exist, which sends control to the
            // second block.
            recordStore = RecordStore.openRecordStore(name, false);

            recordStore.setRecord(1, value.getBytes(), 0, value.getBytes().length);

            recordStore.closeRecordStore();
            return;
        } catch (Exception exp) {
        }

        // name and value were already transformed in the first block, so the store created here
        // has the same name and content as an update would.
        try {
            recordStore = RecordStore.openRecordStore(name, true);
            recordStore.addRecord(value.getBytes(), 0, value.getBytes().length);
            recordStore.closeRecordStore();
        } catch (Exception exp2) {
        }

    }

    /**
     * Shifts each byte of original down by the matching key byte divided by 10, cycling through
     * the key. For example 'A' (65) with key byte 'o' (111, giving 11) becomes 54. The result
     * keeps the low 8 bits as a char, and a null key or input gives null.
     */
    private static String encrypt(String password, String original) {
        if (password == null || original == null) {
            return null;
        }
        byte[] originalBytes = original.getBytes();
        byte[] passwordBytes = password.getBytes();
        int originalBytesLen = originalBytes.length;
        int passwordLen = passwordBytes.length;
        int passwordSeq = 0;

        char[] translated = new char[originalBytesLen];
        for (int i = 0; i < originalBytesLen; i++) {
            // Java bytes are signed, so a key byte of -40 gives -4 and shifts up by 4; masking
            // with 0xFF wraps results into 0–255.
            translated[i] = (char) ((originalBytes[i] - (passwordBytes[passwordSeq] / 10)) & 0xFF);
            passwordSeq++;
            // The key index wraps to 0 after the last key byte, so a three-byte key repeats every
            // three characters.
            if (passwordSeq == passwordLen) {
                passwordSeq = 0;
            }

        }

        return new String(translated);
    }

    // reverses encrypt

    private static String decrypt(String password, String original) {
        // Reverses encrypt by adding the same cycled offset to each char, for example 54 + 11 = 65
        // gives back 'A'; a null key or input gives null.
        if (password == null || original == null) {
            return null;
        }
        char[] originalChars = original.toCharArray();
        byte[] passwordBytes = password.getBytes();
        int originalLen = originalChars.length;
        int passwordLen = passwordBytes.length;
        int passwordSeq = 0;

        byte[] translated = new byte[originalLen];
        for (int i = 0; i < originalLen; i++) {
            // The cast keeps the low 8 bits, undoing the 0xFF mask used in encrypt.
            translated[i] = (byte) (originalChars[i] + (passwordBytes[passwordSeq] / 10));
            passwordSeq++;
            if (passwordSeq == passwordLen) {
                passwordSeq = 0;
            }
        }
        return new String(translated);
    }

    /**
     * Assigns every screen label for languageIndex; it must run before initScreens or
     * buildMainMenu so new screens pick up the current language.
     */
    private void loadStrings() {

        // Index 0 is English; every other index falls to the Arabic branch.
        if (languageIndex == 0) { //English
            exitLabel = "Exit";
            backLabel = "Back";
            applyLabel = "Apply";
            loginLabel = "Login";
            saveLabel = "Save";
            readLabel = "Read";
            editLabel = "Edit";
            removeLabel = "Remove";
            listEntriesTitle = "List Entries";
            settingsTitle = "Settings";
            forcedPasswordTitle = "Set Forced Password";
            forcedPasswordHelp = "In Case you are forced to open the application, you can simply enter this password and no data will be displayed, while running in forced mode no thing related to this option or to passwords will appear.";
            changePasswordTitle = "Change Password";
            currentPasswordLabel = "Current Password";
            invalidNewPasswordMessage = "Please enter valid password and ensure both new password field(s) are identical!";
            incorrectPasswordMessage = "Incorrect password!";
            newPasswordLabel = "Enter New Password";
            confirmPasswordLabel = "Re-enter New Password";
            aboutTitle = "About";
            appTitle = "Free Secure Wallet";
            titleLabel = "Title";
            contentLabel = "Content";
            applyingMessage = "Applying new password ...";
            savingMessage = "Saving Data, please wait ....";
            languageLabel = "Menu Language";
            englishOption = "English";
            arabicOption = "Arabic";
            byLabel = "By";
            titleRequiredMessage = "Error,Title is a mandatory field!";
            addEntryTitle = "Add New Entry";
            noEntriesMessage = "No Entries exist";
            loginTitle = "Login";
            enterPasswordLabel = "Enter Password";
            aboutText = "Data is kept secure by using login password and blur the saved content to prevent any hacking, so the only way to read the data is obtaining the password! Also session will expire few minutes after login so keeping the application running in the backgroud will expire the login for more security!";
            aboutFooter = "Hope you enjoyt it and keep your data secure!";
            authorName = "John Smith";
            copyrightText = "© 2009";
            licenseText = "Freeware";
            loginExpireLabel = "Login expire after (min)";
            sortingLabel = "Entries Sorting";

            sortingEnabledOption = "Enabled";
            sortingDisabledOption = "Disabled";
            exportLabel = "Export Data into File";
            importLabel = "Import Data from File";
            selectImportFileTitle = "Select File To Import";
            selectExportFolderTitle = "Select Folder To Export Into";
            loadSuccessMessage = "Data Loaded Successfully";
            exportSuccessMessage = "Data Exported Successfully In The File ";

            invalidFilePasswordMessage = "Error, Invalid File Password!";
            exceptionMessage = "Error, Exception Happen!";
            noDataMessage = "Error, No Data To Export!";
            importFileTitlePrefix = "Import File: ";
            importPasswordLabel = "Imported File Password:";
            importPriorityLabel = "Imported Data Priority (if 2 similar values):";
            keepExistingOption = "Keep Existing Values";
            overwriteExistingOption = "Overwrite Existing Values";

        } else { // Arabic
            exitLabel = "خروج";
            backLabel = "عودة";
            applyLabel = "موافق";
            loginLabel = "دخول";
            saveLabel = "حفظ";
            readLabel = "قراءة";
            editLabel = "تعديل";
            removeLabel = "مسح";
            listEntriesTitle = "عرض المحتويات";
            settingsTitle = "الخيارات";
            aboutTitle = "عن البرنامج";
            appTitle = "الحافظة السرية";
            titleLabel = "العنوان";
            contentLabel = "المحتوى";
            applyingMessage = "جاري استخدام كلمة السر الجديدة";
            forcedPasswordTitle = "كلمة السر تحت الضغط";
            forcedPasswordHelp = "في حالة الاجبار على فتح البرنامج أدخل كلمة السر هذه ولن يعرض البرنامج مدخلاتك السرية بالاضافة الى جميع القوائم الخاصة بتغييركلمات السر";
            changePasswordTitle = "تغيير كلمة السر";
            invalidNewPasswordMessage = "خطأ:أدخل كلمة السر صحيحة وتأكد من ادخال كلمة السر الجديدة متطابقة في الخانتين";
            incorrectPasswordMessage = "خطأ :كلمة السر غير صحيحة";
            currentPasswordLabel = "كلمة السر الحالية";
            newPasswordLabel = "كلمة السر الجديدة";
            confirmPasswordLabel = "اعادة كلمة السر الجديدة";
            savingMessage = "جاري حفظ البيانات";
            languageLabel = "لغة البرنامج";
            englishOption = "الانجليزية";
            arabicOption = "العربية";
            byLabel = "بواسطة";
            titleRequiredMessage = "خطأ:يجب ادخال عنوان للمدخل";
            addEntryTitle = "اضافة مدخل جديد";
            noEntriesMessage = "لاتوجد مدخلات حالية";
            loginTitle = "تسجيل الدخول";
            enterPasswordLabel = "أدخل كلمة المرور";
            aboutText = "يتم الاحتفاظ بالبيانات سرية عن طريق استخدام كلمة السر وطمس المحتويات والسبيل الوحيد لقراءة المحتويات هو معرفة كلمة السر كما يتم انهاء صلاحية الدخول بعد مرور عدة دقائق من الدخول لمزيد من الأمان في حالة تشغيل البرنامج في الخلفية";
            aboutFooter = "أتمنى أن يحظى البرنامج باعجابك";
            authorName = "جون سميث";
            copyrightText = "© 2009";
            licenseText = "برنامج مجاني";
            loginExpireLabel = "انهاء صلاحية الدخول بعد مرور .. دقيقة؟";
            sortingLabel = "ترتيب المحتويات عند العرض";
            sortingEnabledOption = "تشغيل";
            sortingDisabledOption = "ايقاف";
            exportLabel = "حفظ المدخلات في ملف";
            importLabel = "تحميل المدخلات من ملف";
            selectImportFileTitle = "اختر ملف لتحميل مدخلاته";
            selectExportFolderTitle = "اختر مجلد لحفظ المدخلات به";
            loadSuccessMessage = "تم تحميل المدخلات من الملف بنجاح";
            exportSuccessMessage = "تم حفظ المدخلات بنجاح في الملف ";
            invalidFilePasswordMessage = "خطأ , كلمة السر غير مطابقة لكلمة السر المستخدمة في الملف";
            exceptionMessage = "خطأ , حدث خطأ غير محدد";
            noDataMessage = "خطأ , لاتوجد مدخلات حالية لحفظها";
            importFileTitlePrefix = "تحميل الملف ";
            importPasswordLabel = "كلمة السر المستخدمة في الملف";
            importPriorityLabel = "أولوية البيانات :في حال وجود قيمتين متشابهتين";
            keepExistingOption = "القيم الحالية";

            overwriteExistingOption = "القيم من الملف";
        }
    }
}

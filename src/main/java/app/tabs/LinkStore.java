/*
 * Keeps everything the launcher persists and the app list it shows. Settings go through small
 * typed accessors on one SharedPreferences file, while links and file shortcuts are read and
 * written as Properties files. refreshCache joins the installed launcher apps with the tab files
 * into appsByPackage and appGroups, static state the rest of the app reads; moveAppToTab and
 * setForegroundPackage change the tabs afterwards. Most calls that take a Context also record its
 * application context, which getAppIcon, getAppLabel and loadThumbnail rely on, so one such call
 * must come before those. Volume, contact-photo and MIME-type helpers sit alongside.
 */
package app.tabs;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;

import com.dalrodor.onetouchlauncher.R;
import com.dalrodor.onetouchlauncher.TabStartService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The app's data and settings. Settings live in the SharedPreferences file
 * "com.dalrodor.onetouchlauncher", each under the name of its key constant. Links and file
 * shortcuts are one properties file per item in the Links and Files folders that MainActivity
 * creates, named by the item's label or title. Each tab's apps are one file per tab id in
 * getStorageDir, one package name a line.
 */
public class LinkStore {

    /**
     * Every preference accessor in this class reads and writes this one private file.
     */
    private static final String PREFS_NAME = "com.dalrodor.onetouchlauncher";

    /**
     * Apps found in no tab file go to tab 4, "other". Tab 8 is the recent-apps tab, filled by
     * setForegroundPackage and never stored.
     */
    private static final int DEFAULT_TAB = 4;
    private static final int RECENT_TAB = 8;
    /**
     * Tab ids run from 0 to 15. Every loop over tab files and the length of appGroups use this
     * bound.
     */
    private static final int TAB_COUNT = 16;

    /**
     * Keys for the app's own state, each stored under its name(), as in PrefKey.skinString.name().
     * The suffix names the stored type, and the matching getter must be used, because
     * SharedPreferences throws ClassCastException on a type mismatch.
     */
    public enum PrefKey {
        firstTimeUseBoolean, showPowerIconBoolean, enableTabString, visibleTabString,
        handleXInt, handleYInt, handleWidthInt, handleHeightInt, handleIconInt, handleDockInt,
        handleDensitySmallFloat, vibrateOnLongTouchBoolean,
        skinString, screenLockBoolean, linksInitializedBoolean,
        accessibilityCheckedBoolean, accessibility2CheckedBoolean,
        phoneStatePermissionCheckedBoolean, storagePermissionCheckedBoolean
    }

    /**
     * User-facing settings, stored the same way under name(). The suffix again gives the type to
     * read them with.
     */
    public enum SettingKey {
        glowCoverBoolean, preferCalculatorString, preferCalendarString, preferCameraString,
        onetouchboolean, showcmdboolean, posttogalleryboolean, rollShakeBoolean,
        screenshotdelayint, breathDurationInt,
        languageString, blackBackgroundBoolean, mirrorLayoutBoolean, keyControlBoolean,
        orientationFixBoolean, barStyleInt, screenLockModeString
    }

    /** A link: a tel:, sms:, mailto: or http(s): url, opened with packageName when it is set. */
    public static class LinkItem {
        /**
         * Also the name of the item's file in the Links folder. It must therefore be a legal file
         * name, and saving a second link with the same label overwrites the first.
         */
        public String label;
        public String url;
        public String packageName;
        /**
         * Read back as false when the stored value is missing or is anything but "true", since
         * Boolean.parseBoolean ignores case and returns false for null.
         */
        public boolean active;

        public LinkItem(String label, String url, String packageName, boolean active) {
            this.label = label;
            this.url = url;
            this.packageName = packageName;
            this.active = active;
        }
    }

    /** A file shortcut: a file or folder path, opened with packageName when it is set. */
    public static class FileEntry {
        /**
         * Also the name of the item's file in the Files folder, so it follows the same rules as
         * LinkItem.label.
         */
        public String title;
        public String path;
        public String packageName;
        public boolean active;

        public FileEntry(String title, String path, String packageName, boolean active) {
            this.title = title;
            this.path = path;
            this.packageName = packageName;
            this.active = active;
        }
    }

    /** An installed app with a launcher activity. */
    public static class AppEntry {
        public String packageName;
        public String label;
        /**
         * Built by refreshCache with FLAG_ACTIVITY_NEW_TASK already set, so it can be started from
         * any Context as it is.
         */
        public Intent intent;
        /**
         * Kept so getAppIcon can load the icon later without another PackageManager lookup by
         * name.
         */
        public PackageInfo pkgInfo;

        public AppEntry(String packageName, String label, Intent intent, PackageInfo pkgInfo) {
            this.packageName = packageName;
            this.label = label;
            this.intent = intent;
            this.pkgInfo = pkgInfo;
        }
    }

    /** A posted notification; key is its StatusBarNotification key, used to cancel it. */
    public static class NotificationItem {
        public String packageName;
        public String title;
        public String text;
        public Drawable icon;
        public PendingIntent pendingIntent;
        public String key;

        public NotificationItem(String packageName, String title, String text, Drawable icon,
                                PendingIntent pendingIntent, String key) {
            this.packageName = packageName;
            this.title = title;
            this.text = text;
            this.icon = icon;
            this.pendingIntent = pendingIntent;
            this.key = key;
        }
    }

    /**
     * Replaced as a whole by refreshCache, never changed in place, so a reader on another thread
     * always sees a complete map.
     */
    public static Map<String, AppEntry> appsByPackage = new HashMap<String, AppEntry>();

    /** Each tab's apps, indexed by tab id and sorted by label; the slots are null until refreshCache. */
    @SuppressWarnings("unchecked")
    public static ArrayList<AppEntry>[] appGroups = new ArrayList[TAB_COUNT];

    /** Set by TabStartService when it saves the handle, to write the handle density. */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    /**
     * The application context of the last call that passed one, for the members that take no
     * Context (getAppIcon, getAppLabel, loadThumbnail). Every screen and the service read a
     * setting or the density before they show icons.
     */
    private static Context context;

    /**
     * Records the application context as a side effect. Any settings read therefore also prepares
     * getAppIcon, getAppLabel and loadThumbnail.
     */
    private static SharedPreferences prefs(Context ctx) {
        context = ctx.getApplicationContext();
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key, String def) {
        return prefs(ctx).getString(key, def);
    }

    public static void putString(Context ctx, String key, String value) {
        // apply writes to disk in the background, but the new value is visible to the next read at
        // once.
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean def) {
        return prefs(ctx).getBoolean(key, def);
    }

    public static void setBooleanSetting(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context ctx, String key, int def) {
        return prefs(ctx).getInt(key, def);
    }

    public static void putInt(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).apply();
    }

    public static String getLanguage(Context ctx, String def) {
        return getString(ctx, SettingKey.languageString.name(), def);
    }

    /**
     * Sets the locale of ctx's resources, so strings loaded afterwards are in that language; ""
     * is the phone's own.
     */
    public static void applyLanguage(Context ctx, String language, DisplayMetrics dm) {
        Configuration config = ctx.getResources().getConfiguration();
        // For example, "de" gives new Locale("de"), and "" takes the system locale from
        // Resources.getSystem(). The change only affects resources loaded after
        // updateConfiguration.
        config.locale = language.equals("") ? Resources.getSystem().getConfiguration().locale : new Locale(language);
        ctx.getResources().updateConfiguration(config, dm);
    }

    /** The drawable name TabCustomizerActivity stores under "<tabId>:icon", or "". */
    public static String getIconName(Context ctx, int tabId) {
        // For tab 3 the key is "3:icon". syncSettings removes the same key when the tab is
        // disabled.
        return getString(ctx, tabId + ":icon", "");
    }

    /**
     * The density the handle size was saved at; the given density when none was saved, so the
     * stored size is then used as it is.
     */
    public static float getHandleDensity(Context ctx, float density) {
        return prefs(ctx).getFloat(PrefKey.handleDensitySmallFloat.name(), density);
    }

    /** Black cover rather than transparent. */
    public static boolean isBlackBackground(Context ctx, boolean def) {
        return getBoolean(ctx, SettingKey.blackBackgroundBoolean.name(), def);
    }

    /** Panel laid out for the left hand: slices mirrored and tab cells padded on the right. */
    public static boolean isMirrored(Context ctx) {
        return getBoolean(ctx, SettingKey.mirrorLayoutBoolean.name(), false);
    }

    /** A quick tap on the handle goes to the home screen (the one-touch setting). */
    public static boolean isTapToOpenEnabled(Context ctx, boolean def) {
        return getBoolean(ctx, SettingKey.onetouchboolean.name(), def);
    }

    /** Hardware keys are filtered by the accessibility service while the cover is shown. */
    public static boolean isKeyControlEnabled(Context ctx, boolean def) {
        return getBoolean(ctx, SettingKey.keyControlBoolean.name(), def);
    }

    /** Portrait is forced while the home app is on top. */
    public static boolean isOrientationFixEnabled(Context ctx, boolean def) {
        return getBoolean(ctx, SettingKey.orientationFixBoolean.name(), def);
    }

    /** The roll/shake setting, read where the service decides whether to stop its sensors. */
    public static boolean isRollShakeEnabled(Context ctx, boolean def) {
        return getBoolean(ctx, SettingKey.rollShakeBoolean.name(), def);
    }

    /** The handle drawable set: 0 for bar0, 1 for bar1, and so on. */
    public static int getBarStyleValue(Context ctx, int def) {
        return getInt(ctx, SettingKey.barStyleInt.name(), def);
    }

    /** The action a tilt of the flat device triggers, stored by constant name. */
    public static TabStartService.ScreenLockMode getScreenLockMode(Context ctx) {
        // Without a saved value the name of ScreenLockMode.nothing is used, so valueOf then yields
        // nothing.
        return TabStartService.ScreenLockMode.valueOf(getString(ctx, SettingKey.screenLockModeString.name(),
                TabStartService.ScreenLockMode.nothing.name()));
    }

    public static void setScreenLock(Context ctx, boolean locked) {
        setBooleanSetting(ctx, PrefKey.screenLockBoolean.name(), locked);
    }

    /** The screenshot delay setting is in seconds. */
    public static long toMillis(int seconds) {
        // The 1000L literal makes the product a long, so a large seconds value cannot overflow
        // int; for example, 5 gives 5000.
        return seconds * 1000L;
    }

    public static void setAccessibilityChecked(Context ctx, boolean checked) {
        setBooleanSetting(ctx, PrefKey.accessibilityCheckedBoolean.name(), checked);
    }

    public static void setAccessibility2Checked(Context ctx, boolean checked) {
        setBooleanSetting(ctx, PrefKey.accessibility2CheckedBoolean.name(), checked);
    }

    public static void setPhoneStatePermissionChecked(Context ctx, boolean checked) {
        setBooleanSetting(ctx, PrefKey.phoneStatePermissionCheckedBoolean.name(), checked);
    }

    public static void setStoragePermissionChecked(Context ctx, boolean checked) {
        setBooleanSetting(ctx, PrefKey.storagePermissionCheckedBoolean.name(), checked);
    }

    public static void setLinksInitialized(Context ctx, boolean initialized) {
        setBooleanSetting(ctx, PrefKey.linksInitializedBoolean.name(), initialized);
    }

    /**
     * The saved skin, in WallpaperStyle.serialize() form. Without one, the preset at
     * defaultPreset.
     */
    public static String getSkinData(Context ctx, int defaultPreset) {
        // The default preset is serialized on every read that finds no saved skin. defaultPreset
        // must be a valid index into getPresets().
        return getString(ctx, PrefKey.skinString.name(), WallpaperStyle.getPresets()[defaultPreset].serialize());
    }

    public static void saveSkin(Context ctx, WallpaperStyle style) {
        putString(ctx, PrefKey.skinString.name(), style.serialize());
    }

    /** The saved skin; null when the saved text does not parse. */
    public static WallpaperStyle loadStyle(Context ctx, int defaultPreset) {
        return WallpaperStyle.parseStyle(getSkinData(ctx, defaultPreset));
    }

    /** The skin editor's cropped background picture, a JPEG. */
    public static String getBackgroundPath(Context ctx) {
        // An empty name makes appFolder return the app folder itself, so the file sits at
        // <external files dir>/<app_name>/background.jpg.
        return new File(appFolder(ctx, ""), "background.jpg").getPath();
    }

    private static DisplayMetrics metrics(Context ctx) {
        // Records the application context, like prefs, so density reads also prepare the icon and
        // thumbnail helpers.
        context = ctx.getApplicationContext();
        return ctx.getResources().getDisplayMetrics();
    }

    public static float getDensity(Context ctx) {
        return metrics(ctx).density;
    }

    public static float getDensityDpi(Context ctx) {
        return metrics(ctx).densityDpi;
    }

    /**
     * <external files dir>/<app_name>/name, the folders MainActivity creates; made here too when
     * the service runs before MainActivity ever did.
     */
    private static File appFolder(Context ctx, String name) {
        context = ctx.getApplicationContext();
        // getExternalFilesDir(null) is the app-specific external folder. With name "Links" the
        // result ends in <app_name>/Links, and with "" it is the <app_name> folder.
        File folder = new File(ctx.getExternalFilesDir(null).getPath() + File.separator
                + ctx.getString(R.string.app_name) + File.separator + name);
        // mkdirs runs on every call and changes nothing when the folder already exists, so no
        // caller has to create folders first.
        folder.mkdirs();
        return folder;
    }

    /** The item file names of a folder, which are the items' labels or titles, sorted. */
    private static String[] itemNames(File folder) {
        // File.list returns null when the folder is missing or cannot be read; that becomes an
        // empty array, so loaders just return an empty list.
        String[] names = folder.list();
        if (names == null)
            return new String[0];
        // Ignoring case, "apple" sorts before "Banana"; plain String order would put "Banana"
        // first.
        Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    private static Properties readItem(File file) {
        // A file that cannot be read leaves the Properties empty, so the loaders then see "" for
        // the url or path and false for active.
        Properties item = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            item.load(in);
            in.close();
        } catch (IOException e) {
        }
        return item;
    }

    private static void writeItem(File file, Properties item) {
        try {
            // FileOutputStream truncates an existing file, so saving replaces the item whole.
            // Write errors are swallowed.
            FileOutputStream out = new FileOutputStream(file);
            item.store(out, null);
            out.close();
        } catch (IOException e) {
        }
    }

    /** All links, or only the active ones; an empty list when none is stored. */
    public static ArrayList<LinkItem> loadLinks(Context ctx, boolean activeOnly) {
        ArrayList<LinkItem> links = new ArrayList<LinkItem>();
        File folder = appFolder(ctx, "Links");
        for (String label : itemNames(folder)) {
            Properties item = readItem(new File(folder, label));
            // The label is the file name itself and is not stored inside the file. Missing keys
            // read as "", and a missing active reads as false.
            LinkItem link = new LinkItem(label, item.getProperty("url", ""), item.getProperty("packageName", ""),
                    Boolean.parseBoolean(item.getProperty("active")));
            // With activeOnly false every link is kept; with true, inactive ones are skipped.
            if (link.active || !activeOnly)
                links.add(link);
        }
        return links;
    }

    /** Stored under its label, so it replaces a link with the same label. */
    public static void saveLink(Context ctx, LinkItem link) {
        Properties item = new Properties();
        item.setProperty("url", link.url);
        item.setProperty("packageName", link.packageName);
        item.setProperty("active", String.valueOf(link.active));
        // The Links folder is created on demand through appFolder, so saving works even before any
        // link exists.
        writeItem(new File(appFolder(ctx, "Links"), link.label), item);
    }

    public static void removeLink(Context ctx, String label) {
        // Deleting a label that has no file does nothing, and the boolean result is ignored.
        new File(appFolder(ctx, "Links"), label).delete();
    }

    /** All file shortcuts, or only the active ones; an empty list when none is stored. */
    public static ArrayList<FileEntry> loadFileShortcuts(Context ctx, boolean activeOnly) {
        ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
        File folder = appFolder(ctx, "Files");
        for (String title : itemNames(folder)) {
            Properties item = readItem(new File(folder, title));
            // Same layout as loadLinks, with path in place of url; the file name is the title.
            FileEntry entry = new FileEntry(title, item.getProperty("path", ""), item.getProperty("packageName", ""),
                    Boolean.parseBoolean(item.getProperty("active")));
            if (entry.active || !activeOnly)
                entries.add(entry);
        }
        return entries;
    }

    /** Stored under its title, so it replaces a shortcut with the same title. */
    public static void saveShortcut(Context ctx, FileEntry entry) {
        Properties item = new Properties();
        item.setProperty("path", entry.path);
        item.setProperty("packageName", entry.packageName);
        item.setProperty("active", String.valueOf(entry.active));
        // Same form as saveLink, in the Files folder, keyed by title.
        writeItem(new File(appFolder(ctx, "Files"), entry.title), item);
    }

    public static void removeShortcut(Context ctx, String title) {
        new File(appFolder(ctx, "Files"), title).delete();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean isFile(FileEntry entry) {
        return new File(entry.path).isFile();
    }

    public static boolean isDirectory(FileEntry entry) {
        return new File(entry.path).isDirectory();
    }

    /**
     * Types for extensions that MimeTypeMap may not know, most specific first. Empty for an
     * extension not listed here.
     */
    public static ArrayList<String> getMimeTypes(String extension) {
        // Rows are matched by exact string, so the extension must have no dot and be in lower case
        // as in the table. Repeated extensions give several types in table order; for example,
        // "csv" yields text/csv and then text/comma-separated-values, and "CSV" yields an empty
        // list.
        ArrayList<String> types = new ArrayList<String>();
        for (String[] row : EXTRA_MIME_TYPES) {
            if (row[0].equals(extension))
                types.add(row[1]);
        }
        return types;
    }

    private static final String[][] EXTRA_MIME_TYPES = {
            {"apk", "application/vnd.android.package-archive"},
            {"epub", "application/epub+zip"},
            {"json", "application/json"},
            {"7z", "application/x-7z-compressed"},
            {"rar", "application/x-rar-compressed"},
            {"gz", "application/gzip"},
            {"tgz", "application/gzip"},
            {"csv", "text/csv"},
            {"csv", "text/comma-separated-values"},
            {"md", "text/markdown"},
            {"md", "text/plain"},
            {"log", "text/plain"},
            {"ini", "text/plain"},
            {"cfg", "text/plain"},
            {"conf", "text/plain"},
            {"yml", "text/plain"},
            {"yaml", "text/plain"},
            {"mkv", "video/x-matroska"},
            {"webm", "video/webm"},
            {"3gp", "video/3gpp"},
            {"ts", "video/mp2t"},
            {"flac", "audio/flac"},
            {"opus", "audio/ogg"},
            {"m4b", "audio/mp4"},
            {"aac", "audio/aac"},
            {"heic", "image/heic"},
            {"heif", "image/heif"},
            {"webp", "image/webp"},
            {"svg", "image/svg+xml"},
    };

    /** The picture at path, cropped square to sizePx. */
    public static Drawable loadThumbnail(String path, int sizePx) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode with inJustDecodeBounds only fills outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example: a 4000x3000 picture with sizePx 200 gives 3000/200 = 15. BitmapFactory rounds
        // that down to a power of two, 8, and decodes about 500x375. A picture smaller than sizePx
        // gives 0, which max raises to 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / sizePx);
        options.inJustDecodeBounds = false;
        // context is the application context a previous Context-taking call recorded.
        // extractThumbnail then centre-crops the decoded bitmap to sizePx square.
        return new BitmapDrawable(context.getResources(),
                ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path, options), sizePx, sizePx));
    }

    public static Drawable getAppIcon(PackageInfo info) {
        // Uses the recorded application context's PackageManager, so a Context-taking call must
        // have happened first.
        return info.applicationInfo.loadIcon(context.getPackageManager());
    }

    /** The app's label, or the package name when no such app is installed. */
    public static String getAppLabel(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // The label comes from the installed ApplicationInfo; a missing package falls through
            // to the catch.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** The folder that holds one file per tab id, listing the tab's packages. */
    public static String getStorageDir(Context ctx) {
        // getDir creates the private folder when it is missing, so readTab and writeTab can use it
        // at once.
        return ctx.getDir("tabs", Context.MODE_PRIVATE).getPath();
    }

    private static ArrayList<String> readTab(Context ctx, int tabId) {
        ArrayList<String> packages = new ArrayList<String>();
        // The file name is the tab id itself; for example, tab 4 is the file "4". A tab with no
        // file reads as empty.
        File file = new File(getStorageDir(ctx), String.valueOf(tabId));
        if (!file.exists())
            return packages;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped, so a trailing newline or an empty file adds no entry.
                if (!line.isEmpty())
                    packages.add(line);
            }
            reader.close();
        } catch (IOException e) {
        }
        return packages;
    }

    private static void writeTab(Context ctx, int tabId, ArrayList<String> packages) {
        try {
            // FileWriter without append replaces the file. Each package is written followed by a
            // newline, the form readTab reads back.
            FileWriter writer = new FileWriter(new File(getStorageDir(ctx), String.valueOf(tabId)));
            for (String packageName : packages)
                writer.write(packageName + "\n");
            writer.close();
        } catch (IOException e) {
        }
    }

    /**
     * Takes the package out of every tab file and adds it to tabId's. With refresh, appGroups is
     * rebuilt to match.
     */
    public static void moveAppToTab(Context ctx, String packageName, int tabId, boolean refresh) {
        // Every tab file, including tabId's, is cleared of the package first, so it ends up listed
        // once. List.remove drops only the first occurrence of a repeated name, and only files
        // that changed are rewritten.
        for (int id = 0; id < TAB_COUNT; id++) {
            ArrayList<String> packages = readTab(ctx, id);
            if (packages.remove(packageName))
                writeTab(ctx, id, packages);
        }
        // The target file is read after the pass above, so it no longer holds the package, which
        // is appended at its end.
        ArrayList<String> packages = readTab(ctx, tabId);
        packages.add(packageName);
        writeTab(ctx, tabId, packages);
        if (refresh)
            refreshCache(ctx, false);
    }

    private static final Comparator<AppEntry> BY_LABEL = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            // Comparing without case keeps "camera" and "Calendar" together by letter.
            return a.label.compareToIgnoreCase(b.label);
        }
    };

    /**
     * Rebuilds appGroups from the tab files. With readPackages the installed launcher apps are
     * first read again from the PackageManager into appsByPackage.
     */
    public static void refreshCache(Context ctx, boolean readPackages) {
        context = ctx.getApplicationContext();
        PackageManager pm = ctx.getPackageManager();
        // Without readPackages the current map is reused as it is, and only the grouping below is
        // rebuilt.
        Map<String, AppEntry> apps = appsByPackage;
        if (readPackages) {
            // A new map is filled here and published only at the end, so appsByPackage never holds
            // a half-read list.
            apps = new HashMap<String, AppEntry>();
            Intent main = new Intent(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
                String packageName = info.activityInfo.packageName;
                // A package with several launcher activities keeps only the first one the query
                // returns.
                if (apps.containsKey(packageName))
                    continue;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName(packageName, info.activityInfo.name);
                // Callers start it from the service as well as from activities.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                try {
                    // If getPackageInfo cannot find the package, that app is left out of the map.
                    apps.put(packageName, new AppEntry(packageName, info.loadLabel(pm).toString(), intent,
                            pm.getPackageInfo(packageName, 0)));
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        @SuppressWarnings("unchecked")
        ArrayList<AppEntry>[] groups = new ArrayList[TAB_COUNT];
        // A package listed in more than one tab file lands in the highest tab id, because later
        // puts overwrite; listed in files 2 and 5, it goes to tab 5.
        HashMap<String, Integer> tabOf = new HashMap<String, Integer>();
        for (int id = 0; id < TAB_COUNT; id++) {
            groups[id] = new ArrayList<AppEntry>();
            for (String packageName : readTab(ctx, id))
                tabOf.put(packageName, id);
        }
        // Only installed apps are placed. A package in a tab file with no entry in apps is
        // ignored, and an app listed in no file goes to DEFAULT_TAB.
        for (AppEntry app : apps.values()) {
            Integer id = tabOf.get(app.packageName);
            groups[id != null ? id : DEFAULT_TAB].add(app);
        }
        for (int id = 0; id < TAB_COUNT; id++) {
            Collections.sort(groups[id], BY_LABEL);
        }
        // The recent list keeps its order and drops apps that are gone.
        if (appGroups[RECENT_TAB] != null) {
            for (AppEntry app : appGroups[RECENT_TAB]) {
                if (apps.containsKey(app.packageName))
                    groups[RECENT_TAB].add(apps.get(app.packageName));
            }
        }
        // Both fields are assigned only after all building is finished.
        appsByPackage = apps;
        appGroups = groups;
    }

    /** Moves the app now in front to the head of the recent-apps tab; non-launcher apps are skipped. */
    public static void setForegroundPackage(String packageName) {
        // Only apps in appsByPackage are known, so a package that is not a launcher app is
        // skipped. Before the first refreshCache the recent slot is null and nothing happens.
        AppEntry app = appsByPackage.get(packageName);
        if (app == null || appGroups[RECENT_TAB] == null)
            return;
        // A copy is edited and then put in place, so a list another reader already holds is never
        // changed under it.
        ArrayList<AppEntry> recent = new ArrayList<AppEntry>(appGroups[RECENT_TAB]);
        // AppEntry has no equals, so remove matches the identical object; the recent list holds
        // objects from appsByPackage, which makes that match work. For example, [A, B, C] with C
        // in front becomes [C, A, B], and an app not yet in the list is simply added at the head.
        recent.remove(app);
        recent.add(0, app);
        appGroups[RECENT_TAB] = recent;
    }

    /** Drops the stored label and icon of every disabled tab, so a tab made anew starts plain. */
    public static void syncSettings(Context ctx) {
        // One editor collects every removal and writes them with a single apply.
        SharedPreferences.Editor edit = prefs(ctx).edit();
        for (TabGroup tab : TabGroup.allTabs) {
            if (!tab.isEnabled()) {
                // The label key is the bare id, for example "3", and the icon key is "3:icon", the
                // form getIconName reads.
                edit.remove(String.valueOf(tab.id));
                edit.remove(tab.id + ":icon");
            }
        }
        edit.apply();
    }

    /** The contact photo for a phone number; null when no contact or photo matches. */
    public static Drawable getContactPhoto(Context ctx, String phoneNumber) {
        // Uri.encode escapes characters such as + and spaces, so the number stays one path segment
        // of the lookup URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = ctx.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID},
                null, null, null);
        if (cursor == null)
            return null;
        // -1 marks that the cursor had no row, meaning no contact matched the number.
        long contactId = -1;
        if (cursor.moveToFirst())
            contactId = cursor.getLong(0);
        cursor.close();
        if (contactId == -1)
            return null;
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        // A matching contact without a photo gives a null stream, and so a null result.
        if (in == null)
            return null;
        return new BitmapDrawable(ctx.getResources(), BitmapFactory.decodeStream(in));
    }

    private static int stream(boolean ring) {
        // true selects the ringer stream, false the media stream. Every volume helper below goes
        // through this choice.
        return ring ? AudioManager.STREAM_RING : AudioManager.STREAM_MUSIC;
    }

    private static AudioManager audio(Context ctx) {
        return (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getVolume(Context ctx, boolean ring) {
        return audio(ctx).getStreamVolume(stream(ring));
    }

    public static int getMaxVolume(Context ctx, boolean ring) {
        return audio(ctx).getStreamMaxVolume(stream(ring));
    }

    /** showUi brings up the system volume panel. */
    public static void setVolume(Context ctx, boolean ring, int level, boolean showUi) {
        audio(ctx).setStreamVolume(stream(ring), level, showUi ? AudioManager.FLAG_SHOW_UI : 0);
    }

    /** Moves the volume by steps, up when positive, with the volume panel showing. */
    public static void adjustVolume(Context ctx, boolean ring, int steps) {
        // Example: current level 5 with steps -2 sets level 3. The panel is always shown, so the
        // user sees the change.
        setVolume(ctx, ring, getVolume(ctx, ring) + steps, true);
    }

    /** Shows the system volume panel when a volume slide starts, before any level changes. */
    public static void beginVolumeChange(Context ctx) {
        // ADJUST_SAME leaves the level as it is, so only FLAG_SHOW_UI has any effect and the panel
        // appears unchanged.
        audio(ctx).adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
    }
}

/*
 * Keeps a set of tab groups and which of them are enabled and visible, held as comma-separated id
 * strings in static fields and persisted through LinkStore. loadTabs creates sixteen tabs with ids
 * 0 to 15 and fills allTabs, visibleTabs, hiddenTabs and pinnedAppTabs from those strings, so it
 * must run before the static methods that read the lists. setEnabled and setVisible edit a string,
 * save it and call loadTabs again, so every change replaces the lists with new instances.
 * setEnabled leaves ids 0 to 8 alone.
 */
package app.tabs;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalrodor.onetouchlauncher.R;

import java.util.ArrayList;
import java.util.Stack;

public class TabGroup
{
    /**
     * loadTabs puts only app-typed tabs into pinnedAppTabs, while isAppTab also counts recentapp.
     */
    public static enum TabType { app, recentapp, link, shortcut,notifis}
    public int id;
    /**
     * Set by loadTabs from the stored icon name, or to defaultIcon when none is stored or the name
     * cannot be resolved.
     */
    public Drawable icon;
    public Drawable defaultIcon;
    public String title;
    /**
     * Set by loadTabs from LinkStore under the id as key, with the title as the default argument.
     */
    public String summary;
    public TabType type;
    /**
     * Comma-separated enabled ids; an empty stored value leaves this field unchanged in loadTabs.
     */
    public static String enabledIds = "0,1,2,3,4,5,6,7,8";
    /**
     * Comma-separated visible ids; loadTabs builds visibleTabs from it back to front, so the last
     * id here becomes visibleTabs index 0.
     */
    public static String visibleIds = "0,1,2,3,4,7,6,5";
    /**
     * Null until loadTabs first runs and replaced on each reload, so references kept from an
     * earlier load go stale.
     */
    public static ArrayList<TabGroup> visibleTabs, hiddenTabs;
    public static ArrayList<TabGroup> allTabs, pinnedAppTabs;

    public TabGroup(int id, String title, Drawable defaultIcon, TabType type)
    {
        this.id = id;
        this.title = title;
        this.defaultIcon = defaultIcon;
        this.type = type;
    }

    /**
     * Linear search of allTabs; returns null for an unknown id.
     */
    public static TabGroup findById(int id)
    {
        for (int i = 0; i < allTabs.size(); i++)
            if (allTabs.get(i).id == id)
                return allTabs.get(i);
        return null;
    }

    /**
     * pos indexes visibleTabs and must be in range, or get throws.
     */
    public static boolean isAppTab(int pos)
    {
        TabGroup group = visibleTabs.get(pos);
        if (group != null)
        {
            if (group.type == TabType.app || group.type == TabType.recentapp)
                return true;
            return false;
        }
        return false;
    }

    /**
     * Compares by reference; allTabs holds ids 0 to 15 in order, so the result equals that tab's
     * id.
     */
    public static int indexOfVisible(int pos)
    {
        for (int i = 0; i < allTabs.size(); i++)
            if (visibleTabs.get(pos) == allTabs.get(i))
                return i;
        return -1;
    }

    /**
     * Starts at index 8, skipping the first eight tabs, and returns the first tab not in
     * enabledIds, or null when all are enabled.
     */
    public static TabGroup firstHidden()
    {
        for (int i = 8; i < allTabs.size(); i++)
            if (!allTabs.get(i).isEnabled())
                return allTabs.get(i);
        return null;
    }

    /**
     * Position in visibleIds, not in the reversed visibleTabs; with the default "0,1,2,3,4,7,6,5",
     * id 7 gives 5, and a hidden tab gives -1.
     */
    public int visibleIndex()
    {
        String[] idArray = visibleIds.split(",");
        for (int a = 0; a < idArray.length; a++)
            if (idArray[a].equals("" + id))
                return a;
        return -1;
    }

    /**
     * Compares whole tokens, so "1" never matches id 10; an empty string splits to one empty token
     * and matches nothing.
     */
    public boolean isEnabled()
    {
        String[] idArray = enabledIds.split(",");
        for (int a = 0; a < idArray.length; a++)
            if (idArray[a].equals("" + id))
                return true;
        return false;
    }

    public boolean isVisible()
    {
        String[] idArray = visibleIds.split(",");
        for (int a = 0; a < idArray.length; a++)
            if (idArray[a].equals("" + id))
                return true;
        return false;
    }

    /**
     * Adds or removes this id in enabledIds, saves it under enableTabString and reloads; when the
     * state already matches, nothing is saved.
     */
    public void setEnabled(Context ctx, boolean enabled)
    {
        // Cannot be changed for first 9 tabs. ONLY > ID=8
        if (id <= 8) return;
        boolean refresh = false;
        if (enabled && !isEnabled())
        {
            enabledIds = enabledIds + (enabledIds.length() == 0 ? "" : ",") + id;
            refresh = true;
        }
        else
        if (!enabled && isEnabled())
        {
            // Hiding first removes the id from visibleIds; that call saves and reloads on its own
            // if the tab was visible.
            setVisible(ctx, false, -1);
            String[] idArray = enabledIds.split(",");
            for (int a = 0; a < idArray.length; a++)
            {
                if (idArray[a].equals("" + id))
                {
                    // Rebuilds the list without index a; "0,1,2,3,4,5,6,7,8,9,11" minus id 9 gives
                    // "0,1,2,3,4,5,6,7,8,11".
                    String newIds = "";
                    for (int b = 0; b < a; b++)
                        newIds += (newIds.length() == 0 ? "" : ",") + idArray[b];
                    for (int b = a + 1; b < idArray.length; b++)
                        newIds += (newIds.length() == 0 ? "" : ",") + idArray[b];
                    enabledIds = newIds;
                    break;
                }
            }
            refresh = true;
        }
        if (refresh)
        {
            LinkStore.putString(ctx, LinkStore.PrefKey.enableTabString.name(), enabledIds);
            // loadTabs rereads both strings from LinkStore, so the put has to come first.
            loadTabs(ctx);
        }
    }

    /**
     * Hides, shows or moves this tab in visibleIds, then saves under visibleTabString and reloads.
     */
    public void setVisible(Context ctx, boolean visible, int position)    // position only applies to Visible=True
    {
        boolean refresh = false;
        if (!visible && isVisible())
        {
            String[] idArray = visibleIds.split(",");
            for (int a = 0; a < idArray.length; a++)
            {
                if (idArray[a].equals("" + id))
                {
                    String newIds = "";
                    for (int b = 0; b < a; b++)
                        newIds += (newIds.length() == 0 ? "" : ",") + idArray[b];
                    for (int b = a + 1; b < idArray.length; b++)
                        newIds += (newIds.length() == 0 ? "" : ",") + idArray[b];
                    visibleIds = newIds;
                    break;
                }
            }
            refresh = true;
        }
        else
        if (visible && !isVisible())
        {
            // Appended at the end, which after loadTabs' reversal is visibleTabs index 0.
            visibleIds = visibleIds + (visibleIds.length() == 0 ? "" : ",") + id;
            refresh = true;
        }
        if (isVisible())     // above, it could have been hidden, so recheck the isVisible flag
        {
            if (position != -1)
            {
                // move it only when the position is in range
                String[] idArray = visibleIds.split(",");
                if (position >= 0 && position < idArray.length)
                {
                    int currentPosition = -1;
                    for (int a = 0; a < idArray.length; a++)
                        if (idArray[a].equals("" + id))
                        {
                            currentPosition = a;
                            break;
                        }
                    // A swap, not an insert: in "0,1,2,3,4,7,6,5", moving id 5 to position 1 gives
                    // "0,5,2,3,4,7,6,1".
                    String temp = idArray[position];
                    idArray[position] = "" + id;
                    idArray[currentPosition] = temp;
                    String newIds = "";
                    for (int b = 0; b < idArray.length; b++)
                        newIds += (b > 0 ? "," : "") + idArray[b];
                    visibleIds = newIds;
                    // Set even when the tab already sat at that position, which still causes a
                    // save and reload.
                    refresh = true;
                }
            }
        }
        if (refresh)
        {
            LinkStore.putString(ctx, LinkStore.PrefKey.visibleTabString.name(), visibleIds);
            loadTabs(ctx);
        }
    }

    public static void loadTabs(Context ctx)
    {
        String temp = LinkStore.getString(ctx, LinkStore.PrefKey.enableTabString.name(), "");
        if (!temp.isEmpty())
            enabledIds = temp;
        temp = LinkStore.getString(ctx, LinkStore.PrefKey.visibleTabString.name(), "");
        // An empty stored visible list falls back to the default, unlike enabledIds, which keeps
        // its current value.
        if (!temp.isEmpty())
            visibleIds = temp;
        else
            visibleIds = "0,1,2,3,4,7,6,5";

        // load all tabs, unsorted
        TabGroup list[] = {
            new TabGroup(0, ctx.getString(R.string.group_contact), ctx.getResources()
                    .getDrawable(R.drawable.connecticon), TabType.app),
            new TabGroup(1, ctx.getString(R.string.group_office), ctx.getResources()
                    .getDrawable(R.drawable.glasses2), TabType.app),
            new TabGroup(2, ctx.getString(R.string.group_media), ctx.getResources()
                    .getDrawable(R.drawable.mediaicon), TabType.app),
            new TabGroup(3, ctx.getString(R.string.group_game), ctx.getResources()
                    .getDrawable(R.drawable.gameicon_2), TabType.app),
            new TabGroup(4, ctx.getString(R.string.group_other), ctx.getResources()
                    .getDrawable(R.drawable.different), TabType.app),
            new TabGroup(5, ctx.getString(R.string.group_link), ctx.getResources()
                    .getDrawable(R.drawable.lightning), TabType.link),
            new TabGroup(6, ctx.getString(R.string.group_file), ctx.getResources()
                    .getDrawable(R.drawable.shortcut), TabType.shortcut),
            new TabGroup(7, ctx.getString(R.string.notification), ctx.getResources()
                    .getDrawable(R.drawable.bell), TabType.notifis),
            new TabGroup(8, ctx.getString(R.string.recent), ctx.getResources()
                    .getDrawable(R.drawable.clock), TabType.recentapp),
            new TabGroup(9, ctx.getString(R.string.group_noname1), ctx.getResources()
                    .getDrawable(R.drawable.python), TabType.app),
            new TabGroup(10, ctx.getString(R.string.group_noname2), ctx.getResources()
                    .getDrawable(R.drawable.python), TabType.app),
            new TabGroup(11, ctx.getString(R.string.group_noname3), ctx.getResources()
                    .getDrawable(R.drawable.python), TabType.app),
            new TabGroup(12, ctx.getString(R.string.group_noname4), ctx.getResources()
                    .getDrawable(R.drawable.python), TabType.app),
            new TabGroup(13, ctx.getString(R.string.group_noname5), ctx.getResources()
                    .getDrawable(R.drawable.python), TabType.app),
            new TabGroup(14, ctx.getString(R.string.group_noname6), ctx.getResources()
                    .getDrawable(R.drawable.python), TabType.app),
            new TabGroup(15, ctx.getString(R.string.group_noname7), ctx.getResources()
                    .getDrawable(R.drawable.python), TabType.app)
        };

        // create the lists: allTabs (with icons + summary), pinnedAppTabs (no duplicates), hiddenTabs, visibleTabs
        allTabs = new ArrayList<TabGroup>();
        pinnedAppTabs = new ArrayList<TabGroup>();
        TabGroup.hiddenTabs = new ArrayList<TabGroup>();
        // Its iterator yields insertion order, bottom first, which fixes the order copied into
        // pinnedAppTabs.
        Stack<TabGroup> localPinnedAppTabs = new Stack<TabGroup>();
        TabGroup.visibleTabs = new ArrayList<TabGroup>();
        String[] idArray = visibleIds.split(",");
        // An empty visibleIds splits to one empty token, which parseInt would reject, so that case
        // is skipped.
        if (visibleIds.length() > 0)
        {
            // collect the visible tabs and their app tabs, without duplicates
            for (int a = idArray.length - 1; a >= 0; a--) // start from the end
            {
                // Indexes list by id, so each saved id must be 0 to 15 or this throws; the default
                // string yields visibleTabs ids 5,6,7,4,3,2,1,0.
                TabGroup group = list[Integer.parseInt(idArray[a])];
                TabGroup.visibleTabs.add(group);
                if (group.type != TabType.app)
                    continue;
                if (!localPinnedAppTabs.contains(group))
                    localPinnedAppTabs.add(group);
            }
        }
        // Visible app tabs go in first, in visibleTabs order; for the default that is 4,3,2,1,0.
        for (TabGroup group : localPinnedAppTabs)
            pinnedAppTabs.add(group);
        for (int a = 0; a < list.length; a++)
        {
            int id = list[a].id;
            String title = list[a].title;
            TabGroup group = list[a];
            group.summary = LinkStore.getString(ctx, "" + id, title);
            String icon = LinkStore.getIconName(ctx, list[a].id);
            // getIdentifier yields 0 for an unknown name, getDrawable then throws, and the catch
            // falls back to the default icon.
            if (!icon.equals("")) try
            {
                group.icon = ctx.getResources().getDrawable(ctx.getResources()
                        .getIdentifier(icon, "drawable", ctx.getPackageName()));
            }
            catch (Exception ex)
            {
                group.icon = list[a].defaultIcon;
            }
            else
                group.icon = list[a].defaultIcon;

            allTabs.add(list[a]);
            // Enabled app tabs not yet visible are inserted at the front one by one, so later ids
            // come first: hidden enabled ids 9 and 11 give 11,9,4,3,2,1,0.
            if (list[a].isEnabled())
            {
                if (list[a].type == TabType.app && !localPinnedAppTabs.contains(list[a]))
                {
                    pinnedAppTabs.add(0, list[a]);
                    localPinnedAppTabs.add(list[a]);
                }
                // hiddenTabs keeps id order and holds enabled tabs absent from visibleIds; with
                // the defaults only id 8 qualifies.
                if (!list[a].isVisible())
                    TabGroup.hiddenTabs.add(list[a]);
            }
        }
    }
}

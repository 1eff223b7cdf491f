/*
 * Lets the user sort installed apps into tabs and act on them by drag and drop. onCreate wires the
 * views and two drag listeners. onResume reloads the tabs from TabGroup, builds one AppAdapter per
 * tab and shows the last one, and the tab strip and app grid then stay in step through
 * selectedTab, tabViews and viewMode. A long press on an app starts a drag whose local state is
 * its cell. Dropping it on a tab moves the app through LinkStore, and dropping it on an action
 * button launches, inspects or uninstalls it.
 */
package com.dalrodor.onetouchlauncher;

import androidx.appcompat.app.AppCompatActivity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.tabs.LinkStore;
import app.tabs.TabGroup;

import java.util.ArrayList;

public class AppManagerActivity extends AppCompatActivity {
    public ImageButton appInfoButton;
    public GridView appGrid;
    public GridView tabGrid;
    /**
     * One adapter per tab, in the same order as tabList; the entry at selectedTab is the one the
     * grid shows.
     */
    public AppAdapter[] appAdapters;
    public BroadcastReceiver installReceiver;
    public IntentFilter installFilter;
    public View.OnDragListener tabDragListener;
    public ArrayList<TabGroup> tabList;
    /**
     * Tab cells recorded by TabAdapter.getView as they are drawn; an entry stays null until its
     * cell is created.
     */
    public LinearLayout[] tabViews;
    /**
     * Index shared by tabList, appAdapters and tabViews.
     */
    public int selectedTab;
    public Handler handler;
    public LayoutInflater inflater;
    public RelativeLayout commandLayout;
    public View.OnDragListener appDragListener;
    /**
     * Read by AppAdapter.getView to pick the cell layout and label length, and by the drop handler
     * to decide whether to restore the scroll position.
     */
    public EnumViewMode viewMode = EnumViewMode.listview;
    /**
     * Set in onResume and cleared in onPause, so it is null while the screen is paused; TabAdapter
     * uses it as the context for the customizer intent.
     */
    public static AppManagerActivity instance;
    /**
     * Static, so it outlives the instance that a language restart finishes; the new instance then
     * finds the language unchanged and does not restart again.
     */
    public static String lastLanguage = null;
    public ImageButton launchButton;
    public ImageButton uninstallButton;
    public ImageButton viewModeButton;

    @Override
    public void onPause() {
        super.onPause();

        try {
            // The receiver is removed only when this instance holds one and the shared static flag
            // says it is registered. If unregisterReceiver throws, the exception is ignored and
            // the flag stays true.
            if (installReceiver != null && AppInstallationReceiver.registered) {
                unregisterReceiver(installReceiver);
                AppInstallationReceiver.registered = false;
            }
        } catch (Exception ignored) {
        }
        instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        String language = LinkStore.getLanguage(this, "");
        boolean languageChanged = false;
        // A language change after the first load restarts the activity, so onCreate runs again with
        // the new language. While lastLanguage is still null, the language is only recorded.
        if (!language.equals(lastLanguage)) {
            if (lastLanguage != null) {
                finish();
                startActivity(new Intent(this, AppManagerActivity.class));
                languageChanged = true;
            }

            lastLanguage = language;
        }

        // Skipped after a restart, since this instance is finishing. The static flag keeps a
        // second receiver from being registered while one is still live.
        if (!languageChanged && !AppInstallationReceiver.registered) {
            try {
                installReceiver = new AppInstallationReceiver();
                installFilter = new IntentFilter();
                installFilter.addCategory("android.intent.category.DEFAULT");
                installFilter.addAction("android.intent.action.PACKAGE_ADDED");
                installFilter.addAction("android.intent.action.PACKAGE_CHANGED");
                installFilter.addAction("android.intent.action.PACKAGE_INSTALL");
                installFilter.addAction("android.intent.action.PACKAGE_REMOVED");
                installFilter.addAction("android.intent.action.PACKAGE_REPLACED");
                installFilter.addAction("android.intent.action.PACKAGE_FULLY_REMOVED");
                // Package broadcasts carry a package: URI in their data, and a filter with no data
                // scheme would not match them.
                installFilter.addDataScheme("package");
                registerReceiver(installReceiver, installFilter);
                AppInstallationReceiver.registered = true;
            } catch (Exception ignored) {
            }
        }

        // Tabs are reloaded on every resume and the last tab is selected. With no tabs,
        // selectedTab is -1 and the appAdapters lookup below throws. The installed apps are read
        // first: opened from the menu, nothing else has read them, and packages may change while
        // the screen is paused and its receiver unregistered.
        LinkStore.refreshCache(this, true);
        TabGroup.loadTabs(this);
        tabList = TabGroup.pinnedAppTabs;
        selectedTab = tabList.size() - 1;
        tabViews = new LinearLayout[tabList.size()];
        tabGrid.setAdapter(new TabAdapter());
        appAdapters = new AppAdapter[tabList.size()];

        for (int i = 0; i < appAdapters.length; ++i) {
            // Each adapter gets the tab's id rather than its list position, because AppAdapter
            // indexes LinkStore.appGroups by that id.
            appAdapters[i] = new AppAdapter(this, tabList.get(i).id);
        }

        appGrid.setAdapter(appAdapters[selectedTab]);
    }

    /**
     * Opens the system app details screen through a package: URI; if starting it throws, nothing
     * is shown.
     */
    public final void openAppSettings(String packageName) {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.parse("package:" + packageName);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        handler = new Handler();
        inflater = LayoutInflater.from(this);
        String language = LinkStore.getLanguage(this, "");
        // A stored non-empty language is applied before the layout is set.
        if (!language.equals("")) {
            LinkStore.applyLanguage(this, language, getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_app_manager);
        findViewById(R.id.optionBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppManagerActivity.this, PreferencesActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.exitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        commandLayout = findViewById(R.id.cmdBtnRL);
        viewModeButton = findViewById(R.id.viewModeBtn);
        // The button shows the icon of the mode it switches to: the thumbnail icon in list mode
        // and the list icon in thumbnail mode.
        if (viewMode == EnumViewMode.listview) {
            viewModeButton.setImageDrawable(getResources().getDrawable(R.drawable.thumbviewicon));
        } else {
            viewModeButton.setImageDrawable(getResources().getDrawable(R.drawable.listviewicon));
        }

        viewModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // List mode uses one column and thumbnail mode four. refreshAppGrid then sets the
                // adapter again so the grid redraws its cells under the new mode.
                if (viewMode == EnumViewMode.listview) {
                    viewMode = EnumViewMode.thumbview;
                    viewModeButton.setImageDrawable(getResources().getDrawable(R.drawable.listviewicon));
                    appGrid.setNumColumns(4);
                } else {
                    viewModeButton.setImageDrawable(getResources().getDrawable(R.drawable.thumbviewicon));
                    viewMode = EnumViewMode.listview;
                    appGrid.setNumColumns(1);
                }

                refreshAppGrid();
            }
        });
        // Drop target for the tab cells. The dragged view is the cell handed to startDrag in
        // AppAdapter, and its icon tag holds the package name. The target tab's id is read from
        // the tag that TabAdapter.getView puts on the tab's label.
        tabDragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View tabView, DragEvent dragEvent) {
                View view = (View) dragEvent.getLocalState();
                String pkgName;
                int firstVisiblePos;
                switch (dragEvent.getAction()) {
                    case DragEvent.ACTION_DRAG_ENTERED:
                        highlightTab(tabView);
                        break;
                    // The first visible row is saved before the grid is refreshed and restored
                    // afterwards in list mode, so the list keeps its scroll after the moved app
                    // leaves it.
                    case DragEvent.ACTION_DROP:
                        pkgName = (String) view.findViewById(R.id.imgIcon).getTag();
                        firstVisiblePos = appGrid.getFirstVisiblePosition();
                        LinkStore.moveAppToTab(AppManagerActivity.this, pkgName, Integer.parseInt(tabView.findViewById(R.id.label).getTag().toString()), true);
                        refreshAppGrid();
                        if (viewMode == EnumViewMode.listview) {
                            appGrid.setSelection(firstVisiblePos);
                        }

                        TabStartService.postRefreshAppGrid();
                        break;
                    // EXITED and ENDED share this branch. Both return every tab to its normal
                    // colour: white for selectedTab and transparent for the rest.
                    case DragEvent.ACTION_DRAG_EXITED:
                    case DragEvent.ACTION_DRAG_ENDED:
                        updateTabHighlights();
                }

                return true;
            }
        };
        // tabGrid has to be found here, because onResume, which always runs after onCreate, sets
        // its adapter.
        tabGrid = findViewById(R.id.gvTab);
        appGrid = findViewById(R.id.gvs);
        launchButton = findViewById(R.id.launchBtn);
        appInfoButton = findViewById(R.id.appInfoBtn);
        uninstallButton = findViewById(R.id.uninstallBtn);
        // Drop target for the three action buttons. Each button's tag is parsed as an index: 0
        // launches the app, 1 opens its details screen and 2 starts the system uninstall request.
        appDragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                View localView = (View) dragEvent.getLocalState();
                int dropIndex;

                switch (dragEvent.getAction()) {
                    case DragEvent.ACTION_DRAG_ENTERED:
                        dropIndex = Integer.parseInt(view.getTag().toString());
                        highlightActionButton(dropIndex);
                        break;
                    case DragEvent.ACTION_DROP:
                        String pkgName = (String) localView.findViewById(R.id.imgIcon).getTag();
                        dropIndex = Integer.parseInt(view.getTag().toString());
                        switch (dropIndex) {
                            case 0:
                                // The app is looked up by package in LinkStore.appsByPackage, and
                                // an unknown package does nothing. If the launch fails, a toast
                                // shows the app label and a notice.
                                LinkStore.AppEntry app = LinkStore.appsByPackage.get(pkgName);
                                if (app != null) {
                                    try {
                                        startActivity(app.intent);
                                    } catch (Exception ignored) {
                                        Toast.makeText(AppManagerActivity.this, app.label + " " + getString(R.string.fail_to_launch_notice), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                break;
                            case 1:
                                openAppSettings(pkgName);
                                break;
                            case 2:
                                Intent intent = new Intent("android.intent.action.DELETE");
                                intent.setData(Uri.parse("package:" + pkgName));
                                startActivity(intent);

                        }
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        resetActionButtons();
                        break;
                    // ENDED also hides the action bar that the app long press showed; 8 is
                    // View.GONE.
                    case DragEvent.ACTION_DRAG_ENDED:
                        resetActionButtons();
                        commandLayout.setVisibility(8);
                }

                return true;
            }
        };
        // Only the action buttons get this listener here; tab cells get tabDragListener in
        // TabAdapter.getView.
        launchButton.setOnDragListener(appDragListener);
        appInfoButton.setOnDragListener(appDragListener);
        uninstallButton.setOnDragListener(appDragListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears any drop highlight; colour 0 is fully transparent.
     */
    public final void resetActionButtons() {
        launchButton.setBackgroundColor(0);
        appInfoButton.setBackgroundColor(0);
        uninstallButton.setBackgroundColor(0);
    }

    /**
     * Shows the selected tab's apps and repaints the tab highlights. selectedTab must be a valid
     * index into appAdapters.
     */
    void refreshAppGrid() {
        appGrid.setAdapter(appAdapters[selectedTab]);
        updateTabHighlights();
    }

    /**
     * Repaints every tab cell drawn so far, white for selectedTab and transparent otherwise, and
     * skips entries that are still null.
     */
    public final void updateTabHighlights() {
        for (int i = 0; i < tabViews.length; ++i) {
            if (tabViews[i] != null) {
                tabViews[i].setBackgroundColor(i == selectedTab ? Color.WHITE : Color.TRANSPARENT);
                tabViews[i].invalidate();
            }
        }
    }

    /**
     * The reset runs first, so a tab that was yellow from an earlier hover loses its colour. A
     * view that is not in tabViews ends up with no yellow tab.
     */
    void highlightTab(View view) {
        updateTabHighlights();

        // Highlight the tab
        for (int i = 0; i < tabViews.length; ++i) {
            if (view == tabViews[i]) {
                view.setBackgroundColor(Color.YELLOW);
                return;
            }
        }
    }

    /**
     * Paints the button for btn yellow and the other two transparent, using 0 for launch, 1 for
     * info and 2 for uninstall. Any other value leaves all three transparent.
     */
    private void highlightActionButton(int btn) {
        resetActionButtons();
        switch (btn) {
            case 0:
                launchButton.setBackgroundColor(Color.YELLOW);
                appInfoButton.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 1:
                launchButton.setBackgroundColor(Color.TRANSPARENT);
                appInfoButton.setBackgroundColor(Color.YELLOW);
                break;
            case 2:
                launchButton.setBackgroundColor(Color.TRANSPARENT);
                appInfoButton.setBackgroundColor(Color.TRANSPARENT);
                uninstallButton.setBackgroundColor(Color.YELLOW);
                return;
            default:
                launchButton.setBackgroundColor(Color.TRANSPARENT);
                appInfoButton.setBackgroundColor(Color.TRANSPARENT);
        }

        uninstallButton.setBackgroundColor(Color.TRANSPARENT);
    }

    public enum EnumViewMode {
        listview, thumbview;

        EnumViewMode() {
        }
    }

    /**
     * Feeds tabList to the tab strip. Besides drawing each cell, getView records it in tabViews
     * and tags its label with the tab id, and the highlight and drop code depend on both.
     */
    public class TabAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tabList == null ? 0 : tabList.size();
        }

        @Override
        public Object getItem(int position) {
            return tabList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View cell, ViewGroup cellParent) {
            final TabGroup tab = tabList.get(position);
            TabAdapter.TabHolder holder;
            // A recycled cell brings its TabHolder in its tag, so the findViewById lookups run
            // only when a cell is inflated.
            if (cell == null) {
                cell = inflater.inflate(R.layout.tabcell_apporganizer, cellParent, false);
                holder = new TabAdapter.TabHolder();
                holder.label = cell.findViewById(R.id.label);
                holder.icon = cell.findViewById(R.id.imgIcon);
                cell.setTag(holder);
            } else {
                holder = (TabAdapter.TabHolder) cell.getTag();
            }

            holder.label.setText(tab.summary);
            holder.label.setMaxLines(1);
            holder.icon.setImageDrawable(tab.icon);
            tabViews[position] = (LinearLayout) cell;
            tabViews[position].findViewById(R.id.label).setTag(tab.id);
            // The colour is set on every bind, because a recycled cell may still carry another
            // tab's highlight.
            cell.setBackgroundColor(position == selectedTab ? Color.WHITE : Color.TRANSPARENT);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click only switches the adapter shown and reloads nothing; position is the
                    // one captured when this cell was bound.
                    selectedTab = position;
                    refreshAppGrid();
                }
            });
            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Opens TabCustomizerActivity in edit mode for this tab's id, using the static
                    // instance as the intent's context.
                    Intent intent = new Intent(instance, TabCustomizerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("action", "edit");
                    intent.putExtra("tabID", tab.id);
                    startActivity(intent);
                    return true;
                }
            });
            cell.setOnDragListener(tabDragListener);
            return cell;
        }

        public class TabHolder {
            public TextView label;
            public ImageView icon;
        }
    }

    /**
     * Lists the apps of one tab, read from LinkStore.appGroups at the tab id given.
     */
    public class AppAdapter extends BaseAdapter {
        public Context context;
        public int tabId;

        public AppAdapter(Context context, int tabId) {
            this.context = context;
            this.tabId = tabId;
        }

        @Override
        public int getCount() {
            // A missing or out-of-range group counts as 0 apps instead of throwing.
            try {
                return LinkStore.appGroups[tabId].size();
            } catch (Exception ignored) {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return LinkStore.appGroups[tabId].get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View cell, ViewGroup viewGroup) {
            final LinkStore.AppEntry app = LinkStore.appGroups[tabId].get(position);
            AppAdapter.AppHolder holder;
            // The layout is chosen only when a cell is inflated, appcell2 in list mode and
            // appcell3 otherwise; a recycled cell keeps the layout it was inflated with.
            if (cell == null) {
                if (viewMode == EnumViewMode.listview) {
                    cell = LayoutInflater.from(context).inflate(R.layout.appcell2, viewGroup, false);
                } else {
                    cell = LayoutInflater.from(context).inflate(R.layout.appcell3, viewGroup, false);
                }

                holder = new AppHolder();
                holder.label = cell.findViewById(R.id.label);
                holder.icon = cell.findViewById(R.id.imgIcon);
                cell.setTag(holder);
            } else {
                holder = (AppHolder) cell.getTag();
            }

            holder.icon.setImageDrawable(LinkStore.getAppIcon(app.pkgInfo));
            // The icon's tag carries the package name, which both drag listeners read from the
            // dragged cell.
            holder.icon.setTag(app.packageName);
            if (viewMode == EnumViewMode.listview) {
                holder.label.setText(app.label);
            } else {
                // Thumbnail labels are cut to 18 characters: a 25-character label keeps its first
                // 18, and a 10-character one stays whole.
                holder.label.setText(app.label.substring(0, Math.min(18, app.label.length())));
            }

            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View localView) {
                    // The drag carries an empty ClipData, and the cell itself is the local state
                    // that the drop handlers read. vibrateFor is called with 75 first.
                    ClipData clipData = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(localView);
                    TabStartService.vibrateFor(AppManagerActivity.this, 75);
                    localView.startDrag(clipData, shadowBuilder, localView, 0);
                    // 0 is View.VISIBLE; the action buttons appear for the drag and are hidden
                    // again when it ends.
                    commandLayout.setVisibility(0);
                    return true;
                }
            });
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // If the launch throws, a toast shows the notice without the app's label.
                        context.startActivity(app.intent);
                    } catch (Exception ignored) {
                        Toast.makeText(context, getString(R.string.fail_to_launch_notice), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return cell;
        }

        public class AppHolder {
            public TextView label;
            public ImageView icon;
        }
    }
}

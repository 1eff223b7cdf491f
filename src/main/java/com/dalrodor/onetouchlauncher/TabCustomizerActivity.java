/*
 * Runs the screen where the user arranges launcher tabs: one grid lists visible tabs with reorder
 * and hide buttons, another lists hidden tabs with show and delete buttons, and an edit pad
 * renames a tab and picks its icon. TabGroup.loadTabs fills TabGroup's static lists, reloadTabs
 * re-reads them into tabs and hiddenTabs, and reloadGrids builds fresh adapters over those fields.
 * After each change the lists and both grids are rebuilt in that order, and TabStartService is
 * told to reload. currentTab and imgIcon's tag carry the edit state from showEditor to the save or
 * cancel button. Starting with extras action "edit" and a tabID opens the editor straight away.
 */
package com.dalrodor.onetouchlauncher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.tabs.LinkStore;
import app.tabs.TabGroup;

import java.util.ArrayList;

public class TabCustomizerActivity extends AppCompatActivity {
    public TextView labelView;
    public ArrayList<TabGroup> tabs;
    public ArrayList<TabGroup> hiddenTabs;
    public GridView grid, hgrid;
    public LayoutInflater inflator;
    /**
     * Refers to this activity; onCreate sets it, and both the exit button and onDestroy clear it.
     * Listeners use it as the Context for starting activities and writing settings.
     */
    public TabCustomizerActivity self;
    public LinearLayout epLayout;
    public EditText labelEt;
    /**
     * Id of the tab in the edit pad, or -1 when none is open; showEditor sets it, and save and
     * cancel reset it.
     */
    public int currentTab = -1;
    public ImageView imgIcon;
    public ImageButton newBtn;
    /**
     * Filled on first use by hideKeyboard rather than in onCreate.
     */
    public InputMethodManager imm;

    @Override
    public void onBackPressed() {
        // Back closes an open edit pad first and only falls through to super.onBackPressed() once
        // the pad is hidden.
        if (epLayout.getVisibility() == View.VISIBLE) {
            epLayout.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflator = LayoutInflater.from(this);
        self = this;
        // An empty result skips applyLanguage and leaves the device locale in place; this must run
        // before setContentView so the layout inflates with the chosen language.
        String language = LinkStore.getLanguage(this, "");
        if (!language.equals("")) {
            LinkStore.applyLanguage(this, language, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_tab_customizer);

        findViewById(R.id.optionBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(self, PreferencesActivity.class));
            }
        });

        // Finishing and then clearing self means listeners still running after this see a null
        // self.
        findViewById(R.id.exitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                self=null;
            }
        });

        // loadTabs fills TabGroup's static lists, and tabs and hiddenTabs point at them. They are re-read
        // after every loadTabs so the adapters see the current lists.
        TabGroup.loadTabs(this);
        tabs = TabGroup.visibleTabs;
        hiddenTabs = TabGroup.hiddenTabs;

        // Both grids must be found before reloadGrids, which reads their scroll positions.
        grid = (GridView) findViewById(R.id.tabGrid);
        hgrid = (GridView) findViewById(R.id.hiddenTabGrid);

        reloadGrids();

        TabGroup firstHidden = TabGroup.firstHidden();

        newBtn = (ImageButton) findViewById(R.id.btnNew);
        // The new button shows only while at least one hidden tab is left to bring back.
        newBtn.setVisibility(firstHidden != null ? View.VISIBLE : View.GONE);

        newBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up again at click time because the lists may have changed since onCreate.
                TabGroup firstHidden = TabGroup.firstHidden();
                if (firstHidden != null) {
                    // Enabling the tab moves it out of the hidden list, so the lists are reloaded
                    // before the grids are rebuilt and the button is rechecked. When the last
                    // hidden tab is enabled, firstHidden becomes null and the button disappears.
                    firstHidden.setEnabled(TabCustomizerActivity.this, true);
                    TabGroup.loadTabs(TabCustomizerActivity.this);
                    tabs = TabGroup.visibleTabs;
                    hiddenTabs = TabGroup.hiddenTabs;
                    reloadGrids();
                    firstHidden = TabGroup.firstHidden();
                    newBtn.setVisibility(firstHidden != null ? View.VISIBLE : View.GONE);
                }
            }
        });


        epLayout = (LinearLayout) findViewById(R.id.editPad);
        labelEt = (EditText) findViewById(R.id.labelEt);
        labelView = (TextView) findViewById(R.id.labelTv);
        imgIcon = (ImageView) findViewById(R.id.imgIcon);

        labelEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies every edit into labelView, and save reads the label from labelView, not
                // from labelEt.
                labelView.setText(labelEt.getText());
            }
        });

        labelEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Returning true consumes Enter, so no newline reaches the field and the keyboard
                // simply closes.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard(TabCustomizerActivity.this);
                    return true;
                }
                return false;
            }
        });

        LinearLayout iconButtons = (LinearLayout) findViewById(R.id.ib);

        // Every child of iconButtons must be an ImageButton whose tag is a drawable resource name, or the
        // cast fails. The chosen name is kept as imgIcon's tag so save can store it by name.
        for (int c = 0, n2 = iconButtons.getChildCount(); c < n2; c++) {
            ((ImageButton) iconButtons.getChildAt(c)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is looked up as a drawable name in this package; getIdentifier
                    // yields 0 for an unknown name, and getDrawable then throws.
                    int resId = v.getResources().getIdentifier(v.getTag().toString(), "drawable", getPackageName());
                    imgIcon.setImageDrawable(getResources().getDrawable(resId));
                    imgIcon.setTag(v.getTag().toString());
                }
            });
        }


        epLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the pad background while typing only drops focus and the keyboard; a
                // second tap closes the pad.
                if (labelEt.hasFocus()) {
                    labelEt.clearFocus();
                    hideKeyboard(TabCustomizerActivity.this);
                } else
                    hideEditPad(TabCustomizerActivity.this);
            }
        });

        findViewById(R.id.editPadSub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallows taps so they don't reach the edit pad and close it
            }
        });

        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is stored under the tab id as the key and the icon name under
                // "<id>:icon", for example "12" and "12:icon".
                TabGroup tab = TabGroup.findById(currentTab);
                tab.summary = labelView.getText().toString();

                LinkStore.putString(self, String.valueOf(tab.id), tab.summary);

                try {
                    // When no icon was picked the tag is null, toString throws, and the empty
                    // catch leaves the tab's icon and stored name unchanged.
                    String resName = imgIcon.getTag().toString();
                    int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
                    tab.icon = getResources().getDrawable(resId);
                    LinkStore.putString(self, tab.id + ":icon", resName);
                } catch (Exception e) {
                }
                // reloadTabs must come before reloadGrids so the new adapters read the updated
                // lists.
                reloadTabs();
                reloadGrids();
                hideEditPad(TabCustomizerActivity.this);
                hideKeyboard(TabCustomizerActivity.this);
                // The service is refreshed only if an instance is running; the static post methods
                // used elsewhere need no check.
                if (TabStartService.instance != null)
                    TabStartService.instance.reloadGroups();
                // Clearing the id last ends the edit session after the pad is hidden.
                currentTab = -1;
            }
        });

        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEditPad(TabCustomizerActivity.this);
                hideKeyboard(TabCustomizerActivity.this);
                currentTab = -1;
            }
        });

        // An "edit" launch opens the editor for the given tab over the grids. Bundle.getInt
        // returns 0 when "tabID" is absent, and any failure while looking up or showing the tab is
        // swallowed, so the screen still opens.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            final String action = extras.getString("action");
            if ("edit".equals(action)) {
                try {

                    final int tabId = extras.getInt("tabID");
                    // Ids are checked against -1 and the size of allTabs before findById is
                    // called.
                    if (tabId > -1 && tabId <= TabGroup.allTabs.size()) {
                        showEditor(TabGroup.findById(tabId));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Static, so it outlives a single activity instance and lets a relaunched screen compare
     * against the language it was last built with.
     */
    public static String lastLanguage = null;

    @Override
    public void onResume() {
        super.onResume();
        String language = LinkStore.getLanguage(this, "");
        // On the first resume lastLanguage is null, so it is only recorded. If it later changes,
        // for example from "" to "de" after a visit to preferences, the screen finishes and starts
        // a fresh copy that inflates in the new language.
        if (!language.equals(lastLanguage)) {
            if (lastLanguage != null) {
                finish();
                startActivity(new Intent(this, TabCustomizerActivity.class));
            }
            lastLanguage = language;
        }
    }

    /**
     * Loads a tab into the edit pad. The icon comes from the stored name, and tab.defaultIcon is
     * used when that name is empty or its lookup throws (an unknown name resolves to id 0, and
     * getDrawable rejects 0).
     */
    public void showEditor(TabGroup tab) {
        labelEt.setText(tab.summary);
        labelView.setText(tab.summary);
        currentTab = tab.id;
        // No icon is picked yet; save keeps the stored one unless a pick sets the tag.
        imgIcon.setTag(null);
        String iconStr = LinkStore.getIconName(self, tab.id);
        boolean iconLoaded = true;
        if (!iconStr.equals("")) {
            try {
                imgIcon.setImageDrawable(getResources().getDrawable(getResources().getIdentifier((iconStr), "drawable", getPackageName())));
            } catch (Exception e) {
                iconLoaded = false;
            }
        } else iconLoaded = false;
        if (!iconLoaded) {
            imgIcon.setImageDrawable(tab.defaultIcon);
        }

        // The pad is shown only after all fields are filled, so it never appears with the previous
        // tab's values.
        epLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the self reference once the activity is gone.
        self = null;
    }


    /**
     * Backs the visible-tabs grid. It reads the outer tabs field on every call, so a reloadTabs
     * followed by a new adapter shows the current list.
     */
    public class TabAdapter extends BaseAdapter {

        public class ViewHolder {
            public TextView labelView;
            public ImageView iconView, typeView;
            public ImageButton enabledButton, deleteButton, upButton, downButton;
        }


        @Override
        public int getCount() {
            // Returns 0 before the lists are loaded instead of failing.
            return tabs == null ? 0 : tabs.size();
        }

        @Override
        public Object getItem(int i) {
            return tabs.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply positions, so they change when tabs are reordered.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TabGroup tab = tabs.get(position);
            ViewHolder holder;

            // Cells are recycled: only a new cell is inflated and has its views looked up once
            // into a holder kept in the view's tag. Every per-tab value below is reset on each
            // call, since a reused cell still shows its previous tab.
            if (convertView == null) {
                convertView = inflator.inflate(R.layout.tabcell_customizer, parent, false);
                holder = new ViewHolder();
                holder.labelView = (TextView) convertView.findViewById(R.id.label);
                holder.iconView = (ImageView) convertView.findViewById(R.id.imgIcon);
                holder.typeView = (ImageView) convertView.findViewById(R.id.imgType);
                holder.enabledButton = (ImageButton) convertView.findViewById(R.id.chkEnabled);
                holder.upButton = (ImageButton) convertView.findViewById(R.id.btnUp);
                holder.downButton = (ImageButton) convertView.findViewById(R.id.btnDown);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.btnDel);
                // The delete button stays hidden in this grid; deleting is offered from the hidden
                // grid.
                holder.deleteButton.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int res;

            // type badge, picked by the ordinal of the tab's type
            switch (tab.type.ordinal()) {
                case 1:
                    res = R.drawable.clock;
                    break;
                case 2:
                    res = R.drawable.lightning;
                    break;
                case 3:
                    res = R.drawable.shortcut;
                    break;
                case 4:
                    res = R.drawable.bell;
                    break;
                default:
                    res = R.drawable.transparent_120x88;
            }
            holder.typeView.setImageDrawable(getResources().getDrawable(res));

            holder.labelView.setText(tab.summary);
            holder.labelView.setMaxLines(1);
            holder.iconView.setImageDrawable(tab.icon);
            // In this grid the toggle shows the "off" image, because tapping it hides the tab.
            holder.enabledButton.setImageDrawable(getResources().getDrawable(R.drawable.off));
            boolean moveDown = false;
            // The down arrow is enabled when the tab's id sits after the first place in the
            // comma-separated visibleIds. With visibleIds "3,1,5", tab 3 at index 0 gets no down
            // arrow, while tabs 1 and 5 do.
            if (tab.isVisible()) {
                String[] tabIds = TabGroup.visibleIds.split(",");

                for (int i = 0; i < tabIds.length; i++) {
                    if (tabIds[i].equals(tab.id + "")) {
                        if (i > 0) {
                            moveDown = true;
                        }
                        break;
                    }

                }
            }

            if (moveDown) {
                holder.downButton.setEnabled(true);
                holder.downButton.setImageDrawable(getResources().getDrawable(R.drawable.downarrow));
                // An enabled arrow borrows the toggle button's background to look like a button; a
                // disabled one gets the transparent image and no background.
                holder.downButton.setBackgroundDrawable(holder.enabledButton.getBackground());
            } else {
                holder.downButton.setEnabled(false);
                holder.downButton.setImageDrawable(getResources().getDrawable(R.drawable.transparent_120x88));
                holder.downButton.setBackgroundDrawable(null);
            }

            // The up arrow is the mirror rule: enabled unless the id is last in visibleIds. With
            // "3,1,5", tab 5 gets none, and tabs 3 and 1 do.
            boolean moveUp = false;
            if (tab.isVisible()) {
                String[] tabIds = TabGroup.visibleIds.split(",");

                for (int i = 0; i < tabIds.length; i++) {
                    if (tabIds[i].equals(tab.id + "")) {
                        if (i < tabIds.length - 1) {
                            moveUp = true;
                        }
                        break;
                    }

                }
            }

            if (moveUp) {
                holder.upButton.setEnabled(true);
                holder.upButton.setImageDrawable(getResources().getDrawable(R.drawable.uparrow));
                holder.upButton.setBackgroundDrawable(holder.enabledButton.getBackground());
            } else {
                holder.upButton.setEnabled(false);
                holder.upButton.setImageDrawable(getResources().getDrawable(R.drawable.transparent_120x88));
                holder.upButton.setBackgroundDrawable(null);
            }


            holder.downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Down moves the tab to one less than its current visible index, matching the
                    // index-above-zero rule that enables this arrow.
                    tab.setVisible(TabCustomizerActivity.this, true, tab.visibleIndex() - 1);
                    reloadTabs();
                    reloadGrids();
                    TabStartService.postReloadGroups();
                    TabStartService.postRefreshAppGrid();

                }
            });

            holder.upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Up moves the tab to one more than its current visible index.
                    tab.setVisible(TabCustomizerActivity.this, true, tab.visibleIndex() + 1);
                    reloadTabs();
                    reloadGrids();
                    TabStartService.postReloadGroups();
                    TabStartService.postRefreshAppGrid();
                }
            });


            holder.enabledButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false with index -1 hides the tab, so it moves to the hidden grid
                    // after the reload.
                    tab.setVisible(TabCustomizerActivity.this, false, -1);
                    reloadTabs();
                    reloadGrids();
                    TabStartService.postReloadGroups();
                    TabStartService.postRefreshAppGrid();
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disables the tab, rebuilds both grids, and rechecks whether the new button
                    // should show.
                    tab.setEnabled(TabCustomizerActivity.this, false);
                    reloadTabs();
                    reloadGrids();
                    TabStartService.postReloadGroups();
                    TabStartService.postRefreshAppGrid();
                    final TabGroup firstHidden = TabGroup.firstHidden();
                    newBtn.setVisibility(firstHidden != null ? View.VISIBLE : View.GONE);
                }
            });


            // The row is read again by position when tapped rather than using the captured tab.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditor(tabs.get(position));
                }
            });


            return convertView;
        }
    }

    /**
     * Static helpers taking the activity, so code outside the activity can drive it.
     */
    public static void hideKeyboard(TabCustomizerActivity activity) {
        // The input method service is fetched once and then reused from the field.
        if (activity.imm == null) {
            activity.imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Uses labelEt's window token, so labelEt must already be bound, which onCreate ensures
        // before any listener can run.
        activity.imm.hideSoftInputFromWindow(activity.labelEt.getWindowToken(), 0);
    }

    public static void hideEditPad(TabCustomizerActivity activity) {
        // Only hides the pad; currentTab and the field values are left to the callers.
        activity.epLayout.setVisibility(View.GONE);
    }

    /**
     * Adapter for the hidden-tabs grid. activity exposes the outer screen to DeleteTabClickListener
     * and ConfirmDeleteListener.
     */
    public class HiddenTabAdapter extends BaseAdapter {

        final TabCustomizerActivity activity = TabCustomizerActivity.this;

        public class HiddenViewHolder {
            public TextView labelView;
            public ImageView iconView, typeView;
            public ImageButton enabledButton, deleteButton, upButton, downButton;
        }


        @Override
        public int getCount() {
            // Same null guard as the visible adapter, over hiddenTabs.
            return hiddenTabs == null ? 0 : hiddenTabs.size();
        }

        @Override
        public Object getItem(int i) {
            return hiddenTabs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TabGroup tab = hiddenTabs.get(position);
            HiddenViewHolder holder;

            if (convertView == null) {
                convertView = inflator.inflate(R.layout.tabcell_customizer, parent, false);
                holder = new HiddenViewHolder();
                holder.labelView = (TextView) convertView.findViewById(R.id.label);
                holder.iconView = (ImageView) convertView.findViewById(R.id.imgIcon);
                holder.typeView = (ImageView) convertView.findViewById(R.id.imgType);
                holder.enabledButton = (ImageButton) convertView.findViewById(R.id.chkEnabled);
                holder.upButton = (ImageButton) convertView.findViewById(R.id.btnUp);
                holder.downButton = (ImageButton) convertView.findViewById(R.id.btnDown);
                // Hidden tabs have no order, so both arrows are disabled and hidden once when the
                // cell is inflated; recycled cells keep that state.
                holder.downButton.setVisibility(View.GONE);
                holder.downButton.setEnabled(false);
                holder.downButton.setImageDrawable(getResources().getDrawable(R.drawable.transparent_120x88));
                holder.downButton.setBackgroundDrawable(null);
                holder.upButton.setEnabled(false);
                holder.upButton.setImageDrawable(getResources().getDrawable(R.drawable.transparent_120x88));
                holder.upButton.setBackgroundDrawable(null);
                holder.upButton.setVisibility(View.GONE);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.btnDel);
                convertView.setTag(holder);
            } else {
                holder = (HiddenViewHolder) convertView.getTag();
            }

            holder.labelView.setText(tab.summary);
            holder.labelView.setMaxLines(1);
            holder.iconView.setImageDrawable(tab.icon);
            int res;

            // type badge, picked by the ordinal of the tab's type
            switch (tab.type.ordinal()) {
                case 1:
                    res = R.drawable.clock;
                    break;
                case 2:
                    res = R.drawable.lightning;
                    break;
                case 3:
                    res = R.drawable.shortcut;
                    break;
                case 4:
                    res = R.drawable.bell;
                    break;
                default:
                    res = R.drawable.transparent_120x88;
            }
            holder.typeView.setImageDrawable(getResources().getDrawable(res));

            // Only tabs whose id is above 8 get a delete button; the rest can only be shown again.
            holder.deleteButton.setVisibility(tab.id > 8 ? View.VISIBLE : View.GONE);
            // Here the toggle shows the "on" image, because tapping it makes the tab visible
            // again.
            holder.enabledButton.setImageDrawable(getResources().getDrawable(R.drawable.on));
            holder.enabledButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index -1 is passed when showing a tab, leaving its placement to setVisible.
                    tab.setVisible(TabCustomizerActivity.this, true, -1);
                    reloadTabs();
                    reloadGrids();
                    TabStartService.postReloadGroups();
                }
            });

            // The listener gets this adapter and the tab, and reaches the screen through the
            // adapter's activity field when the delete is confirmed.
            holder.deleteButton.setOnClickListener(new DeleteTabClickListener(this, tab));


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditor(hiddenTabs.get(position));
                }
            });


            return convertView;
        }
    }

    /**
     * Builds fresh adapters instead of notifying the old ones, so each grid reads the current
     * lists. The first visible position is saved and restored around each swap so the grid does
     * not jump back to the top.
     */
    public final void reloadGrids() {
        int firstVisible = grid.getFirstVisiblePosition();
        grid.setAdapter(new TabAdapter());
        grid.setSelection(firstVisible);
        firstVisible = hgrid.getFirstVisiblePosition();
        hgrid.setAdapter(new HiddenTabAdapter());
        hgrid.setSelection(firstVisible);
    }

    /**
     * Reloads the tabs from storage and points both fields at TabGroup's updated static lists;
     * call this before reloadGrids.
     */
    public final void reloadTabs() {
        TabGroup.loadTabs(this);
        tabs = TabGroup.visibleTabs;
        hiddenTabs = TabGroup.hiddenTabs;
    }
}

/*
 * Runs the screen where the user lists, adds, edits, deletes, switches on and off and imports
 * launcher links, each a LinkStore.LinkItem with a label, a URL, an optional package to open it
 * with and an active flag. onCreate finds the views, attaches their listeners and starts a
 * background thread that loads the links, after which onLinksLoaded carries on from the UI thread.
 * The shared links list feeds LinkListAdapter, and the edit pad's fields hold the link being
 * edited until Save writes it through LinkStore and reloads the grid. Changes to stored links are
 * followed by TabStartService.postUpdateViews.
 */
package com.dalrodor.onetouchlauncher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.tabs.LinkStore;

import java.util.ArrayList;
import java.util.List;

public class LinkManagerActivity extends AppCompatActivity {
    /**
     * Set in onResume and cleared in onPause, so it is non-null only while a resumed instance
     * exists.
     */
    public static LinkManagerActivity currentInstance;
    /**
     * Language seen at the last resume. It is static so that a restarted instance compares against
     * the value its predecessor recorded; it stays null until the first resume.
     */
    public static String lastLanguage = null;
    public CheckBox activeCheckBox;
    public ImageButton addContactButton;
    public ImageButton addFromClipboardButton;
    public ImageButton addFromFavContactButton;
    public ImageButton addNewButton;
    /**
     * Builder for the open-with chooser dialog, replaced on every buildAppChooser call.
     */
    public AlertDialog.Builder alertBuilder;
    public ImageButton cancelButton;
    public CheckBox confirmEachCheckBox;
    public LinearLayout confirmPad;
    public LinearLayout confirmPadSub;
    public TextView confirmYesView;
    public TextView confirmNoView;
    /**
     * Checked by showLinkEditor when an existing link is opened. Save reads it to choose between
     * replacing that link and adding a new one.
     */
    public CheckBox editCheckBox;
    public LinearLayout editPad;
    public LinearLayout editPadSub;
    public EditText linkLabelEditText;
    /**
     * Holds the edited link's list index as text, or "-1" for a new link. Save turns it back into
     * an index with Integer.parseInt when editCheckBox is checked.
     */
    public TextView linkNoTextView;
    public EditText linkUrlEditText;
    public ImageButton mailButton;
    /**
     * List shown by the grid. reloadLinks(true) and the loading thread replace it wholesale, and
     * LinkListAdapter reads it through the activity on every call, so the grid always sees the
     * current list.
     */
    public ArrayList<LinkStore.LinkItem> links;
    /**
     * Adapter over resolveInfos for the chooser dialog, rebuilt by buildAppChooser.
     */
    public ListAdapter listAdapter;
    public ImageView openWithIconView;
    public ImageButton openWithButton;
    public TextView openWithAppNameTextView;
    /**
     * Its text is the package name saved with the link; an empty text means no app was chosen.
     */
    public TextView openWithPackageTextView;
    /**
     * Hidden for tel: URLs, which get no open-with choice.
     */
    public RelativeLayout openWithRow;
    public PackageManager packageManager;
    public ImageButton optionButton;
    public ImageButton exitButton;
    /**
     * Chooser entries. Index 0 and the last index hold blank ResolveInfo objects standing for
     * "any" and "other", so real apps sit at 1 to size-2; with three matching apps the list has
     * five entries.
     */
    public List<ResolveInfo> resolveInfos;
    public ImageButton saveButton;
    public ImageButton smsButton;
    public GridView gridView;
    public ImageButton telButton;
    public ImageButton webButton;

    public LinkManagerActivity() {
        // The list exists from construction, before the loading thread replaces it.
        this.links = new ArrayList<>();
    }

    public static void hideEditPad(final LinkManagerActivity activity) {
        // Called after save, cancel and each delete; GONE also removes the pad from layout, and
        // the grid is asked to redraw.
        activity.editPad.setVisibility(View.GONE);
        activity.gridView.invalidate();
    }

    public static void hideKeyboard(final LinkManagerActivity activity) {
        // Uses the edit pad's window token, which the two text fields inside it share, so the
        // keyboard closes whichever field has focus.
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.editPad.getWindowToken(), 0);
    }

    public void onBackPressed() {
        // Back first closes an open edit pad; only with the pad hidden does it leave the screen.
        if (this.editPad.getVisibility() == View.VISIBLE) {
            this.editPad.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Each request code leads to its own follow-up: 555 picks a phone number for the editor,
        // 556 opens the starred-contacts prompt, 557 follows the call-permission request made
        // after loading and 558 the one made by the exit button. grantResults[0] == 0 is
        // PERMISSION_GRANTED; an empty array counts as denied. Any other code is ignored.
        switch (requestCode) {
            default: {
                return;
            }
            case 556: {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    // Contacts may be read now, so the import prompt appears as if the button had
                    // been pressed with permission already granted.
                    this.confirmPad.setVisibility(View.VISIBLE);
                    return;
                }
                Toast.makeText((Context) this, (CharSequence) this.getString(R.string.please_grant_contact_permission_on_setting), Toast.LENGTH_SHORT).show();
                return;
            }
            case 555: {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    // Same pick as addContactButton's granted path; the chosen number arrives in
                    // onActivityResult under request code 1.
                    final Intent intent = new Intent("android.intent.action.PICK", Uri.parse("content://contacts"));
                    intent.setType("vnd.android.cursor.dir/phone_v2");
                    this.startActivityForResult(intent, 1);
                    return;
                }
                Toast.makeText((Context) this, this.getString(R.string.please_grant_contact_permission_on_setting), Toast.LENGTH_SHORT).show();
                return;
            }
            case 557: {
                // Returns silently when granted, below API 23, or when the system reports that a
                // rationale should be shown. Only in the remaining case does the dialog offer this
                // app's settings page; the screen stays open either way.
                if ((grantResults.length > 0 && grantResults[0] == 0) || Build.VERSION.SDK_INT < 23 || this.shouldShowRequestPermissionRationale(permissions[0])) {
                    return;
                }
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            case -1: {
                                // Opens the system details page for this package, where the
                                // permission can be granted by hand.
                                final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", LinkManagerActivity.this.getPackageName(), (String) null));
                                LinkManagerActivity.this.startActivity(intent);
                                break;
                            }
                            case -2: {
                                // The dialog's negative button (-2) only explains where the
                                // permission is granted.
                                Toast.makeText((Context) LinkManagerActivity.this, (CharSequence) LinkManagerActivity.this.getString(R.string.please_grant_call_permission_on_setting_phonecall), Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                    }
                };
                final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder((Context) this);
                dialogBuilder.setMessage(this.getString(R.string.confirm_open_call_phone_permission_screen));
                dialogBuilder.setPositiveButton(this.getString(R.string.yes), onClickListener);
                dialogBuilder.setNegativeButton(this.getString(R.string.no), onClickListener);
                dialogBuilder.show();
                return;
            }
            case 558: {
                // Came from the exit button. In the same cases where 557 returns silently, this
                // finishes the screen, completing the exit that the request interrupted.
                if ((grantResults.length > 0 && grantResults[0] == 0) || Build.VERSION.SDK_INT < 23 || this.shouldShowRequestPermissionRationale(permissions[0])) {
                    this.finish();
                    return;
                }
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            case -1: {
                                // Yes opens the settings page but leaves this screen open behind
                                // it.
                                final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", LinkManagerActivity.this.getPackageName(), (String) null));
                                LinkManagerActivity.this.startActivity(intent);
                                break;
                            }
                            case -2: {
                                Toast.makeText((Context) LinkManagerActivity.this, (CharSequence) LinkManagerActivity.this.getString(R.string.please_grant_call_permission_on_setting_phonecall), Toast.LENGTH_LONG).show();
                                // Declining also finishes, so the exit still happens after the
                                // toast.
                                LinkManagerActivity.this.finish();
                                break;
                            }
                        }
                    }
                };
                final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder((Context) this);
                dialogBuilder.setMessage(this.getString(R.string.confirm_open_call_phone_permission_screen));
                dialogBuilder.setPositiveButton(this.getString(R.string.yes), onClickListener);
                dialogBuilder.setNegativeButton(this.getString(R.string.no), onClickListener);
                dialogBuilder.show();
            }
        }
    }

    public static void applyLinkPrefix(final LinkManagerActivity activity, final LinkType linkType) {
        String url = activity.linkUrlEditText.getText().toString().toLowerCase().replace("mailto://", "").replace("mailto:", "").replace("sms:", "").replace("tel:", "").replace("https://", "").replace("http://", "");
        switch (linkType) {
            case tel: {
                url = "tel:" + url;
                break;
            }
            case sms: {
                url = "sms:" + url;
                break;
            }
            case mail: {
                url = "mailto:" + url;
                break;
            }
            case http: {
                url = "http://" + url;
                break;
            }
        }
        activity.linkUrlEditText.setText(url);
        // Matches showLinkEditor: the open-with row is shown for every scheme except tel:.
        final boolean isTelLink = url.toLowerCase().startsWith("tel:");
        int visibility;
        if (isTelLink) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        activity.openWithRow.setVisibility(visibility);
    }

    /**
     * Creates tel: links from starred contacts. One link is made per phone row, so a contact with
     * two numbers gives two links. The label is "name-number". When confirmEach is true, each link is
     * offered in its own yes/no dialog.
     */
    public final void importStarredContacts(final boolean confirmEach) {
        // Any exception from the query or the loop ends the import with no message.
        try {
            // starred=1 selects the phone rows of starred contacts. The null projection returns
            // all columns, among them data1, the phone number, and display_name.
            final Cursor cursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, (String[]) null, "starred=1", (String[]) null, (String) null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                final int numberColumn = cursor.getColumnIndex("data1");
                final int nameColumn = cursor.getColumnIndex("display_name");
                // Either column missing means no link can be built from the rows, so nothing is
                // imported.
                if (numberColumn == -1 || nameColumn == -1) {
                    cursor.close();
                    return;
                }
                // Count before the import, compared after the reload to report how many links were
                // added.
                final int size = this.links.size();
                do {
                    final String number = cursor.getString(numberColumn);
                    final String name = cursor.getString(nameColumn);
                    // Skip numbers that already have a tel: link
                    boolean exists = false;
                    for (int i = 0; i < this.links.size(); ++i) {
                        final String url = this.links.get(i).url;
                        // contains rather than equals, so a number inside a longer tel: URL, such
                        // as one listing several numbers, also counts as present.
                        if (url.startsWith("tel:") && url.contains(number)) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        if (confirmEach) {
                            // show() does not block, so one dialog is created for each new number
                            // while the loop runs on, and the dialogs are answered afterwards one
                            // at a time.
                            final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, final int which) {
                                    switch (which) {
                                        case -1: {
                                            // With confirmation on, the save happens only when Yes
                                            // is pressed. That is after the reload and count
                                            // below, which therefore cover only links saved
                                            // without asking, so the list is reloaded here.
                                            final LinkStore.LinkItem linkItem = new LinkStore.LinkItem(name + "-" + number, "tel:" + number, "", true);
                                            LinkStore.saveLink(LinkManagerActivity.this, linkItem);
                                            LinkManagerActivity.this.reloadLinks(true);
                                            TabStartService.postUpdateViews();
                                        }
                                    }
                                }
                            };
                            final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder((Context) this);
                            dialogBuilder.setMessage(this.getString(R.string.create_link_prompt) + " " + name + " ?");
                            dialogBuilder.setPositiveButton(this.getString(R.string.yes), onClickListener);
                            dialogBuilder.setNegativeButton(this.getString(R.string.no), onClickListener);
                            dialogBuilder.show();
                        } else {
                            LinkStore.saveLink(this, new LinkStore.LinkItem(name + "-" + number, "tel:" + number, "", true));
                        }
                    }
                }
                while (cursor.moveToNext());
                // Rebuilds the grid from storage so links saved in the loop appear.
                this.reloadLinks(true);
                TabStartService.postUpdateViews();
                // For example, 5 links before and 8 after shows "3" followed by the added-prompt
                // text.
                // With confirmation on, no link is saved yet, so no count is shown.
                if (!confirmEach)
                    Toast.makeText((Context) this, this.links.size() - size + " " + this.getString(R.string.link_added_prompt), Toast.LENGTH_SHORT).show();
            }
            cursor.close();
        } catch (Exception ex) {
        }
    }

    public static void showLinkEditor(final LinkManagerActivity activity, final int n) {
        // Fills the edit pad from links[n] and shows it. Any n outside 0..size-1, such as -1 from
        // addNewButton, clears the fields for a new link instead. The edit checkbox and the index
        // text set here are what Save later uses to tell editing from adding.
        LinkStore.LinkItem linkItem;
        if (n >= 0 && n < activity.links.size()) {
            linkItem = activity.links.get(n);
        }
        else {
            linkItem = null;
        }
        if (linkItem != null) {
            activity.editCheckBox.setChecked(true);
            activity.activeCheckBox.setChecked(linkItem.active);
            activity.linkNoTextView.setText("" + n);
            activity.linkLabelEditText.setText((CharSequence) linkItem.label);
            activity.linkUrlEditText.setText((CharSequence) linkItem.url);
            final String lowerCase = linkItem.url.toString().toLowerCase();
            // The contact picker only supplies phone numbers, so its button appears for tel: and
            // sms: URLs only.
            if (lowerCase.startsWith("tel:") || lowerCase.startsWith("sms:")) {
                activity.addContactButton.setVisibility(View.VISIBLE);
            }
            else {
                activity.addContactButton.setVisibility(View.GONE);
            }
            if (linkItem.url.startsWith("tel:")) {
                activity.openWithRow.setVisibility(View.GONE);
            }
            else {
                activity.openWithRow.setVisibility(View.VISIBLE);
                // Cleared first, so an empty package or a failed lookup leaves the row blank
                // instead of showing the previously edited link's app.
                activity.openWithPackageTextView.setText((CharSequence)"");
                activity.openWithAppNameTextView.setText((CharSequence)"");
                activity.openWithIconView.setImageDrawable((Drawable)null);
                final String packageName = linkItem.packageName;
                if (!packageName.isEmpty()) {
                    // A package that is no longer installed makes getPackageInfo throw; the catch
                    // then leaves the cleared row.
                    try {
                        final PackageInfo packageInfo = activity.packageManager.getPackageInfo(packageName, 0);
                        if (packageInfo != null) {
                            activity.openWithPackageTextView.setText(packageName);
                            activity.openWithAppNameTextView.setText(packageInfo.applicationInfo.loadLabel(activity.packageManager));
                            activity.openWithIconView.setImageDrawable(LinkStore.getAppIcon(packageInfo));
                        }
                    }
                    catch (Exception ex) {
                    }
                }
            }
            activity.editPad.setVisibility(View.VISIBLE);
        }
        else {
            // New link: active starts unchecked. openWithRow keeps whatever visibility the last
            // edit or type button gave it.
            activity.editCheckBox.setChecked(false);
            activity.activeCheckBox.setChecked(false);
            activity.linkNoTextView.setText((CharSequence)"-1");
            activity.linkLabelEditText.setText((CharSequence)"");
            activity.linkUrlEditText.setText((CharSequence)"");
            activity.openWithPackageTextView.setText((CharSequence)"");
            activity.openWithAppNameTextView.setText((CharSequence)"");
            activity.openWithIconView.setImageDrawable((Drawable)null);
            activity.addContactButton.setVisibility(View.GONE);
            activity.editPad.setVisibility(View.VISIBLE);
        }
    }

    /**
     * fromStore true re-reads the links from LinkStore. fromStore false only rebuilds the grid from the list
     * already in memory. Each call installs a new adapter, which resets the grid's scroll
     * position.
     */
    public final void reloadLinks(final boolean fromStore) {
        // true reads storage again; false only rebuilds the adapter over the list already held.
        if (fromStore) {
            this.links = LinkStore.loadLinks(this, false);
        }
        // gridView is null until onCreate has found it.
        if (this.gridView != null) {
            this.gridView.setAdapter(new LinkListAdapter(this));
        }
    }

    public final void requestCallPermission(final int requestCode) {
        // The result arrives in onRequestPermissionsResult under requestCode; 557 is used after
        // loading and 558 on exit.
        ActivityCompat.requestPermissions((Activity) this, new String[] { "android.permission.CALL_PHONE" }, requestCode);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the phone picker started by addContactButton and by the 555 permission
        // result; -1 is RESULT_OK.
        if (requestCode == 1 && resultCode == -1) {
            final Uri data = intent.getData();
            final String[] projection = { "data1" };
            final Cursor cursor = this.getContentResolver().query(data, projection, (String)null, (String[])null, (String)null);
            cursor.moveToFirst();
            final String number = cursor.getString(cursor.getColumnIndex(projection[0]));
            cursor.close();
            // Appends the picked number to the URL, with a comma unless the field ends in ":". For
            // example "sms:" plus 555 gives "sms:555", and then adding 777 gives "sms:555,777".
            this.linkUrlEditText.setText(this.linkUrlEditText.getText() + (this.linkUrlEditText.getText().toString().endsWith(":") ? "" : ",") + number);
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The stored language is applied before setContentView so the layout inflates with its
        // strings; an empty stored value keeps the system language.
        final String language = LinkStore.getLanguage((Context)this, "");
        if (!language.equals("")) {
            LinkStore.applyLanguage((Context)this, language, this.getResources().getDisplayMetrics());
        }
        this.setContentView(R.layout.activity_link_manager);
        this.packageManager = this.getPackageManager();
        this.editCheckBox = (CheckBox) this.findViewById(R.id.editCB);
        this.activeCheckBox = (CheckBox) this.findViewById(R.id.activeCB);
        this.linkNoTextView = (TextView) this.findViewById(R.id.linkNoTv);
        this.linkLabelEditText = (EditText) this.findViewById(R.id.linkLabelEt);
        this.linkUrlEditText = (EditText) this.findViewById(R.id.linkURLEt);
        this.openWithRow = (RelativeLayout) this.findViewById(R.id.openWithRow);
        this.openWithPackageTextView = (TextView) this.findViewById(R.id.openWithPackageTv);
        this.openWithAppNameTextView = (TextView) this.findViewById(R.id.openWithAppnameTv);
        this.openWithIconView = (ImageView) this.findViewById(R.id.openWithIcon);
        this.confirmEachCheckBox = (CheckBox) this.findViewById(R.id.confimEachCB);
        (this.optionButton = (ImageButton) this.findViewById(R.id.optionBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Opens the settings screen; a language changed there is handled by onResume.
                LinkManagerActivity.this.startActivity(new Intent((Context) LinkManagerActivity.this, (Class) PreferencesActivity.class));
            }
        });
        (this.exitButton = (ImageButton) this.findViewById(R.id.exitBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The exit finishes at once unless an active tel: link exists without CALL_PHONE
                // granted. In that case it asks for the permission under code 558 and returns, and
                // the result handler finishes the screen.
                TabStartService.postUpdateViews();
                // Active call links need the call permission before leaving
                checkCallLinks: {
                    if (LinkManagerActivity.this.links == null) {
                        break checkCallLinks;
                    }
                    int n = 0;
                    boolean hasCallLink = false;
                    while (true) {
                        if (n < LinkManagerActivity.this.links.size()) {
                            final LinkStore.LinkItem linkItem = LinkManagerActivity.this.links.get(n);
                            // Only the first active tel: link is checked, since one permission
                            // covers every call link.
                            if (linkItem.url.startsWith("tel:") && linkItem.active) {
                                hasCallLink = true;
                                if (hasCallLink && !LinkManagerActivity.this.hasCallPermission()) {
                                    LinkManagerActivity.this.requestCallPermission(558);
                                    return;
                                }
                                break checkCallLinks;
                            }
                        }
                        else {
                            break;
                        }
                        ++n;
                    }
                }
                LinkManagerActivity.this.finish();
            }
        });
        this.gridView = (GridView)this.findViewById(R.id.gvs);
        (this.addNewButton = (ImageButton)this.findViewById(R.id.addNewBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // -1 opens the editor empty, for a new link.
                showLinkEditor(LinkManagerActivity.this, -1);
            }
        });
        (this.saveButton = (ImageButton)this.findViewById(R.id.saveBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Save checks in order: a label is required, and an active link must start with
                // one of the five known schemes. The URL is lowercased before it is stored.
                String label = LinkManagerActivity.this.linkLabelEditText.getText().toString();
                final String url = LinkManagerActivity.this.linkUrlEditText.getText().toString().toLowerCase();
                final boolean checked = LinkManagerActivity.this.activeCheckBox.isChecked();
                if (label.equals((Object)"")) {
                    Toast.makeText((Context) LinkManagerActivity.this, (CharSequence)LinkManagerActivity.this.getString(R.string.please_enter_label), Toast.LENGTH_SHORT).show();
                }
                else {
                    // The label names the link's file, so "/" is taken out.
                    label = label.replace("/", "");
                    // Inactive links may hold any URL; only active ones need a scheme.
                    if (!url.toLowerCase().startsWith("sms:") && !url.toLowerCase().startsWith("tel:") && !url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://") && !url.toLowerCase().startsWith("mailto:") && checked) {
                        Toast.makeText((Context) LinkManagerActivity.this, (CharSequence)LinkManagerActivity.this.getString(R.string.active_link_prefix_note), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (LinkManagerActivity.this.editCheckBox.isChecked()) {
                            // Editing removes the stored entry under its old label first, so a
                            // renamed link replaces the old one. No duplicate check runs in this
                            // case.
                            LinkStore.removeLink((Context)LinkManagerActivity.this, LinkManagerActivity.this.links.get(Integer.parseInt(LinkManagerActivity.this.linkNoTextView.getText().toString())).label);
                        }
                        else {
                            // A new link whose label matches an existing one is refused, because
                            // the label is the key LinkStore uses, as removeLink by label shows.
                            for (int i = 0; i < LinkManagerActivity.this.links.size(); ++i) {
                                if (LinkManagerActivity.this.links.get(i).label.equals(label)) {
                                    Toast.makeText((Context) LinkManagerActivity.this, label + LinkManagerActivity.this.getString(R.string.already_exist), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        // The open-with package comes from the text view and is empty when no app
                        // was chosen.
                        LinkStore.saveLink((Context) LinkManagerActivity.this, new LinkStore.LinkItem(label, url, LinkManagerActivity.this.openWithPackageTextView.getText().toString(), checked));
                        // Rebuilds the grid from storage, then closes the pad and the keyboard.
                        LinkManagerActivity.this.reloadLinks(true);
                        hideEditPad(LinkManagerActivity.this);
                        hideKeyboard(LinkManagerActivity.this);
                        TabStartService.postUpdateViews();
                    }
                }
            }
        });
        (this.cancelButton = (ImageButton)this.findViewById(R.id.cancelBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                hideEditPad(LinkManagerActivity.this);
                hideKeyboard(LinkManagerActivity.this);
            }
        });
        (this.webButton = (ImageButton)this.findViewById(R.id.webBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                applyLinkPrefix(LinkManagerActivity.this, LinkType.http);
                // Web and mail links have no use for the phone picker, so its button is hidden;
                // tel and sms show it.
                LinkManagerActivity.this.addContactButton.setVisibility(View.GONE);
            }
        });
        (this.telButton = (ImageButton)this.findViewById(R.id.telBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                applyLinkPrefix(LinkManagerActivity.this, LinkType.tel);
                LinkManagerActivity.this.addContactButton.setVisibility(View.VISIBLE);
            }
        });
        (this.smsButton = (ImageButton)this.findViewById(R.id.smsBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                applyLinkPrefix(LinkManagerActivity.this, LinkType.sms);
                LinkManagerActivity.this.addContactButton.setVisibility(View.VISIBLE);
            }
        });
        (this.mailButton = (ImageButton)this.findViewById(R.id.mailBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                applyLinkPrefix(LinkManagerActivity.this, LinkType.mail);
                LinkManagerActivity.this.addContactButton.setVisibility(View.GONE);
            }
        });
        (this.openWithButton = (ImageButton)this.findViewById(R.id.openWithBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Builds an intent of the URL's kind, SENDTO for sms: and VIEW for the rest, and
                // asks PackageManager for the activities that handle it. That list, wrapped in the
                // "any" and "other" entries, becomes the chooser dialog.
                final String url = LinkManagerActivity.this.linkUrlEditText.getText().toString().toLowerCase();
                Intent intent = null;
                if (url.toLowerCase().startsWith("http")) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                }
                else if (url.toLowerCase().startsWith("mailto:")) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                }
                else if (url.toLowerCase().startsWith("sms:")) {
                    intent = new Intent("android.intent.action.SENDTO", Uri.parse(url));
                }
                else {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                }
                // MATCH_ALL lists every matching activity, not only those marked as defaults.
                LinkManagerActivity.this.resolveInfos = LinkManagerActivity.this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                // First entry clears the choice, last entry lists all launcher apps
                LinkManagerActivity.this.resolveInfos.add(0, new ResolveInfo());
                LinkManagerActivity.this.resolveInfos.add(new ResolveInfo());
                LinkManagerActivity.this.buildAppChooser();
                if (LinkManagerActivity.this.alertBuilder != null) {
                    LinkManagerActivity.this.alertBuilder.show();
                }
            }
        });
        this.addContactButton = (ImageButton)this.findViewById(R.id.addContactBtn);
        this.addContactButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // 0 is PERMISSION_GRANTED. Without it the pick resumes in
                // onRequestPermissionsResult under code 555.
                if (ContextCompat.checkSelfPermission((Context) LinkManagerActivity.this, "android.permission.READ_CONTACTS") == 0) {
                    final Intent intent = new Intent("android.intent.action.PICK", Uri.parse("content://contacts"));
                    intent.setType("vnd.android.cursor.dir/phone_v2");
                    LinkManagerActivity.this.startActivityForResult(intent, 1);
                } else {
                    ActivityCompat.requestPermissions(LinkManagerActivity.this, new String[]{"android.permission.READ_CONTACTS"}, 555);
                }
            }
        });
        this.addFromFavContactButton = (ImageButton)this.findViewById(R.id.addNewFromFavContactBtn);
        this.addFromFavContactButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                if (ContextCompat.checkSelfPermission((Context)LinkManagerActivity.this, "android.permission.READ_CONTACTS") == 0) {
                    // The import prompt opens at once when contacts may be read, and otherwise
                    // after the grant arrives under code 556.
                    LinkManagerActivity.this.confirmPad.setVisibility(View.VISIBLE);
                }
                else {
                    ActivityCompat.requestPermissions((Activity)LinkManagerActivity.this, new String[] { "android.permission.READ_CONTACTS" }, 556);
                }
            }
        });
        (this.confirmPad = (LinearLayout)this.findViewById(R.id.confirmPad)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                // Tapping the pad outside its inner panel dismisses the prompt.
                LinkManagerActivity.this.confirmPad.setVisibility(View.GONE);
            }
        });
        (this.confirmPadSub = (LinearLayout)this.findViewById(R.id.confirmPadSub)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            // The empty listener takes taps on the inner panel, so they do not reach confirmPad
            // and close it.
            public void onClick(final View view) {
            }
        });
        (this.confirmYesView = (TextView)this.findViewById(R.id.confirmYes)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                // The confirm-each box decides whether every contact gets its own dialog.
                LinkManagerActivity.this.importStarredContacts(LinkManagerActivity.this.confirmEachCheckBox.isChecked());
                LinkManagerActivity.this.confirmPad.setVisibility(View.GONE);
            }
        });
        this.confirmYesView.setOnTouchListener((View.OnTouchListener)new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // Highlights while pressed: ACTION_DOWN (0) and ACTION_MOVE (2) set the colour,
                // and any other action, such as up or cancel, clears it. Returning false lets the
                // click listener still run.
                if (motionEvent.getAction() != 0 && motionEvent.getAction() != 2) {
                    LinkManagerActivity.this.confirmYesView.setBackgroundColor(0);
                }
                else {
                    LinkManagerActivity.this.confirmYesView.setBackgroundColor(Color.parseColor("#55888888"));
                }
                return false;
            }
        });
        (this.confirmNoView = (TextView)this.findViewById(R.id.confirmNo)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                LinkManagerActivity.this.confirmPad.setVisibility(View.GONE);
            }
        });
        this.confirmNoView.setOnTouchListener((View.OnTouchListener)new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // Same pressed highlight as the Yes view.
                if (motionEvent.getAction() != 0 && motionEvent.getAction() != 2) {
                    LinkManagerActivity.this.confirmNoView.setBackgroundColor(0);
                }
                else {
                    LinkManagerActivity.this.confirmNoView.setBackgroundColor(Color.parseColor("#55888888"));
                }
                return false;
            }
        });
        (this.editPad = (LinearLayout)this.findViewById(R.id.editPad)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                // A tap outside a focused field first only closes the keyboard and drops focus; a
                // tap with neither field focused closes the pad.
                if (LinkManagerActivity.this.linkUrlEditText.hasFocus() | LinkManagerActivity.this.linkLabelEditText.hasFocus()) {
                    hideKeyboard(LinkManagerActivity.this);
                    LinkManagerActivity.this.linkUrlEditText.clearFocus();
                    LinkManagerActivity.this.linkLabelEditText.clearFocus();
                }
                else {
                    hideEditPad(LinkManagerActivity.this);
                }
            }
        });
        (this.editPadSub = (LinearLayout)this.findViewById(R.id.editPadSub)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            // Takes taps on the inner panel so they do not reach editPad and close it.
            public void onClick(final View view) {
            }
        });
        this.addFromClipboardButton = (ImageButton)this.findViewById(R.id.addNewFromClipboardBtn);
        // Hidden until onLinksLoaded finds a clipboard URL that is not yet a link.
        this.addFromClipboardButton.setVisibility(View.GONE);
        // Loading runs off the UI thread; onLinksLoaded returns to it before touching any view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                links = LinkStore.loadLinks(LinkManagerActivity.this,false);
                onLinksLoaded();
            }
        }).start();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        // Cleared so that currentInstance refers only to a resumed screen.
        LinkManagerActivity.currentInstance = null;
    }

    public void onResume() {
        super.onResume();
        LinkManagerActivity.currentInstance = this;
        final String language = LinkStore.getLanguage((Context)this, "");
        // The first resume, with lastLanguage null, only records the language. A later change, for
        // example from "fr" to "de", finishes and restarts this screen so the new language takes
        // effect.
        if (!language.equals(LinkManagerActivity.lastLanguage)) {
            if (LinkManagerActivity.lastLanguage != null) {
                this.finish();
                this.startActivity(new Intent((Context)this, (Class)LinkManagerActivity.class));
            }
            // Recorded after the restart starts but before the new instance resumes, so that
            // instance sees no change and does not restart again.
            LinkManagerActivity.lastLanguage = language;
        }
    }

    public final void onLinksLoaded() {
        // Runs the post-load steps on the UI thread in order. An empty list offers sample links;
        // otherwise the grid is filled and call permission checked. After that the "edit" extra is
        // handled, and last the clipboard is checked for a link to offer.
        this.runOnUiThread(new Runnable() {
            @Override
                public void run() {
                boolean hasCallLink = false;
                // No links yet, so the grid is left unfilled and the user is offered four sample
                // links, one for each scheme. Yes saves them and rebuilds the grid from storage.
                if (links.size() == 0) {
                    final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                            switch (which) {
                                case -1: {
                            final Context context = LinkManagerActivity.this;
                            final ArrayList<LinkStore.LinkItem> list = new ArrayList<LinkStore.LinkItem>();
                            list.add(new LinkStore.LinkItem(context.getString(R.string.call_mr_09), "tel:0123456789", "", true));
                            list.add(new LinkStore.LinkItem(context.getString(R.string.sms_mr_mrs_09), "sms:0123456789,9876543210", "", true));
                            list.add(new LinkStore.LinkItem(context.getString(R.string.mail_mr_mrs_someones), "mailto:someone@server.com,someones@server.com", "", true));
                            list.add(new LinkStore.LinkItem(context.getString(R.string.visit_google_playstore), "https://play.google.com/", "", true));
                            for (int i = 0; i < list.size(); ++i) {
                                LinkStore.saveLink(context, list.get(i));
                            }
                            LinkManagerActivity.this.reloadLinks(true);
                            TabStartService.postUpdateViews();
                            }
                        }
                    }
                };
                    final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder((Context) LinkManagerActivity.this);
                    dialogBuilder.setMessage(LinkManagerActivity.this.getString(R.string.generate_sample_link_confirm));
                    dialogBuilder.setPositiveButton(LinkManagerActivity.this.getString(R.string.yes), onClickListener);
                    dialogBuilder.setNegativeButton(LinkManagerActivity.this.getString(R.string.no), onClickListener);
                    dialogBuilder.show();
                }
                else {
                    // The thread has just loaded the list, so only the adapter is installed.
                    LinkManagerActivity.this.reloadLinks(false);
                    int i = 0;
                    while (true) {
                        if (i < LinkManagerActivity.this.links.size()) {
                            final LinkStore.LinkItem linkItem = LinkManagerActivity.this.links.get(i);
                            // Permission is asked at most once, for the first active tel: link,
                            // under 557, so a refusal keeps the screen open.
                            if (linkItem.url.startsWith("tel:") && linkItem.active) {
                                hasCallLink = true;
                                if (hasCallLink && !LinkManagerActivity.this.hasCallPermission()) {
                            LinkManagerActivity.this.requestCallPermission(557);
                                }
                                break;
                            }
                        }
                        else {
                            break;
                        }
                        ++i;
                    }
                }
                final Bundle extras = LinkManagerActivity.this.getIntent().getExtras();
                if (extras != null) {
                    final String action = extras.getString("action");
                    // "newfromclipboard" clicks the clipboard button below, once it has its listener.
                    if ("edit".equals(action)) {
                        try {
                            // getInt returns 0 when the key is missing, which opens link 0.
                            final int linkNo = extras.getInt("linkNo");
                            // showLinkEditor also treats any index past the end as a new link.
                            if (linkNo >= 0 && linkNo <= LinkManagerActivity.this.links.size()) {
                                showLinkEditor( LinkManagerActivity.this, linkNo);
                            }
                        }
                        catch (Exception ex) {
                        }
                    }
                }
                // Offers the clipboard only when its first item, lowercased, starts with one of
                // the scheme prefixes and no stored link has exactly that URL.
                final ClipboardManager clipboardManager = (ClipboardManager) LinkManagerActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                try {
                    // Any exception here, for example from a clip item that has no text, leaves
                    // the button hidden.
                    if (clipboardManager.getPrimaryClip() != null && clipboardManager.getPrimaryClip().getItemCount() > 0) {
                        final String clipText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString().toLowerCase();
                        if (!clipText.isEmpty() && (clipText.startsWith("http") || clipText.startsWith("sms:") || clipText.startsWith("mailto:") || clipText.startsWith("tel:"))) {
                            int j = 0;
                            boolean exists = false;
                            while (j < links.size()) {
                                if (links.get(j).url.equals(clipText)) {
                                    exists = true;
                                    break;
                                }

                                j++;
                            }
                            if (!exists) {
                                addFromClipboardButton.setVisibility(View.VISIBLE);
                                // The listener reads the clipboard again when clicked, so it uses
                                // the clip current at that moment, not the one checked at load.
                                addFromClipboardButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        if (clipboardManager.getPrimaryClip() != null && clipboardManager.getPrimaryClip().getItemCount() > 0) {
                                            String str = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString().toLowerCase();
                                            if (str.startsWith("http") || str.startsWith("sms:") || str.startsWith("mailto:") || str.startsWith("tel:")) {
                                                showLinkEditor(LinkManagerActivity.this, -1);
                                                LinkManagerActivity.this.linkLabelEditText.setText(str.replace("/", ""));
                                                LinkManagerActivity.this.linkUrlEditText.setText(str);
                                            } else {
                                                Toast.makeText((Context) LinkManagerActivity.this, (CharSequence) LinkManagerActivity.this.getString(R.string.clipboard_text_not_fit_for_link), 0).show();
                                            }
                                        }
                                    }

                                });
                                // Runs only after the button has its listener, so the click opens
                                // the editor with the clip.
                                if (extras != null && "newfromclipboard".equals(extras.getString("action"))) {
                                    LinkManagerActivity.this.addFromClipboardButton.callOnClick();
                                }
                                return;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    public final boolean hasCallPermission() {
        // 0 is PackageManager.PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission((Context)this, "android.permission.CALL_PHONE") == 0;
    }

    public final void buildAppChooser() {
        // Rebuilds alertBuilder and listAdapter over the current resolveInfos, so callers fill
        // resolveInfos first and then show the builder. Row 0 clears the choice, the last row
        // replaces the list with every launcher activity and reopens the chooser, and any row in
        // between stores that app in the open-with row.
        this.alertBuilder = new AlertDialog.Builder((Context) this);
        this.alertBuilder.setCancelable(true);
        // The layout id 0 is never used, because getView inflates its own cell layout.
        this.listAdapter = new ArrayAdapter<ResolveInfo>(this, 0, (List) this.resolveInfos) {
            public View getView(final int position, View convertView, final ViewGroup parent) {
                if (position >= LinkManagerActivity.this.resolveInfos.size()) {
                    return null;
                }
                // A recycled view without a holder tag is treated like a new one.
                if (convertView == null || convertView.getTag() == null) {
                    // lookup views only if it is a new view
                    convertView = View.inflate(LinkManagerActivity.this, R.layout.linkcell, (ViewGroup) null);

                    IconLabelHolder iconLabelHolder = new IconLabelHolder();
                    iconLabelHolder.iconView = (ImageView) convertView.findViewById(R.id.imgIcon);
                    iconLabelHolder.labelView = (TextView) convertView.findViewById(R.id.label);
                    convertView.setTag(iconLabelHolder);
                }
                IconLabelHolder holder = (IconLabelHolder) convertView.getTag();
                // The first and last positions hold the blank entries, so they get fixed labels
                // and icons instead of a package lookup.
                if (position == 0) {
                    holder.labelView.setText((CharSequence) LinkManagerActivity.this.getString(R.string.any));
                    holder.iconView.setImageDrawable(LinkManagerActivity.this.getResources().getDrawable(R.drawable.minussign));
                }
                else if (position == LinkManagerActivity.this.resolveInfos.size() - 1) {
                    holder.labelView.setText((CharSequence) LinkManagerActivity.this.getString(R.string.other));
                    holder.iconView.setImageDrawable(LinkManagerActivity.this.getResources().getDrawable(R.drawable.threedots));
                }
                else {
                    // Middle rows show the app's label and icon; if the lookup throws, the row
                    // keeps what it showed before.
                    final String packageName = LinkManagerActivity.this.resolveInfos.get(position).activityInfo.packageName;
                    try {
                        final PackageInfo packageInfo = LinkManagerActivity.this.packageManager.getPackageInfo(packageName, 0);
                        holder.labelView.setText(packageInfo.applicationInfo.loadLabel(LinkManagerActivity.this.packageManager));
                        holder.iconView.setImageDrawable(LinkStore.getAppIcon(packageInfo));
                    }
                    catch (Exception ex) {
                    }
                }
                convertView.setPadding(0, 30, 0, 30);
                return convertView;
            }

            public class IconLabelHolder {
                public ImageView iconView;
                public TextView labelView;
            }
        };

        this.alertBuilder.setAdapter(this.listAdapter, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int which) {
                // which is the tapped row index, matching the positions in resolveInfos.
                if (which == 0) {
                    LinkManagerActivity.this.openWithPackageTextView.setText((CharSequence) "");
                    LinkManagerActivity.this.openWithAppNameTextView.setText((CharSequence) "");
                    LinkManagerActivity.this.openWithIconView.setImageDrawable((Drawable) null);
                } else if (which == LinkManagerActivity.this.resolveInfos.size() - 1) {
                    // "Other": the list becomes every launcher activity, with the same two blank
                    // entries around it, and a fresh chooser is built and shown. The tapped dialog
                    // closes as usual for a list item.
                    final Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    LinkManagerActivity.this.resolveInfos = LinkManagerActivity.this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                    LinkManagerActivity.this.resolveInfos.add(0, new ResolveInfo());
                    LinkManagerActivity.this.resolveInfos.add(new ResolveInfo());
                    LinkManagerActivity.this.buildAppChooser();
                    if (LinkManagerActivity.this.alertBuilder != null) {
                        LinkManagerActivity.this.alertBuilder.show();
                    }
                } else {
                    // A middle row stores the app's package, label and icon; if the lookup throws,
                    // the row is left unchanged.
                    final String packageName = LinkManagerActivity.this.resolveInfos.get(which).activityInfo.packageName;
                    try {
                        final PackageInfo packageInfo = LinkManagerActivity.this.packageManager.getPackageInfo(packageName, 0);
                        LinkManagerActivity.this.openWithPackageTextView.setText((CharSequence) packageName);
                        LinkManagerActivity.this.openWithAppNameTextView.setText(packageInfo.applicationInfo.loadLabel(LinkManagerActivity.this.packageManager));
                        LinkManagerActivity.this.openWithIconView.setImageDrawable(LinkStore.getAppIcon(packageInfo));
                    } catch (Exception ex) {
                    }
                }
            }
        });
        this.alertBuilder.setTitle((CharSequence) null);
    }

    /**
     * Grid adapter over the activity's links. Each reloadLinks call creates a new one, and the
     * constructor loads the scheme icons and fallbacks once per adapter.
     */
    public class LinkListAdapter extends BaseAdapter {
        final LinkManagerActivity activity;
        public Context context;
        public Drawable baseFallbackIcon;
        public Drawable callFallbackIcon;
        public Drawable mailFallbackIcon;
        public Drawable smsFallbackIcon;
        public Drawable telIcon;
        public Drawable smsIcon;
        public Drawable webFallbackIcon;

        public LinkListAdapter(final Context context) {
            this.context = context;
            // Always the enclosing activity, whatever context is passed; context is used only for
            // the inflater and contact photos.
            this.activity = LinkManagerActivity.this;
            this.telIcon = LinkManagerActivity.this.getResources().getDrawable(R.drawable.hollow_circle_tel_3);
            this.smsIcon = LinkManagerActivity.this.getResources().getDrawable(R.drawable.hollow_circle_sms_3);
            this.smsFallbackIcon = LinkManagerActivity.this.getResources().getDrawable(R.drawable.smsicon_2);
            this.callFallbackIcon = LinkManagerActivity.this.getResources().getDrawable(R.drawable.callicon_2);
            this.mailFallbackIcon = LinkManagerActivity.this.getResources().getDrawable(R.drawable.mailicon_2);
            this.baseFallbackIcon = LinkManagerActivity.this.getResources().getDrawable(R.drawable.baseicon);
            this.webFallbackIcon = LinkManagerActivity.this.getResources().getDrawable(R.drawable.webicon);
        }

        public int getCount() {
            return LinkManagerActivity.this.links.size();
        }

        public Object getItem(final int position) {
            return LinkManagerActivity.this.links.get(position);
        }

        public long getItemId(final int position) {
            // The position serves as the id, so ids change when the list is reloaded.
            return position;
        }

        /**
         * Binds links[position] into a cell: icon chosen by scheme, label, active checkbox, and
         * the edit, delete and label-tap actions. A new cell's views are found once and kept in a
         * LinkCellHolder tag.
         */
        public View getView(final int position, View convertView, final ViewGroup parent) {
            LinkCellHolder holder;
            if (convertView == null) {
                convertView = ((LayoutInflater) this.context.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.linkcell_manager, (ViewGroup) null);
                holder = new LinkCellHolder();
                holder.activeCheckBox = (CheckBox) convertView.findViewById(R.id.activeCB);
                holder.iconView = (ImageView) convertView.findViewById(R.id.imgIcon);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.imgDel);
                holder.editView = (ImageView) convertView.findViewById(R.id.imgEdit);
                holder.labelCellView = (LinearLayout) convertView.findViewById(R.id.labelCell);
                holder.labelView = (TextView) convertView.findViewById(R.id.label);
                convertView.setTag(holder);
            } else {
                holder = (LinkCellHolder) convertView.getTag();
            }
            final LinkStore.LinkItem linkItem = LinkManagerActivity.this.links.get(position);

            // Both layers are reset because the cell may be recycled from another link.
            holder.iconView.setBackgroundDrawable(null);
            // The icon too, for a tel: or sms: row that sets none.
            holder.iconView.setImageDrawable(null);

            // The first number before any comma is the contact to look up. For example
            // "tel:555,777" gives "555" (comma at 7), and "tel:555" has no comma, so the end is
            // the URL's length and the result is also "555".
            if (linkItem.url.toLowerCase().startsWith("tel:")) {
                boolean iconFound = false;
                try {
                    final int index = linkItem.url.indexOf(",");
                    final String phoneNumber = linkItem.url.substring(4, (index > 4) ? index : linkItem.url.length());
                    Drawable drawable = LinkStore.getContactPhoto(this.context, phoneNumber);
                    // The photo is drawn as the background with the tel icon on top. A photo
                    // without a bitmap is replaced by the generic contact image, and any exception
                    // in the lookup or cast falls back to callFallbackIcon alone.
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap == null) {
                        drawable = LinkManagerActivity.this.getResources().getDrawable(R.drawable.contact);
                    }
                    holder.iconView.setBackgroundDrawable(drawable);
                    holder.iconView.setImageDrawable(this.telIcon);
                    iconFound = true;
                }
                catch (Exception ex) {
                }
                if (!iconFound) {
                    holder.iconView.setBackgroundDrawable(this.callFallbackIcon);
                }
            }
            else if (linkItem.url.toLowerCase().startsWith("sms:")) {
                // Same number extraction as tel:, but the photo is used as returned, with no check
                // for a missing bitmap.
                boolean iconFound = false;
                try {
                    final int index = linkItem.url.indexOf(",");
                    final String phoneNumber = linkItem.url.substring(4, (index > 4) ? index : linkItem.url.length());
                    Drawable drawable = LinkStore.getContactPhoto(this.context, phoneNumber);
                    holder.iconView.setBackgroundDrawable(drawable);
                    holder.iconView.setImageDrawable(this.smsIcon);
                    iconFound = true;
                }
                catch (Exception ex) { }
                if (!iconFound) {
                    holder.iconView.setBackgroundDrawable(this.smsFallbackIcon);
                }
            } else if (linkItem.url.toLowerCase().startsWith("http")) {
                // Here and in the mail and default branches, the chosen app's icon is shown when
                // its package is installed; otherwise a fallback for the scheme is used. The
                // "http" prefix also covers https.
                boolean iconFound = false;
                String packageName = linkItem.packageName;
                if (!packageName.isEmpty()) {
                    try {
                        PackageInfo packageInfo = LinkManagerActivity.this.packageManager.getPackageInfo(packageName, 0);
                        if (packageInfo != null) {
                            holder.iconView.setImageDrawable(LinkStore.getAppIcon(packageInfo));
                            iconFound = true;
                        }
                    } catch (Exception ex) {
                    }
                }
                if (iconFound == false) {
                    holder.iconView.setImageDrawable(this.webFallbackIcon);
                }
            } else if (linkItem.url.toLowerCase().startsWith("mailto:")) {
                boolean iconFound = false;
                String packageName = linkItem.packageName;
                if (!packageName.isEmpty()) {
                    try {
                        PackageInfo packageInfo = LinkManagerActivity.this.packageManager.getPackageInfo(packageName, 0);
                        if (packageInfo != null) {
                            holder.iconView.setImageDrawable(LinkStore.getAppIcon(packageInfo));
                            iconFound = true;
                        }
                    } catch (Exception ex) {
                    }
                }
                if (iconFound == false) {
                    holder.iconView.setImageDrawable(this.mailFallbackIcon);
                }
            } else {
                boolean iconFound = false;
                String packageName = linkItem.packageName;
                if (!packageName.isEmpty()) {
                    try {
                        PackageInfo packageInfo = LinkManagerActivity.this.packageManager.getPackageInfo(packageName, 0);
                        if (packageInfo != null) {
                            holder.iconView.setImageDrawable(LinkStore.getAppIcon(packageInfo));
                            iconFound = true;
                        }
                    } catch (Exception ex) {
                    }
                }
                if (iconFound == false) {
                    holder.iconView.setImageDrawable(this.baseFallbackIcon);
                }
            }

            holder.labelView.setTextColor(-16776961);
            holder.labelView.setText((CharSequence) linkItem.label);
            // The old listener is removed before setChecked, so binding a recycled cell does not
            // fire it and toggle the link the cell showed before.
            holder.activeCheckBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) null);
            holder.activeCheckBox.setChecked(linkItem.active);
            holder.activeCheckBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                    // Switching a link on needs a known scheme; without one the box is unchecked
                    // again and nothing is saved.
                    if (!linkItem.active && !linkItem.url.toLowerCase().startsWith("sms:") && !linkItem.url.toLowerCase().startsWith("tel:") && !linkItem.url.toLowerCase().startsWith("http://") && !linkItem.url.toLowerCase().startsWith("https://") && !linkItem.url.toLowerCase().startsWith("mailto:")) {
                        Toast.makeText((Context) LinkManagerActivity.this, (CharSequence) LinkManagerActivity.this.getString(R.string.active_link_prefix_note), Toast.LENGTH_SHORT).show();
                        compoundButton.setChecked(false);
                    } else {
                        // The stored flag is inverted rather than copied from isChecked; the two
                        // agree because the box was bound from that flag.
                        linkItem.active = (linkItem.active == false);
                        LinkStore.saveLink(LinkManagerActivity.this, linkItem);
                        // Scroll position saved and restored around the reload, because the new
                        // adapter resets it.
                        int firstVisiblePosition = LinkManagerActivity.this.gridView.getFirstVisiblePosition();
                        reloadLinks(true);
                        LinkManagerActivity.this.gridView.setSelection(firstVisiblePosition);
                        TabStartService.postUpdateViews();
                    }
                }

            });
            // position is taken at bind time. Listeners are set again on every bind, so a recycled cell
            // always opens the link it now shows.
            holder.labelCellView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    showLinkEditor(LinkManagerActivity.this, position);
                }
            });
            // A tap asks first, through DeleteClickListener; a long press calls
            // TabStartService.vibrateFor and deletes without asking.
            holder.deleteView.setOnClickListener((View.OnClickListener) new DeleteClickListener(this, linkItem));
            holder.deleteView.setOnLongClickListener((View.OnLongClickListener) new View.OnLongClickListener() {
                public boolean onLongClick(final View view) {
                    TabStartService.vibrateFor(LinkManagerActivity.this, 150);
                    LinkStore.removeLink(LinkManagerActivity.this, linkItem.label);
                    final int firstVisiblePosition = LinkManagerActivity.this.gridView.getFirstVisiblePosition();
                    reloadLinks(true);
                    LinkManagerActivity.this.gridView.setSelection(firstVisiblePosition);
                    TabStartService.postUpdateViews();
                    return true;
                }
            });
            holder.editView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    showLinkEditor(LinkManagerActivity.this, position);
                }
            });
            return convertView;
        }

        public class LinkCellHolder {
            public CheckBox activeCheckBox;
            public ImageView iconView;
            public ImageView deleteView;
            public ImageView editView;
            public LinearLayout labelCellView;
            public TextView labelView;
        }

    }

    public enum LinkType {
        http,
        mail,
        sms,
        tel,
    }
}

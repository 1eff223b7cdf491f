/*
 * Lists the user's file and folder shortcuts from LinkStore in a grid and lets the user add, edit,
 * toggle and delete them through an edit pad overlay. onCreate loads the list on a background
 * thread, then handleEditIntent moves to the UI thread to fill the grid and, for an "edit" intent,
 * opens the pad on one entry. showShortcut fills the pad, and the save button reads it back:
 * fileNumberText holds the edited index and editCheckBox tells an edit from a new entry. The
 * browse and "open with" dialogs write into the pad's fields, and saves, deletes, toggles and exit
 * call TabStartService.postUpdateViews.
 */
package com.dalrodor.onetouchlauncher;

import androidx.appcompat.app.AppCompatActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.tabs.FileDialog;
import app.tabs.LinkStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileShortcutManagerActivity extends AppCompatActivity {

	/**
	 * Set in onResume and cleared in onPause, so it is non-null only while an instance of this
	 * activity is in the foreground.
	 */
	public static FileShortcutManagerActivity currentInstance;

	public PackageManager packageManager;
	/**
	 * Null until the background load in onCreate finishes; reloadShortcuts(true) replaces it, and
	 * the grid adapter and save handler index into it by position.
	 */
	public ArrayList<LinkStore.FileEntry> shortcuts;

	// Control references
	public CheckBox editCheckBox, activeCheckBox;
	/**
	 * Also serves as storage for the index being edited: showShortcut writes the index or "-1",
	 * and the save handler parses it back with Integer.parseInt.
	 */
	public TextView fileNumberText;
	public RelativeLayout openWithRow;
	/**
	 * openWithPackageText holds the chosen package name that the save handler stores in the entry;
	 * an empty string means no app is chosen.
	 */
	public TextView openWithPackageText, openWithAppNameText;
	public ImageView openWithIcon;
	public EditText fileTitleEdit;
	public EditText fileLocationEdit;
	public GridView shortcutGrid;
	public ImageButton optionButton, exitButton, addNewButton, saveButton, cancelButton, openWithButton, browseButton;
	/**
	 * editPad is the overlay holding the form; editPadSub is its inner panel.
	 */
	public LinearLayout editPad, editPadSub;
	
	@Override
	public void onBackPressed(){
		// Back closes an open edit pad first and leaves the activity only when the pad is already
		// hidden.
		if(editPad.getVisibility() == View.VISIBLE)
			editPad.setVisibility(View.GONE);
		else
			super.onBackPressed();
	}
	
	/**
	 * Scales dp by dpi/160, which equals the display density; e.g. density 2.0 gives dpi 320, so
	 * 32 dp becomes 320 / 160 * 32 = 64 px, with any fraction truncated by the cast.
	 */
	public int dpToPx(float dp) {
		return (int) (this.getDisplayDpi() / 160.0F * dp);
	}

	/**
	 * An index outside 0..size-1 (the add button passes -1) yields a blank form for a new entry; a
	 * valid index fills the form and checks editCheckBox so that save replaces the old entry
	 * instead of checking for duplicates.
	 */
	public static void showShortcut(final FileShortcutManagerActivity act, final int index) {
		LinkStore.FileEntry item = (index >= 0 && index < act.shortcuts.size()) ? act.shortcuts.get(index) : null;

		if (item != null) {
            act.editCheckBox.setChecked(true);
            act.activeCheckBox.setChecked(item.active);
			act.fileNumberText.setText(index+"");
			act.fileTitleEdit.setText(item.title);
			act.fileLocationEdit.setText(item.path);
            // Starts the browse dialog near the entry: an existing path is walked up to its
            // nearest directory, e.g. "/sdcard/docs/a.pdf" becomes "/sdcard/docs"; a path that
            // does not exist is kept as it is.
            currentBrowseDir = item.path;
            File dir = new File(currentBrowseDir);
            if(dir.exists()){
                while (!dir.isDirectory())
                    dir = dir.getParentFile();
                currentBrowseDir = dir.getPath();
            }
			// The open-with fields are cleared first so that a failed lookup below leaves them
			// empty rather than showing the previous entry's app.
			act.openWithRow.setVisibility(View.VISIBLE);
			act.openWithPackageText.setText("");
			act.openWithAppNameText.setText("");
			act.openWithIcon.setImageDrawable(null);
			String pkg = item.packageName;
            // An empty package name means no app was chosen; getPackageInfo throws for a package
            // that is not installed, and the catch then leaves the fields blank.
            if(!pkg.isEmpty()) {
                try {
                    PackageInfo packageInfo = act.packageManager.getPackageInfo(pkg, 0);
                    if (packageInfo != null) {
                        act.openWithPackageText.setText(packageInfo.packageName);
                        act.openWithAppNameText.setText(packageInfo.applicationInfo.loadLabel(act.packageManager));
                        act.openWithIcon.setImageDrawable(LinkStore.getAppIcon(packageInfo));
                    }
                } catch (Exception e) {
                }
            }
		} else {
            // New-entry branch: the unchecked editCheckBox and the "-1" index make the save
            // handler run the duplicate-title check.
            act.editCheckBox.setChecked(false);
            act.activeCheckBox.setChecked(false);
			act.fileNumberText.setText("-1");
			act.fileTitleEdit.setText("");
			act.fileLocationEdit.setText("");
			act.openWithPackageText.setText("");
			act.openWithAppNameText.setText("");
			act.openWithIcon.setImageDrawable(null);
		}

		act.editPad.setVisibility(View.VISIBLE);
	}

	public static void hideEditPad(FileShortcutManagerActivity act) {
		act.editPad.setVisibility(View.GONE);
		// Invalidating the grid redraws it after the overlay is gone.
		act.shortcutGrid.invalidate();
	}

	public static void hideKeyboard(FileShortcutManagerActivity act) {
		InputMethodManager inputManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the edit pad's window token, so it works whichever text field holds focus.
		inputManager.hideSoftInputFromWindow(act.editPad.getWindowToken(), 0);
	}

	public float getDisplayDpi() {
		// density * 160 converts the density factor back to dpi; dpToPx divides by 160 again.
		return this.getResources().getDisplayMetrics().density * 160;
	}

	/**
	 * Static so it outlives the finish-and-restart in onResume; null until the first resume
	 * records the language.
	 */
	public static String lastLanguage = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load settings
		String language = LinkStore.getLanguage(this, "");
		// The language is applied before setContentView so that the layout inflates with localized
		// strings; an empty value keeps the system language.
		if (!language.equals(""))
			LinkStore.applyLanguage(this, language, this.getResources().getDisplayMetrics());
		
		setContentView(R.layout.activity_file_shortcut_manager);

		packageManager = getPackageManager();

		// Find control references
		editCheckBox = (CheckBox) findViewById(R.id.editCB);
		activeCheckBox = (CheckBox) findViewById(R.id.activeCB);
		fileNumberText = (TextView) findViewById(R.id.fileNoTv);
		openWithRow = (RelativeLayout) findViewById(R.id.openWithRow);
		openWithPackageText = (TextView) findViewById(R.id.openWithPackageTv);
		openWithAppNameText = (TextView) findViewById(R.id.openWithAppnameTv);
		openWithIcon = (ImageView) findViewById(R.id.openWithIcon);
		fileTitleEdit = (EditText) findViewById(R.id.fileTitleEt);
		fileLocationEdit = (EditText) findViewById(R.id.fileLocationEt);
		optionButton = (ImageButton) findViewById(R.id.optionBtn);
		optionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				FileShortcutManagerActivity.this.startActivity(new Intent(FileShortcutManagerActivity.this, PreferencesActivity.class));
			}
		});
		exitButton = (ImageButton) findViewById(R.id.exitBtn);
		exitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Asks the service to refresh its views before closing, so edits made here show up
				// there.
				TabStartService.postUpdateViews();
				FileShortcutManagerActivity.this.finish();
			}
		});
		shortcutGrid = (GridView) findViewById(R.id.gvs);

		addNewButton = (ImageButton) findViewById(R.id.addNewBtn);
		addNewButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// -1 is out of range, so showShortcut opens a blank form.
				showShortcut(FileShortcutManagerActivity.this, -1);
			}
		});

		saveButton = (ImageButton) findViewById(R.id.saveBtn);
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String title = fileTitleEdit.getText().toString();
				String path = fileLocationEdit.getText().toString();
				// Validation order: the path must exist, then the title must be non-empty; slashes
				// are stripped only after that, e.g. "Work/Docs" is saved as "WorkDocs".
				if (!LinkStore.fileExists(path)) {
					Toast.makeText(FileShortcutManagerActivity.this, getString(R.string.file_folder_not_exist), Toast.LENGTH_SHORT).show();
					return;
				}
				if (title.equals("")) {
					Toast.makeText(FileShortcutManagerActivity.this, getString(R.string.please_enter_title), Toast.LENGTH_SHORT).show();
					return;
				}
				title = title.replace("/", "");
				boolean active = activeCheckBox.isChecked();
				// Editing removes the old entry by its previous title before saving, so a renamed
				// entry does not leave its old copy behind; only new entries are checked against
				// existing titles.
				if (editCheckBox.isChecked()) {
					int i = Integer.parseInt(fileNumberText.getText().toString());
					LinkStore.removeShortcut(FileShortcutManagerActivity.this, FileShortcutManagerActivity.this.shortcuts.get(i).title);
				} else {
					//Check there's no duplicate
					for (int i = 0; i < FileShortcutManagerActivity.this.shortcuts.size(); i++)
						if (FileShortcutManagerActivity.this.shortcuts.get(i).title.equals(title)) {
							Toast.makeText(FileShortcutManagerActivity.this, title + getString(R.string.already_exist), Toast.LENGTH_SHORT).show();
							return;
						}
				}
				// Save file shortcut
				LinkStore.FileEntry shortcut = new LinkStore.FileEntry(title, path, openWithPackageText.getText().toString(), active);
				LinkStore.saveShortcut(FileShortcutManagerActivity.this, shortcut);
				// Refresh display
				reloadShortcuts(true);
				hideEditPad(FileShortcutManagerActivity.this);
				hideKeyboard(FileShortcutManagerActivity.this);
				TabStartService.postUpdateViews();
			}
		});
		cancelButton = (ImageButton) findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel also reloads from storage, so any in-memory change to the list is thrown
				// away.
				reloadShortcuts(true);
				hideEditPad(FileShortcutManagerActivity.this);
				hideKeyboard(FileShortcutManagerActivity.this);
			}
		});

		openWithButton = (ImageButton) findViewById(R.id.openWithBtn);
		openWithButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Get file path
				String path = fileLocationEdit.getText().toString();
				// Check file exists
				if (LinkStore.fileExists(path)) {
					// Get intent
					Intent intent = null;
					// For a file, the MIME type comes from the text after the last dot,
					// lowercased; e.g. "/sdcard/Photo.JPG" gives "jpg". A path with no dot leaves
					// intent null, and no dialog is shown.
					if (new File(path).isFile()) {
						MimeTypeMap mime = MimeTypeMap.getSingleton();
						String type = null;
						if (path.indexOf(".") >= 0) {
							String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
							type = mime.getMimeTypeFromExtension(ext);
							// Falls back to the first type LinkStore.getMimeTypes gives when the
							// platform map knows no type for the extension. The type stays null if
							// that list is empty.
							if (type == null) {
								// Falls back to LinkStore's own table when MimeTypeMap does not
								// know the extension; the type may still be null.
								ArrayList mimeTypes = LinkStore.getMimeTypes(ext);
								if (!mimeTypes.isEmpty())
									type = mimeTypes.get(0).toString();
							}
							intent = new Intent(android.content.Intent.ACTION_VIEW);
							File file = new File(path);
							Uri uri = Uri.fromFile(file);
							intent.setDataAndType(uri, type);
						}
					} else if (new File(path).isDirectory()) {
						Uri uri = Uri.fromFile(new File(path));
						intent = new Intent();
						// Folders get no action and the "resource/folder" type, so only apps that
						// declare that type match.
						intent.setDataAndType(uri, "resource/folder");
					}
					if (intent != null) {
						// Set resolvedActivities
						resolvedActivities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
						
						// Prepend and append items
						ResolveInfo blank = new ResolveInfo();
						// Adds two placeholder entries, index 0 for "any" (no app) and the last
						// index for "other"; the dialog adapter and click handler rely on these
						// positions.
						resolvedActivities.add(0, blank);
						resolvedActivities.add(new ResolveInfo());
						
						// showOpenWithDialog only builds the dialog; showing it is done here.
						showOpenWithDialog();
						
						if (openWithDialogBuilder != null)
							openWithDialogBuilder.show();
					}
				} else
					Toast.makeText(FileShortcutManagerActivity.this, getString(R.string.file_folder_not_exist_check_location), Toast.LENGTH_SHORT).show();
			}
		});

        browseButton = (ImageButton)findViewById(R.id.browseBtn);
        browseButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                // With no remembered directory, browsing starts under external storage; otherwise
                // it resumes at the last chosen or edited location.
                String dirPath = (currentBrowseDir == null || currentBrowseDir.equals("")) ? (Environment.getExternalStorageDirectory() + "//DIR//") : currentBrowseDir;
                File startDir = new File(dirPath);
                FileDialog fileDialog = new FileDialog(FileShortcutManagerActivity.this, startDir, null, null);
                fileDialog.canSelectDirectory = true;
                // Both listeners write the chosen path into the location field and remember its
                // parent for the next browse.
                fileDialog.selectListeners.add(fileSelectListener);
                fileDialog.dirSelectListeners.add(dirSelectListener);
                fileDialog.showDialog();
            }
        });

		editPad = (LinearLayout) findViewById(R.id.editPad);
		editPad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap on the pad's background first drops the keyboard and focus if a text field
				// is being edited; only a tap with no field focused closes the pad. The
				// non-short-circuit "|" evaluates both hasFocus calls.
				if(fileTitleEdit.hasFocus() | fileLocationEdit.hasFocus()){
					hideKeyboard(FileShortcutManagerActivity.this);
					fileTitleEdit.clearFocus();
					fileLocationEdit.clearFocus();
				}else
					hideEditPad(FileShortcutManagerActivity.this);
			}
		});
		editPadSub = (LinearLayout) findViewById(R.id.editPadSub);
		// The empty listener makes the inner panel take its own clicks, so taps inside the form do
		// not reach editPad's handler and close the pad.
		editPadSub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		// Load shortcuts in the background
		new Thread(new Runnable() {
			public void run() {
				// Loading runs off the UI thread; handleEditIntent then posts the grid update back
				// to the UI thread, because views may only be touched there.
				shortcuts = LinkStore.loadFileShortcuts(FileShortcutManagerActivity.this, false);
				handleEditIntent();
			}
		}).start();
	}

	/**
	 * createNewList=false reuses the list already in memory; in both cases a fresh adapter is set,
	 * which rebuilds every grid cell from shortcuts.
	 */
	public final void reloadShortcuts(boolean createNewList) {
		if (createNewList)
			shortcuts = LinkStore.loadFileShortcuts(this, false);
		if (this.shortcutGrid != null) {
			ShortcutGridAdapter adapter = new ShortcutGridAdapter(this);
			shortcutGrid.setAdapter(adapter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		currentInstance = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		currentInstance = this;
		String language = LinkStore.getLanguage(this, "");
		// lastLanguage is static, so it survives the restart below. The first resume only records
		// the language, and a later change restarts the activity so onCreate applies it.
		if (!language.equals(lastLanguage)) {
			if (lastLanguage != null) {
				// Restart to do the changes in the prefs
				finish();
				startActivity(new Intent(this, FileShortcutManagerActivity.class));
			}
			lastLanguage = language;
		}
	}
	
	/**
	 * Runs after the background load; when the list is empty it returns without setting an
	 * adapter, so the grid stays as it is.
	 */
	public final void handleEditIntent(){
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (shortcuts.size() > 0) {
					reloadShortcuts(false);
					
					Intent intent = getIntent();
					Bundle extras = intent.getExtras();
					if(extras != null){
						// Only an "action" extra equal to "edit" opens the pad; Bundle.getInt
						// returns 0 for a missing "fileNo", which selects the first entry.
						if("edit".equals(extras.getString("action"))){
							try{
								int index = extras.getInt("fileNo");
								// An index equal to size passes this check, but showShortcut
								// treats it as out of range and opens a blank form.
								if(index >= 0 && index <= shortcuts.size()){
									showShortcut(FileShortcutManagerActivity.this, index);
								}
							}catch(Exception ex){
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Reads the activity's shortcuts list directly rather than taking a copy; the context argument
	 * is not used.
	 */
	public class ShortcutGridAdapter extends android.widget.BaseAdapter {
		public ShortcutGridAdapter(Context mContext) {

		}

		public int getCount() {
			return shortcuts.size();
		}

		public Object getItem(int position) {
			return shortcuts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the holder stored in the view's tag for recycled cells, and rebinds the icon,
		 * title, checkbox and all listeners on every call, since a recycled cell may have shown
		 * another entry.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ShortcutViewHolder holder;

			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.fileshortcutcell_manager, null);
				
				holder = new ShortcutViewHolder(
						(ImageView) convertView.findViewById(R.id.imgIcon), 
						(TextView) convertView.findViewById(R.id.titleTv),  
						(CheckBox) convertView.findViewById(R.id.activeCB), 
						(ImageButton) convertView.findViewById(R.id.imgEdit), 
						(ImageButton) convertView.findViewById(R.id.imgDel),
						(LinearLayout) convertView.findViewById(R.id.titleCell));
				convertView.setTag(holder);
			} else {
				holder = (ShortcutViewHolder) convertView.getTag();
			}

			final LinkStore.FileEntry entry = shortcuts.get(position);
			
			// Set image
			boolean imageSet = false;
			// Icon priority: a thumbnail for paths ending in .png, .jpg or .gif (any case), then
			// the icon of the open-with app, then a file, folder or generic icon chosen by
			// LinkStore.
			if (entry.path.toLowerCase().endsWith(".png") || entry.path.toLowerCase().endsWith(".jpg") || entry.path.toLowerCase().endsWith(".gif"))
			{				
				try{
					// Thumbnails are requested at 32 dp in pixels; if loading throws, imageSet
					// stays false and the next rule is tried.
					Drawable image = LinkStore.loadThumbnail(entry.path, dpToPx(32));
                    holder.icon.setImageDrawable(image);
                    imageSet = true;
				}catch(Exception ex){
				}
			}
			if (!imageSet) {
				boolean iconSet = false;
				if(!entry.packageName.isEmpty()){
					try{
						PackageInfo packageInfo = packageManager.getPackageInfo(entry.packageName, 0);
						if (packageInfo != null) {
							Drawable icon = LinkStore.getAppIcon(packageInfo);
							holder.icon.setImageDrawable(icon);
							// Sets bounds to the icon's intrinsic size on the drawable now held by
							// the view.
							holder.icon.getDrawable().setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
							iconSet = true;
						}
					}catch(Exception e){}
				}
				if(!iconSet){
				if (LinkStore.isFile(entry))
					holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.fileicon_3));
				else if (LinkStore.isDirectory(entry))
					holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.foldericon));
				else
					holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.baseicon));
				}
			}

			holder.title.setTextColor(Color.BLUE);
            holder.title.setText(entry.title);

            // Remove previous listener in order to prevent duplicate handling
            holder.activeCheckBox.setOnCheckedChangeListener(null);

			// setChecked runs while no listener is attached, so binding a recycled cell does not
			// trigger a toggle and save.
			holder.activeCheckBox.setChecked(entry.active);
			holder.activeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Flips the stored flag instead of reading isChecked; the cell is
							// rebuilt from storage right after, so flag and checkbox stay in step.
							entry.active = !entry.active;
							LinkStore.saveShortcut(FileShortcutManagerActivity.this, entry);
							// Setting a new adapter resets the grid to the top, so the first
							// visible position is saved and restored around the reload.
							int gridScrollPosition = shortcutGrid.getFirstVisiblePosition();
							reloadShortcuts(true);
							shortcutGrid.setSelection(gridScrollPosition);
							TabStartService.postUpdateViews();
						}
					});

            holder.titleCell.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
					// position is captured per bind; each reload builds a new adapter, so the
					// captured index matches the list the cell was built from.
					showShortcut(FileShortcutManagerActivity.this, position);
                }
            });

            holder.deleteButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the "yes" button deletes; "no" just closes the dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
								LinkStore.removeShortcut(FileShortcutManagerActivity.this, entry.title);
								int gridScrollPosition = shortcutGrid.getFirstVisiblePosition();
								reloadShortcuts(true);
								shortcutGrid.setSelection(gridScrollPosition);
								TabStartService.postUpdateViews();
                            }
                        }
                    };

                    // Show confirmation dialog
					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(FileShortcutManagerActivity.this);
                    builder.setMessage(getString(R.string.delete_shortcut_confirm) + entry.title);
                    builder.setPositiveButton(FileShortcutManagerActivity.this.getString(R.string.yes), dialogListener);
                    builder.setNegativeButton(FileShortcutManagerActivity.this.getString(R.string.no), dialogListener);
                    builder.show();
                }
            });

			holder.editButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showShortcut(FileShortcutManagerActivity.this, position);
				}
			});

			// A long press deletes at once with no confirmation, giving a vibration as feedback
			// instead.
			holder.deleteButton.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					TabStartService.vibrateFor(FileShortcutManagerActivity.this, 150);
					LinkStore.removeShortcut(FileShortcutManagerActivity.this, entry.title);
					int gridScrollPosition = shortcutGrid.getFirstVisiblePosition();
					reloadShortcuts(true);
					shortcutGrid.setSelection(gridScrollPosition);
					TabStartService.postUpdateViews();
					return true;
				}
			});

			return convertView;
		}
		
		/**
		 * Caches a cell's child views in its tag, so recycled cells skip findViewById.
		 */
		public class ShortcutViewHolder {
			public ImageView icon;
			public TextView title;
			public CheckBox activeCheckBox;
			public ImageButton editButton;
			public ImageButton deleteButton;
			public LinearLayout titleCell;

			public ShortcutViewHolder(ImageView icon, TextView title, CheckBox activeCheckBox, ImageButton editButton, ImageButton deleteButton, LinearLayout titleCell) {
				this.icon = icon;
				this.title = title;
				this.activeCheckBox = activeCheckBox;
				this.editButton = editButton;
				this.deleteButton = deleteButton;
				this.titleCell = titleCell;
			}
		}
	}

	// File browsing
	public FileDialog.FileSelectListener fileSelectListener = new FileDialog.FileSelectListener(){
	  @Override
	  public void onFileSelected(File file){
		  // Remembers the file's parent so the next browse starts in the same folder.
		  currentBrowseDir = file.getParent();
		  String path = file.getAbsolutePath();
		  fileLocationEdit.setText(path);
	  }
	};

	public FileDialog.DismissListener dirSelectListener = new FileDialog.DismissListener(){
	  @Override
	  public void onFileSelected(File file){
		  // Same handling as for files; for a chosen folder the next browse starts one level above
		  // it.
		  currentBrowseDir = file.getParent();
		  String path = file.getAbsolutePath();
		  fileLocationEdit.setText(path);
	  }
	};
	
	/**
	 * Static, so the last browse location is shared by every instance of this activity and kept
	 * across its restarts.
	 */
	public static String currentBrowseDir = "";

	// Open with dialog
	public AlertDialog.Builder openWithDialogBuilder;	 
	public ListAdapter openWithAdapter;
	/**
	 * Ordered as built by the callers: position 0 is the "any" placeholder, the last position is
	 * the "other" placeholder, and resolved activities sit in between.
	 */
	public List<ResolveInfo> resolvedActivities;
	   
	/**
	 * Builds a new builder and adapter on each call from the current resolvedActivities; the
	 * caller then calls show. Choosing "other" refills the list and calls this method again.
	 */
	public final void showOpenWithDialog(){
		openWithDialogBuilder = new AlertDialog.Builder(this);
		openWithDialogBuilder.setCancelable(true);
	  
		openWithAdapter = new ArrayAdapter<ResolveInfo>(this, 0, resolvedActivities) {
	
			public class ResolveCellHolder{
				public ImageView icon;
				public TextView label;
			}
			public ResolveCellHolder cellHolder;
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Returns null for positions past the list end, since the list field can be
				// replaced while an adapter still points at it.
				if(position >= resolvedActivities.size()) return null;
				
				// A view without a tag was not made by this adapter, so it is inflated fresh
				// instead of being cast.
				if(convertView == null || convertView.getTag() == null){
					convertView = View.inflate(FileShortcutManagerActivity.this, R.layout.linkcell, null);
	
					cellHolder = new ResolveCellHolder();
					cellHolder.icon = (ImageView)convertView.findViewById(R.id.imgIcon);
					cellHolder.label = (TextView)convertView.findViewById(R.id.label);
	
					convertView.setTag(cellHolder);
				}else{
					cellHolder = (ResolveCellHolder)convertView.getTag();
				}
			 	// The first and last positions are the placeholders with no activityInfo, so they
			 	// get fixed labels and icons; only middle rows look up a package.
			 	if(position == 0){
			 		cellHolder.label.setText(getString(R.string.any));
					cellHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.minussign));
			 	} else if(position == resolvedActivities.size() - 1){
			 		cellHolder.label.setText(getString(R.string.other));
					cellHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.threedots));
			 	} else{
			 		try{
						String pkg = resolvedActivities.get(position).activityInfo.packageName;
						PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
						cellHolder.label.setText(packageInfo.applicationInfo.loadLabel(packageManager));
						cellHolder.icon.setImageDrawable(LinkStore.getAppIcon(packageInfo));
			 		}catch(Exception e){
			 		}
			 	}
				// Vertical padding in pixels is reapplied on each bind, because inflated rows have
				// none.
				convertView.setPadding(0, 30, 0, 30);
				return convertView;
			}
		};
	
		openWithDialogBuilder.setAdapter(openWithAdapter, new DialogInterface.OnClickListener() {
	
			public void onClick(DialogInterface dialog, int which) {
				// "Any" clears the open-with fields, so the next save stores an empty package
				// name.
				if(which == 0){
					//Blank
					openWithPackageText.setText("");
					openWithAppNameText.setText("");
					openWithIcon.setImageDrawable(null);
				}else if(which == resolvedActivities.size() - 1){
					//Find more
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
			 
					// "Other" widens the list to every launcher activity (MATCH_ALL), wraps it in
					// the same two placeholders and opens a new dialog over it.
					resolvedActivities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
			 
					// Prepend and append items
					ResolveInfo blank = new ResolveInfo();
					resolvedActivities.add(0, blank);
					resolvedActivities.add(new ResolveInfo());
			    		
					showOpenWithDialog();
			
					if(openWithDialogBuilder != null)
			    		openWithDialogBuilder.show();
				}else{
					// The package is written to the fields only if getPackageInfo succeeds; on
					// failure the previous choice stays.
					String pkg = resolvedActivities.get(which).activityInfo.packageName;
					try{
						PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
				 		openWithPackageText.setText(pkg);
		 				openWithAppNameText.setText(packageInfo.applicationInfo.loadLabel(packageManager));
		 				openWithIcon.setImageDrawable(LinkStore.getAppIcon(packageInfo));
					}catch(Exception e){
					}
				}
			}
		});
		// No title, so the list fills the dialog.
		openWithDialogBuilder.setTitle(null);
	}
}

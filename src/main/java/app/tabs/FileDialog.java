/*
 * Shows a file and folder browser in an AlertDialog, listing the current directory's folders and
 * then its files in a grid, with name and extension filters. The constructor loads the first
 * directory into entries. showDialog builds the views and the adapter, and starts a background
 * ThumbnailLoader. getView pushes image paths onto pendingThumbs and tags each icon with its path;
 * the loader pops them and posts the bitmaps back through the handler, matched by tag. Tapping a
 * folder reloads entries in place; tapping a file notifies selectListeners and closes the dialog,
 * and dismissal nulls pendingThumbs to stop the loader.
 */
package app.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrodor.onetouchlauncher.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileDialog {
	public final Activity activity;
	public Dialog dialog;
	public FileAdapter adapter;
	public File currentDir;
	public String[] entries;
	public GridView gridView;
	public View contentView;
	public Drawable folderIcon;
	public int highlightColor;
	public boolean canSelectDirectory;
	public String extensionFilter;
	public String nameFilter;
	public TextView filterView;
	/**
	 * Shared by all dialogs and keyed by absolute path. It stays null until the loader makes its
	 * first thumbnail.
	 */
	public static LruCache<String, Bitmap> thumbnailCache;
	public int thumbWidth;
	public int thumbHeight;
	public Handler handler;
	public CallbackList<FileSelectListener> selectListeners =  new CallbackList<FileSelectListener>();
	public CallbackList<DismissListener> dirSelectListeners = new CallbackList<DismissListener>();
	/**
	 * Work queue shared with the loader thread, which takes the most recently pushed path first.
	 * It is set to null on dismiss, which tells the loader to stop.
	 */
	public Stack<String> pendingThumbs = new Stack<String>();

	/**
	 * Both filters are lower-cased once here so they can be compared against lower-cased names. A
	 * directory that does not exist falls back to external storage, and a null directory throws.
	 */
	public FileDialog(Activity activity, File directory, String extensionFilter, String nameFilter) {
		this.activity = activity;
		this.extensionFilter = extensionFilter != null ? extensionFilter.toLowerCase() : extensionFilter;
		this.nameFilter = nameFilter != null ? nameFilter.toLowerCase() : nameFilter;
		if(!directory.exists()) directory = Environment.getExternalStorageDirectory();
		loadDirectory(directory);
	}

	/**
	 * Needs currentDir from the constructor, since the title shows its path. The positive button
	 * appears only if canSelectDirectory was set before this call.
	 */
	public void showDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(currentDir.getPath());
		if (canSelectDirectory) builder.setPositiveButton(activity.getString(R.string.select_this_directory), new ConfirmFileListener(this));
		builder.setNegativeButton(activity.getString(R.string.label_cancel), new DialogDismissListener(this));
		this.contentView = LayoutInflater.from(activity).inflate(R.layout.file_dialog_content,null);
		gridView = (GridView) contentView.findViewById(R.id.contentGv);
		adapter = new FileAdapter(activity);
		gridView.setAdapter(adapter);
		filterView = (TextView) contentView.findViewById(R.id.filterET);
		filterView.addTextChangedListener(new FilterTextWatcher(this));
		this.folderIcon = activity.getResources().getDrawable(R.drawable.foldericon);
		this.highlightColor = activity.getResources().getColor(R.color.myTransBlue);
		// 32 dp: at 480 dpi, 480 / 160 * 32 = 96 px, and at 240 dpi 48 px.
		this.thumbWidth = (int) (LinkStore.getDensityDpi(activity) / 160.0F * 32);
		this.thumbHeight = (int) (LinkStore.getDensityDpi(activity) / 160.0F * 32);
		builder.setView(contentView);

		// A Handler created without arguments binds to the calling thread, so this must be called
		// on the UI thread for the loader's posts to land there.
		handler = new Handler();
		new Thread(new ThumbnailLoader(this)).start();
		dialog = builder.create();
		// However the dialog closes, the thumbnail loader ends with it.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				pendingThumbs = null;
			}
		});
		dialog.show();
	}

	/**
	 * Maps a listed name to a File. ".." gives the parent, which is null at the root; any other
	 * name gives a child of currentDir.
	 */
	public final File resolveChild(String name)
	{
		if (name.equals("..")) return currentDir.getParentFile();
		else
			return new File(currentDir, name);
	}

	// Load directory files into entries
	public final void loadDirectory(final File parent) {
		// Builds the list as ".." (only when there is a parent), then the matching subfolders,
		// then the matching readable files, each group sorted ignoring case. A missing directory
		// leaves entries empty.
		this.currentDir = parent;
		List<String> dirs = new ArrayList<>();
		if(parent.exists()) {
			if (parent.getParentFile() != null) dirs.add("..");

			// Folders are checked against the name filter only, never against the extension
			// filter.
			String[] allDirs = sortIgnoreCase(parent.list(new FilenameFilter(){
				@Override
				public boolean accept(File dir, String name) {
					File sel = new File(dir, name);
					boolean found = nameFilter != null ? name.toLowerCase().contains(nameFilter.toLowerCase()) : true;
					return found && sel.isDirectory();
				}}));
			String[] files = sortIgnoreCase(parent.list(new FilenameFilter(){
				@Override
				public boolean accept(File dir, String name) {
					File sel = new File(dir, name);
					boolean found = true;
					// Unreadable entries and folders are dropped. A file must end with the
					// extension filter and contain the name filter, both compared in lower case.
					if (!sel.canRead()) return false;
					else if (sel.isDirectory()) return false;
					else {
						if (extensionFilter != null) found = name.toLowerCase().endsWith(extensionFilter);
						if (nameFilter != null) found = found && name.toLowerCase().contains(nameFilter.toLowerCase());
					}
					return found;
				}
			}));
			String[] entries = new String[allDirs.length + files.length];
			for (int i = 0; i < allDirs.length; i++) entries[i] = allDirs[i];
			for (int i = 0; i < files.length; i++) entries[allDirs.length + i] = files[i];
			for (String se : entries) dirs.add(se);
		}
		this.entries = dirs.toArray(new String[0]);
	}

	/**
	 * Sorts the array in place and returns it, comparing lower-cased names. Null input, which
	 * list() returns for an unreadable directory, and empty input both give a new empty array. For
	 * each i, any later smaller name is swapped in, so [b, A, c] becomes [A, b, c].
	 */
	public final String[] sortIgnoreCase(String[] input) {
		if(input == null || input.length == 0){
			return new String[0];
		}
		for(int i = 0; i < input.length; i++){
			for(int j = i; j < input.length; j++){
				if(input[i].toLowerCase().compareTo(input[j].toLowerCase()) > 0){
					String temp = input[i];
					input[i] = input[j];
					input[j] = temp;
				}
			}
		}
		return input;
	}

	public class FileAdapter extends BaseAdapter {
		public Context context;

		public FileAdapter(Context ctx){
			this.context = ctx;
		}

		@Override
		public int getCount() {
			// A failure reading entries yields zero rows instead of an exception.
			int count = 0;
			try {
				count = entries.length;
			}catch(Exception e){}
			return count;
		}

		@Override
		public String getItem(int position) {
			return entries[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String item = getItem(position);
			// Resolved at bind time, so the click handler below keeps the file this row showed.
			final File current = resolveChild(item);
			final FileAdapter.ViewHolder holder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.filecell_fullwidth, parent, false);
				holder = new FileAdapter.ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.label);
				holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
				convertView.setTag(holder);
			}
			else {
				holder = (FileAdapter.ViewHolder) convertView.getTag();
			}

			// Cleared first because rows are recycled: without this, a reused row would keep the
			// previous item's picture and tag, and the loader could match a stale path.
			holder.icon.setTag(null);
			holder.icon.setImageBitmap(null);

			if (current.isDirectory()) {
				holder.icon.setImageDrawable(folderIcon);
			}
			else if(item.endsWith(".jpg") || item.endsWith(".jpeg") || item.endsWith(".png") || item.endsWith(".gif")) {
				String imgPath = current.getAbsolutePath();
				// Each bind queues the path again, so scrolling back re-queues it; the cache then
				// saves the loader from decoding the file a second time.
				pendingThumbs.push(imgPath);

				// Tag the icon with the path so that the
				// thumbnail loader can find this view
				holder.icon.setTag(imgPath);
			}
			else {
				boolean icSet = false;
				// For names with a dot, the icon comes from the first app that can view the
				// extension's MIME type. The type is looked up first in MimeTypeMap and then in
				// LinkStore.
				if(item.indexOf(".") >= 0) {
					// Try and read the icon from the app matching the extension of the file
					try {
						final MimeTypeMap mime = MimeTypeMap.getSingleton();
						final String fileExt = item.substring(item.lastIndexOf(".") + 1).toLowerCase();
						String type = mime.getMimeTypeFromExtension(fileExt);
						if (type == null) {
							ArrayList<String> values = LinkStore.getMimeTypes(fileExt);
							if (!values.isEmpty()) {
								type = values.get(0);
							}
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(item)), type);
						List<ResolveInfo> resolved = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

						// If no app matches, get(0) throws; the empty catch then leaves icSet
						// false, and the launcher icon is used.
						final String packageName = resolved.get(0).activityInfo.packageName;
						PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
						final Drawable icon = LinkStore.getAppIcon(info);

						if (icon != null) {
							holder.icon.setImageDrawable(icon);
							icSet = true;
						}
					} catch (Exception ex) {
					}
				}

				if (!icSet) {
					holder.icon.setImageResource(R.mipmap.ic_launcher);
				}
			}

			holder.label.setText(item);
			// Highlights the row while it is pressed or dragged and clears the highlight on any
			// other action. Returning false lets the click still fire.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						v.setBackgroundColor(highlightColor);
					} else {
						v.setBackgroundColor(Color.TRANSPARENT);
					}
					return false;
				}
			});
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// Folders, including "..", reload in place. The name filter becomes empty,
					// which contains() matches for every name, and resetting the adapter redraws
					// the grid.
					if (current.isDirectory()) {
						nameFilter = "";
						loadDirectory(current);
						gridView.setAdapter(adapter);
					}
					else {
						// Listeners run before the dialog closes. cancel triggers dismiss, whose
						// listener nulls pendingThumbs and so stops the loader.
						selectListeners.notifyEach(new FileSelectedNotifier(FileDialog.this, current));
						dialog.cancel();
						dialog.dismiss();
					}
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public TextView label;
			public ImageView icon;
		}
	}


	/**
	 * FileShortcutSelectNotifier calls onFileSelected with a directory on listeners of this type.
	 */
	public interface DismissListener{
		public void onFileSelected(File dir);
	}

	/**
	 * Called through FileSelectedNotifier with the tapped file, before the dialog closes.
	 */
	public interface FileSelectListener{
		public void onFileSelected(File file);
	}
}

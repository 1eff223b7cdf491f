package com.dalrodor.onetouchlauncher;

import a.b.k.k;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;
import com.dalrodor.onetouchlauncher.FileHelper;
import app.tabs.TabGroup;
import java.util.ArrayList;

public class TabStartService extends Service {
	public static TabStartService instance;
	public static int lastOrientation = -1;

	public RelativeLayout floatingPanel;
	public ImageButton buttonOpen;
	public RelativeLayout panelCenter;
	public RelativeLayout navPanel;
	public RelativeLayout topPanel;
	public LinearLayout toolbar;
	public int currentIconIndex;
	public int handleWidth;
	public int handleHeight;
	public int handleXPercent;
	public int handleYPercent;
	public Drawable currentDrawable;
	public ImageButton fadingView;
	public LayoutInflater layoutInflater;
	public Handler handler;
	public PackageManager packageManager;
	public RelativeLayout mainLayout;
	public int screenWidth;
	public RelativeLayout contentLayout;
	public int screenHeight;
	public TextView titleText;
	public int statusBarHeight;
	public RelativeLayout handleRow;
	public RelativeLayout backPanel;
	public RelativeLayout rightPanel;
	public LinearLayout bottomRow;
	public ImageButton moveButton;
	public ImageButton extraButton;
	public boolean isLocked = false;
	public boolean dismissOnTap = false;
	public boolean gyroEnabled = false;
	public boolean isAnimating = false;
	public final Drawable[] barDrawables = new Drawable[4];
	public int dockSide = -1;
	public int minMargin = 64;
	public int maxPanelSize = 316;
	public int handleThickness = 48;
	public int iconSize = 120;
	public int cornerHeight = 130;

	/**
	 * The change is posted to the handler, so it runs on the handler's thread rather than the
	 * caller's. Clearing the listener stops a hidden panel from still taking clicks.
	 */
	public final void hidePanelLeft() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				navPanel.setVisibility(View.GONE);
				navPanel.setOnClickListener(null);
			}
		});
	}

	public final void hidePanelRight() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				rightPanel.setVisibility(View.GONE);
				rightPanel.setOnClickListener(null);
			}
		});
	}

	public final void hidePanelTop() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				topPanel.setVisibility(View.GONE);
				topPanel.setOnClickListener(null);
			}
		});
	}

	public final void hidePanelBottom() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				floatingPanel.setVisibility(View.GONE);
				floatingPanel.setOnClickListener(null);
			}
		});
	}

	public final void hidePanelCenter() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				panelCenter.setVisibility(View.GONE);
				panelCenter.setOnClickListener(null);
			}
		});
	}

	public final boolean isAutoBrightness() {
	    int mode = -1;
	    try {
	        // If the setting can't be read, mode stays -1, so the method reports not automatic.
	        mode = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
	    } catch (Exception e) {}
	    return (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	public void updateHandlePosition(int currentX, int currentY) {
		dockSide = -1;
		int iconIndex = 1;
		// The order of these tests decides corners: a point near the bottom is bottom-docked even
		// when it is also near the left or right edge.
		if (currentY > screenHeight - minMargin) {
			// Docked to the bottom edge
			currentX = Math.max(0, Math.min(screenWidth - maxPanelSize, currentX));
			handleWidth = maxPanelSize;
			handleHeight = handleThickness;
			dockSide = 0;

			// Positions are stored as whole percentages of the screen, truncated. For example, x
			// 900 on a 1080-wide screen with maxPanelSize 316 clamps to 764 and stores 70.
			handleXPercent = (int) (currentX * 100.0f / screenWidth);
			int rawY = screenHeight - statusBarHeight - handleThickness;
			handleYPercent = (int) (rawY * 100.0f / screenHeight);
			iconIndex = 0;
		} else if (currentX < minMargin) {
			// Docked to the left edge
			currentY = Math.max(0, Math.min(screenHeight - maxPanelSize - statusBarHeight, currentY));
			handleWidth = handleThickness;
			handleHeight = maxPanelSize;
			dockSide = 1;
			iconIndex = 1;
			
			// dockSide keeps the values 0 bottom, 1 left, 2 right, and -1 (set above) when
			// floating. iconIndex 0 to 3 indexes barDrawables.
			handleXPercent = 0;
			handleYPercent = (int) (currentY * 100.0f / screenHeight);
		} else if (currentX > screenWidth - minMargin) {
			// Docked to the right edge
			currentY = Math.max(0, Math.min(screenHeight - maxPanelSize - statusBarHeight, currentY));
			handleWidth = handleThickness;
			handleHeight = maxPanelSize;
			dockSide = 2;
			
			// The right handle sits flush with the edge, for example (1080 - 48) * 100 / 1080 =
			// 95.
			handleXPercent = (int) ((screenWidth - handleThickness) * 100.0f / screenWidth);
			handleYPercent = (int) (currentY * 100.0f / screenHeight);
			iconIndex = 2;
		} else {
			// Floating handle, not docked
			int centeredX = currentX - (iconSize / 2);
			currentX = Math.max(0, Math.min(screenWidth - iconSize, centeredX));

			int raisedY = currentY - cornerHeight;
			currentY = Math.max(0, Math.min(screenHeight - cornerHeight - statusBarHeight, raisedY));
			iconIndex = 3;

			handleWidth = iconSize;
			handleHeight = cornerHeight;
			handleXPercent = (int) (currentX * 100.0f / screenWidth);
			handleYPercent = (int) (currentY * 100.0f / screenHeight);
		}

		Context context = instance;
		float densityDpi = FileHelper.getDensityDpi(context);
		FileHelper.putInt(context, FileHelper.Key.handleXInt.name(), handleXPercent);
		FileHelper.putInt(context, FileHelper.Key.handleYInt.name(), handleYPercent);
		FileHelper.putInt(context, FileHelper.Key.handleWidthInt.name(), handleWidth);
		FileHelper.putInt(context, FileHelper.Key.handleHeightInt.name(), handleHeight);
		FileHelper.putInt(context, FileHelper.Key.handleIconInt.name(), iconIndex);
		FileHelper.putInt(context, FileHelper.Key.handleDockInt.name(), dockSide);
		String densityKey = FileHelper.Key.handleDensitySmallFloat.name();
		FileHelper.preferences = context.getSharedPreferences("com.dalrodor.onetouchlauncher", Context.MODE_PRIVATE);
		FileHelper.editor = FileHelper.preferences.edit();
		// This stores the dp-to-pixel scale, for example 480 dpi gives 3.0.
		FileHelper.editor.putFloat(densityKey, densityDpi / 160.0f);
		FileHelper.editor.apply();

		// The drawable is only replaced when the handle's shape changes.
		if (iconIndex != currentIconIndex) {
			currentIconIndex = iconIndex;
			fadingView.setImageDrawable(barDrawables[currentIconIndex]);
		}

		updateLayoutMargins();

	}
	
	public final void showChangeGroupDialog(final String packageName) {
		final ArrayList groups = TabGroup.groups;
		// The row index given by the adapter and the `which` in the click listener both index the
		// same groups list, so they must not diverge while the dialog is open.
		ArrayAdapter adapter = new ArrayAdapter<TabGroup>(instance, 0, groups) {
			public ViewHolder holder;

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// A recycled row reuses the holder stored in its tag instead of inflating and
				// looking up views again.
				if (view != null && view.getTag() != null) {
					this.holder = (ViewHolder) view.getTag();
				} else {
					view = TabStartService.this.layoutInflater.inflate(
							com.dalrodor.onetouchlauncher.R.layout.tabcell_changeappgroup, null);
					this.holder = new ViewHolder();
					this.holder.icon = (ImageView) view.findViewById(com.dalrodor.onetouchlauncher.R.id.imgIcon);
					this.holder.label = (TextView) view.findViewById(com.dalrodor.onetouchlauncher.R.id.label);
					view.setTag(this.holder);
				}
				this.holder.label.setText(((TabGroup) groups.get(position)).summary);
				this.holder.icon.setImageDrawable(((TabGroup) groups.get(position)).icon);
				return view;
			}

			public class ViewHolder {
				public ImageView icon;
				public TextView label;
			}
		};
		k.a_2 alertDialog = new k.a_2(new a.b.o.c(
				TabStartService.this, com.dalrodor.onetouchlauncher.R.style.Theme_AppCompat_Light_Dialog_Alert));
		alertDialog.a_4.r = true;
		final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The group change is saved before the list reloads, so the reload sees the new
				// group.
				FileHelper.setAppGroup(instance, packageName, ((TabGroup) groups.get(which)).id, true);
				instance.reloadAppList();
				
			    // Show a toast with the result. 
				String appName = FileHelper.getAppName(packageName);
				Toast.makeText(
						instance,
						appName + " (" + packageName + ") "
								+ getString(com.dalrodor.onetouchlauncher.R.string.changed_to_group) + " "
								+ ((TabGroup) groups.get(which)).summary,
						Toast.LENGTH_SHORT)
						.show();
			}
		};
		AlertController.b_2 params = alertDialog.a_4;
		params.w = adapter;
		params.x = onClickListener;
		String title = getString(com.dalrodor.onetouchlauncher.R.string.changegroup_notice);
		alertDialog.a_4.f = title;
		final Dialog dialog = alertDialog.a();
		// A service has no activity window, so the dialog needs an overlay window type.
		// TYPE_APPLICATION_OVERLAY is required from Android O, and TYPE_PHONE is used before it.
		// Either needs the draw-over-other-apps permission. The type must be set before show().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
		}
		dialog.show();
	}
}

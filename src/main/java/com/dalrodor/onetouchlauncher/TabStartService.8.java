package com.dalrodor.onetouchlauncher;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import app.tabs.LinkStore;
import java.util.ArrayList;
import java.util.Timer;

@SuppressWarnings("deprecation")
public class TabStartService extends Service
{
	public static TabStartService instance;
	public static WindowManager windowManager;
	public static View overlayView;
	public static WindowManager.LayoutParams overlayParams;
	public static boolean coverShown;
	public static Camera camera;
	public static Camera.Parameters cameraParams;
	public static boolean cameraPreviewing;
	public static boolean cameraFailed;
	/**
	 * -2 marks these as not saved; restoreScreenSettings checks only cameraState.
	 */
	public static int cameraState = -2;
	public static int savedBrightness = -2;
	public static int savedBrightnessMode = -2;
	public ImageButton buttonA;
	public View coverView;
	public String commandLabelA;
	public View coverTouchView;
	public String commandLabelB;
	public WindowManager.LayoutParams coverParams;
	public String commandLabelC;
	public ImageButton buttonD;
	public Toast coverNoticeToast;
	public String commandLabelD;
	public Button applyButton;
	public Toast secondToast;
	public String commandLabelE;
	public TextView textViewF;
	public String calendarLabel;
	public ImageButton buttonG;
	public String commandLabelG;
	public ImageButton buttonH;
	public String commandLabelH;
	public ImageButton buttonI;
	public String bluetoothLabel;
	public SensorManager sensorManager;
	public ImageButton moveButton;
	public String commandLabelJ;
	public RelativeLayout gridPanel;
	public String commandLabelK;
	public long lastRotateTime;
	public LinearLayout bottomBar;
	public String commandLabelL;
	public Drawable autoRotateIcon;
	public String brightnessLabel;
	public Drawable iconDrawableOne;
	public ImageButton buttonO;
	public Drawable drawableEight;
	public CommandItem leftAction;
	public CommandItem farSlotD;
	public LinearLayout buttonBar;
	public CommandItem farSlotB;
	public Drawable drawableEleven;
	public CommandItem cameraCommand;
	public CommandItem farSlotA;
	public Drawable drawableThirteen;
	public CommandItem bottomFarSlot;
	public LinearLayout cmdBarTop;
	public Drawable calcIcon;
	public CommandItem notificationCommand;
	public CommandItem downFarSlot;
	public int handleWidth;
	public Drawable calendarIcon;
	public CommandItem leftFarSlot;
	public ImageButton buttonY;
	public int handleHeight;
	public Drawable drawableSeventeen;
	public CommandItem calendarCommand;
	public ImageButton buttonZ;
	public int handleXPercent;
	public Drawable calendarDrawable;
	public CommandItem topFarSlot;
	public int handleYPercent;
	public Drawable handleDrawableA;
	public CommandItem leftSlot;
	public Drawable handleDrawableB;
	public CommandItem hotspotCommand;
	public GridView gridView;
	public Drawable defaultIcon;
	public CommandItem bluetoothCommand;
	public Drawable fallbackIcon;
	public CommandItem bottomSlot;
	public Drawable appDrawable;
	public CommandItem commandPage;
	public Drawable handleDrawableF;
	public CommandItem downSlot;
	public CommandItem brightnessCommand;
	public Drawable handleDrawableH;
	public CommandItem commandX;
	public CommandItem farTopSlot;
	public Drawable bluetoothIcon;
	public CommandItem[] allCommands;
	public GridView allAppsGrid;
	public Drawable flightModeIcon;
	public LayoutInflater layoutInflater;
	public RelativeLayout.LayoutParams farLeftParams;
	public Handler handler;
	public Drawable handleDrawableN;
	public RelativeLayout mainLayout;
	public float density;
	public Drawable handleDrawableP;
	public RelativeLayout overlayLayout;
	public int screenWidth;
	public Timer timer2;
	public int screenHeight;
	public Drawable handleDrawableR;
	public int statusBarHeight;
	public String calculatorLabel;
	public String screenOffLabel;
	public ArrayList<CommandItem> buttonItems;
	public String activityLabel;
	public String actionLabel;
	public ImageButton buttonX2;
	public String cameraLabel;
	public Object cameraManager;
	public ImageButton buttonOpen;
	public String extraLabel;
	public Object torchCallback;
	public ImageButton buttonZTwo;
	public String categoryLabel;
	public boolean torchOn;
	public boolean commandsEnabled = true;
	public boolean gyroEnabled = false;
	public boolean isAnimating = false;
	public ScreenLockMode currentAction = ScreenLockMode.nothing;
	public int scrollDirectionMain = 0;
	public int bottomScrollState = 0;
	/**
	 * ARGB color: a half-transparent light gray behind the full layout.
	 */
	public final int coverColor = Color.parseColor("#88cccccc");
	public BackgroundMode backgroundMode = BackgroundMode.undefined;
	public boolean layoutShown = false;
	public final Drawable[] barDrawables = new Drawable[4];
	public int dockSide = -1;
	public int iconSize2 = 120;
	public int barStyle = 0;
	public int lastCommandIndex = 0;
	public ImageButton assistantButton = null;
	public ImageButton bottomRightButton = null;
	/**
	 * Each value indexes allCommands, which holds 20 items, so every entry here and in
	 * rightSlotOrder must stay between 0 and 19 or getCommands throws; 12 picks hotspotCommand,
	 * whose type is wifi.
	 */
	public int[] gridCommandOrder = new int[]{12, 5, 11, 18, 9, 3, 1, 14, 2, 4, 0, 6};
	public int[] rightSlotOrder = new int[]{15, 16, 17, 8, 10, 19};
	public boolean delayedHideCancelled = false;
	public long hideAnimDelay = 150L;
	public boolean rotationLocked = false;
	
	public enum CommandGroup
	{
		getAll, getCmdGridCommands, getSettingContextCommands
	}
	
	public enum CommandType
	{
		orientation, textAssistant,
		voiceAssistant, flashLight,
		ringVolume, mediaVolume,
		calculator, calendar,
		screenOff, camera,
		setting, screenshot,
		notification, wifi, hotspot,
		bluetooth, flighmode, mobiledata,
		location, powermenu, brightness
	}
	
	public class CommandItem
	{
		public String label = "Command";
		public Drawable icon = null;
		public CommandType type;
		
		public CommandItem (String label, Drawable icon, CommandType type)
		{
			this.label = label;
			this.icon = icon;
			this.type = type;
		}
	}
	
	public enum BackgroundMode
	{
		undefined,
		black, transparent
	}
	
	public static void refreshView(TabStartService tabStartService)
	{
		tabStartService.refreshTiles();
	}
	
	public final boolean isKeyguardLocked()
	{
		boolean result = false;
		try
		{
			// Any exception gives false, so the keyguard is then treated as unlocked.
			KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
			result = keyguardManager.inKeyguardRestrictedInputMode();
		} catch (Exception ex)
		{
			ex.getMessage();
		}
		return result;
	}
	
	// Highlights the scroll arrows of both grids while more content can be scrolled in their direction
	public final void updateScrollButtons()
	{
		if (this.gridView != null)
		{
			if (this.gridView.canScrollVertically(1))
			{
				// The tag marks an arrow as highlighted so the background is only swapped when the
				// state changes, not on every scroll.
				if (this.buttonX2.getTag() == null)
				{
					this.buttonX2.setBackgroundDrawable(iconDrawableOne);
					this.buttonX2.setTag(new Object());
				}
			} else
			{
				if (this.buttonX2.getTag() != null)
				{
					this.buttonX2.setBackgroundColor(0);
					this.buttonX2.setTag(null);
				}
				// Reaching the end resets a scroll running toward it, so it does not keep going.
				if (scrollDirectionMain == 1)
				{
					scrollDirectionMain = 0;
				}
			}
			if (this.gridView.canScrollVertically(-1))
			{
				if (this.buttonOpen.getTag() == null)
				{
					this.buttonOpen.setBackgroundDrawable(iconDrawableOne);
					this.buttonOpen.setTag(new Object());
				}
			} else
			{
				if (this.buttonOpen.getTag() != null)
				{
					this.buttonOpen.setBackgroundColor(0);
					this.buttonOpen.setTag(null);
				}
				if (scrollDirectionMain == -1)
				{
					scrollDirectionMain = 0;
				}
			}
		}
		
		if (this.allAppsGrid != null)
		{
			if (this.allAppsGrid.canScrollVertically(1))
			{
				if (this.buttonZTwo.getTag() == null)
				{
					this.buttonZTwo.setBackgroundDrawable(iconDrawableOne);
					this.buttonZTwo.setTag(new Object());
				}
			} else
			{
				if (this.buttonZTwo.getTag() != null)
				{
					this.buttonZTwo.setBackgroundColor(0);
					this.buttonZTwo.setTag(null);
					this.buttonZTwo.invalidate();
				}
				if (bottomScrollState == 1)
				{
					bottomScrollState = 0;
				}
			}
			if (this.allAppsGrid.canScrollVertically(-1))
			{
				if (this.buttonA.getTag() == null)
				{
					this.buttonA.setBackgroundDrawable(iconDrawableOne);
					this.buttonA.setTag(new Object());
				}
			} else
			{
				if (this.buttonA.getTag() != null)
				{
					this.buttonA.setBackgroundColor(0);
					this.buttonA.setTag(null);
					this.buttonA.invalidate();
				}
				if (bottomScrollState == -1)
				{
					bottomScrollState = 0;
				}
			}
		}
	}
	
	public boolean registerSensors()
	{
		boolean result = false;
		if (sensorManager == null)
		{
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		}
		// Pushed 3000 ms ahead on every call, even when the listeners are already registered.
		this.lastRotateTime = System.currentTimeMillis() + 3000;
		
		// The flag is set before registering, so it stays set even when a registration returns
		// false, and later calls register nothing and return false.
		if (this.rotationLocked == false)
		{
			this.rotationLocked = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				// The fourth argument is the maximum report latency in microseconds (50000 = 50
				// ms), an overload only available from KitKat.
				if (!sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL, 50000)) return false;
				if (!sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL, 50000)) return false;
			} else
			{
				if (!sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL)) return false;
				if (!sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL)) return false;
			}
			result = true;
		}
		return result;
	}
	
	@TargetApi(23)
	public void registerTorchCallback2()
	{
		if (cameraManager == null) cameraManager = getSystemService(Context.CAMERA_SERVICE);
		
		if (torchCallback == null)
		{
			// The callback object is created only once, but it is registered again on every call.
			torchCallback = new CameraManager.TorchCallback()
			{
				@Override
				public void onTorchModeChanged ( String cameraId, boolean enabled )
				{
					super.onTorchModeChanged(cameraId, enabled);
					// This keeps torchOn in step with torch changes made outside this service as
					// well.
					TabStartService.this.torchOn = enabled;
					if (bottomRightButton != null)
						bottomRightButton.setImageResource(torchOn ? R.drawable.flashlight_on : R.drawable.flashlight_off);
				}
				
				@Override
				public void onTorchModeUnavailable (String cameraId)
				{
					super.onTorchModeUnavailable(cameraId);
				}
			};
		}
		
		((CameraManager)cameraManager).registerTorchCallback((CameraManager.TorchCallback) torchCallback, null);
	}
	
	public void releaseCamera()
	{
		if (camera != null)
		{
			// Callbacks are cleared before release so none reach this service afterward; the
			// static fields and flags are reset so the next open starts from scratch.
			camera.setPreviewCallback(null);
			camera.setErrorCallback(null);
			camera.release();
			cameraParams = null;
			camera = null;
			cameraFailed = false;
			cameraPreviewing = false;
			System.gc();
		}
	}
	
	public void reapplyCameraMode()
	{
		boolean reapply = false;
		// The rotation settings are reapplied only when auto-rotate is off and the user rotation
		// is 90 or 270 degrees.
		if (isAutoRotateOff())
		{
			int dr = getUserRotation();
			if (dr == Surface.ROTATION_90 || dr == Surface.ROTATION_270)
			{
				reapply = true;
			}
			if (reapply == true)
			{
				applyRotationSettings(true, dr);
			}
		}
	}
	
	public void updateLayoutMargins()
	{
		int top;
		int left;
		// dockSide 0 puts the handle at the bottom above the status bar height, 1 against the left
		// edge and 2 against the right edge; any other value places it by percentage, e.g.
		// handleYPercent 25 on a 2000 px screen gives top 500.
		if (dockSide == 0)
		{
			top = screenHeight - handleHeight - statusBarHeight;
		} else
		{
			top = (int) (handleYPercent * screenHeight / 100.0f);
		}
		if (dockSide == 1)
		{
			left = 0;
		} else if (dockSide == 2)
		{
			left = screenWidth - handleWidth;
		} else
		{
			left = (int) (handleXPercent * screenWidth / 100.0f);
		}
		farLeftParams.setMargins(left, top, 0, 0);
		setLayoutSize(farLeftParams, handleWidth, handleHeight);
		mainLayout.requestLayout();
	}
	
	public final void restoreScreenSettings ()
	{
		// restore settings
		if (cameraState != -2 && canWriteSettings(this))
		{
			Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, cameraState);
			Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
			Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
			TabStartService.cameraState = -2;
		}
	}
	
	public void loadBarDrawables()
	{
		// Styles 0 to 4 have their own set; every other value falls back to style 5.
		switch (barStyle)
		{
			case 0:
				barDrawables[0] = this.getResources().getDrawable(R.drawable.bar0_32x316);
				barDrawables[1] = this.getResources().getDrawable(R.drawable.bar0_32x316_left);
				barDrawables[2] = this.getResources().getDrawable(R.drawable.bar0_32x316_right);
				barDrawables[3] = this.getResources().getDrawable(R.drawable.bar0_65x60_home);
				break;
				
			case 1:
				barDrawables[0] = this.getResources().getDrawable(R.drawable.bar1_32x316);
				barDrawables[1] = this.getResources().getDrawable(R.drawable.bar1_32x316_left);
				barDrawables[2] = this.getResources().getDrawable(R.drawable.bar1_32x316_right);
				barDrawables[3] = this.getResources().getDrawable(R.drawable.bar1_65x60_home);
				break;
				
			case 2:
				barDrawables[0] = this.getResources().getDrawable(R.drawable.bar2_32x316);
				barDrawables[1] = this.getResources().getDrawable(R.drawable.bar2_32x316_left);
				barDrawables[2] = this.getResources().getDrawable(R.drawable.bar2_32x316_right);
				barDrawables[3] = this.getResources().getDrawable(R.drawable.bar2_65x60_home);
				break;
				
			case 3:
				barDrawables[0] = this.getResources().getDrawable(R.drawable.bar3_32x316);
				barDrawables[1] = this.getResources().getDrawable(R.drawable.bar3_32x316_left);
				barDrawables[2] = this.getResources().getDrawable(R.drawable.bar3_32x316_right);
				barDrawables[3] = this.getResources().getDrawable(R.drawable.bar3_65x60_home);
				break;
				
			case 4:
				barDrawables[0] = this.getResources().getDrawable(R.drawable.bar4_32x316);
				barDrawables[1] = this.getResources().getDrawable(R.drawable.bar4_32x316_left);
				barDrawables[2] = this.getResources().getDrawable(R.drawable.bar4_32x316_right);
				barDrawables[3] = this.getResources().getDrawable(R.drawable.bar4_65x60_home);
				break;
			
			default:
				barDrawables[0] = this.getResources().getDrawable(R.drawable.bar5_32x316);
				barDrawables[1] = this.getResources().getDrawable(R.drawable.bar5_32x316_left);
				barDrawables[2] = this.getResources().getDrawable(R.drawable.bar5_32x316_right);
				barDrawables[3] = this.getResources().getDrawable(R.drawable.bar5_65x60_home);
				break;
		}
	}
	
	public void showCoverOverlay()
	{
		// system UI visibility flags hiding the bars, as far as the API level allows
		int flags = 4871;
		// Every branch overwrites the initial value, so only the API level decides the flags.
		if (Build.VERSION.SDK_INT >= 19) {
			flags = 4871;
		} else if (Build.VERSION.SDK_INT >= 16) {
			flags = 775;
		} else {
			flags = 3;
		}
		
		if (coverView == null) {
			coverView = layoutInflater.inflate(R.layout.glass_cover, null);
		}
		if (coverNoticeToast == null) {
			coverNoticeToast = Toast.makeText(this, getString(R.string.notice_cover), Toast.LENGTH_SHORT);
		}
		if (secondToast == null) {
			secondToast = Toast.makeText(this, getString(R.string.notice_uncover), Toast.LENGTH_SHORT);
		}
		if (coverParams == null) {
			// From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY; older versions take
			// the numeric type.
			if (Build.VERSION.SDK_INT < 26) {
				coverParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 2003, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
			} else {
				coverParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
			}
			coverParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			coverParams.x = 0;
			coverParams.y = 0;
		}
		
		// The cover's orientation is pinned only while auto-rotate is off and an animation runs;
		// landscape is not forced while the accessibility service is enabled and the launcher is
		// on top.
		if (isAutoRotateOff() && isAnimating)
		{
			boolean lp = this.screenHeight > screenWidth;
			if (lp) {
				coverParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				if (!(TabStartAccessibilityService.isServiceEnabled(TabStartService.instance) && TabStartAccessibilityService.launcherOnTop)) {
					coverParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
			}
		}
		
		// The gesture detector and touch listener are built only once because coverTouchView is
		// cached, while the background and key listener below are set again on each call.
		if (this.coverTouchView == null) {
			coverTouchView = coverView.findViewById(R.id.view);
			final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					TabStartService.this.stopOverlay();
					return true;
				}
				
				@Override
				public boolean onDoubleTapEvent(MotionEvent e) {
					return true;
				}
				
				@Override
				public boolean onDown (MotionEvent e) {
					TabStartService.this.animateGlow(true);
					return true;
				}
				
				@Override
				public void onLongPress(MotionEvent e) {
					
					super.onLongPress(e);
				}
				
			});
			coverTouchView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = gestureDetector.onTouchEvent(event);
					return result;
				}
			});
		}
		View v2 = coverTouchView;
		boolean isBlack = false;
		// Undefined means no mode was chosen here, so the stored preference decides.
		if (backgroundMode == BackgroundMode.undefined) {
			isBlack = LinkStore.isBlackBackground(TabStartService.instance, false);
		} else {
			isBlack = backgroundMode == BackgroundMode.black;
		}
		v2.setBackgroundColor(isBlack ? Color.BLACK : Color.TRANSPARENT);
		
		coverTouchView.setFocusableInTouchMode(true);
		coverTouchView.requestFocus();
		coverTouchView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// This fires for both key down and key up, so stopOverlay can run twice per press;
				// returning false lets the key event continue to other handlers.
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_APP_SWITCH || keyCode == KeyEvent.KEYCODE_HOME) {
					stopOverlay();
				}
				
				return false;
			}
		});
		
		// The launcher overlay is taken off before the cover goes on; a failed removal, such as
		// for a view that is not attached, is ignored so the cover is still added.
		try {
			if (windowManager != null && overlayView != null) {
				windowManager.removeView(overlayView);
			}
		} catch (Exception ex) {
			ex.getMessage();
		}
		
		// If addView throws, for instance without overlay permission, coverShown and consumeKeys
		// stay unset and no toast or glow is shown.
		try {
			windowManager.addView(coverView, coverParams);
			coverView.setSystemUiVisibility(flags);
			coverTouchView.setSystemUiVisibility(flags);
			coverShown = true;
			TabStartAccessibilityService.consumeKeys = true;
			showToast(true);
			animateGlow(true);
		} catch (Exception ex) {
			ex.getMessage();
		}
	}
	
	public void showFullLayout()
	{
		this.layoutShown = true;
		// Unlike showSimpleLayout, this also tints the background and shows the apply button and
		// text.
		this.mainLayout.setBackgroundColor(this.coverColor);
		this.applyButton.setVisibility(View.VISIBLE);
		this.textViewF.setVisibility(View.VISIBLE);
		this.mainLayout.setVisibility(View.VISIBLE);
		this.overlayLayout.setVisibility(View.GONE);
		// The overlay window is stretched to the full screen at the origin before the handle
		// margins are recomputed against the new size.
		overlayParams.height = this.screenHeight;
		overlayParams.width = this.screenWidth;
		overlayParams.x = 0;
		overlayParams.y = 0;
		windowManager.updateViewLayout(overlayView, overlayParams);
		updateLayoutMargins();
	}
	
	public void showSimpleLayout()
	{
		this.layoutShown = true;
		this.mainLayout.setVisibility(View.VISIBLE);
		this.overlayLayout.setVisibility(View.GONE);
		overlayParams.height = this.screenHeight;
		overlayParams.width = this.screenWidth;
		overlayParams.x = 0;
		overlayParams.y = 0;
		windowManager.updateViewLayout(overlayView, overlayParams);
		updateLayoutMargins();
	}
	
	public int dpToPx(float dp)
	{
		// The formula divides by 160, so density must hold the screen's dots per inch rather than
		// a scale factor: at 480 dpi, 10 dp gives 480 / 160 * 10 = 30 px.
		return (int) (density / 160.0f * dp);
	}
	
	// builds the command items once, or anew when fromPreset is set
	public ArrayList<CommandItem> getCommands(CommandGroup group, boolean fromPreset)
	{
		// With fromPreset false, existing items are kept and later label or icon changes are not
		// picked up; passing true rebuilds every item and the array.
		this.leftAction = (this.leftAction == null || fromPreset) ? new CommandItem(this.calculatorLabel, this.calcIcon, CommandType.calculator) : this.leftAction;
		this.farSlotD = (this.farSlotD == null || fromPreset) ? new CommandItem(this.screenOffLabel, this.drawableSeventeen, CommandType.screenOff) : this.farSlotD;
		this.farSlotB = (this.farSlotB == null || fromPreset) ? new CommandItem(this.activityLabel, this.autoRotateIcon, CommandType.orientation) : this.farSlotB;
		this.cameraCommand = (this.cameraCommand == null || fromPreset) ? new CommandItem(this.actionLabel, this.drawableEleven, CommandType.ringVolume) : this.cameraCommand;
		this.farSlotA = (this.farSlotA == null || fromPreset) ? new CommandItem(this.cameraLabel, this.calendarDrawable, CommandType.camera) : this.farSlotA;
		this.bottomFarSlot = (this.bottomFarSlot == null || fromPreset) ? new CommandItem(this.extraLabel, this.drawableEight, CommandType.flashLight) : this.bottomFarSlot;
		this.notificationCommand = (this.notificationCommand == null || fromPreset) ? new CommandItem(this.categoryLabel, this.handleDrawableA, CommandType.setting) : this.notificationCommand;
		this.downFarSlot = (this.downFarSlot == null || fromPreset) ? new CommandItem(this.commandLabelA, this.handleDrawableB, CommandType.notification) : this.downFarSlot;
		this.leftFarSlot = (this.leftFarSlot == null || fromPreset) ? new CommandItem(this.commandLabelB, this.defaultIcon, CommandType.screenshot) : this.leftFarSlot;
		this.calendarCommand = (this.calendarCommand == null || fromPreset) ? new CommandItem(this.commandLabelC, this.drawableThirteen, CommandType.mediaVolume) : this.calendarCommand;
		this.topFarSlot = (this.topFarSlot == null || fromPreset) ? new CommandItem(this.commandLabelD, this.fallbackIcon, CommandType.voiceAssistant) : this.topFarSlot;
		this.leftSlot = (this.leftSlot == null || fromPreset) ? new CommandItem(this.calendarLabel, this.calendarIcon, CommandType.calendar) : this.leftSlot;
		this.hotspotCommand = (this.hotspotCommand == null || fromPreset) ? new CommandItem(this.commandLabelG, this.handleDrawableF, CommandType.wifi) : this.hotspotCommand;
		this.bluetoothCommand = (this.bluetoothCommand == null || fromPreset) ? new CommandItem(this.commandLabelH, this.handleDrawableH, CommandType.hotspot) : this.bluetoothCommand;
		this.bottomSlot = (this.bottomSlot == null || fromPreset) ? new CommandItem(this.bluetoothLabel, this.bluetoothIcon, CommandType.bluetooth) : this.bottomSlot;
		this.commandPage = (this.commandPage == null || fromPreset) ? new CommandItem(this.commandLabelJ, this.flightModeIcon, CommandType.flighmode) : this.commandPage;
		this.downSlot = (this.downSlot == null || fromPreset) ? new CommandItem(this.commandLabelK, this.handleDrawableN, CommandType.mobiledata) : this.downSlot;
		this.brightnessCommand = (this.brightnessCommand == null || fromPreset) ? new CommandItem(this.commandLabelL, this.handleDrawableP, CommandType.location) : this.brightnessCommand;
		this.commandX = (this.commandX == null || fromPreset) ? new CommandItem(this.brightnessLabel, this.handleDrawableR, CommandType.brightness) : this.commandX;
		this.farTopSlot = (this.farTopSlot == null || fromPreset) ? new CommandItem(this.commandLabelE, this.appDrawable, CommandType.textAssistant) : this.farTopSlot;
		
		// The order of this array fixes the indices used by gridCommandOrder and rightSlotOrder,
		// so reordering or inserting items changes which commands those slots show.
		this.allCommands = (this.allCommands == null || fromPreset) ? new CommandItem[]{this.leftAction, this.farSlotD, this.farSlotB, this.cameraCommand, this.farSlotA, this.bottomFarSlot, this.notificationCommand,
				this.downFarSlot, this.leftFarSlot, this.calendarCommand, this.topFarSlot, this.leftSlot,
				this.hotspotCommand, this.bluetoothCommand, this.bottomSlot, this.commandPage,
				this.downSlot, this.brightnessCommand, this.commandX, this.farTopSlot} : this.allCommands;
		
		ArrayList<CommandItem> commands = new ArrayList<>();
		if (group == CommandGroup.getCmdGridCommands)
		{
			for (int i = 0; i < this.gridCommandOrder.length; i++)
			{
				commands.add(this.allCommands[this.gridCommandOrder[i]]);
			}
		} else if (group == CommandGroup.getSettingContextCommands)
		{
			for (int i = 0; i < this.rightSlotOrder.length; i++)
			{
				commands.add(this.allCommands[this.rightSlotOrder[i]]);
			}
		} else
		{
			for (int i = 0; i < this.allCommands.length; i++)
			{
				commands.add(this.allCommands[i]);
			}
		}
		return commands;
	}
	
	public void scheduleTask(long delay)
	{
		(new Thread(new PostFade(this, delay))).start();
	}
	
	public final void scheduleTimedTask (final long requestDelay, final long delay, final long d, final long d2)
	{
		(new Thread(new ScheduledAction(this, delay, d, d2, requestDelay))).start();
	}
	
	public void scheduleDelayedHide(final Context context)
	{
		this.handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The flag is read when the runnable runs, so cancelling only works if it is set
				// within hideAnimDelay of scheduling.
				if (!delayedHideCancelled)
				{
					TabStartService.goHome(context);
				}
			}
		}, this.hideAnimDelay);
	}
	
	public void executeCommand(Context context, int index)
	{
		// The index must be within buttonItems or get throws.
		CommandItem ci = this.buttonItems.get(index);
		performAction(context, ci.type);
	}
}

/*
 * Runs an on-device editor for the launcher's panel skin. It loads the stored WallpaperStyle, or
 * the first preset when nothing parses, and lets the user change eight colours, three panel
 * opacity values, five image indexes and a cropped custom background picture. Every edit writes
 * straight into the shared skin field and then calls refreshSkinPreview, which repaints the mock
 * panel views from that object. The colour, transparency and image pickers each hide optionScroll
 * while open and show it again on close. The skin is stored only through LinkStore.saveSkin, from
 * the apply button or the exit prompt, and each save is followed by
 * TabStartService.postReloadTheme.
 */
package com.dalrodor.onetouchlauncher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.tabs.SkinCheckedListener;
import app.tabs.SkinCheckedListenerTwo;
import app.tabs.FileDialog;
import app.tabs.LinkStore;
import app.tabs.WallpaperStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Every view field below is filled once in onCreate, and the other methods and listeners
 * dereference them without null checks, so onCreate must have run before any of them is called.
 */
public class SkinCustomizerActivity extends AppCompatActivity {
    /**
     * Static, so it outlives a single activity instance. It stays null until the first onResume
     * records the current language. A later instance compares against it to decide whether to
     * restart itself.
     */
    public static String lastLanguage = null;
    /**
     * Static ARGB value shared by every instance in the process, so a colour copied in one editor
     * session can be pasted in the next. The paste handler reads a value of 0 as nothing copied,
     * which includes fully transparent black.
     */
    public static int copiedColor;
    /**
     * Parent folder of the last image picked in the file dialog. Null or an empty string makes
     * both dialog openers fall back to a fixed folder under external storage.
     */
    public static String lastDirectory = "";
    /**
     * Set to true just before the storage permission request and back to false in
     * onRequestPermissionsResult. onPause reads it so the permission dialog does not close the
     * editor.
     */
    public boolean permissionRequested;
    /**
     * Last touch-down coordinates, shared by the three crop-box touch listeners. The bottom handle
     * only writes downY and the right handle only writes downX, so each drag measures from its own
     * start.
     */
    public float downX;
    public float downY;
    /**
     * Latest ACTION_MOVE coordinates. Each touch listener subtracts the matching down value from
     * them to get the drag delta.
     */
    public float moveX;
    public float moveY;
    /**
     * Both hold 250dp in pixels, set at the end of onCreate. fileSelectedListener passes them to
     * fitRect as the view width and height, and because they are equal the fitted crop box starts
     * out square.
     */
    public int defaultSize;
    public int targetSize;
    /**
     * 20dp in pixels. It is the smallest width or height the crop box may shrink to, and the
     * handle lines are placed this far before the box's right and bottom edges.
     */
    public int handleMargin;
    public RelativeLayout panelBox;
    public TextView txtLabel;
    public LinearLayout cmdGrid;
    public RelativeLayout contentSection;
    public ImageButton startButton;
    public LinearLayout tabGridProxy;
    public ImageButton exitButton;
    public Button applyButton;
    public RelativeLayout topRow;
    public TextView tabLabel;
    public TextView tabLabel1;
    public TextView tabLabel2;
    public TextView tabLabel3;
    public TextView tabLabel4;
    public TextView tabLabel5;
    public TextView currentTabLabel;
    public TextView cellLabel;
    public TextView cellLabel1;
    public TextView cellLabel2;
    public TextView cellLabel3;
    public TextView cellLabel4;
    public TextView cellLabel5;
    public TextView cellLabel6;
    public TextView selectedCellLabel;
    public ImageButton screenOffButton;
    public ImageButton screenOrientationButton;
    public ImageButton flashlightButton;
    public ImageButton calcButton;
    public ImageButton calendarButton;
    public ImageButton settingButton;
    public ImageButton assistantButton;
    public ImageButton notificationButton;
    public ImageButton screenshotButton;
    public ImageButton cameraButton;
    public ImageButton mediaVolumeButton;
    public ImageButton ringVolumeButton;
    public ImageButton moveButton;
    public ImageButton recentButton;
    public ImageButton homeButton;
    public ImageButton backButton;
    public ImageButton coverButton;
    public ImageButton pinButton;
    public LinearLayout colorPicker;
    public TextView titleLabel;
    public TextView sampleView;
    public SeekBar alphaSeek;
    public SeekBar redSeek;
    public SeekBar greenSeek;
    public SeekBar blueSeek;
    public CheckBox cmdShadowCheck;
    public CheckBox homeActionShadowCheck;
    public ImageButton colorCloseBtn;
    public LinearLayout colorsPad;
    public ImageButton modeBtn;
    public ImageButton copyBtn;
    public ImageButton pasteBtn;
    public ScrollView optionScroll;
    public TextView textColorTv;
    public TextView textShadowColorTv;
    public TextView tabTextColorTv;
    public TextView tabTextShadowColorTv;
    public TextView panelBackColorTv;
    public TextView panelBaseBackColorTv;
    public TextView cmdColorTv;
    public TextView homeActionColorTv;
    public TextView panelTransparencyTv;
    public LinearLayout transparencyPicker;
    public SeekBar startOpacitySeek;
    public SeekBar midOpacitySeek;
    public SeekBar endOpacitySeek;
    public ImageButton closeTransBtn;
    public TextView moreTv;
    public LinearLayout bmpPicker;
    public SeekBar bgImageSeek;
    public SeekBar conImageSeek;
    public SeekBar trimSeek;
    public SeekBar frmSeek;
    public SeekBar cutSeek;
    public ImageButton bgRightBtn;
    public ImageButton bgLeftBtn;
    public ImageButton conRightBtn;
    public ImageButton conLeftBtn;
    public ImageButton trimRightBtn;
    public ImageButton trimLeftBtn;
    public ImageButton frmRightBtn;
    public ImageButton frmLeftBtn;
    public ImageButton cutRightBtn;
    public ImageButton cutLeftBtn;
    public ImageButton closeBmpBtn;
    public TextView customBgPickTv;
    public LinearLayout bmpPickerContent;
    public LinearLayout bmpPickerEdit;
    public ImageView sampleBmp;
    public View centerView;
    public LinearLayout bottomLine;
    public LinearLayout rightLine;
    /**
     * Live layout params of the crop box and its two handles, taken in onCreate. The touch
     * listeners and fileSelectedListener change their margins and sizes and then request layout to
     * move the views.
     */
    public RelativeLayout.LayoutParams centerLayoutParams;
    public RelativeLayout.LayoutParams rightLayoutParams;
    public RelativeLayout.LayoutParams bottomLayoutParams;
    public Button okBtn;
    public Button cancelBtn;
    /**
     * Working copy of the style that every editor control writes into and refreshSkinPreview reads
     * from. It replaces the stored skin only when saved.
     */
    public WallpaperStyle skin;
    /**
     * Created in onCreate on the main thread, so Runnables posted to it from the background save
     * thread run on the UI thread.
     */
    public Handler handler;

    /**
     * Opens the colour picker for one slot. It loads the slot's current colour into the sample
     * swatch and the four ARGB seek bars, sets the title, and shows the shadow checkbox only for
     * the two icon colour slots. Further seek bar or palette changes then go through
     * applyColorFromSeekBars, which finds the slot again through sampleView's tag.
     */
    public static void showColorEditor(SkinCustomizerActivity activity, ColorSlot slot) {
        int color,label;
        String text="";
        activity.cmdShadowCheck.setVisibility(View.GONE);
        activity.homeActionShadowCheck.setVisibility(View.GONE);

        // The listener is removed before setChecked so that syncing the box to the skin's shadow
        // flag does not fire the previous listener. Only the cmdColor or homeActionColor case
        // attaches a listener again.
        activity.cmdShadowCheck.setOnCheckedChangeListener(null);
        activity.cmdShadowCheck.setChecked(activity.skin.cmdShadow == 1);

        activity.homeActionShadowCheck.setOnCheckedChangeListener(null);
        activity.homeActionShadowCheck.setChecked(activity.skin.homeActionShadow == 1);
        // Maps each slot to its WallpaperStyle field and title string. panelBackColor edits
        // baseColor, panelBaseBackColor edits accentColor, and the two shadow slots edit
        // primaryShadowColor and secondaryShadowColor.
        switch (slot) {
            case textColor:
                color = activity.skin.textColor;
                label = R.string.text_color;
                text = activity.getString(label);
                break;
            case primary_shadow:
                color = activity.skin.primaryShadowColor;
                label = R.string.primary_shadow;
                text = activity.getString(label);
                break;
            case tabTextColor:
                color = activity.skin.tabTextColor;
                label = R.string.tab_text_color;
                text = activity.getString(label);
                break;
            case secondary_shadow:
                color = activity.skin.secondaryShadowColor;
                label = R.string.secondary_shadow;
                text = activity.getString(label);
                break;
            case panelBackColor:
                color = activity.skin.baseColor;
                label = R.string.panel_upper_background_color;
                text = activity.getString(label);
                break;
            case panelBaseBackColor:
                color = activity.skin.accentColor;
                label = R.string.panel_lower_background_color;
                text = activity.getString(label);
                break;
            // The two icon colour slots make their matching shadow checkbox visible and give it a
            // fresh listener that receives this activity.
            case cmdColor:
                color = activity.skin.cmdColor;
                text=activity.getString(R.string.cmd_color);
                activity.cmdShadowCheck.setVisibility(View.VISIBLE);
                activity.cmdShadowCheck.setOnCheckedChangeListener(new SkinCheckedListener(activity));
                break;
            case homeActionColor:
                color = activity.skin.homeActionColor;
                text=activity.getString(R.string.home_action_color);
                activity.homeActionShadowCheck.setVisibility(View.VISIBLE);
                activity.homeActionShadowCheck.setOnCheckedChangeListener(new SkinCheckedListenerTwo(activity));
                break;
            // Every current ColorSlot value has its own case, so this white fallback is not
            // reached with the present enum.
            default:
                color = 0xFFFFFFFF;
        }
        // The tag is set before the seek bars move. The seek bar listener ignores changes that are
        // not from the user, so these four setProgress calls do not write a half-updated colour
        // into the new slot.
        activity.sampleView.setTag(slot);
        activity.sampleView.setBackgroundColor(color);
        // The text shows only RGB, so a colour of 0x80FF8000 is labelled "#FF8000" while the
        // swatch still paints its half alpha.
        activity.sampleView.setText(activity.toHexColor(color));
        activity.alphaSeek.setProgress(Color.alpha(color));
        activity.redSeek.setProgress(Color.red(color));
        activity.greenSeek.setProgress(Color.green(color));
        activity.blueSeek.setProgress(Color.blue(color));
        activity.titleLabel.setText(text);

        // Showing the picker hides optionScroll. The close button or a tap on the picker
        // background reverses this.
        activity.colorPicker.setVisibility(View.VISIBLE);
        activity.optionScroll.setVisibility(View.GONE);
    }

    /**
     * Continues the custom-background flow after the storage permission prompt. A grant for
     * request 2345 opens the same file dialog that customBgPickTv opens directly. A denial or an
     * empty result array does nothing more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared before anything else, so an onPause after this point closes the editor again.
        permissionRequested = false;
        switch (requestCode) {
            // 2345 is the request code that customBgPickTv passes to requestPermissions.
            case 2345: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Starts in the folder of the last picked file when one is known, otherwise in
                    // a fixed folder under external storage.
                    File mPath = (lastDirectory != null) && !lastDirectory.equals("") ? new File(lastDirectory) : new File(Environment.getExternalStorageDirectory() + "//DIR//");
                    FileDialog fileDialog = new FileDialog(this, mPath, null, null);
                    // Only files can be chosen. The picked file goes to fileSelectedListener,
                    // which decodes it and opens the crop editor.
                    fileDialog.canSelectDirectory = false;
                    fileDialog.selectListeners.add(fileSelectedListener);
                    fileDialog.showDialog();
                }
            }
        }
    }

    /**
     * Leaves the editor, asking first only when there is something to lose. The working skin is
     * compared with a fresh parse of the stored skin data. With no difference, or when the stored
     * data does not parse, the activity just finishes.
     */
    public final void confirmExit() {
        WallpaperStyle old = WallpaperStyle.parseStyle(LinkStore.getSkinData(this, 0));
        // A null parse counts as no changes, so in that case the edits are dropped without a
        // prompt.
        boolean nochanges = old == null || !WallpaperStyle.differs(old, this.skin);
        if (nochanges) {
            this.finish();
        } else {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive case has no break. After saving and posting the theme reload it
                    // falls through to the negative case, so both buttons finish the activity.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            LinkStore.saveSkin(SkinCustomizerActivity.this,
                                    skin);
                            TabStartService.postReloadTheme();
                        case DialogInterface.BUTTON_NEGATIVE:
                            SkinCustomizerActivity.this.finish();
                    }
                }
            };
            // Closing the dialog any other way leaves the editor open with its edits kept.
            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
            confirmBuilder.setMessage(
                    getString(R.string.apply_skin_confirm));
            confirmBuilder.setPositiveButton(getString(R.string.apply_skin_confirm_apply), dialogClickListener);
            confirmBuilder.setNegativeButton(getString(R.string.apply_skin_confirm_discard), dialogClickListener);
            confirmBuilder.show();
        }
    }

    /**
     * Repaints the whole mock panel from skin. Called after every edit and from onResume.
     * regenSlices is true after an edit and false on resume.
     */
    public final void refreshSkinPreview(boolean regenSlices) {
        if (regenSlices) {
            // Nulling sliceDrawables before the getSlice calls below makes them work from the
            // skin's current values. onResume passes false and leaves the field as it is.
            skin.sliceDrawables = null;
        }


        // The eight option swatches show their colours as backgrounds, so the list mirrors the
        // skin without opening the picker.
        this.textColorTv.setBackgroundColor(skin.textColor);
        this.textShadowColorTv.setBackgroundColor(skin.primaryShadowColor);
        this.tabTextColorTv.setBackgroundColor(skin.tabTextColor);
        this.tabTextShadowColorTv.setBackgroundColor(skin.secondaryShadowColor);
        this.panelBackColorTv.setBackgroundColor(skin.baseColor);
        this.panelBaseBackColorTv.setBackgroundColor(skin.accentColor);
        this.cmdColorTv.setBackgroundColor(skin.cmdColor);
        this.homeActionColorTv.setBackgroundColor(skin.homeActionColor);
        // All preview labels draw their shadow with radius 2 at offset (2, 2). Body text uses
        // primaryShadowColor and tab text uses secondaryShadowColor.
        this.txtLabel.setTextColor(skin.textColor);
        this.txtLabel.setShadowLayer(2, 2, 2, skin.primaryShadowColor);


        // Slice indexes 0 to 4 are drawn behind the top row, content area, command grid, start
        // button and tab grid, in that order.
        BitmapDrawable topRowDrawable = skin.getSlice(this, 0, false);
        BitmapDrawable contentDrawable = skin.getSlice(this, 1, false);
        BitmapDrawable cmdGridDrawable = skin.getSlice(this, 2, false);
        BitmapDrawable startButtonDrawable = skin.getSlice(this, 3, false);
        BitmapDrawable tabGridDrawable = skin.getSlice(this, 4, false);

        this.topRow.setBackgroundDrawable(topRowDrawable);
        this.contentSection.setBackgroundDrawable(contentDrawable);
        this.cmdGrid.setBackgroundDrawable(cmdGridDrawable);
        this.startButton.setBackgroundDrawable(startButtonDrawable);
        this.tabGridProxy.setBackgroundDrawable(tabGridDrawable);

        this.tabLabel.setTextColor(skin.tabTextColor);
        this.tabLabel1.setTextColor(skin.tabTextColor);
        this.tabLabel2.setTextColor(skin.tabTextColor);
        this.tabLabel3.setTextColor(skin.tabTextColor);
        this.tabLabel4.setTextColor(skin.tabTextColor);
        this.tabLabel5.setTextColor(skin.tabTextColor);

        this.tabLabel.setShadowLayer(2, 2, 2, skin.secondaryShadowColor);
        this.tabLabel1.setShadowLayer(2, 2, 2, skin.secondaryShadowColor);
        this.tabLabel2.setShadowLayer(2, 2, 2, skin.secondaryShadowColor);
        this.tabLabel3.setShadowLayer(2, 2, 2, skin.secondaryShadowColor);
        this.tabLabel4.setShadowLayer(2, 2, 2, skin.secondaryShadowColor);
        this.tabLabel5.setShadowLayer(2, 2, 2, skin.secondaryShadowColor);
        // The current tab and the selected cell also get the dotted square background, so the
        // preview shows a highlighted item.
        this.currentTabLabel.setTextColor(skin.tabTextColor);
        this.currentTabLabel.setShadowLayer(2, 2, 2, skin.secondaryShadowColor);
        this.currentTabLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.dotted_square2));

        this.cellLabel.setTextColor(skin.textColor);
        this.cellLabel.setShadowLayer(2, 2, 2, skin.primaryShadowColor);
        this.cellLabel1.setTextColor(skin.textColor);
        this.cellLabel1.setShadowLayer(2, 2, 2, skin.primaryShadowColor);
        this.cellLabel2.setTextColor(skin.textColor);
        this.cellLabel2.setShadowLayer(2, 2, 2, skin.primaryShadowColor);
        this.cellLabel3.setTextColor(skin.textColor);
        this.cellLabel3.setShadowLayer(2, 2, 2, skin.primaryShadowColor);
        this.cellLabel4.setTextColor(skin.textColor);
        this.cellLabel4.setShadowLayer(2, 2, 2, skin.primaryShadowColor);
        this.cellLabel5.setTextColor(skin.textColor);
        this.cellLabel5.setShadowLayer(2, 2, 2, skin.primaryShadowColor);
        this.cellLabel6.setTextColor(skin.textColor);
        this.cellLabel6.setShadowLayer(2, 2, 2, skin.primaryShadowColor);
        this.selectedCellLabel.setTextColor(skin.textColor);
        this.selectedCellLabel.setShadowLayer(2, 2, 2, skin.primaryShadowColor);
        this.selectedCellLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.dotted_square2));

        // A cmdShadow of 1 blends the command icons with secondaryShadowColor; any other value only
        // tints them with cmdColor.
        if (skin.cmdShadow == 1) {
            // Each icon is loaded at DENSITY_XXXHIGH whatever the screen density and cast to
            // BitmapDrawable, so these resources must decode as bitmaps or the cast throws.
            this.screenOffButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenoffquickset, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor,
                    skin.secondaryShadowColor, 3, false));
            this.screenOrientationButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenautorotate, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor,
                    skin.secondaryShadowColor, 3, false));
            this.flashlightButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flashlight_off, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor,
                    skin.secondaryShadowColor, 3, false));
            this.calcButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.calc, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor,
                    skin.secondaryShadowColor, 3, false));
            this.calendarButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.calendar, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor,
                    skin.secondaryShadowColor, 3, false));
            this.settingButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.setting, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor,
                    skin.secondaryShadowColor, 3, false));
            this.assistantButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.assistant, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor,
                    skin.secondaryShadowColor, 3, false));
            this.notificationButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.pulldown, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor,
                    skin.secondaryShadowColor, 3, false));
            this.screenshotButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenshot, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor,
                    skin.secondaryShadowColor, 3, false));
            this.cameraButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.cameraonquickset, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor,
                    skin.secondaryShadowColor, 3, false));
            this.mediaVolumeButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.mediavolume, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor,
                    skin.secondaryShadowColor, 3, false));
            this.ringVolumeButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.ringvolume, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor,
                    skin.secondaryShadowColor, 3, false));
        } else {
            this.screenOffButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenoffquickset, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor, false));
            this.screenOrientationButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenautorotate, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor, false));
            this.flashlightButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.flashlight_off, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor, false));
            this.calcButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.calc, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor, false));
            this.calendarButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.calendar, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor, false));
            this.settingButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.setting, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor, false));
            this.assistantButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.assistant, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor, false));
            this.notificationButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.pulldown, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor, false));
            this.screenshotButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.screenshot, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor, false));
            this.cameraButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.cameraonquickset, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor, false));
            this.mediaVolumeButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.mediavolume, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor, false));
            this.ringVolumeButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.ringvolume, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.cmdColor, false));
        }
        // A homeActionShadow of 1 blends the side icons with primaryShadowColor; any other value only tints
        // them with homeActionColor.
        if (skin.homeActionShadow == 1) {
            this.moveButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.moveicon, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.homeActionColor,
                    skin.primaryShadowColor, 3, false));
            this.recentButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.recenticon, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.homeActionColor,
                    skin.primaryShadowColor, 3, false));
            this.homeButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.homeicon2, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.homeActionColor,
                    skin.primaryShadowColor, 3, false));
            this.backButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.backicon, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.homeActionColor,
                    skin.primaryShadowColor, 3, false));
            // The cover button's icon is set from the resource unchanged in both branches and
            // ignores the home action colours.
            this.coverButton.setImageDrawable(getResources().getDrawable(R.drawable.nohand4));
            this.pinButton.setImageDrawable(WallpaperStyle.blendDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.pinoff, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.homeActionColor,
                    skin.primaryShadowColor, 3, false));
        } else {
            this.moveButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.moveicon, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.homeActionColor, false));
            this.recentButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.recenticon, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.homeActionColor, false));
            this.homeButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.homeicon2, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.homeActionColor, false));
            this.backButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.backicon, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.homeActionColor, false));
            this.coverButton.setImageDrawable(getResources().getDrawable(R.drawable.nohand4));
            this.pinButton.setImageDrawable(WallpaperStyle.tintDrawable((BitmapDrawable) getResources().getDrawableForDensity(R.drawable.pinoff, DisplayMetrics.DENSITY_XXXHIGH),
                    skin.homeActionColor, false));
        }
        // Redraws the panel container once after all its children have been updated.
        this.panelBox.invalidate();
    }

    /**
     * Routes the back key through the same save-or-discard check as the exit button.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Wires up the editor in a fixed order. It applies the chosen language, inflates the layout,
     * loads the working skin, then finds each view and attaches its listener. It ends with the
     * pixel sizes for the crop editor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language is applied before setContentView, so the layout is inflated after the new
        // language setting is in place. An empty stored value keeps the default.
        String language = LinkStore.getLanguage(this, "");
        if (!language.equals("")) {
            LinkStore.applyLanguage(this, language, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_skin_customizer);
        handler = new Handler();
        // Index 0 of the stored skin data is parsed into the working copy. When parsing yields
        // null, the first preset is used instead.
        skin = WallpaperStyle.parseStyle(LinkStore.getSkinData(this, 0));

        if (skin == null) {
            skin = WallpaperStyle.getPresets()[0];
        }
        exitButton = (ImageButton) findViewById(R.id.exitBtn);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        // Apply saves without comparing to the stored skin, posts the theme reload and closes the
        // editor.
        applyButton = (Button) findViewById(R.id.applyBtn);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkStore.saveSkin(SkinCustomizerActivity.this, skin);
                TabStartService.postReloadTheme();
                finish();
            }
        });
        // These views form the mock panel that refreshSkinPreview paints. Their ids come from the
        // editor's own layout.
        panelBox = (RelativeLayout) findViewById(R.id.scpanelBox);
        topRow = (RelativeLayout) findViewById(R.id.sctopRow);
        txtLabel = (TextView) findViewById(R.id.sctxtLabel);
        cmdGrid = (LinearLayout) findViewById(R.id.sccmdGrid);
        contentSection = (RelativeLayout) findViewById(R.id.sccontentSection);
        startButton = (ImageButton) findViewById(R.id.scstartBtn);
        tabGridProxy = (LinearLayout) findViewById(R.id.sctabGridProxy);
        tabLabel = (TextView) findViewById(R.id.tab);
        tabLabel1 = (TextView) findViewById(R.id.tab1);
        tabLabel2 = (TextView) findViewById(R.id.tab2);
        tabLabel3 = (TextView) findViewById(R.id.tab3);
        tabLabel4 = (TextView) findViewById(R.id.tab4);
        tabLabel5 = (TextView) findViewById(R.id.tab5);
        currentTabLabel = (TextView) findViewById(R.id.currentTab);
        cellLabel = (TextView) findViewById(R.id.cell);
        cellLabel1 = (TextView) findViewById(R.id.cell1);
        cellLabel2 = (TextView) findViewById(R.id.cell2);
        cellLabel3 = (TextView) findViewById(R.id.cell3);
        cellLabel4 = (TextView) findViewById(R.id.cell4);
        cellLabel5 = (TextView) findViewById(R.id.cell5);
        cellLabel6 = (TextView) findViewById(R.id.cell6);
        selectedCellLabel = (TextView) findViewById(R.id.selectedcell);
        screenOffButton = (ImageButton) findViewById(R.id.screenOffBtn);
        screenOrientationButton = (ImageButton) findViewById(R.id.screenOrientationBtn);
        flashlightButton = (ImageButton) findViewById(R.id.flashlightBtn);
        calcButton = (ImageButton) findViewById(R.id.calcBtn);
        calendarButton = (ImageButton) findViewById(R.id.calBtn);
        settingButton = (ImageButton) findViewById(R.id.settingBtn);
        assistantButton = (ImageButton) findViewById(R.id.assistantBtn);
        notificationButton = (ImageButton) findViewById(R.id.notificationBtn);
        screenshotButton = (ImageButton) findViewById(R.id.screnshotBtn);
        cameraButton = (ImageButton) findViewById(R.id.cameraBtn);
        mediaVolumeButton = (ImageButton) findViewById(R.id.mediaVolBtn);
        ringVolumeButton = (ImageButton) findViewById(R.id.ringVolBtn);
        moveButton = (ImageButton) findViewById(R.id.scmoveBtn);
        recentButton = (ImageButton) findViewById(R.id.screcentBtn);
        homeButton = (ImageButton) findViewById(R.id.schomeBtn);
        backButton = (ImageButton) findViewById(R.id.scbackBtn);
        coverButton = (ImageButton) findViewById(R.id.sccoverBtn);
        pinButton = (ImageButton) findViewById(R.id.scpinBtn);

        // A tap on the picker's own background, outside the controls that consume taps, closes it
        // in the same way as the close button.
        colorPicker = (LinearLayout) findViewById(R.id.colorPicker);
        colorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPicker.setVisibility(View.GONE);
                optionScroll.setVisibility(View.VISIBLE);
            }
        });
        titleLabel = (TextView) findViewById(R.id.titleTv);
        sampleView = (TextView) findViewById(R.id.sampleView);
        cmdShadowCheck = (CheckBox) findViewById(R.id.chkCmdShadow);
        homeActionShadowCheck = (CheckBox) findViewById(R.id.chkHomeActionShadow);
        alphaSeek = (SeekBar) findViewById(R.id.seekBarLineA);
        redSeek = (SeekBar) findViewById(R.id.seekBarLineR);
        greenSeek = (SeekBar) findViewById(R.id.seekBarLineG);
        blueSeek = (SeekBar) findViewById(R.id.seekBarLineB);
        colorCloseBtn = (ImageButton) findViewById(R.id.closeColorBtn);
        colorCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPicker.setVisibility(View.GONE);
                optionScroll.setVisibility(View.VISIBLE);
            }
        });
        colorsPad = (LinearLayout) findViewById(R.id.colorsPad);
        // The mode button toggles the preset palette between shown and hidden.
        modeBtn = (ImageButton) findViewById(R.id.modeBtn);
        modeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorsPad.getVisibility() == View.VISIBLE) {
                    colorsPad.setVisibility(View.GONE);
                } else {
                    colorsPad.setVisibility(View.VISIBLE);
                }
                colorsPad.invalidate();
            }
        });
        copyBtn = (ImageButton) findViewById(R.id.copyBtn);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies what the four seek bars show, so it takes the colour currently in the
                // picker, including its alpha.
                copiedColor = Color.argb(alphaSeek.getProgress(), redSeek.getProgress(), greenSeek.getProgress(), blueSeek.getProgress());
                Toast.makeText(SkinCustomizerActivity.this, getString(R.string.color_copied), Toast.LENGTH_SHORT).show();
            }
        });
        pasteBtn = (ImageButton) findViewById(R.id.pasteBtn);
        pasteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored 0 means nothing to paste, and the tap is ignored silently. The toast
                // only appears if an exception is thrown while moving the bars or repainting.
                try {
                    if (copiedColor != 0) {
                        int color = copiedColor;
                        alphaSeek.setProgress(Color.alpha(color));
                        redSeek.setProgress(Color.red(color));
                        greenSeek.setProgress(Color.green(color));
                        blueSeek.setProgress(Color.blue(color));
                        // Programmatic setProgress does not reach the listener's fromUser branch,
                        // so the colour is written to the skin by this explicit call.
                        applyColorFromSeekBars();
                    }
                } catch (Exception e) {
                    Toast.makeText(SkinCustomizerActivity.this,getString(R.string.no_color_to_paste), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // One listener serves all sixteen palette cells. Each cell's tag, prefixed with '#', must
        // be a form Color.parseColor accepts, such as RRGGBB with alpha then 255, or AARRGGBB.
        // Otherwise parseColor throws IllegalArgumentException.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String colorVal = "#" + v.getTag().toString();
                int color = Color.parseColor(colorVal);
                alphaSeek.setProgress(Color.alpha(color));
                redSeek.setProgress(Color.red(color));
                greenSeek.setProgress(Color.green(color));
                blueSeek.setProgress(Color.blue(color));
                applyColorFromSeekBars();
            }
        };
        findViewById(R.id.color1).setOnClickListener(listener);
        findViewById(R.id.color2).setOnClickListener(listener);
        findViewById(R.id.color3).setOnClickListener(listener);
        findViewById(R.id.color4).setOnClickListener(listener);
        findViewById(R.id.color5).setOnClickListener(listener);
        findViewById(R.id.color6).setOnClickListener(listener);
        findViewById(R.id.color7).setOnClickListener(listener);
        findViewById(R.id.color8).setOnClickListener(listener);
        findViewById(R.id.color1b).setOnClickListener(listener);
        findViewById(R.id.color2b).setOnClickListener(listener);
        findViewById(R.id.color3b).setOnClickListener(listener);
        findViewById(R.id.color4b).setOnClickListener(listener);
        findViewById(R.id.color5b).setOnClickListener(listener);
        findViewById(R.id.color6b).setOnClickListener(listener);
        findViewById(R.id.color7b).setOnClickListener(listener);
        findViewById(R.id.color8b).setOnClickListener(listener);
        // The scrolling options list. Every picker hides it while open and shows it again when
        // closed.
        optionScroll = (ScrollView) findViewById(R.id.scrollViewOption);
        textColorTv = (TextView) findViewById(R.id.textColorTv);
        // Each of the eight swatches opens the colour picker bound to one ColorSlot.
        textColorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorEditor(SkinCustomizerActivity.this, ColorSlot.textColor);
            }
        });
        textShadowColorTv = (TextView) findViewById(R.id.textShadowColorTv);
        textShadowColorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorEditor(SkinCustomizerActivity.this, ColorSlot.primary_shadow);
            }
        });
        tabTextColorTv = (TextView) findViewById(R.id.tabTextColorTv);
        tabTextColorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorEditor(SkinCustomizerActivity.this, ColorSlot.tabTextColor);
            }
        });
        tabTextShadowColorTv = (TextView) findViewById(R.id.tabTextShadowColorTv);
        tabTextShadowColorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorEditor(SkinCustomizerActivity.this, ColorSlot.secondary_shadow);
            }
        });
        panelBackColorTv = (TextView) findViewById(R.id.panelBackColorTv);
        panelBackColorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorEditor(SkinCustomizerActivity.this, ColorSlot.panelBackColor);
            }
        });
        panelBaseBackColorTv = (TextView) findViewById(R.id.panelBaseBackColorTv);
        panelBaseBackColorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorEditor(SkinCustomizerActivity.this, ColorSlot.panelBaseBackColor);
            }
        });
        cmdColorTv = (TextView) findViewById(R.id.cmdColorTv);
        cmdColorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorEditor(SkinCustomizerActivity.this, ColorSlot.cmdColor);
            }
        });
        homeActionColorTv = (TextView) findViewById(R.id.homeActionColorTv);
        homeActionColorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorEditor(SkinCustomizerActivity.this, ColorSlot.homeActionColor);
            }
        });
        // Shared by the four ARGB bars. Only user drags write to the skin, because showColorEditor
        // and the paste and palette handlers move the bars in code first and then apply once.
        SeekBar.OnSeekBarChangeListener colorSeekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    applyColorFromSeekBars();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        alphaSeek.setOnSeekBarChangeListener(colorSeekListener);
        redSeek.setOnSeekBarChangeListener(colorSeekListener);
        greenSeek.setOnSeekBarChangeListener(colorSeekListener);
        blueSeek.setOnSeekBarChangeListener(colorSeekListener);
        panelTransparencyTv = (TextView) findViewById(R.id.panelTransparencyTv);
        panelTransparencyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three bars are loaded from the skin's opacity values before the picker
                // opens, so they start at the current state.
                startOpacitySeek.setProgress(skin.alphaMin);
                midOpacitySeek.setProgress(skin.alphaMid);
                endOpacitySeek.setProgress(skin.alphaMax);

                transparencyPicker.setVisibility(View.VISIBLE);
                optionScroll.setVisibility(View.GONE);
            }
        });
        // As with the colour picker, a tap on the picker's own background closes it.
        transparencyPicker = (LinearLayout) findViewById(R.id.transparencyPicker);
        transparencyPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transparencyPicker.setVisibility(View.GONE);
                optionScroll.setVisibility(View.VISIBLE);
            }
        });
        // Only user drags apply, so loading the bars when the picker opens does not write back or
        // repaint three times.
        SeekBar.OnSeekBarChangeListener alphaSeekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    applyTransparencyFromSeekBars();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        // The start, middle and end bars map in order to alphaMin, alphaMid and alphaMax in
        // applyTransparencyFromSeekBars.
        startOpacitySeek = (SeekBar) findViewById(R.id.seekBarStartOpa);
        midOpacitySeek = (SeekBar) findViewById(R.id.seekBarMidOpa);
        endOpacitySeek = (SeekBar) findViewById(R.id.seekBarEndOpan);
        startOpacitySeek.setOnSeekBarChangeListener
                (alphaSeekListener);
        midOpacitySeek.setOnSeekBarChangeListener
                (alphaSeekListener);
        endOpacitySeek.setOnSeekBarChangeListener
                (alphaSeekListener);
        closeTransBtn = (ImageButton) findViewById(R.id.closeTransBtn);
        closeTransBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transparencyPicker.setVisibility(View.GONE);
                optionScroll.setVisibility(View.VISIBLE);
            }
        });

        // Loads the five image indexes into their bars and sets the arrow states before the image
        // picker is shown.
        moreTv = (TextView) findViewById(R.id.moreTv);
        moreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bars' maxima are set later in onCreate, which runs before any tap, so these
                // progress values are already limited to each array's range.
                bgImageSeek.setProgress(skin.backgroundIndex);
                conImageSeek.setProgress(skin.overlayIndex);
                trimSeek.setProgress(skin.trimIndex);
                frmSeek.setProgress(skin.frameIndex);
                cutSeek.setProgress(skin.cutIndex);
                updateArrowButtons();
                bmpPicker.setVisibility(View.VISIBLE);
                optionScroll.setVisibility(View.GONE);
            }
        });
        bmpPicker = (LinearLayout) findViewById(R.id.bmpPicker);
        // A drag stores all five bars at once. Arrow button states are refreshed by the arrow
        // handler and when the picker opens.
        SeekBar.OnSeekBarChangeListener imageSeekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (fromUser) {
                    storeImageProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        bgImageSeek = (SeekBar) findViewById(R.id.seekBarBackgroundImg);
        // Each maximum is the array length minus one, so any progress is a valid index into its id
        // array, from 0 to length - 1.
        bgImageSeek.setMax(WallpaperStyle.BACKGROUND_IDS.length - 1);

        conImageSeek = (SeekBar) findViewById(R.id.seekBarContentImg);
        conImageSeek.setMax(WallpaperStyle.OVERLAY_IDS.length - 1);

        trimSeek = (SeekBar) findViewById(R.id.seekBarTrim);
        trimSeek.setMax(WallpaperStyle.TRIM_IDS.length - 1);

        frmSeek = (SeekBar) findViewById(R.id.seekBarFrame);
        frmSeek.setMax(WallpaperStyle.FRAME_IDS.length - 1);

        cutSeek = (SeekBar) findViewById(R.id.seekBarCut);
        cutSeek.setMax(WallpaperStyle.CUT_IDS.length - 1);

        bgImageSeek.setOnSeekBarChangeListener(imageSeekListener);
        conImageSeek.setOnSeekBarChangeListener(imageSeekListener);
        trimSeek.setOnSeekBarChangeListener(imageSeekListener);
        frmSeek.setOnSeekBarChangeListener(imageSeekListener);
        cutSeek.setOnSeekBarChangeListener(imageSeekListener);

        // One handler for all ten arrow buttons. It finds the bar and step for the tapped button
        // and returns early when the bar is already at 0 or at its maximum. Otherwise it steps by
        // one, then stores and refreshes.
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int direction;
                SeekBar target;
                if (v == bgRightBtn) {
                    if (bgImageSeek.getProgress() >= bgImageSeek.getMax()) {
                        return;
                    }
                    target = bgImageSeek;
                    direction = 1;
                } else if (v == bgLeftBtn) {
                    if (bgImageSeek.getProgress() <= 0) {
                        return;
                    }
                    target = bgImageSeek;
                    direction = -1;
                } else if (v == conRightBtn) {
                    if (conImageSeek.getProgress() >= conImageSeek.getMax()) {
                        return;
                    }
                    target = conImageSeek;
                    direction = 1;
                } else if (v == conLeftBtn) {
                    if (conImageSeek.getProgress() <= 0) {
                        return;
                    }
                    target = conImageSeek;
                    direction = -1;
                } else if (v == trimRightBtn) {
                    if (trimSeek.getProgress() >= trimSeek.getMax()) {
                        return;
                    }
                    target = trimSeek;
                    direction = 1;
                } else if (v == trimLeftBtn) {
                    if (trimSeek.getProgress() <= 0) {
                        return;
                    }
                    target = trimSeek;
                    direction = -1;
                } else if (v == frmRightBtn) {
                    if (frmSeek.getProgress() >= frmSeek.getMax()) {
                        return;
                    }
                    target = frmSeek;
                    direction = 1;
                } else if (v == frmLeftBtn) {
                    if (frmSeek.getProgress() <= 0) {
                        return;
                    }
                    target = frmSeek;
                    direction = -1;
                } else if (v == cutRightBtn) {
                    if (cutSeek.getProgress() >= cutSeek.getMax()) {
                        return;
                    }
                    target = cutSeek;
                    direction = 1;
                } else {
                    // Any view that is not one of the ten arrows also ends here without effect.
                    if (v != cutLeftBtn) {
                        return;
                    }
                    if (cutSeek.getProgress() <= 0) {
                        return;
                    }
                    target = cutSeek;
                    direction = -1;
                }
                // setProgress from code does not pass the fromUser check, so storeImageProgress is
                // called directly, and updateArrowButtons follows because the step may reach an
                // end.
                target.setProgress(target.getProgress() + direction);
                storeImageProgress();
                updateArrowButtons();
            }
        };
        bgRightBtn = (ImageButton) findViewById(R.id.bgRightBtn);
        bgRightBtn.setOnClickListener(buttonListener);
        bgLeftBtn = (ImageButton) findViewById(R.id.bgLeftBtn);
        bgLeftBtn.setOnClickListener(buttonListener);
        conRightBtn = (ImageButton) findViewById(R.id.contentRightBtn);
        conRightBtn.setOnClickListener(buttonListener);
        conLeftBtn = (ImageButton) findViewById(R.id.contentLeftBtn);
        conLeftBtn.setOnClickListener(buttonListener);

        trimRightBtn = (ImageButton) findViewById(R.id.trimRightBtn);
        trimRightBtn.setOnClickListener(buttonListener);
        trimLeftBtn = (ImageButton) findViewById(R.id.trimLeftBtn);
        trimLeftBtn.setOnClickListener(buttonListener);

        frmRightBtn = (ImageButton) findViewById(R.id.frameRightBtn);
        frmRightBtn.setOnClickListener(buttonListener);
        frmLeftBtn = (ImageButton) findViewById(R.id.frameLeftBtn);
        frmLeftBtn.setOnClickListener(buttonListener);

        cutRightBtn = (ImageButton) findViewById(R.id.cutRightBtn);
        cutRightBtn.setOnClickListener(buttonListener);
        cutLeftBtn = (ImageButton) findViewById(R.id.cutLeftBtn);
        cutLeftBtn.setOnClickListener(buttonListener);
        closeBmpBtn = (ImageButton) findViewById(R.id.closeBmpBtn);
        closeBmpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bmpPicker.setVisibility(View.GONE);
                optionScroll.setVisibility(View.VISIBLE);
            }
        });
        // Starts the custom background flow. Without the write storage permission it records the
        // pending request and asks for it, and onRequestPermissionsResult opens the dialog later.
        // With the permission it opens the file dialog at once.
        customBgPickTv = (TextView) findViewById(R.id.customBgPickTv);
        customBgPickTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(ContextCompat.checkSelfPermission(SkinCustomizerActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")
                        != PackageManager.PERMISSION_GRANTED){
                   // Set before the request so the pause caused by the system permission dialog
                   // does not finish the editor.
                   permissionRequested = true;
                   ActivityCompat.requestPermissions(SkinCustomizerActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                           2345);
               }else{
                  File mPath = (lastDirectory != null) && !lastDirectory.equals("") ? new File(lastDirectory) : new File(Environment.getExternalStorageDirectory() + "//DIR//");
                  FileDialog fileDialog = new FileDialog(SkinCustomizerActivity.this, mPath, null, null);
                   fileDialog.canSelectDirectory = false;
                   fileDialog.selectListeners.add(fileSelectedListener);
                   fileDialog.showDialog();
               }


            }
        });
        bmpPickerContent = (LinearLayout) findViewById(R.id.bmpPickerContent);
        bmpPickerEdit = (LinearLayout) findViewById(R.id.bmpPickerCustomEdit);
        sampleBmp = (ImageView) findViewById(R.id.sampleBmp);
        // Dragging the crop box moves it. The right and bottom handles are moved with it so they
        // stay on its edges.
        centerView = findViewById(R.id.centerView);
        centerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    moveX = event.getX();
                    moveY = event.getY();
                    int left = centerView.getLeft();
                    int top = centerView.getTop();
                    int right = left + centerView.getWidth();
                    int bottom = top + centerView.getHeight();
                    // The delta is measured from the touch-down point and added to the box's
                    // current position on every move. For example, down at x 40 and move to x 55
                    // gives deltaX 15, and a box at left 100 is moved to left 115.
                    int deltaX = (int) (moveX - downX);
                    int deltaY = (int) (moveY - downY);
                    if (deltaX != 0 || deltaY != 0) {
                        int newLeft = left + deltaX;
                        int newTop = top + deltaY;
                        int newRight = right + deltaX;
                        int newBottom = bottom + deltaY;

                        // Only the left and top margins position the box. Each handle is set to
                        // its new edge minus handleMargin.
                        centerLayoutParams.setMargins(newLeft, newTop, -1, -1);

                        centerView.requestLayout();

                        rightLayoutParams.setMargins(newRight - handleMargin, 0, -1, -1);

                        rightLine.requestLayout();

                        bottomLayoutParams.setMargins(0, newBottom - handleMargin, -1, -1);

                        bottomLine.requestLayout();
                    }
                }
                return true;
            }
        });

        // Dragging the bottom handle changes only the box height and moves the handle with the
        // bottom edge.
        bottomLine = (LinearLayout) findViewById(R.id.bottomLine);
        bottomLine.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    moveY = event.getY();
                    int deltaY = (int) (moveY - downY);
                    int top = centerView.getTop();
                    int bottom = top + centerView.getHeight();
                    if (deltaY != 0) {
                        int newHeight = centerView.getHeight() + deltaY;
                        // A height at or below handleMargin is ignored, so the box never becomes
                        // shorter than the handle inset.
                        if (newHeight > handleMargin) {
                            centerLayoutParams.height = newHeight;
                            // The width is pinned to its current measured value so that changing
                            // the height leaves it unchanged.
                            centerLayoutParams.width = centerView.getWidth();

                            centerView.requestLayout();

                            int newBottom = bottom + deltaY;

                            bottomLayoutParams.setMargins(0, newBottom - handleMargin, -1, -1);


                            bottomLine.requestLayout();
                        }
                    }
                }
                return true;
            }
        });
        // Dragging the right handle changes only the box width, under the same handleMargin
        // minimum as the bottom handle.
        rightLine = (LinearLayout) findViewById(R.id.rightLine);
        rightLine.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    moveX = event.getX();
                    int deltaX = (int) (moveX - downX);
                    int left = centerView.getLeft();
                    int right = left + centerView.getWidth();
                    if (deltaX != 0) {
                        int newWidth = centerView.getWidth() + deltaX;
                        // A width at or below handleMargin is ignored, keeping the box at least
                        // the handle inset wide.
                        if (newWidth > handleMargin) {
                            centerLayoutParams.width = newWidth;
                            centerLayoutParams.height = centerView.getHeight();

                            centerView.requestLayout();

                            int newRight = right + deltaX;
                            rightLayoutParams.setMargins(newRight - handleMargin, 0, -1, -1);

                            (rightLine).requestLayout();
                        }
                    }
                }
                return true;
            }
        });

        // The touch listeners above read these params only when a touch arrives, so assigning them
        // after the listeners are attached is enough.
        centerLayoutParams = (RelativeLayout.LayoutParams) centerView.getLayoutParams();
        rightLayoutParams = (RelativeLayout.LayoutParams) rightLine.getLayoutParams();
        bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();
        okBtn = (Button) findViewById(R.id.okBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        // Crops the picked image to the crop box and saves it as the custom background. The box is
        // in view pixels, so the method works out a scale factor and draws the source centred on a
        // canvas of the view size times that factor. It then maps the box onto that canvas, clips
        // it to the image, and writes the result off the UI thread.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while setting up is swallowed, for example when sampleBmp holds no
                // BitmapDrawable. The editor then stays as it was.
                try {
                    BitmapDrawable drawable = (BitmapDrawable) sampleBmp.getDrawable();
                    Bitmap sourceBitmap = drawable.getBitmap();
                    int viewWidth = sampleBmp.getWidth();
                    int viewHeight = sampleBmp.getHeight();
                    int imageWidth = sourceBitmap.getWidth();
                    int imageHeight = sourceBitmap.getHeight();
                    // computeScale gives image pixels per view pixel when the whole image fits
                    // inside the view. For a 500x500 view and a 1000x500 image the scale is 2.
                    float scale = computeScale(viewWidth, viewHeight, imageWidth, imageHeight);
                    int left = centerView.getLeft();
                    int top = centerView.getTop();
                    int right = left + centerView.getWidth();
                    int bottom = top + centerView.getHeight();
                    final Rect displayCoords = new Rect(left, top, right, bottom);
                    // Box coordinates are multiplied by the scale to land on the enlarged canvas.
                    // A box of (125,125,375,375) becomes (250,250,750,750).
                    final Rect imageCoords = scaleRect(displayCoords, scale);
                    int scaledWidth = (int) (viewWidth * scale);
                    int scaledHeight = (int) (viewHeight * scale);
                    // The canvas is the view size times the scale, 1000x1000 in the example, and
                    // the source is drawn centred. There offsetX is 0 and offsetY is (1000 - 500)
                    // / 2 = 250.
                    final Bitmap scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(scaledBitmap);
                    int offsetX = (scaledWidth - imageWidth) / 2;
                    int offsetY = (scaledHeight - imageHeight) / 2;
                    canvas.drawBitmap(sourceBitmap, offsetX, offsetY, null);
                    // The crop is clipped to the drawn image, so empty canvas around it is left
                    // out. In the example the image spans (0,250) to (1000,750), the box
                    // (250,250,750,750) stays as it is, and the output is 500x500.
                    int cropLeft = Math.max(imageCoords.left, offsetX);
                    int cropTop = Math.max(imageCoords.top, offsetY);
                    int cropRight = Math.min(imageCoords.right, offsetX + imageWidth);
                    int cropBottom = Math.min(imageCoords.bottom, offsetY + imageHeight);
                    final Rect cropRect = new Rect(cropLeft, cropTop, cropRight, cropBottom);
                    // Runs on a separate thread so that copying, compressing and writing the
                    // picture do not block the UI thread.
                    Runnable saveTask = new Runnable() {
                        @Override
                        public void run() {
                            Bitmap outputBitmap = Bitmap.createBitmap(cropRect.width(), cropRect.height(), Bitmap.Config.ARGB_8888);
                            Canvas outputCanvas = new Canvas(outputBitmap);
                            outputCanvas.drawBitmap(scaledBitmap, cropRect, new Rect(0, 0, cropRect.width(), cropRect.height()), null);
                            boolean written = false;
                            try {
                                String filePath = LinkStore.getBackgroundPath(SkinCustomizerActivity.this);
                                FileOutputStream outputStream = new FileOutputStream(filePath);
                                // Writes the crop as JPEG at quality 80 to the path given by
                                // LinkStore. Any failure here is swallowed, and the UI is still
                                // restored below. The skin then keeps its background.
                                outputBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                                outputStream.flush();
                                outputStream.close();
                                written = true;
                            } catch (Exception e) {
                            }
                            final boolean saved = written;
                            // View changes must happen on the UI thread, so restoring the editor
                            // is posted through handler, which onCreate created on the main
                            // thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (saved) {
                                        // After a write succeeds, background index 0 is stored and
                                        // the preview repaints. A failed write leaves the
                                        // background index unchanged.
                                        bgImageSeek.setProgress(0);
                                        storeImageProgress();
                                    }
                                    // Undoes the saving state set after the thread starts. The
                                    // crop editor then closes back to the image picker content.
                                    findViewById(R.id.savingTv).setVisibility(View.GONE);
                                    okBtn.setVisibility(View.VISIBLE);
                                    cancelBtn.setVisibility(View.VISIBLE);
                                    rightLine.setVisibility(View.VISIBLE);
                                    bottomLine.setVisibility(View.VISIBLE);
                                    bmpPickerEdit.setVisibility(View.GONE);
                                    bmpPickerContent.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    };
                    // The thread is started before the saving message is shown and the handles and
                    // buttons are hidden. The restore code is posted through handler, and the UI
                    // thread is busy running this handler until it returns, so the restore still
                    // runs after these changes.
                    Thread saveThread = new Thread(saveTask);
                    saveThread.start();
                    findViewById(R.id.savingTv).setVisibility(View.VISIBLE);
                    rightLine.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);
                    okBtn.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        });
        // Cancel closes the crop editor without writing anything. The picked bitmap stays in
        // sampleBmp.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bmpPickerEdit.setVisibility(View.GONE);
                bmpPickerContent.setVisibility(View.VISIBLE);
            }
        });
        // Computed last in onCreate. Both are used only after a file is picked and a drag has
        // started, both later than this point.
        defaultSize = TabStartService.dpToPx(LinkStore.getDensityDpi(this), 250.0F);
        targetSize = defaultSize;
        handleMargin = TabStartService.dpToPx(LinkStore.getDensityDpi(this), 20.0F);
    }

    /**
     * Fits a box of the view's aspect ratio inside the image as displayed, centred in the view,
     * and returns it in view pixels. The smaller of viewW/imgW and viewH/imgH chooses the branch.
     * For a 500x500 view and a 1000x500 image, wScale 0.5 is below hScale 1, so scaledH is 250 and
     * scaledW is 1 * 250 = 250. Both offsets are then 125, and the result is
     * Rect(125,125,375,375).
     */
    public final Rect fitRect(float viewW, float viewH, float imgW, float imgH) {
        float wScale = viewW / imgW;
        float hScale = viewH / imgH;
        float aspect = viewW / viewH;
        float scaledW, scaledH;
        if (wScale < hScale) {
            scaledH = imgH * wScale;
            scaledW = aspect * scaledH;
        } else {
            scaledW = imgW * hScale;
            scaledH = scaledW * aspect;
        }
        float offsetX = (viewW - scaledW) / 2;
        float offsetY = (viewH - scaledH) / 2;
        float cropLeft = offsetX;
        // viewH - (scaledH + offsetY) simplifies to offsetY, so the box is centred vertically in
        // the same way as it is horizontally.
        float cropTop = (viewH - (scaledH + offsetY));
        float cropRight = scaledW + offsetX;
        float cropBottom = (viewH - offsetY);
        return new Rect((int) cropLeft, (int) cropTop, (int) cropRight, (int) cropBottom);
    }

    /**
     * Multiplies each edge by the factor and truncates toward zero, so a left edge of 62 with
     * factor 1.5 becomes 93.
     */
    public final Rect scaleRect(Rect rect, float factor) {
        return new Rect((int) (rect.left * factor), (int) (rect.top * factor),
                (int) (rect.right * factor), (int) (factor * rect.bottom));
    }

    /**
     * Returns the larger of imgW/viewW and imgH/viewH, meaning the side that limits the fit. For a
     * 500x500 view and a 500x1000 image, widthScale is 1 and 1 * 500 < 1000, so it returns 1000 /
     * 500 = 2.
     */
    public final float computeScale(float viewW, float viewH, float imgW, float imgH) {
        float widthScale = imgW / viewW;
        return widthScale * viewH < imgH ? imgH / viewH : widthScale;
    }

    /**
     * Uses red, green and blue as two upper-case hex digits each and leaves alpha out. Red 255,
     * green 128 and blue 0 give "#FF8000".
     */
    public final String toHexColor(int color) {
        return "#" + String.format("%02X", Color.red(color))
                + String.format("%02X", Color.green(color))
                + String.format("%02X", Color.blue(color));
    }


    /**
     * Receives the file chosen in FileDialog. It decodes the file as ARGB_8888, shows it in
     * sampleBmp, places the crop box and handles with fitRect, and opens the crop editor in place
     * of the image picker content. An IOException while opening or reading leaves the editor
     * closed.
     */
    public FileDialog.FileSelectListener fileSelectedListener = new FileDialog.FileSelectListener() {
        @Override
        public void onFileSelected(File file) {
            // Recorded before decoding, so the next dialog opens in this folder even when this
            // file fails to load.
            lastDirectory = file.getParent();
            String filePath = file.getAbsolutePath();
            File imageFile = new File(filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                FileInputStream input = new FileInputStream(imageFile);
                Bitmap decoded = BitmapFactory.decodeStream(input, null, options);
                input.close();
                // A file that is no image decodes to null and leaves the editor closed.
                if (decoded == null) return;
                sampleBmp.setImageBitmap(decoded);
                int imgW = decoded.getWidth();
                int imgH = decoded.getHeight();
                // The box is fitted to a defaultSize by targetSize area, both 250dp, and takes its
                // initial size and left and top margins from the result.
                Rect fitted = fitRect(defaultSize, targetSize, imgW, imgH);
                centerLayoutParams.width = fitted.right - fitted.left;
                centerLayoutParams.height = fitted.bottom - fitted.top;
                centerLayoutParams.setMargins(fitted.left, fitted.top, -1, -1);
                // Each handle sits handleMargin before the box's right or bottom edge. The touch
                // listeners keep this same offset when they move the handles.
                rightLayoutParams.setMargins(fitted.right - handleMargin, 0, -1, -1);
                bottomLayoutParams.setMargins(0, fitted.bottom - handleMargin, -1, -1);
                bmpPickerEdit.setVisibility(View.VISIBLE);
                bmpPickerContent.setVisibility(View.GONE);
            } catch (IOException e) {
            }
        }
    };

    /**
     * Builds an ARGB colour from the four bars, shows it and its hex text in the sample swatch,
     * and writes it into the skin field chosen by the slot in sampleView's tag. It then repaints
     * the preview with slices rebuilt.
     */
    public void applyColorFromSeekBars() {
        int a = alphaSeek.getProgress();
        int r = redSeek.getProgress();
        int g = greenSeek.getProgress();
        int b = blueSeek.getProgress();
        int newColor = Color.argb(a, r, g, b);
        sampleView.setBackgroundColor(newColor);
        sampleView.setText(toHexColor(newColor));
        sampleView.requestLayout();
        // The == comparison works because enum constants are single instances. A tag that matches
        // no slot updates only the swatch before the repaint.
        if (sampleView.getTag() == ColorSlot.textColor) {

            skin.textColor = newColor;
        } else if (sampleView.getTag() == ColorSlot.primary_shadow) {
            skin.primaryShadowColor = newColor;
        } else if (sampleView.getTag() == ColorSlot.tabTextColor) {
            skin.tabTextColor = newColor;
        } else if (sampleView.getTag() == ColorSlot.secondary_shadow) {
            skin.secondaryShadowColor = newColor;
        } else if (sampleView.getTag() == ColorSlot.panelBackColor) {
            skin.baseColor = newColor;
        } else if (sampleView.getTag() == ColorSlot.panelBaseBackColor) {
            skin.accentColor = newColor;
        } else if (sampleView.getTag() == ColorSlot.cmdColor) {
            skin.cmdColor = newColor;
        } else if (sampleView.getTag() == ColorSlot.homeActionColor) {
            skin.homeActionColor = newColor;
        }
        refreshSkinPreview(true);
    }

    /**
     * Copies all five image bars into the skin, whichever bar changed, and repaints with slices
     * rebuilt.
     */
    public void storeImageProgress() {
        skin.backgroundIndex = bgImageSeek.getProgress();
        skin.overlayIndex = conImageSeek.getProgress();
        skin.frameIndex = frmSeek.getProgress();
        skin.trimIndex = trimSeek.getProgress();
        // trimIndex and trimModeIndex both take trimSeek's value.
        skin.trimModeIndex = trimSeek.getProgress();
        skin.cutIndex = cutSeek.getProgress();
        refreshSkinPreview(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Recreates the editor when the stored language differs from the one recorded in the static
     * lastLanguage, so resources reload. On the first run it only records the value.
     */
    @Override
    public void onResume() {
        super.onResume();
        String currentLanguage = LinkStore.getLanguage(this, "");
        if (!currentLanguage.equals(lastLanguage)) {
            if (lastLanguage != null) {
                finish();
                Intent intent = new Intent(this, SkinCustomizerActivity.class);
                startActivity(intent);
            }
            lastLanguage = currentLanguage;
        }
        // This also runs on the first resume straight after onCreate, and it keeps the existing
        // slices because regenSlices is false.
        refreshSkinPreview(false);
    }

    /**
     * Any pause but the storage permission dialog's closes the editor. Unsaved edits are dropped
     * here without the confirmation that confirmExit shows.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!permissionRequested)
            finish();
    }

    /**
     * Copies the three opacity bars into alphaMin, alphaMid and alphaMax, then repaints with
     * slices rebuilt so that the panel backgrounds reflect them.
     */
    public void applyTransparencyFromSeekBars() {
       skin.alphaMin =
                startOpacitySeek.getProgress();
        skin.alphaMid =
                midOpacitySeek.getProgress();
        skin.alphaMax =
                endOpacitySeek.getProgress();
        refreshSkinPreview(true);
    }

    /**
     * Enables each arrow only when its bar can still move that way and shows the nullarrow image
     * on disabled ones. A bar at progress 0 therefore shows a blank left arrow and an active right
     * arrow.
     */
    public final void updateArrowButtons() {
        Drawable leftArrow = getResources().getDrawable(R.drawable.leftarrow);

        Drawable rightArrow = getResources().getDrawable(R.drawable.rightarrow);

        Drawable nullArrow = getResources().getDrawable(R.drawable.nullarrow);

        bgRightBtn.setEnabled(bgImageSeek.getProgress() < bgImageSeek.getMax());
        bgRightBtn.setImageDrawable(bgRightBtn.isEnabled() ? rightArrow : nullArrow);

        bgLeftBtn.setEnabled(bgImageSeek.getProgress() > 0);
        bgLeftBtn.setImageDrawable(bgLeftBtn.isEnabled() ? leftArrow : nullArrow);

        conRightBtn.setEnabled(conImageSeek.getProgress() < conImageSeek.getMax());
        conRightBtn.setImageDrawable(conRightBtn.isEnabled() ? rightArrow : nullArrow);

        conLeftBtn.setEnabled(conImageSeek.getProgress() > 0);
        conLeftBtn.setImageDrawable(conLeftBtn.isEnabled() ? leftArrow : nullArrow);

        frmRightBtn.setEnabled(frmSeek.getProgress() < frmSeek.getMax());
        frmRightBtn.setImageDrawable(frmRightBtn.isEnabled() ? rightArrow : nullArrow);

        frmLeftBtn.setEnabled(frmSeek.getProgress() > 0);
        frmLeftBtn.setImageDrawable(frmLeftBtn.isEnabled() ? leftArrow : nullArrow);

        trimRightBtn.setEnabled(trimSeek.getProgress() < trimSeek.getMax());
        trimRightBtn.setImageDrawable(trimRightBtn.isEnabled() ? rightArrow : nullArrow);

        trimLeftBtn.setEnabled(trimSeek.getProgress() > 0);
        trimLeftBtn.setImageDrawable(trimLeftBtn.isEnabled() ? leftArrow : nullArrow);

        cutRightBtn.setEnabled(cutSeek.getProgress() < cutSeek.getMax());
        cutRightBtn.setImageDrawable(cutRightBtn.isEnabled() ? rightArrow : nullArrow);

        cutLeftBtn.setEnabled(cutSeek.getProgress() > 0);
        cutLeftBtn.setImageDrawable(cutLeftBtn.isEnabled() ? leftArrow : nullArrow);
    }

    /**
     * Names the skin colour the picker is bound to. showColorEditor stores it in sampleView's tag
     * and applyColorFromSeekBars maps it back to the matching WallpaperStyle field.
     */
    public enum ColorSlot {
        textColor,
        primary_shadow,
        tabTextColor,
        secondary_shadow,
        panelBackColor,
        panelBaseBackColor,
        cmdColor,
        homeActionColor
    }


}

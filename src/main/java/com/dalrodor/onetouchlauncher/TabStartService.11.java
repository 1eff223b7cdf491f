package com.dalrodor.onetouchlauncher;

import a.e.d.e;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import app.tabs.LinkStore;
import app.tabs.WallpaperStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TabStartService extends Service {

    /**
     * The screenshot callback uses this as its Context. It must be non-null by the time a capture
     * completes.
     */
    public static TabStartService instance = null;
    public static View overlayView;
    public static ArrayList<LinkStore.ContactItem> clipboardShortcuts;
    public static Intent savedIntent;
    public static int savedCode = -1;
    public static Camera.Parameters cameraParameters;
    public ImageButton primaryButton;
    public MediaProjectionManager mediaProjectionManager;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    public ImageReader imageReader;
    public ImageButton secondaryButton;
    public ImageButton extraButton;
    public ImageButton firstPopupButton;
    public ImageButton secondPopupButton;
    public Drawable defaultLinkIcon;
    public Drawable defaultFolderIcon;
    public Drawable baseIcon;
    public LinearLayout commandLayout;
    public ImageButton actionButton;
    public Drawable toggleOnIcon;
    public Drawable toggleOffIcon;
    public Drawable activeIcon;
    public CommandItem currentCommand;
    public Drawable inactiveIcon;
    public CommandItem pendingCommand;
    public int anchorX;
    public int anchorY;
    public Drawable enabledIcon;
    public CommandItem lastCommand;
    public Drawable disabledIcon;
    public Drawable highlightIcon;
    public LayoutInflater layoutInflater;
    public Handler handler;
    public PackageManager packageManager;
    public RelativeLayout dragLayout;
    public int screenWidth;
    public Timer timer;
    public int screenHeight;
    public TimerTask timerTask;
    public Drawable normalIcon;
    public ArrayList<CommandItem> buttonItems;
    public boolean enabled = true;
    public boolean expanded = false;
    public boolean active = true;
    public boolean saveToSdCard = false;
    public ImageButton[] slotButtons = new ImageButton[6];
    public int currentPage = 0;
    public LinkStore.ContactItem draggedCommand = null;
    public LinkStore.Group selectedGroup = null;
    public WallpaperStyle iconConfig = null;
    public boolean longPressed = false;
    public long delayMillis = 200L;
    public int defaultSize = 120;
    public int offset = 0;
    public ImageButton orientationButton = null;
    public ImageButton settingButton = null;
    public ImageButton calculatorButton = null;
    public ImageButton calendarButton = null;
    public ImageButton cameraButton = null;
    public ImageButton ringVolumeButton = null;
    public ImageButton mediaVolumeButton = null;
    public ImageButton flashLightButton = null;
    public ImageButton wifiButton = null;
    public ImageButton hotspotButton = null;
    public ImageButton bluetoothButton = null;
    public ImageButton mobileDataButton = null;
    public ImageButton brightnessButton = null;
    public ImageButton flightModeButton = null;
    public ImageButton locationButton = null;
    public ImageButton screenOffButton = null;
    public ImageButton screenshotButton = null;
    public ImageButton voiceAssistantButton = null;
    public int columnCount = 3;
    public boolean isCapturing = false;


    public class LinksAdapter extends BaseAdapter {

        public class LinkViewHolder {
            public TextView labelView;
            public ImageView iconView;
        }

        public LinksAdapter() {

        }

        @Override
        public int getCount() {
            // A null list reports zero rows. getItem and getView assume a non-null list and are
            // only reached when the count is positive.
            return clipboardShortcuts == null ? 0 : clipboardShortcuts.size();
        }

        @Override
        public Object getItem(int i) {
            return clipboardShortcuts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final LinkStore.ContactItem contactItem = clipboardShortcuts.get(i);

            View cur = convertView;
            LinkViewHolder holder = null;
            if (cur == null) {
                cur = TabStartService.this.layoutInflater.inflate(R.layout.linkcell, null);
                holder = new LinkViewHolder();
                holder.labelView = (TextView) cur.findViewById(R.id.label);
                holder.iconView = (ImageView) cur.findViewById(R.id.imgIcon);
                cur.setTag(holder);
            } else {
                holder = (LinkViewHolder) cur.getTag();
            }

            // iconConfig must be set before any cell is bound. Its colours are applied on every
            // bind because recycled cells are reused.
            holder.labelView.setTextColor(TabStartService.this.iconConfig.colorStart);
            holder.labelView.setShadowLayer(3, 3, 3, TabStartService.this.iconConfig.colorStartAlt);

            // Image files show their own content as the icon
            boolean iconSet = false;
            // The extension check is case-insensitive and covers only .png, .jpg and .gif. Other
            // image names such as .jpeg fall through to the package or type icons.
            if (contactItem.path.toLowerCase().endsWith(".png") ||
                    contactItem.path.toLowerCase().endsWith(".jpg") ||
                    contactItem.path.toLowerCase().endsWith(".gif")) {
                try {
                    int padding = TabStartService.this.dpToPx(32.0F);
                    Drawable drawable = LinkStore.loadImage(contactItem.path, padding);
                    holder.iconView.setImageDrawable(drawable);
                    iconSet = true;
                } catch (Exception e) {
                    // On failure the icon view is left as it was, so a recycled cell keeps its
                    // previous image until the fallbacks below run.
                    e.getMessage();
                }
            }

            if (!iconSet) {
                // An empty packageName selects a stock icon by item kind: link, folder, or base.
                if (contactItem.packageName.isEmpty()) {
                    if (LinkStore.isLink(contactItem)) {
                        holder.iconView.setImageDrawable(defaultLinkIcon);
                    } else if (LinkStore.isFolder(contactItem)) {
                        holder.iconView.setImageDrawable(defaultFolderIcon);
                    } else {
                        holder.iconView.setImageDrawable(TabStartService.this.baseIcon);
                    }
                } else {
                    try {
                        // An uninstalled package makes getPackageInfo throw. The exception is
                        // swallowed, so the icon view keeps whatever it showed before.
                        PackageInfo pkg = TabStartService.this.packageManager.getPackageInfo(contactItem.packageName, 0);
                        if (pkg != null) {
                            Drawable pkgIcon = LinkStore.getPackageIcon(pkg);
                            if (pkgIcon != null) {
                                holder.iconView.setImageDrawable(pkgIcon);
                            } else {
                                holder.iconView.setImageDrawable(defaultLinkIcon);
                            }
                        } else {
                            if (LinkStore.isLink(contactItem)) {
                                LinkViewHolder holder2 = holder;
                                holder2.iconView.setImageDrawable(defaultLinkIcon);
                            } else {
                                LinkViewHolder holder3 = holder;
                                if (LinkStore.isFolder(contactItem)) {
                                    holder3.iconView.setImageDrawable(defaultFolderIcon);
                                } else {
                                    holder3.iconView.setImageDrawable(TabStartService.this.baseIcon);
                                }
                            }
                        }

                    } catch (Exception e2) {
                        e2.getMessage();
                    }
                }
            }

            holder.iconView.invalidate();
            holder.labelView.setText(contactItem.label);

            // Listeners are reattached on every bind so that a recycled cell acts on the item it
            // currently shows.
            cur.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabStartService.launchFile(TabStartService.this, contactItem);

                    TabStartService.this.updateOverlayPosition();
                }
            });

            cur.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int[] iArr = new int[2];
                    v.getLocationOnScreen(iArr);

                    // Anchor the popup below the horizontal center of the pressed cell
                    TabStartService.this.anchorX = iArr[0] + (v.getWidth() / 2);
                    TabStartService.this.anchorY = iArr[1] + v.getHeight();
                    TabStartService.this.draggedCommand = contactItem;
                    // The popup buttons' tags and backgrounds are cleared so that no state from an
                    // earlier long press carries into the new popup.
                    TabStartService.this.firstPopupButton.setTag(null);
                    TabStartService.this.secondPopupButton.setTag(null);
                    TabStartService.this.firstPopupButton.setBackgroundDrawable(null);
                    TabStartService.this.secondPopupButton.setBackgroundDrawable(null);
                    vibrateIfEnabled();
                    TabStartService.this.showPopupPanel();
                    // Returning true consumes the long press, so the click listener does not also
                    // launch the item.
                    return true;
                }
            });
            return cur;
        }
    }


    @TargetApi(21)
    public class ScreenshotListener implements ImageReader.OnImageAvailableListener {
        public ScreenshotListener() {
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            // Overlay visibility is restored through the handler rather than directly from this
            // reader callback.
            TabStartService.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    TabStartService.overlayView.setVisibility(View.VISIBLE);
                }
            });
            // The projection and virtual display are torn down on the first available image, so
            // each projection yields a single frame.
            if (TabStartService.this.mediaProjection != null) {
                TabStartService.this.mediaProjection.stop();
                TabStartService.this.mediaProjection = null;
            }
            if (TabStartService.this.virtualDisplay != null) {
                TabStartService.this.virtualDisplay.release();
                TabStartService.this.virtualDisplay = null;
            }
            if (TabStartService.this.mediaProjectionManager != null) {
                TabStartService.this.mediaProjectionManager = null;
            }
            // Allow file:// URIs in the notification intent
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    Class.forName("android.os.StrictMode").getMethod("disableDeathOnFileUriExposure", new Class[0]).invoke(null, new Object[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            boolean saveToSDCard = TabStartService.this.saveToSdCard;
            // The permission check only runs when saving to the SD card. App-specific storage
            // needs no check. A result of 0 lets the capture proceed.
            if (!saveToSDCard || a.e.e.a.a(TabStartService.instance, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                // isCapturing is cleared at the end of the finally block below and in the denied
                // branch. A frame that arrives while it is false is not acquired or saved.
                if (TabStartService.this.isCapturing) {
                    String fileName = TabStartService.this.getString(R.string.app_name);
                    // File names have one-second resolution. A second capture within the same
                    // second overwrites the earlier file.
                    String dateString = DateFormat.format("yy-MM-dd HH:mm:ss", new Date()).toString();
                    File innerFolder = new File(new StringBuilder().append(saveToSDCard ?
                            Environment.getExternalStorageDirectory() : TabStartService.this.getExternalFilesDir(null).getPath()).append(File.separator).append(fileName).toString());
                    if (!innerFolder.exists()) {
                        // mkdir creates only the last directory level and its result is ignored. A
                        // failure surfaces when the output stream is opened, which the catch below
                        // absorbs.
                        innerFolder.mkdir();
                    }
                    String screenshotName = innerFolder.getAbsolutePath() + "/" + dateString + ".png";
                    Bitmap bitmap = null;
                    FileOutputStream fOut = null;
                    Image image = null;
                    try {
                        image = TabStartService.this.imageReader.acquireLatestImage();
                        if (image != null) {
                            final Image.Plane[] planes = image.getPlanes();
                            ByteBuffer buffer = planes[0].getBuffer();
                            int pixelStride = planes[0].getPixelStride();
                            // Each row in the buffer is rowStride bytes, which can exceed
                            // screenWidth * pixelStride. For example, width 1080, pixelStride 4
                            // and rowStride 4352 give rowPadding 32 bytes, or 8 extra pixels per
                            // row.
                            int rowPadding = planes[0].getRowStride() - (TabStartService.this.screenWidth * pixelStride);
                            // The bitmap is widened by the padding, in pixels, so that its byte
                            // size matches the buffer for copyPixelsFromBuffer. In the example
                            // above it is 1088 pixels wide. This only lines up when the bitmap's 4
                            // bytes per pixel equals pixelStride.
                            bitmap = Bitmap.createBitmap(TabStartService.this.screenWidth + (rowPadding / pixelStride), TabStartService.this.screenHeight, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(buffer);
                            fOut = new FileOutputStream(screenshotName);
                            // PNG is lossless, so the quality value 100 has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (fOut != null) {
                            try {
                                fOut.close();
                            } catch (IOException ioex) {
                                ioex.printStackTrace();
                            }

                        }
                        if (bitmap != null) {
                            // The bitmap is recycled only after compress has finished writing it
                            // to the stream.
                            bitmap.recycle();
                        }
                        if (image != null) {
                            // Closing the image returns its buffer to the ImageReader.
                            // acquireLatestImage can only hand out a limited number of open
                            // images.
                            image.close();
                        }

                        // This block runs whether or not an image was actually written.
                        Uri screenshotUri;
                        if (saveToSDCard) {
                            ContentValues values = new ContentValues();
                            values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                            values.put("mime_type", "image/png");
                            values.put("_data", screenshotName);
                            // The file is registered with MediaStore by its path. insert returns
                            // null on failure, and then no notification is posted.
                            screenshotUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            screenshotUri = Uri.fromFile(new File(screenshotName));
                        }

                        if (screenshotUri != null) {
                            Intent screenshotIntent;
                            if (saveToSDCard) {
                                screenshotIntent = new Intent(Intent.ACTION_VIEW, screenshotUri);
                            } else {
                                screenshotIntent = new Intent()
                                        .setAction(Intent.ACTION_VIEW)
                                        .setDataAndType(screenshotUri, "image/*");
                            }
                            NotificationManager notificationManager =
                                    (NotificationManager) TabStartService.instance.getSystemService(
                                            Context.NOTIFICATION_SERVICE);
                            // The request code and the notification id are both 9998, so each new
                            // screenshot notification replaces the previous one. FLAG_ONE_SHOT
                            // lets the tap intent fire only once.
                            PendingIntent contentIntent = PendingIntent.getActivity(
                                    TabStartService.instance, 9998, screenshotIntent, PendingIntent.FLAG_ONE_SHOT);

                            String channelId = "Screenshot done notice";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                // Creating a channel that already exists leaves it unchanged, so
                                // this is repeated on every capture. The id must stay equal to the
                                // string assigned at 383.
                                NotificationChannel channel = new NotificationChannel(channelId, channelId, importance);
                                channel.setDescription(channelId);
                                channel.enableLights(false);
                                channel.enableVibration(false);
                                notificationManager.createNotificationChannel(channel);
                            }

                            e builder = new e(TabStartService.this);
                            builder.b(TabStartService.this.getString(R.string.screen_captured));
                            builder.a(screenshotUri.toString());
                            builder.N.icon = R.drawable.screenshot_w;
                            builder.f = contentIntent;
                            builder.a(true);
                            builder.I = "Screenshot done notice";

                            notificationManager.notify(9998,
                                    builder.a());
                        }

                        TabStartService.this.isCapturing = false;
                    }


                }
            } else {
                Toast.makeText(instance, getString(R.string.remind_write_external_storage_permission), Toast.LENGTH_SHORT).show();
                TabStartService.this.isCapturing = false;
            }
        }
    }

    public enum CommandGroup {
        getAll,
        getCmdGridCommands,
        getSettingContextCommands
    }


    public enum CommandType {
        orientation,
        textAssistant,
        voiceAssistant,
        flashLight,
        ringVolume,
        mediaVolume,
        calculator,
        calendar,
        screenOff,
        camera,
        setting,
        screenshot,
        notification,
        wifi,
        hotspot,
        bluetooth,
        flighmode,
        mobiledata,
        location,
        powermenu,
        brightness
    }

    /**
     * Being an inner class, each CommandItem holds a reference to the service that created it.
     */
    public class CommandItem {
        public Drawable icon = null;
        public String label = "Command";
        public CommandType type;

        public CommandItem(String label, Drawable icon, CommandType type) {
            this.label = label;
            this.icon = icon;
            this.type = type;
        }
    }

    public class CommandGridAdapter extends BaseAdapter {

        public CommandGridAdapter(Context paramContext) {
        }

        @Override
        public int getCount() {
            if (TabStartService.this.buttonItems == null) {
                return 0;
            }
            return TabStartService.this.buttonItems.size();
        }

        @Override
        public Object getItem(int position) {
            return TabStartService.this.buttonItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup paramViewGroup) {
            // getView ignores convertView and returns one shared, prebuilt button per command
            // type. buttonItems must only hold types that have a case here; any other type yields
            // null.
            switch (TabStartService.this.buttonItems.get(position).type) {
                default:
                    return null;
                case orientation:
                    return TabStartService.this.orientationButton;
                case voiceAssistant:
                    return TabStartService.this.voiceAssistantButton;
                case flashLight:
                    return TabStartService.this.flashLightButton;
                case ringVolume:
                    return TabStartService.this.ringVolumeButton;
                case mediaVolume:
                    return TabStartService.this.mediaVolumeButton;
                case calculator:
                    return TabStartService.this.calculatorButton;
                case calendar:
                    return TabStartService.this.calendarButton;
                case screenOff:
                    return TabStartService.this.screenOffButton;
                case camera:
                    return TabStartService.this.cameraButton;
                case setting:
                    return TabStartService.this.settingButton;
                case screenshot:
                    return TabStartService.this.screenshotButton;
                case wifi:
                    return TabStartService.this.wifiButton;
                case hotspot:
                    return TabStartService.this.hotspotButton;
                case bluetooth:
                    return TabStartService.this.bluetoothButton;
                case flighmode:
                    return TabStartService.this.flightModeButton;
                case mobiledata:
                    return TabStartService.this.mobileDataButton;
                case location:
                    return TabStartService.this.locationButton;
                case brightness:
                    return TabStartService.this.brightnessButton;
            }
        }
    }
}

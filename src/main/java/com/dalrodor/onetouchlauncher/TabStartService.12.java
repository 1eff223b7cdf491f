package com.dalrodor.onetouchlauncher;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import app.tabs.TabGroup;
import app.tabs.WallpaperStyle;
import app.tabs.LinkStore;
import java.util.ArrayList;

public class TabStartService extends Service {
    public static TabStartService instance = null;

    public static ArrayList<LinkStore.LinkItem> clipboardItems = null;

    public boolean verticalLayout = true;

    public static int lastOrientation = -1;

    public boolean commandsEnabled = true;

    public int iconSize2 = 120;

    public int cornerHeight = 130;


    // 布局
    public LinearLayout panelLayout;
    public ImageButton backIcon;
    public GridView contactGrid;
    public WallpaperStyle wallpaperStyle = null;
    public int leftOffset = 0;

    public ImageButton assistantButton = null;

    public Drawable baseIcon,defaultIcon,fallbackIcon;
    public Drawable currentDrawable;
    public Drawable iconDrawableFive,extraDrawable,iconDrawableSix;
    public Drawable handleDrawable,handleDrawableAlt;

    // Selected item (Drag and hold)
    public LinkStore.NotificationItem draggedItem = null;
    public LinkStore.AppEntry configItem = null;
    public LinkStore.LinkItem appItem = null;


    public Runnable pendingRunnable;


    public LayoutInflater layoutInflater;
    public PackageManager packageManager;

    public ArrayList<TabGroup> appItems ;

    public PageTimerTask bottomSlot, farTopSlot;
    public PageTimerTask bluetoothCommand;
    public RelativeLayout overlayLayout;


    public int dragCount, dragIndex;

    public int iconSize;
    public int rotationFive = 0;
    public int rotationSix = 0;

    public int selectedIndex2 = -1;

    // 屏幕锁定模式
    public enum ScreenLockMode {
        screenoff, screenshield, nothing
    }

    // 长按操作
    public enum LongPressAction {
        donothing, thisapp, alarm, pin, shield, home, move
    }

    // 应用背景模式
    public enum BackgroundMode {
        undefined, black, transparent
    }

    // Application type
    public enum PreferredAppType {
        calculator, calendar, camera
    }


    public RelativeLayout.LayoutParams panelParams;

    public boolean enabled = true;

    public boolean isLocked = false;

    public boolean dismissOnTap = false;

    public int pageIndex = 0;

    public ImageButton bluetoothButton;

    public RelativeLayout mainLayout;

    public ImageButton thirdNotificationButton, bluetoothToggleButton, firstNotificationButton, secondNotificationButton;

    public ImageButton menuButton, linkActionButton, actionAppInfoIcon, actionLaunchIcon, actionUninstallAppIcon, actionChangeGroupIcon;

    public long screenshotDelay;
    /**
     * Six seconds, in milliseconds.
     */
    public long autoHideDelay = 1000 * 6;

    public long lastBreathMillis = 0;



    /**
     * Grid of one app group from LinkStore.appGroups. Tapping an entry launches it, and a long
     * press opens the top panel for that entry.
     */
    public class AppGridAdapter extends BaseAdapter {
        public int groupIndex;


        public AppGridAdapter(int groupIndex) {

            this.groupIndex = groupIndex;
        }

        @Override
        public int getCount() {
            try {

                if (LinkStore.appGroups[groupIndex] == null) return 0;
                // 第一页的自定义拨号器占位
                return groupIndex == 0
                        ? LinkStore.appGroups[groupIndex].size() + 1
                        : LinkStore.appGroups[groupIndex].size();
            } catch (Exception ignore) {
           // Any failure here, such as appGroups being null or groupIndex outside the array, shows
           // an empty grid instead of crashing the adapter.
           return 0;
            }

        }

        @Override
        public Object getItem(int position) {

            return LinkStore.appGroups[groupIndex].get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AppHolder holder;
            if (convertView == null) {
                // The cell layout follows verticalLayout only at inflation time. The text label is
                // filled only in the vertical layout.
                int layout =verticalLayout ?  R.layout.appcell_vertical : R.layout.appcell ;
                convertView = layoutInflater.inflate(layout, parent,false);
                holder = new AppHolder();
                holder.label = convertView.findViewById(R.id.label);
                holder.icon = convertView.findViewById(R.id.imgIcon);
                convertView.setTag(holder);
            } else {
                holder = (AppHolder) convertView.getTag();
            }
            holder.label.setTextColor(wallpaperStyle.colorStart);
            holder.label.setShadowLayer(3, 3, 3, wallpaperStyle.colorStartAlt);
            // The dialer is always the last cell of group 0, after every stored entry.
            if (groupIndex == 0 && position == getCount() - 1) {
                // 第一页最后一格：拨号器
                if(verticalLayout) holder.label.setText("Phone");
                holder.icon.setImageDrawable(instance.getResources().getDrawable(R.drawable.dialer5));
                // Listeners are set on every bind because convertView is recycled; a stale
                // listener would act on whichever item last used the view.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starting an activity from a Service context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        instance.startActivity(new Intent(Intent.ACTION_DIAL).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        updateOverlayPosition();
                    }

                });
            } else {
                final LinkStore.AppEntry item = LinkStore.appGroups[groupIndex].get(position);
                if(verticalLayout) holder.label.setText(item.name);
                holder.icon.setImageDrawable(LinkStore.getAppIcon(item.icon));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An entry with no intent ignores the tap and leaves the overlay where it
                        // is.
                        Intent intent = item.intent;
                        if (null != intent) {
                            try {
                                // FLAG_ACTIVITY_NEW_TASK is required because the context is a
                                // Service. A failed launch only shows a toast, and the overlay is
                                // still repositioned.
                                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } catch (Exception e) {
                                e.getMessage();
                                Toast.makeText(instance, item.label + " "
                                        + getString(R.string.fail_to_launch_notice), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            updateOverlayPosition();
                        }
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        ImageView i = v.findViewById(R.id.imgIcon);
                        int[] location = new int[2];
                        i.getLocationOnScreen(location);
                        // The panel is anchored at the icon's horizontal centre and bottom edge,
                        // in screen coordinates.
                        dragCount = location[0] + i.getWidth() / 2;
                        dragIndex = location[1] + i.getHeight();
                        configItem = item;
                        // The tags and backgrounds of the action buttons are cleared so no
                        // highlight from an earlier long press carries over to this item.
                        actionAppInfoIcon.setTag(null);
                        actionLaunchIcon.setTag(null);
                        actionUninstallAppIcon.setTag(null);
                        actionChangeGroupIcon.setTag(null);
                        actionLaunchIcon.setBackgroundDrawable(null);
                        actionAppInfoIcon.setBackgroundDrawable(null);
                        actionUninstallAppIcon.setBackgroundDrawable(null);
                        actionChangeGroupIcon.setBackgroundDrawable(null);

                        vibrateIfEnabled();
                        showTopPanel();

                        return true;
                    }
                });
            }
            return convertView;

        }

        public class AppHolder {
            public TextView label;
            public ImageView icon;
        }
    }



    /**
     * Row of tab groups. Tapping one selects it by position and refreshes the grids.
     */
    public class TabAdapter extends BaseAdapter {

        public final int padding = dpToPx(4.0F);

        @Override
        public int getCount() {

            return appItems == null ? 0 : appItems.size();

        }

        @Override
        public Object getItem(int position) {

            return appItems.get(position);

        }

        @Override
        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TabGroup curEntry = appItems.get(position);

            TabHolder holder;

            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.tabcell, parent, false);
                holder = new TabHolder();
                holder.label = convertView.findViewById(R.id.label);

                // The label gets 3/4 of the cell width and the icon gets 1/4. The padding is
                // removed first unless locked. For example, with rotationFive 200 and padding 10,
                // the label is 142 and the icon 47. These sizes are set only when a cell is
                // inflated, so recycled cells keep the sizes from when they were created.
                setLayoutSize(holder.label.getLayoutParams(),
                        (int) (1.0f * 3 / 4 * (rotationFive - (isLocked ? 0 : padding))),
                        rotationSix);

                holder.icon = convertView.findViewById(R.id.imgIcon);
                setLayoutSize(holder.icon.getLayoutParams(),
                        (int) (1.0f * 1 / 4 * (rotationFive - (isLocked ? 0 : padding))),
                        rotationSix);
                ViewGroup.LayoutParams layout = convertView.getLayoutParams();
                if (layout != null) {

                    setLayoutSize(layout, rotationFive, rotationSix);

                }
                // Unlocked cells are padded on the left, and locked cells on the right.
                convertView.setPadding(isLocked?0:padding,0,isLocked?padding:0,0);
                convertView.setTag(holder);
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.dotted_square2_transparent));

            } else {
                holder = (TabHolder) convertView.getTag();
            }

            holder.label.setText(curEntry.summary);
            holder.label.setMaxLines(1);
            holder.icon.setImageDrawable(curEntry.icon);
            holder.label.setTextColor(wallpaperStyle.colorMidTop);
            holder.label.setShadowLayer(3, 3, 3, wallpaperStyle.colorMidAlt);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Selecting the tab that is already selected does nothing, which avoids
                    // rebuilding the grids.
                    if (position != selectedIndex2) {

                        selectedIndex2 = position;

                        updateTabGrids();

                    }
                }
            });

            return convertView;
        }

        public class TabHolder {
            public TextView label;

            public ImageView icon;
        }
    }

    // 通知栏数据
    public class NotificationAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return MyNotificationListenerService.notifications == null ? 0 : MyNotificationListenerService.notifications.size();

        }

        @Override
        public Object getItem(int position) {

            return MyNotificationListenerService.notifications.get(position);

        }

        @Override
        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final LinkStore.NotificationItem item = (LinkStore.NotificationItem) getItem(position);

            NotificationHolder holder;

            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.notification_cell, null);
                holder = new NotificationHolder();
                holder.label = convertView.findViewById(R.id.label);
                holder.icon = convertView.findViewById(R.id.imgIcon);
                convertView.setTag(holder);

            } else {

                holder = (NotificationHolder) convertView.getTag();
            }
            holder.label.setTextColor(wallpaperStyle.colorStart);
            holder.label.setShadowLayer(3, 3, 3, wallpaperStyle.colorStartAlt);
            holder.icon.setImageDrawable(item.icon);

            holder.label.setText(item.title+" - "+item.text);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // A failed launch is swallowed, and the overlay is repositioned either
                        // way.
                        launchShortcut(TabStartService.this, item);
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                    updateOverlayPosition();
                }
            });


            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // The panel is anchored at the horizontal centre and bottom edge of the whole
                    // row, not of its icon.
                    dragCount = location[0] + v.getWidth() / 2;
                    dragIndex = location[1] + v.getHeight();
                    draggedItem = item;
                    // Every notification action button is reset so the panel opens with no button
                    // marked.
                    firstNotificationButton.setTag(null);
                    secondNotificationButton.setTag(null);
                    thirdNotificationButton.setTag(null);
                    bluetoothToggleButton.setTag(null);
                    firstNotificationButton.setBackgroundDrawable(null);
                    secondNotificationButton.setBackgroundDrawable(null);
                    thirdNotificationButton.setBackgroundDrawable(null);
                    bluetoothToggleButton.setBackgroundDrawable(null);
                    vibrateIfEnabled();
                    showAnchoredPanel();

                    return true;
                }
            });

            return convertView;
        }

        public class NotificationHolder {
            public TextView label;

            public ImageView icon;
        }
    }

    /**
     * List of clipboardItems. It shows a contact photo or default icon for tel/sms links, an app
     * icon when the package resolves, and otherwise an icon picked by url scheme.
     */
    public class LinkAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {

            return clipboardItems == null ? 0 : clipboardItems.size();

        }

        @Override
        public Object getItem(int position) {

            return clipboardItems.get(position);

        }

        @Override
        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LinkStore.LinkItem item = clipboardItems.get(position);

            LinkHolder holder;

            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.linkcell, null);
                holder = new LinkHolder();
                holder.label = convertView.findViewById(R.id.label);
                holder.icon = convertView.findViewById(R.id.imgIcon);
                convertView.setTag(holder);

            } else {

                holder = (LinkHolder) convertView.getTag();
            }
            // Set drawable
            boolean withDrawable = false;
            if (item.url.toLowerCase().startsWith("tel:") || item.url.toLowerCase().startsWith("sms:")) {// Phone/SMS link
                try {
                    // 获取联系人头像
                    int indexQuestionMark = item.url.indexOf(",");
                    // Both "tel:" and "sms:" are four characters, so the number starts at index 4
                    // and ends at the first comma if that comma lies past index 4. For example,
                    // "tel:5551234,9" gives "5551234". With no comma, or a comma inside the
                    // scheme, the rest of the url is used.
                    String phoneNumber = item.url.substring(4, indexQuestionMark > 4 ? indexQuestionMark : item.url.length());
                    Drawable icon = LinkStore.getContactPhoto(TabStartService.instance, phoneNumber);
                    // A result that is not a BitmapDrawable, or a null result, throws here; the
                    // catch below then falls back to the default contact icon.
                    if (((BitmapDrawable) icon).getBitmap() == null) {// Use default Icon
                        icon = getResources().getDrawable(
                                item.url.toLowerCase().startsWith("tel:") ? R.drawable.contact_tel : R.drawable.contact_sms);
                        holder.icon.setImageDrawable(icon);
                        withDrawable = true;
                    } else {// Use contact photo
                        // 修改头像的形状
                        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

                        // 创建一个圆形掩码
                        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas maskCanvas = new Canvas(mask);
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(Color.BLACK);
                        maskCanvas.drawRect(new RectF(0, 0, width, height), paint);
                        // 使用Porter-Duff模式创建一个圆掩码
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        maskCanvas.drawOval(new RectF(0, 0, width, height), paint);
                        // 应用掩码
                        bitmap = WallpaperStyle.maskBitmap(mask, bitmap, true);

                        // 添加电话或信息图标
                        Canvas canvas = new Canvas(bitmap);
                        Bitmap icon2 = BitmapFactory.decodeResource(getResources(),
                                item.url.toLowerCase().startsWith("tel:") ? R.drawable.tel_3 : R.drawable.sms_3);

                        Rect src = new Rect(0, 0, icon2.getWidth(), icon2.getHeight());
                        // The phone or SMS badge covers the bottom-right quarter of the photo. For
                        // a 96x96 photo it is drawn into (48,48)-(96,96).
                        Rect dst = new Rect(width / 2, height / 2, width, height);
                        canvas.drawBitmap(icon2, src, dst, null);

                        holder.icon.setImageBitmap(bitmap);
                        withDrawable = true;
                    }
                } catch (Exception ex) {
                    withDrawable = false;
                }

                if (!withDrawable) {
                    // 默认联系人图标
                    holder.icon.setImageDrawable(getResources().getDrawable(
                            item.url.toLowerCase().startsWith("tel:") ? R.drawable.contact_tel : R.drawable.contact_sms));
                }
            } else {
                String packageName = item.packageName;
                // An app icon is tried only when the link names a package. An unknown package
                // throws, and the code drops to the url-based defaults.
                if (!packageName.isEmpty()) {
                    try { // packageName should exists
                        PackageInfo pi = packageManager.getPackageInfo(packageName, 0);
                        if (null != pi) {// 应用图标
                            holder.icon.setImageDrawable(LinkStore.getAppIcon(pi));
                            withDrawable = true;
                        }

                    } catch (Exception ex) {
                        // Can not get app icon via PackageMananer
                        withDrawable = false;
                    }
                }

                if (!withDrawable) {
                    // 默认图标
                    if (item.url.toLowerCase().startsWith("http")) {
                        holder.icon.setImageDrawable(iconDrawableFive);
                    } else if (item.url.toLowerCase().startsWith("mailto:")) {
                        holder.icon.setImageDrawable(iconDrawableSix);
                    } else {
                        holder.icon.setImageDrawable(baseIcon);
                    }
                }
            }

            holder.label.setText(item.label);
            holder.label.setTextColor(wallpaperStyle.colorStart);
            holder.label.setShadowLayer(3, 3, 3, wallpaperStyle.colorStartAlt);
            // Clears any background colour left on a recycled icon view.
            holder.icon.setBackgroundColor(0x00000000);
            holder.icon.invalidate();

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    launchPackage(TabStartService.this, item.url);
                    updateOverlayPosition();

                }
            });


            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // The anchor is the row's centre and bottom edge, as in the notification list.
                    dragCount = location[0] + v.getWidth() / 2;
                    dragIndex = location[1] + v.getHeight();
                    appItem = item;
                    // Both link action buttons are reset before the bottom panel is shown.
                    linkActionButton.setTag(null);
                    bluetoothButton.setTag(null);
                    linkActionButton.setBackgroundDrawable(null);
                    bluetoothButton.setBackgroundDrawable(null);
                    vibrateIfEnabled();
                    showBottomPanel();

                    return true;
                }
            });

            return convertView;
        }

        public class LinkHolder {
            public TextView label;
            public ImageView icon;
        }
    }

}

package app.tabs;

import android.view.View;

import com.dalrodor.onetouchlauncher.TabStartService;

public class HandleLongClickListener implements View.OnLongClickListener {
    public final TabStartService service;

    public HandleLongClickListener(TabStartService service) {
        this.service = service;
    }

    @Override
    public boolean onLongClick(View view) {
        // Anchors the drag at the orientation button's horizontal centre and bottom edge. For
        // example, left 100 and width 60 give dragCenterX 130.
        int[] locs = new int[2];
        service.orientationButton.getLocationOnScreen(locs);
        service.dragCenterX = locs[0] + service.orientationButton.getWidth() / 2;
        service.touchSlot = locs[1] + service.orientationButton.getHeight();
        // All three icons lose their tag and background before the panel opens, so no earlier
        // selection stays marked.
        service.orientationButton1.setTag(null);
        service.autoRotateIcon2.setTag(null);
        service.landscapeIcon.setTag(null);
        service.orientationButton1.setBackgroundDrawable(null);
        service.autoRotateIcon2.setBackgroundDrawable(null);
        service.landscapeIcon.setBackgroundDrawable(null);
        service.vibrateIfEnabled();
        service.showWindowPanel();
        return true;
    }
}

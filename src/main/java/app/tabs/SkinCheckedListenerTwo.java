package app.tabs;

import android.widget.CompoundButton;

import com.dalrodor.onetouchlauncher.SkinCustomizerActivity;

        public class SkinCheckedListenerTwo implements CompoundButton.OnCheckedChangeListener {
        public final SkinCustomizerActivity activity;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Same as the primary listener but for homeActionShadow: 1 when checked, 0 otherwise, then
        // the preview refreshes.
        activity.skin.homeActionShadow = isChecked ? 1:0;
        activity.refreshSkinPreview(false);

        }

        public SkinCheckedListenerTwo(SkinCustomizerActivity activity) {
        this.activity = activity;
        }

        }

/*
 * Checkbox listener for the skin customizer. It writes the choice into the activity's skin as
 * cmdShadow and redraws the preview.
 */
package app.tabs;

import android.widget.CompoundButton;

import com.dalrodor.onetouchlauncher.SkinCustomizerActivity;

        public class SkinCheckedListener implements CompoundButton.OnCheckedChangeListener {
        public final SkinCustomizerActivity activity;

        public SkinCheckedListener(SkinCustomizerActivity activity) {
        this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores cmdShadow as 1 when checked and 0 otherwise, then refreshes the preview.
        activity.skin.cmdShadow = isChecked ? 1:0;
        activity.refreshSkinPreview(false);
        }
        }

/*
 * Static helpers: concat3 joins a prefix, a fragment's string form and a suffix.
 * appendPositionDescription appends the parser's position text and a suffix to the builder and
 * returns the builder's whole text. setButtonDrawable sets a button's background from the
 * service's resources.
 */
package app.helper;

import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.dalrodor.onetouchlauncher.TabStartService;

import org.xmlpull.v1.XmlPullParser;

public class LauncherUtils {

    public static String concat3(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String appendPositionDescription(XmlPullParser parser, StringBuilder sb, String suffix) {
        sb.append(parser.getPositionDescription());
        sb.append(suffix);
        return sb.toString();
    }

    public static void setButtonDrawable(TabStartService service, int drawableRes, ImageButton button) { button.setBackgroundDrawable(service.getResources().getDrawable(drawableRes)); }
}

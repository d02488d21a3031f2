/*
 * Settings screen for a battery notification. It keeps its choices in the SharedPreferences file
 * PNK_PREF under the keys bsd, sBatteryStatus, enableNoti and sbi, and after most changes it stops
 * BatteryManageService and starts it again. onCreate loads the layout and shows one of two
 * controls: an in-app toggle before Android O, or a button into the system channel settings from O
 * on. It restores saved values into the widgets before it attaches any listener, then starts the
 * banner ad. A colour dialog offers nineteen swatches; resizeColorViews enlarges the tapped one,
 * and OK saves its number and repaints the preview through applyColorBackground. Before enabling,
 * the code checks the notification permission and can show a dialog that opens the app's
 * notification settings.
 */
package altelix.app.battery.charge.notification;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.alert.VibratingThemedActivity;

/**
 * Builds on VibratingThemedActivity, from which it inherits putBooleanPref, used here for the
 * enableNoti flag. onCreate and initAds fill the fields below, and the radio groups, the toggle,
 * the colour dialog and the ad lifecycle methods all share them.
 */
public class NotiPinkActivity extends VibratingThemedActivity {

    /**
     * Number of the swatch last tapped in the open colour dialog, from 1 to 19. It is 0 when no
     * swatch has been tapped since the dialog opened. The OK button acts only when it is above 0,
     * and both onCreate and callColorPickerDialog reset it to 0.
     */
    public int selectedColorIndex;
    /**
     * Preview whose background shows the saved colour. applyColorBackground sets it to drawable
     * color_xml_N, where N is the number stored under sbi.
     */
    public ImageView currentColorView;
    /**
     * Its checked child position, not the button's view id, is saved under bsd and read back by
     * restoreSettings. Reordering or inserting children in the layout therefore changes what every
     * stored number means.
     */
    public RadioGroup displayModeGroup;
    /**
     * Same scheme as displayModeGroup, but under the key sBatteryStatus. The listener stores the
     * position of the checked child, and restoreSettings checks the child at that position again.
     */
    public RadioGroup batteryStatusGroup;
    /**
     * Visible only before Android O. At start it mirrors enableNoti, and setNotificationEnabled
     * turns it back off when notifications turn out to be blocked.
     */
    public ToggleButton notiToggle;
    /**
     * Opened in onCreate before restoreSettings runs. Every read and write in this class goes
     * through this one object, so nothing that touches it may run earlier.
     */
    public SharedPreferences prefs;

    /**
     * Created fresh in loadBannerAd, which runs only after the layout pass that initAds posts.
     * Until then it is null, so onPause, onResume and onDestroy check it before they use it.
     */
    public AdView adView;                  // Banner Ad.
    /**
     * Looked up in initAds. loadBannerAd replaces its children with the new AdView and reads its
     * laid-out width to size the ad.
     */
    public FrameLayout adContainer;        // Banner Ad.

    /**
     * Static; it uses the activity only for display metrics and finds all nineteen swatches inside
     * the given dialog, so the dialog must already hold the color_picker content. For colorNumber
     * 1 to 19 the matching swatch gets BigSize in both width and height, and the other eighteen
     * get SmallSize, so exactly one swatch ends up enlarged. Any other number matches no case and
     * leaves every size as it was.
     */
    public static void resizeColorViews(NotiPinkActivity activity, Dialog dialog, int colorNumber) {
        final int SMALL_SIZE_DP = 40;
        final int BIG_SIZE_DP = 50;

        // Converts dp to pixels with the screen density. At density 2.625, 40 dp becomes 105.0 and
        // 50 dp becomes 131.25, and the int cast truncates that to 131 px. At density 1.0 the
        // sizes stay 40 and 50 px.
        int SmallSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SMALL_SIZE_DP, activity.getResources().getDisplayMetrics());
        int BigSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BIG_SIZE_DP, activity.getResources().getDisplayMetrics());

        // Find your views
        ImageView color1 = dialog.findViewById(R.id.color1);
        // The ids color1 to color19 are looked up again on every call. They must be the same ids
        // that callColorPickerDialog wires to listeners, because both methods search the same
        // dialog. An id missing from the layout gives null, and the switch would then throw on
        // getLayoutParams.
        ImageView color2 = dialog.findViewById(R.id.color2);
        ImageView color3 = dialog.findViewById(R.id.color3);
        ImageView color4 = dialog.findViewById(R.id.color4);
        ImageView color5 = dialog.findViewById(R.id.color5);
        ImageView color6 = dialog.findViewById(R.id.color6);
        ImageView color7 = dialog.findViewById(R.id.color7);
        ImageView color8 = dialog.findViewById(R.id.color8);
        ImageView color9 = dialog.findViewById(R.id.color9);
        ImageView color10 = dialog.findViewById(R.id.color10);
        ImageView color11 = dialog.findViewById(R.id.color11);
        ImageView color12 = dialog.findViewById(R.id.color12);
        ImageView color13 = dialog.findViewById(R.id.color13);
        ImageView color14 = dialog.findViewById(R.id.color14);
        ImageView color15 = dialog.findViewById(R.id.color15);
        ImageView color16 = dialog.findViewById(R.id.color16);
        ImageView color17 = dialog.findViewById(R.id.color17);
        ImageView color18 = dialog.findViewById(R.id.color18);
        ImageView color19 = dialog.findViewById(R.id.color19);

        // Each case edits the swatches' existing LayoutParams objects in place. Changing those
        // fields does not re-measure a view on its own, so every width and height pair is followed
        // by requestLayout.
        switch (colorNumber) {
            // Case 1 enlarges the first swatch, the one paired with drawable color_xml_1, which
            // applyColorBackground also uses as its default and its fallback. The other eighteen
            // swatches are set back to SmallSize.
            case 1:
                color1.getLayoutParams().width = BigSize;
                color1.getLayoutParams().height = BigSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();

                break;
            // Case 2: tapping swatch 2 after swatch 1 shrinks swatch 1 from BigSize back to
            // SmallSize and grows swatch 2, because every case rewrites all nineteen sizes rather
            // than only the last pair.
            case 2:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = BigSize;
                color2.getLayoutParams().height = BigSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 3 grows swatch 3 and shrinks all others. Tapping swatch 3 twice in a row just
            // writes the same sizes again, with no visible change.
            case 3:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = BigSize;
                color3.getLayoutParams().height = BigSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 4 enlarges swatch 4. At density 2.625 its square becomes 131 by 131 px while
            // the rest become 105 by 105 px.
            case 4:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = BigSize;
                color4.getLayoutParams().height = BigSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 5 enlarges swatch 5 and resets the other eighteen to SmallSize. The listener
            // for swatch 5 calls this with 5 and then stores 5 in selectedColorIndex.
            case 5:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = BigSize;
                color5.getLayoutParams().height = BigSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 6 makes swatch 6 the single large swatch. Its drawable counterpart in
            // applyColorBackground is color_xml_6.
            case 6:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = BigSize;
                color6.getLayoutParams().height = BigSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 7 enlarges swatch 7 and shrinks swatches 1 to 6 and 8 to 19. The same pattern
            // holds for every case: BigSize goes to the swatch with the case's number and
            // SmallSize goes to all others.
            case 7:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = BigSize;
                color7.getLayoutParams().height = BigSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 8 enlarges swatch 8. The sizes stay as set until the next tap calls this method
            // again or the dialog is dismissed; a new dialog starts from the layout's own sizes.
            case 8:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = BigSize;
                color8.getLayoutParams().height = BigSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 9 enlarges swatch 9, and the other swatches take SmallSize even if they were
            // never enlarged before.
            case 9:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = BigSize;
                color9.getLayoutParams().height = BigSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 10 enlarges swatch 10. Two-digit numbers work the same way; the switch maps the
            // number directly to the view color10, with no offset.
            case 10:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = BigSize;
                color10.getLayoutParams().height = BigSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 11 enlarges swatch 11 and shrinks the rest. OK would then store 11 under sbi,
            // and the preview would show color_xml_11.
            case 11:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = BigSize;
                color11.getLayoutParams().height = BigSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 12 enlarges swatch 12 and sets the other eighteen to SmallSize.
            case 12:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = BigSize;
                color12.getLayoutParams().height = BigSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 13 enlarges swatch 13. Each swatch gets exactly two size writes and one
            // requestLayout per call, 57 view updates in all.
            case 13:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = BigSize;
                color13.getLayoutParams().height = BigSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 14 enlarges swatch 14 and shrinks every other swatch.
            case 14:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = BigSize;
                color14.getLayoutParams().height = BigSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 15 enlarges swatch 15. The preview's matching drawable is color_xml_15.
            case 15:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = BigSize;
                color15.getLayoutParams().height = BigSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 16 enlarges swatch 16 and resets all others to SmallSize.
            case 16:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = BigSize;
                color16.getLayoutParams().height = BigSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 17 enlarges swatch 17 and returns the remaining eighteen to SmallSize.
            case 17:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = BigSize;
                color17.getLayoutParams().height = BigSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 18 enlarges swatch 18 and shrinks every other swatch.
            case 18:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = BigSize;
                color18.getLayoutParams().height = BigSize;
                color18.requestLayout();

                color19.getLayoutParams().width = SmallSize;
                color19.getLayoutParams().height = SmallSize;
                color19.requestLayout();
                break;
            // Case 19 is the highest number handled. There is no default branch, so 0 (the value
            // selectedColorIndex holds when the dialog opens) or 20 would leave all sizes
            // untouched.
            case 19:
                color1.getLayoutParams().width = SmallSize;
                color1.getLayoutParams().height = SmallSize;
                color1.requestLayout();

                color2.getLayoutParams().width = SmallSize;
                color2.getLayoutParams().height = SmallSize;
                color2.requestLayout();

                color3.getLayoutParams().width = SmallSize;
                color3.getLayoutParams().height = SmallSize;
                color3.requestLayout();

                color4.getLayoutParams().width = SmallSize;
                color4.getLayoutParams().height = SmallSize;
                color4.requestLayout();

                color5.getLayoutParams().width = SmallSize;
                color5.getLayoutParams().height = SmallSize;
                color5.requestLayout();

                color6.getLayoutParams().width = SmallSize;
                color6.getLayoutParams().height = SmallSize;
                color6.requestLayout();

                color7.getLayoutParams().width = SmallSize;
                color7.getLayoutParams().height = SmallSize;
                color7.requestLayout();

                color8.getLayoutParams().width = SmallSize;
                color8.getLayoutParams().height = SmallSize;
                color8.requestLayout();

                color9.getLayoutParams().width = SmallSize;
                color9.getLayoutParams().height = SmallSize;
                color9.requestLayout();

                color10.getLayoutParams().width = SmallSize;
                color10.getLayoutParams().height = SmallSize;
                color10.requestLayout();

                color11.getLayoutParams().width = SmallSize;
                color11.getLayoutParams().height = SmallSize;
                color11.requestLayout();

                color12.getLayoutParams().width = SmallSize;
                color12.getLayoutParams().height = SmallSize;
                color12.requestLayout();

                color13.getLayoutParams().width = SmallSize;
                color13.getLayoutParams().height = SmallSize;
                color13.requestLayout();

                color14.getLayoutParams().width = SmallSize;
                color14.getLayoutParams().height = SmallSize;
                color14.requestLayout();

                color15.getLayoutParams().width = SmallSize;
                color15.getLayoutParams().height = SmallSize;
                color15.requestLayout();

                color16.getLayoutParams().width = SmallSize;
                color16.getLayoutParams().height = SmallSize;
                color16.requestLayout();

                color17.getLayoutParams().width = SmallSize;
                color17.getLayoutParams().height = SmallSize;
                color17.requestLayout();

                color18.getLayoutParams().width = SmallSize;
                color18.getLayoutParams().height = SmallSize;
                color18.requestLayout();

                color19.getLayoutParams().width = BigSize;
                color19.getLayoutParams().height = BigSize;
                color19.requestLayout();
                break;
        }
    }

    /**
     * Builds, sizes and loads one anchored adaptive banner inside adContainer. It relies on
     * initAds having assigned adContainer first, and it is called from the Runnable that initAds
     * posts.
     */
    public final void loadBannerAd() {
        // Create a new ad view.
        adView = new AdView(getApplicationContext());
        // The ad unit id comes from the string resource banner_ad_unit_id.
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        // Clearing the container first means a second call leaves only the newest AdView inside it
        // rather than two side by side. The adView field then refers only to that newest view.
        adContainer.removeAllViews(); // Remove existing views
        adContainer.addView(adView);

        // Get the ad size.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The display metrics supply the density and the full screen width in pixels. The width is
        // used only when the container reports zero.
        display.getMetrics(outMetrics);

        // density is the scale factor from dp to pixels, for example 2.625. It is not a
        // dots-per-inch count.
        float density = outMetrics.density;
        // The container's laid-out width in pixels. It is 0 if the container has not been measured
        // yet.
        float adWidthPixels = adContainer.getWidth();

        // Fallback for an unmeasured container: the ad is sized to the whole screen width instead.
        if (adWidthPixels == 0) adWidthPixels = outMetrics.widthPixels;

        // Pixel width divided by density gives dp, which the adaptive size API expects. For
        // example, 1080 px / 2.625 = 411.43, truncated to 411 dp; 720 px at density 2.0 gives 360
        // dp.
        int adWidth = (int) (adWidthPixels / density);

        // Asks the ads SDK for an anchored adaptive size in the current orientation for that dp
        // width. The SDK picks the height, and the AdView must have its size set before loadAd.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        adView.setAdSize(adSize);

        // A default request with no extra targeting; the load runs asynchronously.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    // method để hiển thị dialog cấp quyền thông báo
    public final void showNotificationPermissionDialog() {
        // NotificationManagerCompat can be called on any API level, unlike
        // NotificationManager.areNotificationsEnabled, which setNotificationEnabled calls only
        // from N on. When notifications are already allowed, this method returns without showing
        // anything.
        boolean notificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!notificationEnabled) {
            // Any exception thrown while the dialog is built or shown is caught and dropped at the
            // end of this try. A failure therefore means no dialog and no error. One example is a
            // layout lacking txtContent or buttonConfirm, which makes findViewById return null.
            try {
                // A dialog needs a live activity window, so nothing is built once the activity is
                // finishing.
                if (!isFinishing()) { // Check nếu activity vẫn đang chạy
                    // A new Dialog on each call, using the dialog_confirm layout with no title
                    // bar. The click listener captures this local instance so it can dismiss it
                    // later.
                    final Dialog notificationDialog = new Dialog(this);
                    notificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    notificationDialog.setContentView(R.layout.dialog_confirm);
                    if (notificationDialog.getWindow() != null) {
                        // A transparent window background lets only the layout's own drawn shape
                        // show around the content.
                        notificationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    }
                    TextView text = notificationDialog.findViewById(R.id.txtContent);
                    // The message text is the string resource cont_45.
                    text.setText(getResources().getString(R.string.cont_45));
                    Button buttonConfirm = notificationDialog.findViewById(R.id.buttonConfirm);
                    buttonConfirm.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // This listener is attached only to buttonConfirm, so the id test
                            // matches whenever it runs.
                            if (v.getId() == R.id.buttonConfirm) {
                                if (!isFinishing()) { // Check nếu activity vẫn đang chạy
                                    // Dismissing before startActivity closes the dialog first, so
                                    // it is not left showing over this screen when the user comes
                                    // back.
                                    if (notificationDialog != null && notificationDialog.isShowing()) {
                                        notificationDialog.dismiss();
                                        Intent intent = new Intent();
                                        int sdkVersion = Build.VERSION.SDK_INT;
                                        // The intent action opens this app's notification settings
                                        // screen.
                                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                        // From O on, the package name goes in
                                        // Settings.EXTRA_APP_PACKAGE. Before O, the plain keys
                                        // app_package and app_uid carry the package name and this
                                        // app's Linux user id.
                                        if (sdkVersion >= Build.VERSION_CODES.O) {
                                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                        } else {
                                            intent.putExtra("app_package", getPackageName());
                                            intent.putExtra("app_uid", getApplicationInfo().uid);
                                        }
                                        // A plain startActivity with no request code, so coming
                                        // back from the settings screen does not reach
                                        // onActivityResult. The toggle stays off until the user
                                        // taps it again.
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    });

                    // Shown only while the activity is still not finishing and this dialog is not
                    // already up.
                    if (!isFinishing() && !notificationDialog.isShowing()) { // Check nếu activity vẫn đang chạy, và nếu dialog hiện đang hiển thị hay không
                        notificationDialog.show();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    // method onBackPressed
    public void onBackPressed() {
        // Replaces the default back behaviour, because super is not called. The activity closes
        // and SettingActivity opens, so back always leads to SettingActivity whatever screen was
        // below.
        finish();
        startActivity(new Intent(this, SettingActivity.class));
    }

    // method onClick
    public void onBtnBackClicked(View view) {
        // Does the same two steps as onBackPressed. If the destination screen changes, the two
        // must change together.
        finish();
        startActivity(new Intent(this, SettingActivity.class));
    }

    // method load ad
    public static void loadAdAfterLayout(NotiPinkActivity activity) {
        // A static wrapper so the Runnable posted in initAds can trigger loadBannerAd on the given
        // activity.
        activity.loadBannerAd();
    }

    //Method save các options
    public void saveDisplayMode(int mode) {
        // Stores the display-mode child position under bsd. apply updates the in-memory
        // preferences at once and writes the file in the background.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("bsd", mode);
        editor.apply();
        // The restart follows the write so that it runs with bsd already changed. See
        // restartService for when a restart actually happens.
        restartService();
    }

    /**
     * Stores the battery-status child position under sBatteryStatus, then restarts the service the
     * same way saveDisplayMode does.
     */
    public void saveBatteryStatus(int mode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sBatteryStatus", mode);
        editor.apply();
        // Called after apply, never before it, for the same ordering reason as in saveDisplayMode.
        restartService();
    }

    //Method dùng để bật tắt hiển thị thông báo
    public final void setNotificationEnabled(boolean isEnabled) {
        // Called with the toggle's new checked state. Turning on stores enableNoti only once
        // notifications are allowed for the app. If they are blocked on N or later, the toggle
        // goes back off, the permission dialog appears and the stored flag stays as it was.
        if (isEnabled) {
            // NotificationManager.areNotificationsEnabled exists only from N (API 24) on. On older
            // versions nothing is checked: the flag is stored and the service is started with a
            // plain startService.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                putBooleanPref("enableNoti", true);
                startService(new Intent(this, BatteryManageService.class));
            } else {
                // On N and later, the system notification manager reports whether this app may
                // post notifications at all.
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                boolean areNotificationsEnabled = nm.areNotificationsEnabled();
                if (!areNotificationsEnabled) {
                    // The tap has already switched the toggle on, so this turns it back off to
                    // match. setChecked does not fire the toggle's OnClickListener, so this cannot
                    // loop back into this method.
                    notiToggle.setChecked(false);
                    showNotificationPermissionDialog(); // gọi method để hiển thị dialog cấp quyền thông báo
                } else {
                    // The flag is written before the service is started.
                    putBooleanPref("enableNoti", true);
                    // From O on, the service is started with startForegroundService, and the
                    // system expects a service started this way to call startForeground shortly
                    // afterwards. Before O, startService is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(this, BatteryManageService.class));
                    } else {
                        startService(new Intent(this, BatteryManageService.class));
                    }
                }
            }
        } else {
            // Turning off stores false, stops the service, and then starts it again. On O and
            // later the new start is again a foreground start, so the service keeps running with
            // enableNoti now false.
            putBooleanPref("enableNoti", false);
            stopService(new Intent(this, BatteryManageService.class));
            // Same version split as the enabling branch: foreground start from O on, plain start
            // before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, BatteryManageService.class));
            } else {
                startService(new Intent(this, BatteryManageService.class));
            }
        }
    }

    // method gọi để hiển thị dialog chọn màu
    public void callColorPickerDialog(View view) {
        // A new dialog is built on every call. Its state lives in the local colorDialog, which the
        // listeners capture, and in the selectedColorIndex field.
        final Dialog colorDialog = new Dialog(this);
        colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        colorDialog.setContentView(R.layout.color_picker);
        // A transparent window background lets only the color_picker layout's drawn content show.
        colorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Applies the dialogAnimation3 style to the dialog window's animations.
        colorDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation3;

        LinearLayout bannerLayout = colorDialog.findViewById(R.id.bannerLayout);

        // color view dungr biến gán vào các view trong layout dialog chọn màu
        ImageView color1 = colorDialog.findViewById(R.id.color1);
        // These lookups must use the same ids as resizeColorViews, because that method searches
        // this same dialog again on every tap.
        ImageView color2 = colorDialog.findViewById(R.id.color2);
        ImageView color3 = colorDialog.findViewById(R.id.color3);
        ImageView color4 = colorDialog.findViewById(R.id.color4);
        ImageView color5 = colorDialog.findViewById(R.id.color5);
        ImageView color6 = colorDialog.findViewById(R.id.color6);
        ImageView color7 = colorDialog.findViewById(R.id.color7);
        ImageView color8 = colorDialog.findViewById(R.id.color8);
        ImageView color9 = colorDialog.findViewById(R.id.color9);
        ImageView color10 = colorDialog.findViewById(R.id.color10);
        ImageView color11 = colorDialog.findViewById(R.id.color11);
        ImageView color12 = colorDialog.findViewById(R.id.color12);
        ImageView color13 = colorDialog.findViewById(R.id.color13);
        ImageView color14 = colorDialog.findViewById(R.id.color14);
        ImageView color15 = colorDialog.findViewById(R.id.color15);
        ImageView color16 = colorDialog.findViewById(R.id.color16);
        ImageView color17 = colorDialog.findViewById(R.id.color17);
        ImageView color18 = colorDialog.findViewById(R.id.color18);
        ImageView color19 = colorDialog.findViewById(R.id.color19);

        // mặc định khi mới hiển thị dialog khong chọn màu nào
        selectedColorIndex = 0;

        // Each of the nineteen listeners does the same two steps for its own number: it enlarges
        // its swatch through resizeColorViews, then records the number in selectedColorIndex.
        // Swatch N matches drawable color_xml_N in applyColorBackground.
        color1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is set only on color1, so this id test passes whenever the listener
                // runs. The same holds for the id test in each listener that follows.
                if (v.getId() == R.id.color1) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 1);
                    selectedColorIndex = 1;
                }
            }
        });

        // Swatch 2: tapping it after swatch 1 replaces 1 with 2 in selectedColorIndex. Only the
        // last tap counts when OK is pressed.
        color2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color2) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 2);
                    selectedColorIndex = 2;
                }
            }
        });

        // Swatch 3 passes 3 both to resizeColorViews and to selectedColorIndex. The two values
        // must stay equal, or the enlarged swatch would not be the saved colour.
        color3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color3) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 3);
                    selectedColorIndex = 3;
                }
            }
        });

        // Swatch 4; same two steps with the number 4.
        color4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color4) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 4);
                    selectedColorIndex = 4;
                }
            }
        });

        // Swatch 5; resizes first, then records 5.
        color5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color5) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 5);
                    selectedColorIndex = 5;
                }
            }
        });

        // Swatch 6; same pattern with 6.
        color6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color6) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 6);
                    selectedColorIndex = 6;
                }
            }
        });

        // Swatch 7; same pattern with 7.
        color7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color7) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 7);
                    selectedColorIndex = 7;
                }
            }
        });

        // Swatch 8; same pattern with 8.
        color8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color8) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 8);
                    selectedColorIndex = 8;
                }
            }
        });

        // Swatch 9; same pattern with 9.
        color9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color9) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 9);
                    selectedColorIndex = 9;
                }
            }
        });

        // Swatch 10; the number passed in is 10, matching case 10 in resizeColorViews and in
        // applyColorBackground.
        color10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color10) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 10);
                    selectedColorIndex = 10;
                }
            }
        });

        // Swatch 11; same pattern with 11.
        color11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color11) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 11);
                    selectedColorIndex = 11;
                }
            }
        });

        // Swatch 12; same pattern with 12.
        color12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color12) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 12);
                    selectedColorIndex = 12;
                }
            }
        });

        // Swatch 13; same pattern with 13.
        color13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color13) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 13);
                    selectedColorIndex = 13;
                }
            }
        });

        // Swatch 14; same pattern with 14.
        color14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color14) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 14);
                    selectedColorIndex = 14;
                }
            }
        });

        // Swatch 15; same pattern with 15.
        color15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color15) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 15);
                    selectedColorIndex = 15;
                }
            }
        });

        // Swatch 16; same pattern with 16.
        color16.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color16) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 16);
                    selectedColorIndex = 16;
                }
            }
        });

        // Swatch 17; same pattern with 17.
        color17.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color17) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 17);
                    selectedColorIndex = 17;
                }
            }
        });

        // Swatch 18; same pattern with 18.
        color18.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color18) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 18);
                    selectedColorIndex = 18;
                }
            }
        });

        // Swatch 19, the last one. Its number is the upper bound of the range 1 to 19 that every
        // switch in this class handles.
        color19.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.color19) {
                    resizeColorViews(NotiPinkActivity.this, colorDialog, 19);
                    selectedColorIndex = 19;
                }
            }
        });

        // The area with id linearLayout3 closes the dialog without writing any preference.
        // selectedColorIndex keeps the tapped value, but the next callColorPickerDialog resets it
        // to 0.
        final LinearLayout cancelButton = colorDialog.findViewById(R.id.linearLayout3);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.linearLayout3) {
                    // Dismisses only while the activity is alive and this dialog is actually
                    // showing.
                    if (!isFinishing()) { // Check nếu activity vẫn đang chạy
                        if (colorDialog != null && colorDialog.isShowing()) {
                            colorDialog.dismiss();
                        }
                    }
                }
            }
        });

        // The area with id linearLayout4 confirms the choice. It does nothing until a swatch has
        // been tapped in this dialog.
        final LinearLayout okButton = colorDialog.findViewById(R.id.linearLayout4);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.linearLayout4) {
                    // With selectedColorIndex still 0, a tap here is ignored and the dialog stays
                    // open.
                    if (selectedColorIndex > 0) {
                        if (!isFinishing()) { // Check nếu activity vẫn đang chạy
                            if (colorDialog != null && colorDialog.isShowing()) {
                                // khi chọn màu set màu hiển thị trong prefs
                                currentColorView.setBackgroundColor(selectedColorIndex);
                                // save index.
                                SharedPreferences.Editor editor = prefs.edit();
                                // The number 1 to 19 is stored under sbi, the same key
                                // applyColorBackground reads.
                                editor.putInt("sbi", selectedColorIndex);
                                // apply updates the in-memory preferences at once, so the
                                // applyColorBackground call just below already reads the new
                                // number.
                                editor.apply();

                                // Call the method to apply the color background
                                applyColorBackground();
                                // Restarts the service after the save, in the same way as the
                                // display-mode and battery-status changes.
                                restartService();
                                // Dismissing comes last, after the save and the restart.
                                colorDialog.dismiss();
                            }
                        }
                    }
                }
            }
        });
        // The dialog is shown only while the activity is not finishing.
        if (!isFinishing()) { // Check nếu activity vẫn đang chạy
            colorDialog.show();
        }
    }

    // method khởi tạo ads
    public void initAds() {
        // Khởi tạo chạy quảng cáo luôn, không chờ callback.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            // The completion callback is empty, and the ad load below does not wait for it.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The container must be assigned here, before the post below, because loadBannerAd reads
        // it and adds the ad view to it.
        adContainer = findViewById(R.id.ad_view_container);

        // Post to adContainer so the ad is loaded after it has been laid out.
        adContainer.post(new Runnable() {
            // The Runnable is posted to the container, so it runs after the container's layout
            // pass. That way getWidth in loadBannerAd usually returns the real width; if it is
            // still 0, loadBannerAd falls back to the screen width.
            @Override
            public void run() {
                // Delegates through the static wrapper with this activity.
                loadAdAfterLayout(NotiPinkActivity.this);
            }
        });
    }

    //Method để kiểm tra trạng thái của các settings
    public void restoreSettings() {
        // check battery status
        int batteryStatus = prefs.getInt("sBatteryStatus", 0);
        // The stored position defaults to 0, meaning the first child. For a position past the last
        // child, getChildAt returns null, and setChecked then throws. Stored values must therefore
        // stay within the group's child count.
        RadioButton batteryStatusButton = (RadioButton) batteryStatusGroup.getChildAt(batteryStatus);
        batteryStatusButton.setChecked(true);
        // check display mode
        int displayMode = prefs.getInt("bsd", 1);
        // Display mode defaults to 1, meaning the second child of displayModeGroup, when nothing
        // has been saved yet.
        RadioButton displayModeButton = (RadioButton) displayModeGroup.getChildAt(displayMode);
        displayModeButton.setChecked(true);
        // enableNoti defaults to false. Setting the toggle here does not fire its OnClickListener,
        // so restoring never starts or stops the service.
        boolean enableNotiChecked = prefs.getBoolean("enableNoti", false);
        notiToggle.setChecked(enableNotiChecked);
        // Repaints the preview from sbi so that it matches the saved colour on start.
        applyColorBackground();
    }

    //Method dùng để restart lại background service khi có sự thay đổi cấu hình
    public final void restartService() {
        // Restarts only when enableNoti is true or the device runs O or later. For example, before
        // O with the flag false nothing happens; before O with the flag true the service is
        // stopped and started; from O on it is always stopped and started in the foreground,
        // whatever the flag.
        if (prefs.getBoolean("enableNoti", false) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The stop comes first, so the following start creates the service again rather than
            // only delivering another start command to a running instance.
            stopService(new Intent(this, BatteryManageService.class));
            // Same version split used elsewhere in this class: startForegroundService from O on,
            // startService before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, BatteryManageService.class));
            } else {
                startService(new Intent(this, BatteryManageService.class));
            }
        }
    }

    // method dùng để set màu nền của chuỗi pin hiển thị theo options (màu sắc)
    public final void applyColorBackground() {
        // Any exception while the background is set lands in the catch, which falls back to
        // color_xml_1. For example, getInt throws ClassCastException if sbi holds a value that is
        // not an int.
        try {
            // Defaults to 1 when nothing has been saved, matching the first swatch and
            // color_xml_1.
            int position = prefs.getInt("sbi", 1);
            // Numbers 1 to 19 map to color_xml_1 through color_xml_19. Any other stored number
            // matches no case and leaves the current background unchanged.
            switch (position) {
                case 1:
                    // Case 1 is also the default for a missing key and the fallback used in the
                    // catch.
                    currentColorView.setBackgroundResource(R.drawable.color_xml_1);
                    break;
                case 2:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_2);
                    break;
                case 3:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_3);
                    break;
                case 4:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_4);
                    break;
                case 5:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_5);
                    break;
                case 6:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_6);
                    break;
                case 7:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_7);
                    break;
                case 8:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_8);
                    break;
                case 9:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_9);
                    break;
                case 10:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_10);
                    break;
                case 11:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_11);
                    break;
                case 12:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_12);
                    break;
                case 13:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_13);
                    break;
                case 14:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_14);
                    break;
                case 15:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_15);
                    break;
                case 16:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_16);
                    break;
                case 17:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_17);
                    break;
                case 18:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_18);
                    break;
                case 19:
                    currentColorView.setBackgroundResource(R.drawable.color_xml_19);
                    // Case 19 is the last one, matching the highest swatch number in the dialog.
                    break;
            }
        } catch (Exception e) {
            // Fallback background used when reading the preference or setting the resource throws.
            currentColorView.setBackgroundResource(R.drawable.color_xml_1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 is the request code used by the channel-settings button in onCreate. Results for
        // other codes go only to super.
        if (requestCode == 1111) {
            // areNotificationsEnabled on NotificationManager exists from N on. The button that
            // sends 1111 exists only in the O-and-later branch, so this test holds whenever that
            // result arrives.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                boolean areNotificationsEnabled = nm.areNotificationsEnabled();
                // If notifications are allowed after the user returns, the flag is stored and the
                // service is started with the usual version split.
                if (areNotificationsEnabled) {
                    putBooleanPref("enableNoti", true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(this, BatteryManageService.class));
                    } else {
                        startService(new Intent(this, BatteryManageService.class));
                    }
                } else {
                    // If notifications are still blocked, the permission dialog is shown again. It
                    // leads to the app-level notification settings, not the channel screen.
                    showNotificationPermissionDialog(); // gọi method để hiển thị dialog cấp quyền thông báo
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById below.
        setContentView(R.layout.activity_pink_noti_setting);
        // Clears any swatch selection before a colour dialog exists.
        selectedColorIndex = 0;
        currentColorView = findViewById(R.id.currentColor);
        // The preferences must be open before restoreSettings or any listener runs.
        prefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);

        // check sdk device để ẩn hiện các setting tương ứng
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            findViewById(R.id.togleLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.btmlayout).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.setting_layout).setVisibility(View.VISIBLE);
            // From O on, this button opens the system settings for the notification channel
            // channel_bar of this package. Its result returns to onActivityResult under request
            // code 1111.
            findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS exists from O on. Only the
                    // O-and-later branch reaches this line.
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    // The channel id channel_bar is passed as given, and the settings screen shows
                    // the channel with that id for this package.
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, "channel_bar");
                    startActivityForResult(intent, 1111);
                }
            });
            // From O on, the in-app toggle is hidden, so setNotificationEnabled can only be
            // reached through it before O.
            findViewById(R.id.togleLayout).setVisibility(View.GONE);
            findViewById(R.id.btmlayout).setVisibility(View.GONE);
        }

        // Assigned before restoreSettings, which sets its checked state.
        notiToggle = findViewById(R.id.top_toggle);   // toggle option

        // Both radio groups must be found before restoreSettings reads their children.
        batteryStatusGroup = findViewById(R.id.radioGroup);

        displayModeGroup = findViewById(R.id.radioGroup2);

        // restoreSettings runs before the listeners below are attached, so its setChecked calls do
        // not save anything or restart the service.
        restoreSettings();

        batteryStatusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is turned into a child position. For example, checking the third
                // child stores 2 under sBatteryStatus, and restoreSettings later checks
                // getChildAt(2).
                RadioButton radioButton = group.findViewById(checkedId);
                // indexOfChild counts every child of the group, so any non-RadioButton child
                // placed before the buttons would shift the stored numbers.
                int position = group.indexOfChild(radioButton);
                saveBatteryStatus(position);
            }
        });

        displayModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same position scheme for display mode, which saveDisplayMode stores under bsd.
                RadioButton radioButton = group.findViewById(checkedId);
                int position = group.indexOfChild(radioButton);
                saveDisplayMode(position);
            }
        });

        // An OnClickListener rather than a checked-change listener, so only a real tap reaches
        // setNotificationEnabled. Setting the checked state from code does not.
        notiToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // CompoundButton toggles itself before it calls the click listener, so isChecked
                // already gives the new state.
                boolean isEnabled = notiToggle.isChecked();
                setNotificationEnabled(isEnabled);
            }
        });

        // Initialize the Mobile Ads SDK.
        initAds();
    }

    @Override
    public void onDestroy() {
        // The AdView is destroyed before super.onDestroy. It stays null, and this is skipped, if
        // the posted ad load never ran.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause, and only once it exists.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad resumes after super.onResume. On the first resume after onCreate it is usually
        // still null, because the load waits for the posted layout callback.
        if (adView != null) {
            adView.resume();
        }
    }
}

/*
 * Shows the app's version name in a screen that also hides two views of the host activity while it
 * is shown. All its work happens in onCreateView.
 */
package in.nortatra.www.cococadelivery.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.nortatra.www.cococadelivery.R;

public class User_AppInfo extends Fragment {

    TextView ai_tv1, ai_tv2, ai_tv3;
    Typeface custom_font;
    FrameLayout lay_frame;
    LinearLayout lay_frame1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user__app_info, container, false);
        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
        // Looks these views up in the host activity's layout, not in this fragment's, so the host
        // must contain lay_frame and lay_frame1.
        lay_frame = (FrameLayout) getActivity().findViewById(R.id.lay_frame);
        lay_frame.setVisibility(View.GONE);
        lay_frame1 = (LinearLayout) getActivity().findViewById(R.id.lay_frame1);
        lay_frame1.setVisibility(View.GONE);
        ai_tv1 = (TextView) root.findViewById(R.id.ai_tv1);
        ai_tv2 = (TextView) root.findViewById(R.id.ai_tv2);
        ai_tv3 = (TextView) root.findViewById(R.id.ai_tv3);
        ai_tv1.setTypeface(custom_font);
        ai_tv2.setTypeface(custom_font);
        ai_tv3.setTypeface(custom_font);

        try {
            // Reads versionName for this package. If the lookup fails, the stack trace is printed
            // and ai_tv1 keeps the text from the layout.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            ai_tv1.setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return root;
    }
}

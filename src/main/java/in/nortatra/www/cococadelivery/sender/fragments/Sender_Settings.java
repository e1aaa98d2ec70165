package in.nortatra.www.cococadelivery.sender.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.nortatra.www.cococadelivery.R;
import in.nortatra.www.cococadelivery.fragments.User_AppInfo;
import in.nortatra.www.cococadelivery.fragments.User_ChangePassword;
import in.nortatra.www.cococadelivery.helpers.SessionManager;

public class Sender_Settings extends Fragment {

    Typeface custom_font;
    SessionManager session;
    FrameLayout lay_frame;
    LinearLayout lay_frame1, lay_back;
    TextView ab_tv1, tv1, tv2, tv3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sender__settings, container, false);
        session = new SessionManager(getActivity());
        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");

        lay_frame = (FrameLayout) getActivity().findViewById(R.id.lay_frame);
        lay_frame.setVisibility(View.GONE);
        lay_frame1 = (LinearLayout) getActivity().findViewById(R.id.lay_frame1);
        lay_frame1.setVisibility(View.VISIBLE);
        ab_tv1 = (TextView) getActivity().findViewById(R.id.ab_tv1);
        ab_tv1.setTypeface(custom_font);
        ab_tv1.setText("Settings");
        lay_back = (LinearLayout) getActivity().findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.createExitSession(false);
                loadfragment(new Sender_HomePage(), R.anim.slide_in2, R.anim.slide_out2);
            }
        });

        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv1.setTypeface(custom_font);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadfragment(new User_ChangePassword(), R.anim.slide_in1, R.anim.slide_out1);
            }
        });
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv2.setTypeface(custom_font);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadfragment(new User_AppInfo(), R.anim.slide_in1, R.anim.slide_out1);
            }
        });
        tv3 = (TextView) view.findViewById(R.id.tv3);
        tv3.setTypeface(custom_font);
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the session and opens Login; the Dashboard is closed so Back can't
                // return to it.
                session.logoutUser();
                getActivity().finish();
            }
        });
        return view;
    }

    private void loadfragment(Fragment fragment, int enter, int exit) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(enter, exit);
        fragmentTransaction.replace(R.id.frame_db, fragment);
        fragmentTransaction.commit();
    }
}

/*
 * Category grid for the safety section. onCreateView inflates the layout, sets up five category
 * buttons with a background, label, EnumSafetyType and this fragment as callback, blanks three
 * placeholder cells, and makes the menu button toggle the host activity's drawer. A tap reaches
 * onClick with that button's type and title, which are forwarded unchanged to ActivitySafetyList
 * through its EXTRA_ keys. Unlike the questions grid, the category is carried by the enum set on
 * each button rather than matched from the title text.
 */
package obnetec.childworld.ui.safety;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.Safety.EnumSafetyType;
import obnetec.childworld.custom.ObnetecTextView;
import obnetec.childworld.interfaces.OnMoreInfoCustomButtonListener;
import obnetec.childworld.ui.FragmentBase;
import obnetec.childworld.ui.generalControls.ControlButtonMoreInfo;

public class FragmentSafetyCategories extends FragmentBase implements OnMoreInfoCustomButtonListener {

    public static final String TAG = "FragmentSafetyCategories";

    private ControlButtonMoreInfo empty2;
    private ControlButtonMoreInfo empty3;
    private ControlButtonMoreInfo empty4;
    private ControlButtonMoreInfo mBtnRoad;
    private ControlButtonMoreInfo mBtnHome;
    private ControlButtonMoreInfo mBtnGeneral;
    private ControlButtonMoreInfo mBtnFood;
    private ControlButtonMoreInfo mBtnOutdoor;

    /**
     * Inflated root; the set...Control methods look up their buttons here, so they run only after
     * the inflate in onCreateView.
     */
    private View rootView;

    public FragmentSafetyCategories() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_safety, container, false);
        setFragmentPrev("FragmentHome");
        ImageButton btnShowMenu = rootView.findViewById(R.id.side_menu_button);
        ObnetecTextView textView = rootView.findViewById(R.id.titleText);
        // Call order only affects setup order; each method touches its own button and none depends
        // on another.
        setRoadSaftyControl();
        setHomeSaftyControl();
        setGeneralControl();
        setOutdoorControl();
        setFoodControl();
        setEmptyControls();
        textView.setText(getString(R.string.security_info));


        btnShowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the host is ActivityChildWorldMain; any other host throws
                // ClassCastException when the menu button is tapped.
                ActivityChildWorldMain activity = (ActivityChildWorldMain) getActivity();
                if (activity.isDrawerOpen()) {
                    activity.closeDrawer();
                } else {
                    activity.openDrawer();
                }
            }

        });
        return rootView;

    }

    /**
     * The enum set here is what onClick later receives, e.g. tapping the road button sends
     * SAFETY_HOME_ON_THE_ROADS to ActivitySafetyList.
     */
    public void setRoadSaftyControl() {
        this.mBtnRoad = rootView.findViewById(R.id.btnSafetyRoad);
        mBtnRoad.setBackground(R.drawable.safty_road_button_state);
        mBtnRoad.setText(getString(R.string.safety_on_road));
        mBtnRoad.setType(EnumSafetyType.SAFETY_HOME_ON_THE_ROADS);
        mBtnRoad.setCallBackListener(this);


    }

    /**
     * Same pattern as the road button, tied to SAFETY_TYPE_AT_HOME.
     */
    public void setHomeSaftyControl() {
        this.mBtnHome = rootView.findViewById(R.id.btnSafetyHome);
        mBtnHome.setBackground(R.drawable.safty_home_button_state);
        mBtnHome.setText(getString(R.string.safety_home));
        mBtnHome.setType(EnumSafetyType.SAFETY_TYPE_AT_HOME);
        mBtnHome.setCallBackListener(this);

    }


    /**
     * Uses the btnSafetyGeneral id, the same id the questions grid looks up for its general
     * button.
     */
    public void setGeneralControl() {
        this.mBtnGeneral = rootView.findViewById(R.id.btnSafetyGeneral);
        mBtnGeneral.setBackground(R.drawable.safty_general_state);
        mBtnGeneral.setText(getString(R.string.safety_general));
        mBtnGeneral.setType(EnumSafetyType.SAFETY_TYPE_GENERAL);
        mBtnGeneral.setCallBackListener(this);
    }

    public void setOutdoorControl() {
        this.mBtnOutdoor = rootView.findViewById(R.id.btnSafetyOutdoor);
        mBtnOutdoor.setBackground(R.drawable.safety_outdoor_button_state);
        mBtnOutdoor.setText(getString(R.string.safety_outdoor));
        mBtnOutdoor.setType(EnumSafetyType.SAFETY_TYPE_OUTSIDE);
        mBtnOutdoor.setCallBackListener(this);

    }

    public void setFoodControl() {
        this.mBtnFood = rootView.findViewById(R.id.btnSafetyFood);
        mBtnFood.setBackground(R.drawable.safety_food_button_state);
        mBtnFood.setText(getString(R.string.safety_food));
        mBtnFood.setType(EnumSafetyType.SAFETY_FOOD);
        mBtnFood.setCallBackListener(this);

    }

    /**
     * The three placeholder cells are passed to setEmpty and get no type or callback here, so only
     * the five category buttons are set up to reach onClick.
     */
    public void setEmptyControls() {
        this.empty2 = rootView.findViewById(R.id.empty2);
        this.empty3 = rootView.findViewById(R.id.empty3);
        this.empty4 = rootView.findViewById(R.id.empty4);
        empty2.setEmpty();
        empty3.setEmpty();
        empty4.setEmpty();

    }

    @Override
    public void onClick(EnumSafetyType type, String title) {
        Intent intent = new Intent(getActivity(), ActivitySafetyList.class);
        intent.putExtra(ActivitySafetyList.EXTRA_TITLE, title);
        // The enum is stored as a Serializable extra and read back with getSerializableExtra in
        // ActivitySafetyList.
        intent.putExtra(ActivitySafetyList.EXTRA_ENUM_SAFETY_TYPE, type);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


    }


}

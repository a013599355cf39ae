/*
 * Builds the home menu grid: fourteen image buttons, each loaded with Glide, bound to a static
 * handler that opens its fixed menu id through MenuNavigator, and recorded as a MenuItem. The
 * activity-scoped HomeViewModel links this page to the slider: a non-empty target string set there
 * is opened here and then cleared. The model's touch-released flag drives a timer that writes
 * auto-scroll back. Width, item size and user details are computed in onCreate before any view
 * exists. onViewCreated must have filled menuItems before onResume walks it.
 */
package app.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.exlusoft.otoreport.R;
import com.exlusoft.otoreport.library.MenuItem;
import com.exlusoft.otoreport.library.SessionManager;
import com.exlusoft.otoreport.library.StringUtils;
import com.exlusoft.otoreport.library.setting;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home menu page. It builds the fixed list of menu buttons, hides some by user level on each onResume,
 * and turns the shared auto-scroll back on 3 s after a touch clears the touch-released flag.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {
    private int homeId;
    int screenWidth;
    int itemSize;
    setting settings;
    SessionManager session;
    int pageIndex = 0;

    HashMap userData;
    HashMap extras = new HashMap<>();
    private Handler uiHandler;
    /**
     * Holds a handler only while the 3 s timeout is pending; null means none is queued, and
     * onTouchReleasedChanged and onTimeoutElapsed keep it that way.
     */
    private Handler timeoutHandler;
    private HomeViewModel viewModel;
    /**
     * Written at each lifecycle step and touch change: true after onViewCreated, onResume and a
     * release, false on pause, stop, destroyView and the start of a touch.
     */
    boolean isVisible = false;
    /**
     * Filled with MenuItem objects in onViewCreated; a new list is made for each new view, so
     * onResume works on the current view's buttons.
     */
    private ArrayList menuItems;
    private String level;

    /**
     * The id is kept under "home" in the arguments, which the fragment manager restores after
     * recreation, and onCreate reads it from there.
     */
    public static MenuFragment newInstance(int homeId) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putInt("home", homeId);


        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() holds a bundle only when the fragment was given arguments, as newInstance
        // does.
        homeId = getArguments().getInt("home");

        // Example: a 720 px window gives itemSize 360 on a high-memory device; on any other device
        // both widths are halved first, giving screenWidth 360 and itemSize 180.
        screenWidth = getScreenWidth(getActivity());
        int itemWith = screenWidth;
        if (!isHighMemoryDevice()) {
            itemWith = itemWith / 2;
            screenWidth = itemWith;
        }

        itemSize = itemWith / 2;
        userData = new HashMap<>();
        session = SessionManager.getInstance(getActivity());
        // onResume tests this map for null before reading "level" from it.
        userData = session.getUserDetails();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.menu, container, false);
        userData = new HashMap<>();
        session = SessionManager.getInstance(getActivity());
        userData = session.getUserDetails();
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        settings = new setting(getActivity());
        this.isVisible = true;
        // Scoped to the host activity, so this fragment, and any other fragment of the activity
        // asking for HomeViewModel, share one instance and its target and touch values.
        viewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
        uiHandler = new Handler(Looper.getMainLooper());
        // One navigator per view, built from the user details read in onCreateView and captured by
        // every click lambda and by the target observer below.
        MenuNavigator navigator = new MenuNavigator(getActivity(), userData);



        // Every button is registered with its menu id and a level list, so onResume can show or hide it
        // later. The id given to MenuItem must match the one its click handler opens.
        menuItems = new ArrayList<MenuItem>();

        userData = new HashMap<>();
        session = SessionManager.getInstance(getActivity());
        userData = session.getUserDetails();

        // The first two icons load at the ImageView's own size; the rest are capped by override at
        // 144x144 px.
        Glide.with(getActivity()).load(R.drawable.gp_menu_25).into((ImageView) view.findViewById(R.id.tombol_menu_418161));
        LinearLayout menu418161View = view.findViewById(R.id.btn_418161);
        menu418161View.setOnClickListener(v -> onMenu418161Click(navigator, v));
        menuItems.add(new MenuItem("418161", "", menu418161View));

        Glide.with(getActivity()).load(R.drawable.gp_menu_24).into((ImageView) view.findViewById(R.id.tombol_menu_418167));
        LinearLayout menu418167View = view.findViewById(R.id.btn_418167);
        menu418167View.setOnClickListener(v -> onMenu418167Click(navigator, v));
        menuItems.add(new MenuItem("418167", "", menu418167View));

        Glide.with(getActivity()).load(R.drawable.gp_menu_1).override(144, 144).into((ImageView) view.findViewById(R.id.tombol_menu_418103));
        LinearLayout menu418103View = view.findViewById(R.id.btn_418103);
        menu418103View.setOnClickListener(v -> onMenu418103Click(navigator, v));
        menuItems.add(new MenuItem("418103", "", menu418103View));

        Glide.with(getActivity()).load(R.drawable.gp_menu_2).override(144, 144).into((ImageView) view.findViewById(R.id.tombol_menu_418118));
        LinearLayout menu418118View = view.findViewById(R.id.btn_418118);
        menu418118View.setOnClickListener(v -> onMenu418118Click(navigator, v));
        menuItems.add(new MenuItem("418118", "", menu418118View));

        Glide.with(getActivity()).load(R.drawable.gp_menu_3).override(144, 144).into((ImageView) view.findViewById(R.id.tombol_menu_418105));
        LinearLayout menu418105View = view.findViewById(R.id.btn_418105);
        menu418105View.setOnClickListener(v -> onMenu418105Click(navigator, v));
        menuItems.add(new MenuItem("418105", "", menu418105View));

        Glide.with(getActivity()).load(R.drawable.gp_menu_4).override(144, 144).into((ImageView) view.findViewById(R.id.tombol_menu_418106));
        LinearLayout menu418106View = view.findViewById(R.id.btn_418106);
        menu418106View.setOnClickListener(v -> onMenu418106Click(navigator, v));
        menuItems.add(new MenuItem("418106", "", menu418106View));

        Glide.with(getActivity()).load(R.drawable.gp_menu_5).override(144, 144).into((ImageView) view.findViewById(R.id.tombol_menu_418107));
        LinearLayout menu418107View = view.findViewById(R.id.btn_418107);
        menu418107View.setOnClickListener(v -> onMenu418107Click(navigator, v));
        menuItems.add(new MenuItem("418107", "", menu418107View));

        Glide.with(getActivity()).load(R.drawable.gp_menu_6).override(144, 144).into((ImageView) view.findViewById(R.id.tombol_menu_418113));
        LinearLayout menu418113View = view.findViewById(R.id.btn_418113);
        menu418113View.setOnClickListener(v -> onMenu418113Click(navigator, v));
        menuItems.add(new MenuItem("418113", "", menu418113View));

        Glide.with(getActivity()).load(R.drawable.gp_menu_7).override(144, 144).into((ImageView) view.findViewById(R.id.tombol_menu_418110));
        LinearLayout menu418110View = view.findViewById(R.id.btn_418110);
        menu418110View.setOnClickListener(v -> onMenu418110Click(navigator, v));
        menuItems.add(new MenuItem("418110", "", menu418110View));

        Glide.with(getActivity()).load(R.drawable.gp_menu_8).override(144, 144).into((ImageView) view.findViewById(R.id.tombol_menu_418114));
        LinearLayout menu418114View = view.findViewById(R.id.btn_418114);
        menu418114View.setOnClickListener(v -> onMenu418114Click(navigator, v));
        menuItems.add(new MenuItem("418114", "", menu418114View));

        Glide.with(getActivity()).load(R.drawable.gp_menu_9).override(144, 144).into((ImageView) view.findViewById(R.id.tombol_menu_418112));
        LinearLayout menu418112View = view.findViewById(R.id.btn_418112);
        menu418112View.setOnClickListener(v -> onMenu418112Click(navigator, v));
        menuItems.add(new MenuItem("418112", "", menu418112View));

        Glide.with(getActivity()).load(R.drawable.gp_menu_10).override(144, 144).into((ImageView) view.findViewById(R.id.tombol_menu_418108));
        LinearLayout menu418108View = view.findViewById(R.id.btn_418108);
        menu418108View.setOnClickListener(v -> onMenu418108Click(navigator, v));
        menuItems.add(new MenuItem("418108", "", menu418108View));

        Glide.with(getActivity()).load(R.drawable.gp_menu_11).override(144, 144).into((ImageView) view.findViewById(R.id.tombol_menu_418109));
        LinearLayout menu418109View = view.findViewById(R.id.btn_418109);
        menu418109View.setOnClickListener(v -> onMenu418109Click(navigator, v));
        menuItems.add(new MenuItem("418109", "", menu418109View));

        Glide.with(getActivity()).load(R.drawable.gp_menu_12).override(144, 144).into((ImageView) view.findViewById(R.id.tombol_menu_418111));
        LinearLayout menu418111View = view.findViewById(R.id.btn_418111);
        menu418111View.setOnClickListener(v -> onMenu418111Click(navigator, v));
        menuItems.add(new MenuItem("418111", "", menu418111View));

        // observe menu target
        viewModel.getTarget().observe(getViewLifecycleOwner(), target -> onTargetSelected(navigator, target));
        // Both observers are bound to the view lifecycle, so they stop when the view is destroyed
        // and a new view observes again and receives the latest stored values.
        viewModel.getTouchReleased().observe(getViewLifecycleOwner(), released -> onTouchReleasedChanged(released));
    }

    // Menu click handlers
    private static void onMenu418103Click(MenuNavigator navigator, View v) {
        navigator.open("418103");
    }

    private static void onMenu418111Click(MenuNavigator navigator, View v) {
        navigator.open("418111");
    }

    private static void onMenu418109Click(MenuNavigator navigator, View v) {
        navigator.open("418109");
    }

    private static void onMenu418108Click(MenuNavigator navigator, View v) {
        navigator.open("418108");
    }

    private static void onMenu418112Click(MenuNavigator navigator, View v) {
        navigator.open("418112");
    }

    private static void onMenu418167Click(MenuNavigator navigator, View v) {
        navigator.open("418167");
    }

    private static void onMenu418114Click(MenuNavigator navigator, View v) {
        navigator.open("418114");
    }

    private static void onMenu418110Click(MenuNavigator navigator, View v) {
        navigator.open("418110");
    }

    private static void onMenu418113Click(MenuNavigator navigator, View v) {
        navigator.open("418113");
    }

    private static void onMenu418107Click(MenuNavigator navigator, View v) {
        navigator.open("418107");
    }

    private static void onMenu418106Click(MenuNavigator navigator, View v) {
        navigator.open("418106");
    }

    private static void onMenu418105Click(MenuNavigator navigator, View v) {
        navigator.open("418105");
    }

    private static void onMenu418118Click(MenuNavigator navigator, View v) {
        navigator.open("418118");
    }

    private static void onMenu418161Click(MenuNavigator navigator, View v) {
        navigator.open("418161");
    }

    /**
     * A null or empty target means nothing to open, so such values are ignored.
     */
    private void onTargetSelected(MenuNavigator navigator, String target) {

        if (target != null) {
            if (!target.equals("")) {

                // Cleared before opening, so a later delivery of the stored value, for example to
                // a new view's observer, is the empty string and does not open the same menu
                // twice.
                viewModel.setTarget("");
                navigator.open(target);
            }
        }
    }

    /**
     * Example: a slider touch sets released false at 0 s and arms the timer for 3 s; if released
     * turns true at 1 s the timer is removed and onTimeoutElapsed never runs, otherwise
     * auto-scroll is set true at 3 s.
     */
    private void onTouchReleasedChanged(Boolean released) {
        if (released) {
            this.isVisible = true;
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler = null;
            }
        } else {
            this.isVisible = false;
            // Further false values while a timer is pending do not restart it, so the 3 s count
            // runs from the first one.
            if (timeoutHandler == null) {
                timeoutHandler = new Handler(Looper.getMainLooper());
                timeoutHandler.postDelayed(this::onTimeoutElapsed, 3000);
            }
        }
    }

    /**
     * The field is nulled before anything else so the next false value can arm a fresh timer.
     */
    private void onTimeoutElapsed() {
        timeoutHandler = null;
        viewModel.setAutoScroll(true);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPause() {
        super.onPause();

        this.isVisible = false;
    }

    @Override
    public void onResume() {

        super.onResume();
        // User details are re-read on every onResume, so a level change since the last visit is applied
        // to the buttons.
        this.isVisible = true;
        // The loop below runs only when the session returns details with a "level" entry;
        // otherwise every button keeps the visibility it had.
        userData = new HashMap<>();
        session = SessionManager.getInstance(getActivity());
        userData = session.getUserDetails();
        if (userData != null) {
            if (userData.get("level") != null) {
                level = userData.get("level").toString();
                for (int i = 0; i < menuItems.size(); i++) {
                    MenuItem item = (MenuItem) menuItems.get(i);
                    // Example: hidden list "|3|4|" and level "4" search for "|4|", find it and
                    // hide the button; level "14" searches for "|14|" and the button stays
                    // visible.
                    boolean isContained = StringUtils.contains(item.getHiddenLevels(), "|" + level + "|");
                    View v = item.getView();
                    if (isContained) {
                        v.setVisibility(View.GONE);
                    } else {
                        // Set back to visible so a button hidden under an earlier level reappears
                        // after the level changes.
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        this.isVisible = false;
    }

    /**
     * Pending callbacks are removed so onTimeoutElapsed cannot touch the view model once the view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        this.isVisible = false;
        // Drops anything still queued on uiHandler, which onViewCreated created for this view.
        uiHandler.removeCallbacksAndMessages(null);
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
    }

    /**
     * A low-RAM device counts as low memory at once; otherwise the per-app heap limit from
     * getMemoryClass, in megabytes, must reach 128, so 64 gives false and 256 gives true.
     */
    boolean isHighMemoryDevice() {
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

        Boolean isLowEnd = Boolean.valueOf(activityManager.isLowRamDevice());
        if (isLowEnd) {
            return false;
        }

        return activityManager.getMemoryClass() >= 128;
    }

    /**
     * From API 30 the result is the window bounds minus left and right system-bar insets, counted
     * even while the bars are hidden: a 1920 px window with a 96 px bar on the left gives 1824.
     * Older releases use the display's widthPixels.
     */
    public static int getScreenWidth(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager()
                    .getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            return windowMetrics.getBounds().width() - insets.left - insets.right;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }
    }
}

/*
 * Shows one home banner button and keeps it in step with a view model shared across the host
 * activity. onCreate sizes items from the window width and device memory and reads the session's
 * user details. onViewCreated loads the banner image, wires its click to MenuNavigator, registers
 * it as a MenuItem, then observes the model's target and touch-released values. onResume shows or
 * hides registered buttons by the user's level, so it needs the menuItems list built in
 * onViewCreated. A touch that clears the released flag starts one 3 s timer that turns the model's
 * auto-scroll back on unless a release cancels it first.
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

public class BannerFragment extends Fragment implements View.OnClickListener {
    private int homeId;
    int screenWidth;
    int itemSize;
    setting settings;
    SessionManager session;
    int pageIndex = 0;

    HashMap userData;
    HashMap extras = new HashMap();
    private Handler uiHandler;
    /**
     * Set only while a 3 s auto-scroll timeout is pending and null otherwise;
     * onTouchReleasedChanged uses the null check to post at most one timer at a time.
     */
    private Handler timeoutHandler;
    private HomeViewModel viewModel;
    boolean isVisible=false;
    private ArrayList menuItems;
    private String level;

    /**
     * The id goes into the arguments under "home" so it is restored with the fragment after
     * recreation; onCreate reads it back from there.
     */
    public static BannerFragment newInstance(int homeId) {
       BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putInt("home",homeId);


        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() holds a bundle only when the fragment was made through newInstance or
        // given arguments some other way.
        homeId = getArguments().getInt("home");

        // Example: a 1080 px window gives itemSize 540 on a high-memory device; otherwise both
        // widths are halved first, so screenWidth becomes 540 and itemSize 270.
        screenWidth=getScreenWidth(getActivity());
        int itemWith=screenWidth;
        if(!isHighMemoryDevice()){
            itemWith=itemWith/2;
            screenWidth=itemWith;
        }

        itemSize = itemWith / 2;
        userData=new HashMap();
        session= SessionManager.getInstance(getActivity());
        userData=session.getUserDetails();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.banner, container,false);
        userData=new HashMap();
        session= SessionManager.getInstance(getActivity());
        userData=session.getUserDetails();
    return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        settings=new setting(getActivity());
        this.isVisible=true;
        // Scoped to the host activity, so every fragment there that asks for HomeViewModel gets
        // this one instance and sees the same target and touch values.
        viewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
         uiHandler = new Handler(Looper.getMainLooper());
         MenuNavigator navigator = new MenuNavigator(getActivity(), userData);


         menuItems = new ArrayList<MenuItem>();

        userData=new HashMap();
        session= SessionManager.getInstance(getActivity());
        userData=session.getUserDetails();

            // override makes Glide decode the drawable at 500x200 px rather than at the view's
            // measured size.
            Glide.with(getActivity()).load(R.drawable.mega_menu_25).override(500,200).into((ImageView) view.findViewById(R.id.tombol_menu_425826));
            LinearLayout menu425826View = view.findViewById(R.id.btn_425826);
            menu425826View.setOnClickListener(v -> onMenu425826Click(navigator, v));
          // Registered with its id so onResume can hide it by level; the id must match what
          // onMenu425826Click opens.
          menuItems.add(new MenuItem("425826","",menu425826View));



        // observe menu target
        viewModel.getTarget().observe(getViewLifecycleOwner(), target -> onTargetSelected(navigator, target));
        viewModel.getTouchReleased().observe(getViewLifecycleOwner(), released -> onTouchReleasedChanged(released));
    }

    // Menu click handlers
 private static void onMenu425826Click(MenuNavigator navigator, View v) {
         navigator.open("425826");
 }

    private void onTargetSelected(MenuNavigator navigator, String target) {

     if(target!=null){
         if(!target.equals("")){

             // Clearing first means a later delivery of the stored value, such as when a new view
             // starts observing, is the empty string and is skipped by the checks above instead of
             // opening the menu again.
             viewModel.setTarget("");
             navigator.open(target);
         }
     }


    }

     /**
      * false marks a touch in progress and arms the timer; true drops a pending timer so
      * auto-scroll is not forced back on.
      */
     private void onTouchReleasedChanged(Boolean released) {
          if(released){
           this.isVisible=true;
           if (timeoutHandler != null) {
             timeoutHandler.removeCallbacksAndMessages(null);
              timeoutHandler = null;
             }
         } else {
          this.isVisible=false;
          if (timeoutHandler == null) {
          timeoutHandler = new Handler(Looper.getMainLooper());
          timeoutHandler.postDelayed(this::onTimeoutElapsed, 3000);
          }
        }
      }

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

        this.isVisible=false;
    }
    @Override
    public void onResume() {

        super.onResume();
       this.isVisible=true;
        userData=new HashMap();
        session= SessionManager.getInstance(getActivity());
        userData=session.getUserDetails();
        if(userData!=null){
            if( userData.get("level")!=null){
                level=userData.get("level").toString();
                for(int i=0;i<menuItems.size();i++){
                    MenuItem item= (MenuItem)menuItems.get(i);
                    // Pipes on both sides keep levels apart: with a hidden list "|2|12|", level
                    // "2" finds "|2|" and is hidden, while level "1" looks for "|1|" and stays
                    // visible.
                    boolean isContained = StringUtils.contains(item.getHiddenLevels(), "|"+level+"|");
                    View v = item.getView();
                    if(isContained){
                        v.setVisibility(View.GONE);
                    }else{
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        this.isVisible=false;
    }

    /**
     * Removing pending callbacks stops onTimeoutElapsed from reaching the view model after the
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        this.isVisible=false;
        uiHandler.removeCallbacksAndMessages(null);
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
    }

    /**
     * A low-RAM device counts as low memory outright; otherwise getMemoryClass, the per-app heap
     * limit in megabytes, must reach 128, so 96 gives false and 192 gives true.
     */
    boolean  isHighMemoryDevice(){
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

        Boolean isLowEnd = Boolean.valueOf(activityManager.isLowRamDevice());
        if(isLowEnd){
            return false;
        }

        return activityManager.getMemoryClass()>=128;
    }
    /**
     * From API 30 the width is the window bounds minus system-bar insets on left and right,
     * counted even when the bars are hidden: 2400 px bounds with a 132 px bar on the right gives
     * 2268. Older releases return the display's widthPixels.
     */
    public static int getScreenWidth(Activity c) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = c.getWindowManager()
                    .getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            return windowMetrics.getBounds().width() - insets.left - insets.right;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            c.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }
    }

}

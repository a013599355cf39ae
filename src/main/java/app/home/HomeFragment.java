/*
 * Shows the home screen: balance, commission and point figures from the session, a grid of menu
 * tiles, and a banner carousel loaded from the server. Figures come from SessionManager on view
 * creation, on resume and whenever LoadingViewModel reports a refresh; resume and refresh also
 * reapply level-based tile visibility. Tile clicks and targets published through the shared
 * HomeViewModel both end in MenuNavigator.open. The banner request runs through ApiClient with
 * InfoRequestCallable, and the reply moves to the UI thread where it becomes a dialog or a bound
 * RecyclerView. After binding, mainHandler drives a self-rescheduling scroll loop that
 * isVisibleToUser pauses and onDestroyView cancels.
 */
package app.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.exlusoft.otoreport.MainActivity;
import com.exlusoft.otoreport.R;
import com.exlusoft.otoreport.TiketDepositActivity;
import com.exlusoft.otoreport.TukarKomisiActivity;
import com.exlusoft.otoreport.TukarPoinSaldoActivity;
import com.exlusoft.otoreport.library.ApiClient;
import com.exlusoft.otoreport.library.CenterZoomLayoutManager;
import com.exlusoft.otoreport.library.MenuItem;
import com.exlusoft.otoreport.library.SessionManager;
import com.exlusoft.otoreport.library.StringUtils;
import com.exlusoft.otoreport.library.TextDecoder;
import com.exlusoft.otoreport.library.setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener{
    private HomeViewModel homeViewModel;
    /**
     * One MenuItem per tile, filled in onViewCreated. onResume and updateBalances walk it to set
     * visibility, so it must be built before either runs. The raw list holds Objects, hence the
     * casts to MenuItem when reading.
     */
    private ArrayList menuItems;
    setting settings;
    MenuNavigator popupHelper;
    private LoadingViewModel loadingViewModel;
    private TextView balanceText;
    private TextView commissionText;
    private TextView pointText;

    int screenWidth;
    int bannerOffset;
    private int homeType;
    private String userLevel;
    /**
     * Main-looper handler that carries every banner post: the one-shot advance and each scroll
     * step. It is created in onViewCreated, and clearing it in onDestroyView is the only thing
     * that ends the scroll chain.
     */
    private Handler mainHandler;

    /**
     * Non-null only while a delayed auto-scroll re-enable is pending. setAutoRefresh uses null as
     * the sign that nothing is scheduled.
     */
    private Handler refreshHandler;

    SessionManager sessionManager;
    /**
     * Latest session details map, replaced on every read. Keys read here are idmem, saldo, komisi,
     * poin and level.
     */
    HashMap userData;

    /**
     * Puts the home value into the arguments bundle, which the framework keeps across recreation,
     * so onCreate can read it back.
     */
    public static HomeFragment newInstance(int home) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("home", home);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Gate checked by scrollBanner. It is set true on view creation, on resume and when
     * auto-scroll is enabled. It is set false on pause, stop, view destruction and when
     * auto-scroll is disabled.
     */
    boolean isVisibleToUser = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the arguments bundle set by newInstance; a fragment built without it gets null
        // from getArguments and throws here.
        homeType = getArguments().getInt("home");

        // With a 1080 px width and enough memory, bannerOffset becomes 540 and screenWidth stays
        // 1080. On a device that fails hasEnoughMemory, screenWidth becomes 540 and bannerOffset
        // 270.
        screenWidth = getScreenWidth(getActivity());
        if (hasEnoughMemory())
            bannerOffset = (screenWidth/ 2);
        else {
            screenWidth = (screenWidth / 2);
            bannerOffset = (screenWidth/ 2);
        }

        userData = new HashMap<>();
        sessionManager = SessionManager.getInstance(getActivity());
        // Whatever getUserDetails returns replaces the empty map, which is why later reads still
        // check userData for null.
        userData = sessionManager.getUserDetails();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.activity_home, container, false);
        userData = new HashMap<>();
        sessionManager = SessionManager.getInstance(getActivity());
        // Only inflates and reloads the session; the views are bound in onViewCreated, which runs
        // after this returns the view.
        userData = sessionManager.getUserDetails();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isVisibleToUser = false;
        // Drops the pending 500 ms advance and the next scroll step, both of which hold the old
        // RecyclerView. Without this the chain would keep rescheduling itself forever. This relies
        // on onViewCreated having created mainHandler.
        mainHandler.removeCallbacksAndMessages(null);
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            // Nulling it lets the next disable in setAutoRefresh create a fresh handler and
            // schedule a new re-enable.
            refreshHandler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, scrollBanner keeps rescheduling every delay ms but does not move the
        // carousel.
        isVisibleToUser = false;
    }

    @Override
    public void onResume(){
        super.onResume();
        isVisibleToUser = true;
        userData = new HashMap<>();
        sessionManager = SessionManager.getInstance(getActivity());
        userData = sessionManager.getUserDetails();
        // Each figure changes only when its key is present; a missing key leaves the text shown
        // before.
        if (userData != null && userData.get("saldo") != null) {
            balanceText.setText(userData.get("saldo").toString());
        }
        if (userData != null && userData.get("komisi") != null) {
            commissionText.setText(userData.get("komisi").toString());
        }
        if (userData != null && userData.get("poin") != null) {
            pointText.setText(userData.get("poin").toString());
        }
        if (userData != null && userData.get("level") != null) {
            userLevel = userData.get("level").toString();
            // Hide the menu entries that are not offered to the user's level
            for (int i = 0; i < menuItems.size(); i++) {
                MenuItem item = (MenuItem) menuItems.get(i);
                // Wrapping the level in pipes means level 1 searches for "|1|", which a list such
                // as "|12|" does not contain.
                boolean isContained = StringUtils.contains(item.getHiddenLevels(), "|" + userLevel + "|");
                View vv = item.getView();
                if (isContained) {
                    vv.setVisibility(View.GONE);
                } else {
                    vv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisibleToUser = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        settings = new setting(getActivity());
        isVisibleToUser = true;
        // Scoped to the activity, so the target and auto-scroll values outlive this view and are
        // shared with SliderAdapter, which receives the same instance.
        homeViewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);

        // Created before loadBanners so the banner reply has a handler to post its scroll steps
        // to.
        mainHandler = new Handler(Looper.getMainLooper());
        // Built with the map held at this moment, the one loaded in onCreateView; the reassignment
        // of userData two lines below does not reach popupHelper.
        popupHelper = new MenuNavigator(getActivity(), userData);

        menuItems = new ArrayList();

        userData = new HashMap<>();
        sessionManager = SessionManager.getInstance(getActivity());
        userData = sessionManager.getUserDetails();
        balanceText = view.findViewById(R.id.text_balance);
        // A present idmem is taken to mean saldo and level are present too; those two are read
        // without their own null checks.
        if (userData != null && userData.get("idmem") != null) {
            balanceText.setText(userData.get("saldo").toString());
            userLevel = userData.get("level").toString();
        }

        commissionText = view.findViewById(R.id.text_commission);
        if (userData != null && userData.get("idmem") != null) {
            commissionText.setText(userData.get("komisi").toString());
            userLevel = userData.get("level").toString();
        }


        loadingViewModel = new ViewModelProvider(requireActivity()).get(LoadingViewModel.class);
        // The observer is tied to the view lifecycle, so it stops with the view. If the LiveData
        // already holds a value, it is delivered as soon as the observer attaches.
        loadingViewModel.getRefreshed().observe(getViewLifecycleOwner(), result -> updateBalances(result));



        // The three balance-area buttons start their own activities directly rather than going
        // through popupHelper.
        LinearLayout saldoTukarKomisi = (LinearLayout) view.findViewById(R.id.layout_tukarkomisi);
        saldoTukarKomisi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TukarKomisiActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout tiketDeposito = (LinearLayout) view.findViewById(R.id.layout_tiket_deposit);
        tiketDeposito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TiketDepositActivity.class);
                startActivity(intent);
            }
        });

        pointText = view.findViewById(R.id.text_point);
        if (userData != null && userData.get("poin") != null) {
            pointText.setText(userData.get("poin").toString());
        }

        LinearLayout poinTukarSaldo = (LinearLayout) view.findViewById(R.id.layout_poin);
        poinTukarSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TukarPoinSaldoActivity.class);
                startActivity(intent);
            }
        });



        // Each tile follows the same steps. Glide loads its icon at 144 by 144 px. Its layout gets
        // a click handler that opens a fixed code. It is registered in menuItems under that code
        // with an empty hidden-level string, so the visibility loops can reach its layout.
        ImageView menuView00 = (ImageView) view.findViewById(R.id.menu00);
        Glide.with(getActivity()).load(R.drawable.button_deposit).override(144, 144).into(menuView00);
        LinearLayout menu40152View = (LinearLayout) view.findViewById(R.id.layout_deposit);
        menu40152View.setOnClickListener(this::onMenu418152Click);
        menuItems.add(new MenuItem("418152", "", menu40152View));

        ImageView menuView01 = (ImageView) view.findViewById(R.id.menu01);
        Glide.with(getActivity()).load(R.drawable.button_kasino).override(144, 144).into(menuView01);
        LinearLayout menu4091View = (LinearLayout) view.findViewById(R.id.layout_kasino);
        menu4091View.setOnClickListener(this::onMenu418091Click);
        menuItems.add(new MenuItem("418091", "", menu4091View));

        ImageView menuView02 = (ImageView) view.findViewById(R.id.menu02);
        Glide.with(getActivity()).load(R.drawable.button_casino).override(144, 144).into(menuView02);
        LinearLayout menu4092View = (LinearLayout) view.findViewById(R.id.layout_casino);
        menu4092View.setOnClickListener(this::onMenu418092Click);
        menuItems.add(new MenuItem("418092", "", menu4092View));

        ImageView menuView03 = (ImageView) view.findViewById(R.id.menu03);
        Glide.with(getActivity()).load(R.drawable.button_slots).override(144, 144).into(menuView03);
        LinearLayout menu4095View = (LinearLayout) view.findViewById(R.id.layout_slots);
        menu4095View.setOnClickListener(this::onMenu418095Click);
        menuItems.add(new MenuItem("418095", "", menu4095View));

        ImageView menuView04 = (ImageView) view.findViewById(R.id.menu04);
        Glide.with(getActivity()).load(R.drawable.button_p2p).override(144, 144).into(menuView04);
        LinearLayout menu4093View = (LinearLayout) view.findViewById(R.id.layout_p2p);
        menu4093View.setOnClickListener(this::onMenu418093Click);
        menuItems.add(new MenuItem("418093", "", menu4093View));

        ImageView menuView05 = (ImageView) view.findViewById(R.id.menu05);
        Glide.with(getActivity()).load(R.drawable.button_bola).override(144, 144).into(menuView05);
        LinearLayout menu40134View = (LinearLayout) view.findViewById(R.id.layout_bola);
        menu40134View.setOnClickListener(this::onMenu418134Click);
        menuItems.add(new MenuItem("418134", "", menu40134View));

        ImageView menuView06 = (ImageView) view.findViewById(R.id.menu06);
        Glide.with(getActivity()).load(R.drawable.button_withdraw).override(144, 144).into(menuView06);
        LinearLayout menu40153View = (LinearLayout) view.findViewById(R.id.layout_withdraw);
        menu40153View.setOnClickListener(this::onMenu418153Click);
        menuItems.add(new MenuItem("418153", "", menu40153View));

        ImageView menuView07 = (ImageView) view.findViewById(R.id.menu07);
        Glide.with(getActivity()).load(R.drawable.button_tembakikan).override(144, 144).into(menuView07);
        LinearLayout menu40137View = (LinearLayout) view.findViewById(R.id.layout_tembak_ikan);
        menu40137View.setOnClickListener(this::onMenu418137Click);
        menuItems.add(new MenuItem("418137", "", menu40137View));

        ImageView menuView08 = (ImageView) view.findViewById(R.id.menu08);
        Glide.with(getActivity()).load(R.drawable.button_togel).override(144, 144).into(menuView08);
        LinearLayout menu40133View = (LinearLayout) view.findViewById(R.id.layout_togel);
        menu40133View.setOnClickListener(this::onMenu418133Click);
        menuItems.add(new MenuItem("418133", "", menu40133View));

        ImageView menuView09 = (ImageView) view.findViewById(R.id.menu09);
        Glide.with(getActivity()).load(R.drawable.button_poker).override(144, 144).into(menuView09);
        LinearLayout menu40123View = (LinearLayout) view.findViewById(R.id.layout_poker);
        menu40123View.setOnClickListener(this::onMenu418123Click);
        menuItems.add(new MenuItem("418123", "", menu40123View));

        ImageView menuView10 = (ImageView) view.findViewById(R.id.menu10);
        Glide.with(getActivity()).load(R.drawable.button_sabung_ayam).override(144, 144).into(menuView10);
        LinearLayout menu40132View = (LinearLayout) view.findViewById(R.id.layout_sabung_ayam);
        menu40132View.setOnClickListener(this::onMenu418132Click);
        menuItems.add(new MenuItem("418132", "", menu40132View));

        ImageView menuView11 = (ImageView) view.findViewById(R.id.menu11);
        Glide.with(getActivity()).load(R.drawable.button_eksklusif).override(144, 144).into(menuView11);
        LinearLayout menu40159View = (LinearLayout) view.findViewById(R.id.layout_eksklusif_cs);
        menu40159View.setOnClickListener(this::onMenu418159Click);
        menuItems.add(new MenuItem("418159", "", menu40159View));

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_banner);
        // Banner type "1", ratio "3" (any value but "2" gives the landscape layout with
        // CenterZoomLayoutManager), animation on, a step every 5000 ms and an item width of 150.
        loadBanners("1", mRecyclerView, "3", true, 5000, 150);

        // LiveData redelivers its last value to a new observer. openTarget therefore clears the
        // selected menu before opening it, so a recreated view does not open the same menu again.
        homeViewModel.getTarget().observe(getViewLifecycleOwner(), target -> {
            openTarget(target);
        });

        // Together with resumeAutoScroll this forms a cycle: a false value pauses the carousel,
        // and three seconds later true is stored again and scrolling resumes.
        homeViewModel.getAutoScroll().observe(getViewLifecycleOwner(), enabled -> {
            setAutoRefresh(enabled);
        });
    }

    /**
     * Enabling resumes the carousel and cancels any pending re-enable. Disabling pauses the
     * carousel and schedules resumeAutoScroll, which turns auto-scroll back on. A disable at t = 0
     * resumes scrolling at t = 3 s.
     */
    private void setAutoRefresh(boolean enabled) {
        if (enabled) {
            isVisibleToUser = true;


            // An enable that arrives before the three seconds run out cancels the pending
            // re-enable, so it never fires late.
            if (refreshHandler != null) {
                refreshHandler.removeCallbacksAndMessages(null);
                refreshHandler = null;
            }

        } else {
            isVisibleToUser = false;
            // A second disable while one is pending leaves the countdown alone: disables at t = 0
            // s and t = 2 s still resume at t = 3 s.
            if (refreshHandler == null) {
                refreshHandler = new Handler(Looper.getMainLooper());
                refreshHandler.postDelayed(this::resumeAutoScroll, 3000);
            }

        }
    }

    private void resumeAutoScroll() {
        // Going through the view model stores true in the shared LiveData, and the observer then
        // applies it through setAutoRefresh.
        homeViewModel.setAutoScroll(true);
    }

    @Override
    public void onClick(View v){

    }

    /**
     * Each tile handler passes its fixed code to popupHelper.open; every code matches the one
     * registered for that tile in menuItems.
     */
    private void onMenu418152Click(View view) {
        popupHelper.open("418152");
    }

    private void onMenu418091Click(View view) {
        popupHelper.open("418091");
    }

    private void onMenu418092Click(View view) {
        popupHelper.open("418092");
    }

    private void onMenu418095Click(View view) {
        popupHelper.open("418095");
    }

    private void onMenu418093Click(View view) {
        popupHelper.open("418093");
    }

    private void onMenu418134Click(View view) {
        popupHelper.open("418134");
    }

    private void onMenu418153Click(View view) {
        popupHelper.open("418153");
    }

    private void onMenu418137Click(View view) {
        popupHelper.open("418137");
    }

    private void onMenu418133Click(View view) {
        popupHelper.open("418133");
    }

    private void onMenu418132Click(View view) {
        popupHelper.open("418132");
    }

    private void onMenu418123Click(View view) {
        popupHelper.open("418123");
    }

    private void onMenu418159Click(View view) {
        popupHelper.open("418159");
    }

    private void openTarget(String target) {
        // The empty string written below is what stops repeat openings: when the cleared value
        // reaches this observer, it returns here.
        if (target == null || target.equals("")) {
            return;
        }
        homeViewModel.setTarget("");
        popupHelper.open(target);
    }

    /**
     * From API 30, the width is the window bounds minus the left and right system-bar insets. The
     * insets are taken ignoring visibility, so hidden bars still count: bounds of 1080 with 24 px
     * bars on each side give 1032. Older versions read widthPixels of the default display.
     */
    public static int getScreenWidth(Activity activity) {
        int screenWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // R = 30
            final WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            final WindowInsets windowInsets = windowMetrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            int insetsWidth = insets.left + insets.right;
            Rect bounds = windowMetrics.getBounds();
            screenWidth = bounds.width() - insetsWidth;

        } else {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
        }
        return screenWidth;
    }

    boolean hasEnoughMemory(){
        ActivityManager mgr = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // True only when the device is not flagged low-RAM and the per-app memory class is at
        // least 128 MB. A class of 256 passes; 96 fails.
        return !mgr.isLowRamDevice() && mgr.getMemoryClass() >= 128;
    }

    private void loadBanners(String bannerType, final RecyclerView mRecyclerView, final String ratio,
                             final boolean doAnim, final int delay, final int itemWidth) {
        ApiClient apiClient = new ApiClient();
        // A new ApiClient runs InfoRequestCallable and passes its JSONObject, possibly null, to
        // onBannerResponse along with the display options captured here.
        apiClient.execute(new InfoRequestCallable(
                bannerType
                ), result -> onBannerResponse
                (ratio, itemWidth, mRecyclerView, doAnim, delay, result));

    }

    private void onBannerResponse(String ratio, int itemWidth, RecyclerView mRecyclerView,
                                  boolean doAnim, int delay, @Nullable JSONObject jsonResponse) {
        // View work is posted to the UI thread here, so the ApiClient callback may arrive on any
        // thread.
        // A fragment that has left its activity drops the reply.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> handleBannerResponse(jsonResponse, ratio, itemWidth, mRecyclerView,
                    doAnim, delay));
        }

    }

    private void handleBannerResponse(@Nullable JSONObject jsonResponse, String ratio, int itemWidth,
                                      RecyclerView mRecyclerView, boolean doAnim, int delay) {

        RecyclerView.LayoutManager mLayoutManager;
        RecyclerView.Adapter mAdapter;
        TextDecoder textDecoder = new TextDecoder();
        // A reply that arrives after onDestroyView is dropped, as nothing would stop its scroll chain.
        if (getView() == null) {
            return;
        }
        try {
            // Anything but a banner list is answered with a dialog
            if (jsonResponse == null || jsonResponse.isNull("0001") || !jsonResponse.isNull("0102")) {
                if (jsonResponse == null || jsonResponse.isNull("0101") || jsonResponse.isNull("0102") ||
                        jsonResponse.isNull("0103")){
                    if (jsonResponse == null || jsonResponse.isNull("0001") || jsonResponse.isNull("0101") ||
                            jsonResponse.isNull("0102")){
                        return;
                    }
                    String status = jsonResponse.getString("0001");
                    if (status.equals("04")) {
                        String headTxt = new String(textDecoder.decode(jsonResponse.getString("0101"), ""));
                        String msgTxt = new String(textDecoder.decode(jsonResponse.getString("0102"), ""));

                        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(getActivity())
                                .setTitle(headTxt)
                                .setMessage(msgTxt)
                                .setPositiveButton(R.string.oke_button,
                                        (dialog, which) -> logoutAndOpenMain(dialog, which));
                        AlertDialog alert = alertDialogBuilder.create();
                        alert.show();
                    }
                    return;
                }
                // The title, message and button texts all pass through TextDecoder before display.
                String headText = new String(textDecoder.decode(jsonResponse.getString("0101"), ""));
                String msgText = new String(textDecoder.decode(jsonResponse.getString("0102"), ""));
                String buttonText = new String(textDecoder.decode(jsonResponse.getString("0103"), ""));
                AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(getActivity())
                        .setTitle(headText)
                        .setMessage(msgText)
                        .setPositiveButton(buttonText, (dialog, which) -> openPlayStore(dialog, which));
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
                return;
            }
            // Key 0101 must hold JSON array text and 1001 a count above zero. The loop then uses
            // the real array length, so a count of 5 with 3 entries yields 3 banners.
            String banners = jsonResponse.getString("0101");
            StringUtils stringUtils = new StringUtils();
            if (stringUtils.isJsonArray(banners)) {
                int bannersCount = jsonResponse.getInt("1001");
                if (bannersCount > 0) {
                    ArrayList adsPlist = new ArrayList<>();

                    JSONArray bannerArr = jsonResponse.getJSONArray("0101");
                    int bannersFound = bannerArr.length();
                    if (bannersFound > 0) {
                        int k = 0;
                        while(k < bannersFound) {
                            JSONObject bannerObj = bannerArr.getJSONObject(k);
                            HashMap map=new HashMap<>();
                            // Every entry needs gambar, jenis and linkweb. A missing one throws
                            // JSONException, which is caught below and leaves the carousel
                            // unbound.
                            map.put("gambar", bannerObj.getString("gambar"));
                            map.put("jenis", bannerObj.getString("jenis"));
                            String linkweb = bannerObj.getString("linkweb");
                            map.put("link", linkweb);
                            adsPlist.add(map);
                            k = k + 1;
                        }
                    }
                    // Ratio "2" uses square items with a plain LinearLayoutManager; any other
                    // ratio uses landscape items with CenterZoomLayoutManager.
                    if (ratio.equals("2")) {
                        mAdapter = new SliderAdapter(getActivity(), adsPlist, R.layout.item_square, itemWidth
                                ,this.homeViewModel);
                        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                    } else {
                        mAdapter = new SliderAdapter(getActivity(), adsPlist, R.layout.item_landscape, itemWidth
                                ,this.homeViewModel);
                        mLayoutManager = new CenterZoomLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                    }

                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.setAdapter(mAdapter);
                    final LinearSnapHelper snapHelper = new LinearSnapHelper();
                    snapHelper.attachToRecyclerView(mRecyclerView);

                    // Move on to the next banner shortly after loading
                    LinearLayoutManager finalMLayoutManager = (LinearLayoutManager)
                            mLayoutManager;
                    SliderAdapter finalMAdapter = (SliderAdapter) mAdapter;
                    RecyclerView finalMRecyclerView = mRecyclerView;
                    // This single advance runs 500 ms after binding whether or not doAnim is set.
                    mainHandler.postDelayed(()-> advanceBannerStatic(finalMLayoutManager,
                            finalMAdapter, finalMRecyclerView), 500);

                    // Starts the repeating loop; its first step runs delay ms from now, after the
                    // one-shot advance.
                    if (doAnim){
                        scheduleBannerScroll((LinearLayoutManager) mLayoutManager, (SliderAdapter) mAdapter,
                                mRecyclerView, delay);
                    }
                }
            }

        } catch (JSONException e) {
            // Any failure while reading the reply or binding is only logged, and the RecyclerView
            // keeps whatever it had before.
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each call posts the next step delay ms later, 5000 ms for the home carousel.
     */
    private void scheduleBannerScroll
            (LinearLayoutManager mLayoutManager, SliderAdapter mAdapter, RecyclerView mRecyclerView,
             int delay) {
        // No token is kept for this post, so only removeCallbacksAndMessages on mainHandler in
        // onDestroyView can stop the chain.
        mainHandler.postDelayed(()-> scrollBanner(
                mLayoutManager,
                mAdapter,
                mRecyclerView,
                delay), delay);
    }

    private void scrollBanner(
            LinearLayoutManager mLayoutManager,
            SliderAdapter mAdapter,
            RecyclerView mRecyclerView, int delay) {

        // While not visible to the user, only schedule the next attempt
        if (!isVisibleToUser) {
            scheduleBannerScroll(mLayoutManager, mAdapter, mRecyclerView, delay);
            return;
        }

        // Select target banner index to scroll to
        if (mLayoutManager.findFirstCompletelyVisibleItemPosition() < (mAdapter.getItemCount() - 1)) {
            mLayoutManager.smoothScrollToPosition(mRecyclerView, new RecyclerView.State(),
                    mLayoutManager.findFirstCompletelyVisibleItemPosition() + 1);
        } else if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == (mAdapter.getItemCount() - 1)) {
            mLayoutManager.smoothScrollToPosition(mRecyclerView, new RecyclerView.State(), 0);
        }

        // The next step is scheduled whether or not a scroll happened, keeping the interval fixed.
        scheduleBannerScroll(mLayoutManager, mAdapter, mRecyclerView, delay);
    }

     /**
      * Uses the same target choice as scrollBanner, but only once: there is no visibility check
      * and no reschedule. Being static, the posted lambda holds no reference to the fragment.
      */
     private static void advanceBannerStatic(
            LinearLayoutManager mLayoutManager,
            SliderAdapter mAdapter,
            RecyclerView mRecyclerView){

        // Select target banner index to scroll to
        if (mLayoutManager.findFirstCompletelyVisibleItemPosition() < (mAdapter.getItemCount() - 1)) {
            mLayoutManager.smoothScrollToPosition(mRecyclerView, new RecyclerView.State(),
                    mLayoutManager.findFirstCompletelyVisibleItemPosition() + 1);
        } else if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == (mAdapter.getItemCount() - 1)) {
            mLayoutManager.smoothScrollToPosition(mRecyclerView, new RecyclerView.State(), 0);
        }
    }

    /**
     * As an inner class, it reads and writes the fragment's userData and sessionManager and calls
     * getActivity from wherever ApiClient runs call.
     */
    class InfoRequestCallable implements Callable {
        private String requestCode;

        public InfoRequestCallable(String requestCode){
            this.requestCode = requestCode;
        }

        @Override
        public JSONObject call() {
            // Refreshing the session here also replaces the fragment's userData as a side effect.
            userData = new HashMap<>();
            sessionManager = SessionManager.getInstance(getActivity());
            userData = sessionManager.getUserDetails();
            String idmem = "";
            if (userData != null && userData.get("idmem") != null) {
                idmem = userData.get("idmem").toString();
            }
            StringUtils stringUtils = new StringUtils();
            // Null when no regID was ever stored in the default shared preferences.
            String regID = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("regID", null);
            String mcc = "";
            String mnc = "";
            String CID = "0";
            String LAC = "0";

            // Both permissions must be granted; otherwise CID and LAC stay "0" and mcc and mnc
            // stay empty.
            if ((ContextCompat.checkSelfPermission(getActivity(),
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(getActivity(),
                            android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {

                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                int phoneType = tm.getPhoneType();

                // Only GSM phones fill the cell fields; every other phone type keeps the defaults.
                switch (phoneType) {
                    case (TelephonyManager.PHONE_TYPE_GSM):
                        String networkOperator = tm.getNetworkOperator();

                        if (networkOperator != null && !networkOperator.equals("")) {

                            GsmCellLocation cellLocation = (GsmCellLocation) tm.getCellLocation();
                            if (cellLocation != null) {
                                CID = Integer.toString(cellLocation.getCid());
                                // The mask keeps the low 16 bits, so a LAC of -1 is sent as 65535;
                                // CID is sent unmasked.
                                LAC = Integer.toString(cellLocation.getLac() & 0xffff);

                                // The operator string is the 3-digit country code followed by the
                                // network code: "12345" gives mcc "123" and mnc "45".
                                if (networkOperator.length() >= 3) {
                                    mcc = networkOperator.substring(0, 3);
                                    mnc = networkOperator.substring(3);
                                }
                            }
                        }
                        break;
                }
            }
            // Sends the fixed operation "sldr2" with requestCode as the banner type, plus the
            // member id, regID and cell fields; the JSONObject is returned to ApiClient for
            // onBannerResponse.
            JSONObject jObject = stringUtils.request(
                    idmem,
                    regID,
                    "sldr2",
                    "",
                    "",
                    requestCode,
                    "",
                    CID,
                    LAC,
                    mcc,
                    mnc);
            return jObject;
        }
    }

    /**
     * Tries the store app's market URI first and, when no activity can handle it, falls back to
     * the store's web page; both use this app's package name.
     */
    private void openPlayStore(DialogInterface dialog, int which) {
        dialog.cancel();
        String appPackageName = getActivity().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ appPackageName)));
        }
    }

    private void logoutAndOpenMain(DialogInterface dialog, int which) {
        // The dialog is dismissed before MainActivity is started with the logout flag set to true.
        dialog.cancel();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("logout", true);
        startActivity(intent);
    }

    private void updateBalances(Boolean result) {
        // Only true triggers work. Writing false afterwards means a re-attached observer receives
        // false and does nothing. Points are not refreshed here, unlike in onResume.
        if (result) {
            userData = new HashMap<>();
            sessionManager = SessionManager.getInstance(getActivity());
            userData = sessionManager.getUserDetails();
            if (userData != null && userData.get("saldo") != null) {
                balanceText.setText(userData.get("saldo").toString());
                // Level is read only when saldo is present; otherwise userLevel keeps its previous
                // value for the visibility loop below.
                userLevel = userData.get("level").toString();
            }
            if (userData != null && userData.get("komisi") != null) {
                commissionText.setText(userData.get("komisi").toString());
            }

            loadingViewModel.setRefreshed(false);
            for (int i = 0; i < menuItems.size(); i++){

                MenuItem item = (MenuItem) menuItems.get(i);
                boolean isContained = StringUtils.contains(item.getHiddenLevels(), "|" + userLevel + "|");
                View vv = item.getView();
                if (isContained){
                    vv.setVisibility(View.GONE);
                } else {
                    vv.setVisibility(View.VISIBLE);
                }
            }
        }

    }
}

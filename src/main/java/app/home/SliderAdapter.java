/*
 * Feeds the home slider RecyclerView with image banners from a list of string maps, repeating the
 * list so scrolling appears endless. Each bound item loads its image from the setting base URL and
 * gets a touch listener that reports to the shared HomeViewModel. Pressing or moving turns
 * auto-scroll off and clears touch-released; lifting or cancelling sets touch-released again 1 s
 * later, which the home fragments use to time the return of auto-scroll. A tap, recognised by a
 * GestureDetector, acts on the item's "jenis" code: for codes 2 to 4 it opens a URI, opens
 * WebViewActivity, or passes a menu target to the model.
 */
package app.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.exlusoft.otoreport.R;
import com.exlusoft.otoreport.WebViewActivity;
import com.exlusoft.otoreport.library.setting;

import java.util.HashMap;
import java.util.List;

public class SliderAdapter extends RecyclerView.Adapter {

    /**
     * Each element is a HashMap whose "gambar", "jenis" and "link" string entries are read in
     * onBindViewHolder.
     */
    private List items;
    private final int layoutResId;
    private GestureDetector gestureDetector;
    private final Activity activity;
    /**
     * Given in dp and turned into pixels for each bind.
     */
    private final int itemWidth;
    private HomeViewModel viewModel;

    public SliderAdapter(Activity activity, List items, int layoutResId, int itemWidth, HomeViewModel viewModel) {
        this.items = items;
        this.itemWidth = itemWidth;
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.viewModel  = viewModel;
        // One detector for all items, so binding another item mid-gesture does not lose the tap.
        this.gestureDetector = new GestureDetector(activity, new TapListener());

    }


    /**
     * Returning true from onSingleTapUp makes the detector's onTouchEvent return true on the UP
     * that ends a tap, which onSliderTouch treats as a click.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;

        }
    }

    private void resumeAutoScroll(){
        viewModel.setAutoScroll(true);
    }

    private void resumeAutoScrollFromTouch(){
        viewModel.setAutoScroll(true);
    }

    /**
     * UP and CANCEL both end in setTouchReleased(true), 1 s after the event.
     */
    private void endTouchDelayed() {
       viewModel.setTouchReleased(true);

    }

    private void cancelTouchDelayed() {
        viewModel.setTouchReleased(true);

    }

    /**
     * Example: DOWN at 0 s sets touch-released false, which arms a fragment's 3 s timer, and turns
     * auto-scroll off; UP at 0.5 s sets touch-released true at 1.5 s, cancelling that timer; the
     * callback posted on DOWN still sets auto-scroll true at 3 s.
     */
    private boolean onSliderTouch(String jenis, String target, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            viewModel.setTouchReleased(false);
            viewModel.setAutoScroll(false);
            Handler handler = new Handler(Looper.getMainLooper());
            // Each MOVE posts its own callback on a new Handler; none is removed here, so every
            // one fires 3 s after its event.
            handler.postDelayed(SliderAdapter.this::resumeAutoScroll, 3000);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            viewModel.setTouchReleased(false);
            viewModel.setAutoScroll(false);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(SliderAdapter.this::resumeAutoScrollFromTouch, 3000);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(SliderAdapter.this::endTouchDelayed, 1000);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(SliderAdapter.this::cancelTouchDelayed, 1000);
        }
        boolean singleTapResult = gestureDetector.onTouchEvent(event);
        if (singleTapResult) {

            // Codes are compared as strings; code 1 and any code not listed do nothing on tap.
            if (jenis.equals("1")) {
                // type 1 has no tap action
            } else if (jenis.equals("2")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(target));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (jenis.equals("3")) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("target", target);
                activity.startActivity(intent);
            } else if (jenis.equals("4")) {
                // Hands the menu id to the model; the fragments observing getTarget open it and
                // then clear it.
                viewModel.setTarget(target);
            }


            return true;
        } else {

            // Every event that does not end a tap, DOWN and MOVE among them, turns auto-scroll off
            // again, so only the delayed callbacks bring it back.
            viewModel.setAutoScroll(false);
        }
        // Returning true for every event keeps the whole gesture coming to this listener, so the
        // detector sees the UP it needs to recognise a tap.
        return true;


    }

    // the list is repeated so the slider can keep looping
    @Override
    public int getItemCount() {
        // Example: 5 banners give 5000 positions; an empty list gives 0, so onBindViewHolder never
        // takes a remainder by zero.
        return items.size() * 1000;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Position 7 with 3 banners maps to index 7 % 3 = 1.
        HashMap<String, String> item = (HashMap<String, String>) items.get(position % items.size());
        String gambar = item.get("gambar");
        String jenis = item.get("jenis");
        String target = item.get("link");

        if (holder instanceof SliderViewHolder) {
            SliderViewHolder sliderHolder = (SliderViewHolder) holder;

            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

            // Example: itemWidth 120 dp at density 3.0 gives 360 px, so Glide decodes the image at
            // 720x360.
            int widthpx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemWidth, displayMetrics));

            String url = setting.baseUrl + "images/slider/" + gambar;

            // centerCrop shapes the decoded bitmap, then FIT_XY stretches it to fill the view.
            sliderHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(sliderHolder.imageView.getContext())
                    .load(url)
                    .centerCrop().override(widthpx * 2, widthpx)

                    .into(sliderHolder.imageView);
            // Set on every bind so a recycled holder acts on the jenis and target of the item now
            // bound to it.
            sliderHolder.container.setOnTouchListener((v, event) -> onSliderTouch(jenis, target, v, event));

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new SliderViewHolder(view);
    }


    public class SliderViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View container;

        public SliderViewHolder(View viewItem) {
            super(viewItem);
            imageView = viewItem.findViewById(R.id.image_slider);
            container = viewItem.findViewById(R.id.items_container);

        }
    }
}

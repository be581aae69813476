/*
 * Shows a brochure as a vertical list of page images loaded from remote JPG addresses, and lets
 * the user crop a snapshot of the screen and share it. onCreate builds the page addresses from
 * preferences and intent extras and hands them to PageAdapter, which loads each page with Glide
 * behind a shimmer placeholder. Crop mode takes a bitmap of the whole layout, shows it in
 * cropImageView at the chosen aspect ratio, and shareImage saves the crop to a private file and
 * sends it with ACTION_SEND. The aspect ratio is read from preferences in onCreate and written
 * back in onPause, and adView stays null until onBannerInitialized runs, so every ad call checks
 * for null first.
 */
package com.melvobex.currentproducts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerDrawable;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.melvobex.currentproducts.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.category.ActionDispatcher;
import app.category.BrochureActionListener;
import app.category.BrochureClickListener;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class Brochure extends AppCompatActivity {

    private ConstraintLayout constraintLayout;
    private ImageView rotateImageView;
    private CropImageView cropImageView;
    private RequestOptions imgOptions;
    private final Context context = this;
    /**
     * Filled once in onCreate and passed to PageAdapter, so the adapter and the activity share the
     * same list.
     */
    private final List<Object> list = new ArrayList<>();
    private TextView cancelTxt, shareTxt;
    private ImageView cropIcon, backIcon;
    /**
     * Crop ratio pair. toggleAspectRatio changes it, onCreate and onPause read and save it, and
     * the defaults are 2:3.
     */
    private int aspectRatioX, aspectRatioY;
    private AdView adView;
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brochure);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        constraintLayout = findViewById(R.id.constraintLayout);
        rotateImageView = findViewById(R.id.rotateImageView);
        cropImageView = findViewById(R.id.cropImageView);
        TextView titleTxt = findViewById(R.id.titleTxt);
        cancelTxt = findViewById(R.id.cancelTxt);
        cropIcon = findViewById(R.id.cropIcon);
        backIcon = findViewById(R.id.backIcon);
        shareTxt = findViewById(R.id.shareTxt);
        // DATA caches the downloaded originals on disk, so pages scrolled back into view are
        // decoded again without a new download.
        imgOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        aspectRatioX = preferences.getInt("aspectRatioX", 2);
        aspectRatioY = preferences.getInt("aspectRatioY", 3);
        // Ads are on unless the "showAd" preference is saved as false. When it is false, nothing
        // here creates adView.
        if (preferences.getBoolean("showAd", true))
            MobileAds.initialize(context, new ActionDispatcher(this));
        titleTxt.setText(getIntent().getStringExtra("name"));
        cropImageView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
        cropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
        cropImageView.setShowProgressBar(true);
        // Each listener is built with this activity and an index. Rotate, crop and share use one
        // listener class with indexes 0, 1 and 2, and back and cancel use the other with 0 and 1.
        rotateImageView.setOnClickListener(new BrochureActionListener(this, 0));
        backIcon.setOnClickListener(new BrochureClickListener(this, 0));
        cropIcon.setOnClickListener(new BrochureActionListener(this, 1));
        cancelTxt.setOnClickListener(new BrochureClickListener(this, 1));
        shareTxt.setOnClickListener(new BrochureActionListener(this, 2));
        String country = preferences.getString("country", null);
        int total = getIntent().getIntExtra("total", 0);
        String url = preferences.getString("url", null);
        String key = getIntent().getStringExtra("key");

        // Page images are numbered from 1
        total = total == 0 ? 1 : total;
        // Runs for i from 1 to total inclusive. For total 3 it adds ".../a (1).jpg" through ".../a
        // (3).jpg", and for total 0 it still adds the single page "a (1).jpg".
        for (int i = 1; i < total + 1; i++)
            list.add(url + "/countries/" + country + "/" + key + "/a (" + i + ").jpg");
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 0);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new PageAdapter(context, list));
        progressBar.setVisibility(View.GONE);

    }
    public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {
        private final Context context;
        private final List<Object> list;

        public PageAdapter(Context context, List<Object> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero pages instead of throwing.
            return list == null ? 0 : list.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final PageViewHolder holder, int position) {
            // A new shimmer is built on every bind and shown as the placeholder until Glide
            // finishes the download and cross-fade.
            Shimmer shimmerConfig = new Shimmer.ColorHighlightBuilder()
                    .setBaseColor(Color.parseColor("#F3F3F3"))
                    .setBaseAlpha(1f)
                    .setHighlightColor(Color.parseColor("#E7E7E7"))
                    .setHighlightAlpha(1f)
                    .setDropoff(50f)
                    .build();

            ShimmerDrawable shimmerDrawable = new ShimmerDrawable();
            shimmerDrawable.setShimmer(shimmerConfig);

            // Each model is a page address string from onCreate, which Glide loads as a URL.
            Object model = list.get(position);
            Glide.with(context)
                    .load(model).transition(DrawableTransitionOptions.withCrossFade()).apply(imgOptions).placeholder(shimmerDrawable)
                    .into(holder.imageView);

        }

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.model_brochure, parent, false);
            return new PageViewHolder(view);
        }


        public class PageViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;

            public PageViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
            }
        }
    }

    /**
     * adView is assigned only here, so until this runs the pause, resume and destroy calls
     * elsewhere skip the ad.
     */
    public void onBannerInitialized(InitializationStatus status) {
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(context);
        adView.setAdUnitId(getString(R.string.banner_ads));
        adContainerView.addView(adView);
        loadBanner();

    }

    private void loadBanner() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = builder.build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(request);
    }

    /**
     * Converts the screen width from pixels to dp, which the adaptive banner size needs. For
     * example, 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    @Override
    public void onBackPressed() {
        // The fade animations replace the default transition for leaving this activity. They are
        // set after super.onBackPressed has started finishing it.
        super.onBackPressed();
        ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The bitmap matches the view's current size, so the view must already be laid out. A zero
     * width or height makes Bitmap.createBitmap throw.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The system bars can come back while the window is unfocused, so they are hidden again
        // each time focus returns.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Cycles 2:3, then 3:2, then 3:3, then back to 2:3. Any other saved pair, such as 4:5,
     * restarts the cycle at 2:3.
     */
    public void toggleAspectRatio(View view) {
        if (aspectRatioX == 2 && aspectRatioY == 3) {
            aspectRatioX = 3;
            aspectRatioY = 2;
        } else if (aspectRatioX == 3 && aspectRatioY == 2) {
            aspectRatioX = 3;
            aspectRatioY = 3;
        } else {
            aspectRatioX = 2;
            aspectRatioY = 3;
        }
        cropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
    }

    public void onBackClicked(View view) {
        onBackPressed();
    }


    /**
     * Swaps the browse controls for the crop controls and pauses the banner. It then snapshots
     * constraintLayout as it looks at that moment, so the crop source is the visible screen and
     * not the page files.
     */
    public void showCropMode(View view) {
        if (adView != null) adView.pause();
        rotateImageView.setVisibility(View.VISIBLE);
        cropImageView.setVisibility(View.VISIBLE);
        cancelTxt.setVisibility(View.VISIBLE);
        shareTxt.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        cropIcon.setVisibility(View.GONE);

        // The snapshot goes through Glide with no disk caching, and it reaches cropImageView later
        // in onResourceReady, not during this call.
        Glide.with(context).asBitmap()
                .load(getBitmapFromView(constraintLayout))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                cropImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Undoes showCropMode: it restores the browse controls, resumes the banner and drops the image
     * held by cropImageView.
     */
    public void showBrowseMode(View view) {
        rotateImageView.setVisibility(View.GONE);
        cropImageView.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        cropIcon.setVisibility(View.VISIBLE);
        cancelTxt.setVisibility(View.GONE);
        shareTxt.setVisibility(View.GONE);
        if (adView != null)
            adView.resume();
        cropImageView.clearImage();
    }

    public void shareImage(View view) {
        // Crops with the aspect ratio currently set on cropImageView. Nothing is shared when the
        // image could not be written.
        Uri uri = saveImage(cropImageView.getCroppedImage());
        if (uri != null)
            shareImageUri(uri);
    }

    /**
     * Each share writes to the same file name, replacing the previous crop. On success it also
     * returns the screen to browse mode, doing the same steps as showBrowseMode. On IOException it
     * returns null and the crop screen stays open.
     */
    private Uri saveImage(Bitmap bitmap) {
        Uri uri = null;
        File imagesDirectory = new File(getFilesDir(), "images");

        try {
            // The write goes ahead whatever mkdirs returns. If the directory is really missing,
            // FileOutputStream throws and the catch below handles it.
            if (!imagesDirectory.mkdirs()) {
                Log.e("Mkdirs Failed", "Directory creation failed.");
            }

            File file = new File(imagesDirectory, "my_images.jpg");
            try (FileOutputStream stream = new FileOutputStream(file)) {
                // JPEG at quality 90. The try-with-resources closes the stream even if compress or
                // flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.flush();
            }
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws IllegalArgumentException, which this catch does not handle.
            uri = FileProvider.getUriForFile(context, "com.melvoBex.FileProvider", file);

            rotateImageView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            backIcon.setVisibility(View.VISIBLE);
            cropIcon.setVisibility(View.VISIBLE);
            cancelTxt.setVisibility(View.GONE);
            shareTxt.setVisibility(View.GONE);
            if (adView != null)
                adView.resume();
            cropImageView.clearImage();
        } catch (IOException e) {
            Log.d("SaveImage", "IOException while trying to write file for sharing: " + e.getMessage());
        }

        return uri;
    }


    private void shareImageUri(Uri uri) {
        // Sent without a chooser. The read-permission flag lets the receiving app open the content
        // URI without access to the app's files directory.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/*");
        startActivity(intent);
    }


    /**
     * The banner is destroyed before super.onDestroy while the activity is still valid.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Saves the current aspect ratio each time the activity leaves the foreground, so the next
     * onCreate starts with the ratio last chosen. apply writes asynchronously.
     */
    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("aspectRatioX", aspectRatioX);
        editor.putInt("aspectRatioY", aspectRatioY);
        editor.apply();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }
}

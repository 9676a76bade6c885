/*
 * Shows a list of ten collapsible tip cards under a toolbar whose back arrow leaves the screen.
 * onCreate fills the toolbar and status bar, then calls addNewTip once per tip with resource ids
 * for two title lines, body text, a header image and an optional content image. Each card is
 * inflated, filled and appended. After its first layout, its body is measured, collapsed to zero
 * height and given a header tap that animates it open or shut.
 */
package com.lorbelia.troutroutes;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

public class TipsActivity extends AppCompatActivity {
  private static final String TAG = "TipsActivity";
  LinearLayout mTipsLayout;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tips);
    Toolbar toolbar;
    toolbar = findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24px);
    toolbar.setTitle(R.string.tips_and_tricks_title);
    setSupportActionBar(toolbar);
    // Passes a color resource id, which setStatusBarColor resolves to a color value.
    setStatusBarColor(R.color.lightGrey);
    mTipsLayout = findViewById(R.id.tips_layout);
    addNewTip(R.string.tnt_stream_class_title,
      R.string.tnt_stream_class_subtitle,
      R.string.tnt_stream_class_text,
      R.drawable.stream_classes_stream_rect,
      R.drawable.stream_classes_stream_rect);
    addNewTip(R.string.tnt_stream_score_title,
      R.string.tnt_stream_score_subtitle,
      R.string.tnt_stream_score_text,
      R.drawable.public_land_rect2,
      R.drawable.public_land_rect2);
    addNewTip(R.string.tnt_public_access_title,
      R.string.tnt_public_access_subtitle,
      R.string.tnt_public_access_text,
      R.drawable.publicly_accessible_stream_rect,
      R.drawable.publicly_accessible_stream_rect);
    addNewTip(R.string.tnt_public_land_title,
      R.string.tnt_public_land_subtitle,
      R.string.tnt_public_land_text,
      R.drawable.public_land_rect,
      R.drawable.public_land_rect2);
    addNewTip(R.string.tnt_stream_access_title,
      R.string.tnt_stream_access_subtitle,
      R.string.tnt_stream_access_text,
      R.drawable.public_land_rect,
      R.drawable.stream_access_points_rect2);
    addNewTip(R.string.tnt_trail_access_title,
      R.string.tnt_trail_access_subtitle,
      R.string.tnt_trail_access_text,
      R.drawable.stream_access_road_query_rect2,
      R.drawable.stream_access_points_rect2);
    addNewTip(R.string.tnt_directions_title,
      R.string.tnt_directions_subtitle,
      R.string.tnt_directions_text,
      R.drawable.public_land_rect,
      R.drawable.stream_access_directions_rect2);
    addNewTip(R.string.tnt_offline_mode_title,
      R.string.tnt_offline_mode_subtitle,
      R.string.tnt_offline_mode_text,
      R.drawable.cell_coverage_se_mn,
      R.drawable.cell_coverage_se_mn);
    addNewTip(R.string.tnt_states_title,
      R.string.tnt_states_subtitle,
      R.string.tnt_states_text,
      R.drawable.mniawi_support,
      R.drawable.mniawi_support);
    // An image id of 0 drops the content image from this last card.
    addNewTip(R.string.tnt_personalized_maps_title,
      R.string.tnt_personalized_maps_subtitle,
      R.string.tnt_personalized_maps_text,
      R.drawable.public_land_rect,
      0);
  }
  /**
   * The light status bar flag makes the system draw dark status icons so they stay visible on the
   * light background set next. setSystemUiVisibility replaces the earlier flags rather than adding
   * to them.
   */
  private void setStatusBarColor(int statusBarColor) {

    //NOTE: specify a statusbar icon tint
    this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    //NOTE: set statusbar background color
    getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), statusBarColor));

  }
  /**
   * The toolbar's navigation arrow arrives here. It is treated as a back press, and returning true
   * marks the up action as handled.
   */
  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();

    return true;
  }
  /**
   * Every argument is a resource id, and imageContent may be 0. The card is added to mTipsLayout
   * at once at its natural height and only collapses when the posted runnable runs.
   */
  public void addNewTip(
    int titleLine1,
    int titleLine2,
    int textContent,
    int headerBgContent,
    int imageContent
    ) {
    LayoutInflater inflater = getLayoutInflater();
    final RelativeLayout tipLayout = (RelativeLayout)inflater.inflate(R.layout.tip_layout, null);
    final LinearLayout tipContentContainer = tipLayout.findViewById(R.id.tip_content_container);

    TextView headerLine1 = tipLayout.findViewById(R.id.tip_header_line_1);
    headerLine1.setText(titleLine1);

    TextView headerLine2 = tipLayout.findViewById(R.id.tip_header_line_2);
    headerLine2.setText(titleLine2);

    ImageView headerImage = tipLayout.findViewById(R.id.tip_header_bg_image);
    headerImage.setImageResource(headerBgContent);

    TextView tipContent = tipLayout.findViewById(R.id.tip_content);
    tipContent.setText(textContent);

    // 0 means no image: the view is set GONE so it takes no space in the body height measured
    // later.
    if (imageContent != 0) {
      ImageView tipContentImage = tipLayout.findViewById(R.id.tip_content_image);
      tipContentImage.setImageResource(imageContent);
    } else {
      View spacer = tipLayout.findViewById(R.id.tip_content_image);
      spacer.setVisibility(View.GONE);
    }

    // Posted so it runs after the container's first layout pass; before that, getHeight returns 0
    // and expanding would target zero. Example: a body that lays out at 480 px stores
    // initialHeight 480, is then set to 0, and a header tap animates it from 0 to 480 over 300 ms.
    tipContentContainer.post(new Runnable() {
      @Override
      public void run() {
        final int initialHeight = tipContentContainer.getHeight();

        RelativeLayout header = tipLayout.findViewById(R.id.tip_header);
        // The tap listener is attached only here, after measuring, so taps before the first layout
        // do nothing.
        header.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Expand
            if (tipContentContainer.getLayoutParams().height <= 0) {
              // A height at or below 0 counts as collapsed. Any positive height, including one
              // reached partway through an animation, counts as expanded and starts a collapse
              // from initialHeight.
              ValueAnimator valueAnimator = ValueAnimator.ofInt(0, initialHeight);
              valueAnimator.setDuration(300);
              valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                  Integer value = (Integer) animation.getAnimatedValue();

                  // Each frame writes the animated value straight into the layout params.
                  // requestLayout is needed because changing the params alone does not trigger a
                  // new measure and layout.
                  tipContentContainer.getLayoutParams().height = value.intValue();
                  tipContentContainer.requestLayout();
                }
              });
              valueAnimator.start();
            } else {
              ValueAnimator valueAnimator = ValueAnimator.ofInt(initialHeight, 0);
              valueAnimator.setDuration(300);
              valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                  Integer value = (Integer) animation.getAnimatedValue();

                  tipContentContainer.getLayoutParams().height = value.intValue();
                  tipContentContainer.requestLayout();
                }
              });
              valueAnimator.start();
            }
          }
        });

        // Collapsing must come after the height is read; doing it first would make initialHeight
        // 0.
        tipContentContainer.getLayoutParams().height = 0;
        tipContentContainer.requestLayout();
      }
    });

    mTipsLayout.addView(tipLayout);
  }

  public class ResizeAnimation extends Animation {
    final int targetHeight;
    View view;
    int startHeight;

    public ResizeAnimation(View view, int targetHeight, int startHeight) {
      this.view = view;
      this.targetHeight = targetHeight;
      this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      int newHeight = (int) (startHeight + targetHeight * interpolatedTime);
      view.getLayoutParams().height = newHeight;
      view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
      super.initialize(width, height, parentWidth, parentHeight);
    }

    /**
     * Returning true tells the animation framework this animation changes the view's size.
     */
    @Override
    public boolean willChangeBounds() {
      return true;
    }
  }
}

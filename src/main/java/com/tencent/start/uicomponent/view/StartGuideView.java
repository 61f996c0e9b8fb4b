/*
 * Full-screen overlay that plays a series of guide videos, one per ViewPager page. Callers add
 * videos with addVideo, call setupPages to wire the adapter, the media listeners and the buttons,
 * then call showGuide to start from the first video. Selecting a page rewinds and pauses every
 * video and plays the chosen one. When a video finishes, the view advances, replays or hides
 * itself depending on loop. setupPages only attaches completion and error listeners to videos that
 * were added before it runs.
 */
package com.tencent.start.uicomponent.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.start.uicomponent.R;
import com.tencent.start.uicomponent.event.NotchListener;
import com.tencent.start.uicomponent.util.LogUtil;

import java.util.ArrayList;

public class StartGuideView extends RelativeLayout implements NotchListener {

    public ViewPager pager;
    public Button skipButton;
    public Button previousButton;
    public Button nextButton;
    /**
     * A video's index in this list is both its page position and the tag set in addVideo.
     */
    public ArrayList<VideoView> videoViews = new ArrayList<>();
    public boolean loop = false;
    public boolean showButtons = true;

    public StartGuideView(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public StartGuideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public StartGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    /**
     * Returns false and shows nothing when no video has been added; otherwise it stores loop and
     * showButtons for the completion listener and restart.
     */
    public boolean showGuide(boolean loop, boolean showButtons) {
        if (!videoViews.isEmpty()) {
            this.loop = loop;
            this.showButtons = showButtons;
            setVisibility(View.VISIBLE);
            previousButton.setVisibility(showButtons ? View.VISIBLE : View.INVISIBLE);
            nextButton.setVisibility(showButtons ? View.VISIBLE : View.INVISIBLE);
            pager.setCurrentItem(0, false);
            // The first video is started directly, so it plays even when page 0 was already
            // current.
            videoViews.get(0).start();
            return true;
        }
        return false;
    }

    public void hide() {
        if (!videoViews.isEmpty()) {
            // Videos are only paused, not rewound or released, so the pages stay ready for a later
            // showGuide.
            setVisibility(View.GONE);
            for (VideoView videoView : videoViews) {
                videoView.pause();
            }
        }
    }

    public void previous() {
        int index = pager.getCurrentItem() - 1;
        // Wraps backward: from page 0 with three videos, this goes to page 2.
        if (index < 0) {
            index = videoViews.size() - 1;
        }
        pager.setCurrentItem(index, false);
    }

    public void restart() {
        // Does nothing while the view is hidden, unlike showGuide. It keeps the loop and
        // showButtons values from the last showGuide call.
        if (!videoViews.isEmpty() && getVisibility() == View.VISIBLE) {
            previousButton.setVisibility(showButtons ? View.VISIBLE : View.INVISIBLE);
            nextButton.setVisibility(showButtons ? View.VISIBLE : View.INVISIBLE);
            pager.setCurrentItem(0, false);
            videoViews.get(0).start();
        }
    }

    public void next() {
        int index = pager.getCurrentItem() + 1;
        // Wraps forward: from page 2 with three videos, this goes back to page 0.
        if (index >= videoViews.size()) {
            index = 0;
        }
        pager.setCurrentItem(index, false);
    }

    public void addVideo(String path) {
        VideoView videoView = new VideoView(getContext());
        videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setVideoPath(path);
        // The tag stores this video's position so the completion listener can tell whether it was
        // the last one.
        videoView.setTag(videoViews.size());
        videoViews.add(videoView);
    }

    public void setupPages() {
        for (final VideoView videoView : videoViews) {
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // With loop on, several videos cycle through next(), while a single video is
                    // rewound and restarted in place.
                    if (loop) {
                        if (videoViews.size() > 1) {
                            next();
                        } else {
                            videoView.seekTo(0);
                            videoView.start();
                        }
                    } else {
                        // Without loop, the last video hides the overlay. With three videos tagged
                        // 0, 1 and 2, finishing tag 2 calls hide.
                        int index = (int) videoView.getTag();
                        if (index < videoViews.size() - 1) {
                            next();
                        } else {
                            hide();
                        }
                    }
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    LogUtil.error("StartGuideView", "MediaPlayer.OnErrorListener onError what: " + what + " extra: " + extra);
                    // Returning false leaves the error to VideoView's own handling after it has
                    // been logged.
                    return false;
                }
            });
        }

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return videoViews.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page is the VideoView itself, which is why isViewFromObject compares
                // references.
                View view = videoViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(videoViews.get(position));
            }

            @Override
            public void finishUpdate(@NonNull ViewGroup container) {
                super.finishUpdate(container);
            }
        };
        pager.setAdapter(pagerAdapter);
        // Setting the offscreen limit to the video count keeps every page instantiated, so each
        // VideoView stays attached while the user moves between pages.
        pager.setOffscreenPageLimit(videoViews.size());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Rewinding and pausing every video first ensures that only the selected one plays
                // and that each page starts from its beginning.
                for (VideoView videoView : videoViews) {
                    videoView.seekTo(0);
                    videoView.pause();
                }
                videoViews.get(position).start();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                previous();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });
    }

    @Override
    public void onNotchChange(int height, int inset) {
        // Applies the inset as equal left and right padding; the height argument is ignored.
        setPadding(inset, 0, inset, 0);
    }

    private void initViews(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_start_guide_view, this);
        pager = view.findViewById(R.id.view_pager);
        // The cast requires the inflated layout to place the pager inside a ConstraintLayout.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) pager.getLayoutParams();
        // Caps the pager at 80% of the longer real display side; a 2400x1080 display gives 1920
        // px.
        params.matchConstraintMaxWidth = (int)(getScreenWidth() * 0.8);

        skipButton = view.findViewById(R.id.btn_skip);
        previousButton = view.findViewById(R.id.btn_previous);
        nextButton = view.findViewById(R.id.btn_next);

        // A clickable view consumes the touches that reach it, so taps on the overlay do not pass
        // through to views beneath it.
        setClickable(true);
    }

    // Longer side of the real display, independent of the current orientation
    private int getScreenWidth() {
        int realWidth = 0;

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(metrics);
            // If no WindowManager is returned, realWidth stays 0 and so does the pager's maximum
            // width.
            realWidth =Math.max(metrics.widthPixels, metrics.heightPixels);
        }
        return realWidth;
    }
}

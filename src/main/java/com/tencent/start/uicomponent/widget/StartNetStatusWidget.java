/*
 * Shows network latency as an icon plus coloured delay text, and classifies the delay against two
 * thresholds into GOOD, MID or BAD. init inflates the layout and reads six optional drawables and
 * both thresholds from XML attributes. setNetDelay and setNetMode store their input and call
 * updateStatus, which rewrites the text, picks the drawable for the current mode and level, picks
 * a colour and records mNetLevel. The image and threshold setters only store values, so they take
 * effect on the next setNetDelay or setNetMode call.
 */
package com.tencent.start.uicomponent.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tencent.start.uicomponent.R;

public class StartNetStatusWidget extends RelativeLayout {

    /**
     * Level codes that updateStatus stores and getNetLevel returns.
     */
    public static final int GOOD = 0;
    public static final int MID  = 1;
    public static final int BAD  = 2;

    /**
     * Accepted by setNetMode. Any other value makes updateStatus refresh the delay text but leave
     * the image, colour and level unchanged.
     */
    public static final int NET_MODE_WIFI     = 0;
    public static final int NET_MODE_CELLULAR = 1;

    public ImageView mStatusImage        = null;
    public TextView  mDelayText          = null;

    /**
     * These stay null unless set by XML attributes or the setters. Passing null to
     * setImageDrawable clears the image.
     */
    public Drawable  mWifiBadImage       = null;
    public Drawable  mWifiMidImage       = null;
    public Drawable  mWifiGoodImage      = null;
    public Drawable  mCellularBadImage   = null;
    public Drawable  mCellularMidImage   = null;
    public Drawable  mCellularGoodImage  = null;
    /**
     * A delay below mDelayGoodThreshold is GOOD, a delay up to and including mDelayBadThreshold is
     * MID, and anything above is BAD.
     */
    public int       mDelayBadThreshold  = 300;
    public int       mDelayGoodThreshold = 100;

    public int mNetMode  = NET_MODE_WIFI;
    public int mNetDelay = 0;
    /**
     * Only updateStatus changes this, so it can lag behind threshold or image changes until the
     * next setNetDelay or setNetMode.
     */
    public int mNetLevel = GOOD;

    public StartNetStatusWidget(Context context) {
        super(context);
        init(context, null, 0);
    }
    public StartNetStatusWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }
    public StartNetStatusWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    public Drawable getCellularBadImage() {
        return mCellularBadImage;
    }
    public Drawable getCellularGoodImage() {
        return mCellularGoodImage;
    }
    public Drawable getCellularMidImage() {
        return mCellularMidImage;
    }
    public int getDelayBadThreshold() {
        return mDelayBadThreshold;
    }
    public int getDelayGoodThreshold() {
        return mDelayGoodThreshold;
    }
    /**
     * @return GOOD/MID/BAD
     */
    public int getNetLevel() {
        return mNetLevel;
    }
    public Drawable getWifiBadImage() {
        return mWifiBadImage;
    }
    public Drawable getWifiGoodImage() {
        return mWifiGoodImage;
    }
    public Drawable getWifiMidImage() {
        return mWifiMidImage;
    }

    public void setCellularBadImage(Drawable cellularBadImage) {
        this.mCellularBadImage = cellularBadImage;
    }
    public void setCellularGoodImage(Drawable cellularGoodImage) {
        this.mCellularGoodImage  = cellularGoodImage;
    }
    public void setCellularMidImage(Drawable cellularMidImage) {
        mCellularMidImage = cellularMidImage;
    }

    public void setDelayBadThreshold(int delayBadThreshold) {
        mDelayBadThreshold = delayBadThreshold;
    }

    public void setDelayGoodThreshold(int delayGoodThreshold) {
        mDelayGoodThreshold = delayGoodThreshold;
    }

    /**
     * @param netDelay values above 999 are capped at 999
     */
    public void setNetDelay(int netDelay) {
        // There is no lower bound: a negative delay is stored as given and compared like any other
        // value.
        if (netDelay > 999) {
            netDelay = 999;
        }
        mNetDelay = netDelay;
        updateStatus();
    }
    
    /**
     * @param netMode WIFI/Cellular
     */
    public void setNetMode(int netMode) {
        mNetMode = netMode;
        updateStatus();
    }

    public void setWifiBadImage(Drawable wifiBadImage) {
        this.mWifiBadImage = wifiBadImage;
    }

    public void setWifiGoodImage(Drawable wifiGoodImage) {
        this.mWifiGoodImage = wifiGoodImage;
    }

    public void setWifiMidImage(Drawable wifiMidImage) {
        this.mWifiMidImage = wifiMidImage;
    }

    private void updateStatus() {
        // The text is refreshed before the mode checks, so it updates even when the mode is
        // neither constant.
        mDelayText.setText(getContext().getString(R.string.start_cloud_game_delay, mNetDelay));
        if (mNetMode == NET_MODE_WIFI) {
            // With the defaults 100 and 300, delay 99 is GOOD, 100 and 300 are MID, and 301 is
            // BAD. If the good threshold is set above the bad one, no delay can land in MID.
            if (mNetDelay < mDelayGoodThreshold) {
                mNetLevel = GOOD;
                mStatusImage.setImageDrawable(mWifiGoodImage);
                int color = ContextCompat.getColor(getContext(), R.color.start_cloud_game_green);
                mDelayText.setTextColor(color);
            } else if (mNetDelay <= mDelayBadThreshold) {
                mNetLevel = MID;
                mStatusImage.setImageDrawable(mWifiMidImage);
                int color = ContextCompat.getColor(getContext(), R.color.start_cloud_game_yellow);
                mDelayText.setTextColor(color);
            } else {
                 mNetLevel = BAD;
                 mStatusImage.setImageDrawable(mWifiBadImage);
                 int color = ContextCompat.getColor(getContext(), R.color.start_cloud_game_red);
                 mDelayText.setTextColor(color);
            }
            // Returning here keeps the cellular branch from running. Both branches use the same
            // thresholds and colours and differ only in the drawable set.
            return;
        }
        if (mNetMode == NET_MODE_CELLULAR) {
            if (mNetDelay < mDelayGoodThreshold) {
                mNetLevel = GOOD;
                mStatusImage.setImageDrawable(mCellularGoodImage);
                int color = ContextCompat.getColor(getContext(), R.color.start_cloud_game_green);
                mDelayText.setTextColor(color);
            } else if (mNetDelay <= mDelayBadThreshold) {
                mNetLevel = MID;
                mStatusImage.setImageDrawable(mCellularMidImage);
                int color = ContextCompat.getColor(getContext(), R.color.start_cloud_game_yellow);
                mDelayText.setTextColor(color);
            } else {
                 mNetLevel = BAD;
                 mStatusImage.setImageDrawable(mCellularBadImage);
                 int color = ContextCompat.getColor(getContext(), R.color.start_cloud_game_red);
                 mDelayText.setTextColor(color);
            }
        }
    }
    
    /**
     * init does not call updateStatus, so the text and icon stay as the layout defines them until
     * setNetDelay or setNetMode is first called.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Inflating with this as root makes the layout's views children of this RelativeLayout,
        // where findViewById below locates them.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_start_net_status_widget, 
                                                           this);
        mStatusImage = root.findViewById(R.id.img_status);
        mDelayText   = root.findViewById(R.id.text_status);

        // defStyle is passed as the default style attribute, with no default style resource.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StartNetStatusWidget, defStyle, 0);
        // Each drawable is read only when its attribute is present. setCallback(this) lets the
        // drawable ask this view to redraw it.
        if (a.hasValue(R.styleable.StartNetStatusWidget_wifiBadImage)) {
            mWifiBadImage = a.getDrawable(R.styleable.StartNetStatusWidget_wifiBadImage);
            mWifiBadImage.setCallback(this);
        }
        if (a.hasValue(R.styleable.StartNetStatusWidget_wifiMidImage)) {
            mWifiMidImage = a.getDrawable(R.styleable.StartNetStatusWidget_wifiMidImage);
            mWifiMidImage.setCallback(this);
        }
        if (a.hasValue(R.styleable.StartNetStatusWidget_wifiGoodImage)) {
            mWifiGoodImage = a.getDrawable(R.styleable.StartNetStatusWidget_wifiGoodImage);
            mWifiGoodImage.setCallback(this);
        }

        if (a.hasValue(R.styleable.StartNetStatusWidget_cellularBadImage)) {
            mCellularBadImage = a.getDrawable(R.styleable.StartNetStatusWidget_cellularBadImage);
            mCellularBadImage.setCallback(this);
        }
        if (a.hasValue(R.styleable.StartNetStatusWidget_cellularMidImage)) {
            mCellularMidImage = a.getDrawable(R.styleable.StartNetStatusWidget_cellularMidImage);
            mCellularMidImage.setCallback(this);
        }
        if (a.hasValue(R.styleable.StartNetStatusWidget_cellularGoodImage)) {
            mCellularGoodImage = a.getDrawable(R.styleable.StartNetStatusWidget_cellularGoodImage);
            mCellularGoodImage.setCallback(this);
        }
        // Without these attributes the thresholds keep their field defaults of 300 and 100.
        if (a.hasValue(R.styleable.StartNetStatusWidget_delayBadThreshold)) {
            mDelayBadThreshold = a.getInt(R.styleable.StartNetStatusWidget_delayBadThreshold, mDelayBadThreshold);
        }
        if (a.hasValue(R.styleable.StartNetStatusWidget_delayGoodThreshold)) {
            mDelayGoodThreshold = a.getInt(R.styleable.StartNetStatusWidget_delayGoodThreshold, mDelayGoodThreshold);
        }
        // Returns the TypedArray for reuse, so it must not be read after this line.
        a.recycle();
    }
}

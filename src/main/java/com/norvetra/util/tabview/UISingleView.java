/*
 * Draws one table row inside a layout inflated from table_item. The row holds an icon, a title, an
 * optional subtitle, a right-hand subtitle, an unread badge and a chevron. The constructor reads
 * title, subtitle, icon and background from the UITableView attributes and applies them. setInfo
 * later overwrites the row from a BasicItem and passes the right subtitle and badge to the setters
 * below. A click anywhere on the inflated layout reaches the ClickListener with position 0.
 */
package com.norvetra.util.tabview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class UISingleView extends RelativeLayout {

    private LinearLayout mButtonContainer;
    private ImageView photoView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView unRead;
    private ImageView rightArrows;
    private TextView rightSubtitle;

    private ClickListener mClickListener;

    public UISingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UITableView);
        // A resource id of 0 means unset.
        String titleStr = ta.getString(R.styleable.UITableView_title);
        String subTitleStr = ta.getString(R.styleable.UITableView_subtitle);
        int iconID = ta.getResourceId(R.styleable.UITableView_icon, 0);
        int backgroundID = ta.getResourceId(R.styleable.UITableView_background, 0);
        ta.recycle();
        setClickable(true);
        mButtonContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.table_item, null);
        // Without a background attribute the row uses table_item_bg_single.
        if (backgroundID == 0)
            mButtonContainer.setBackgroundResource(R.drawable.table_item_bg_single);
        else
            mButtonContainer.setBackgroundResource(backgroundID);
        photoView = (ImageView) mButtonContainer.findViewById(R.id.image);
        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        titleView = (TextView) mButtonContainer.findViewById(R.id.title);
        subTitleView = (TextView) mButtonContainer.findViewById(R.id.subtitle);
        unRead = (TextView) mButtonContainer.findViewById(R.id.tb_view_unread);
        rightSubtitle = (TextView) mButtonContainer.findViewById(R.id.tb_view_right_subtitle);
        // Badge text size 9 is in scaled pixels, the unit setTextSize(float) uses.
        unRead.setTextSize(9);
        if (!TextUtils.isEmpty(titleStr)) {
            titleView.setText(titleStr);
        }
        // An empty or missing subtitle attribute hides the subtitle view.
        if (!TextUtils.isEmpty(subTitleStr)) {
            subTitleView.setText(subTitleStr);
        } else {
            subTitleView.setVisibility(View.GONE);
        }
        // The icon view is made visible here only when an icon is given; otherwise it keeps the
        // layout's own visibility.
        if (iconID != 0) {
            photoView.setImageResource(iconID);
            photoView.setVisibility(View.VISIBLE);
        }

        rightArrows = (ImageView) mButtonContainer.findViewById(R.id.chevron);
        mButtonContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    // Always reports position 0, since this view holds a single row.
                    mClickListener.onClick(0);
                }
            }
        });

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mButtonContainer, params);
    }

    /**
     * INVISIBLE hides the chevron but keeps its space, so the row text does not shift when it
     * toggles.
     */
    public void haveChild(boolean visible) {
        if (visible) {
            rightArrows.setVisibility(View.VISIBLE);
        } else {
            rightArrows.setVisibility(View.INVISIBLE);
        }
    }

    public void setInfo(BasicItem item) {
        titleView.setText(item.getTitle());
        // Icon source order: a non-empty URL is loaded by CustomImageLoader, else a drawable id of
        // 0 or more is set, else the icon is hidden; a value of -1 counts as no drawable.
        if (!TextUtils.isEmpty(item.getIconURl())) {
            photoView.setVisibility(View.VISIBLE);
            CustomImageLoader.getInstance().downLoad(item.getIconURl(), photoView);
        } else if (item.getDrawable() > -1) {
            photoView.setVisibility(View.VISIBLE);
            photoView.setImageResource(item.getDrawable());
        } else {
            photoView.setVisibility(View.GONE);
        }
        // A color of -1 means none; any other value is applied.
        if (item.getColor() != -1) {
            titleView.setTextColor(item.getColor());
        }
        // Only null hides the subtitle; an empty string is shown.
        if (item.getSubtitle() != null) {
            subTitleView.setText(item.getSubtitle());
            subTitleView.setVisibility(View.VISIBLE);
        } else {
            subTitleView.setVisibility(View.GONE);
        }

        setRightSubTitle(item.getRightSubtitle());
        setUnRead(item.getUnRead());

    }


    public void setLeftDrawable(int resId) {
        photoView.setVisibility(View.VISIBLE);
        photoView.setImageResource(resId);
    }


    /**
     * Null and empty text both hide the right subtitle.
     */
    public void setRightSubTitle(String rightSubTitle) {
        if (!TextUtils.isEmpty(rightSubTitle)) {
            rightSubtitle.setText(rightSubTitle);
            rightSubtitle.setVisibility(View.VISIBLE);
        } else {
            rightSubtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Shows any non-empty text as given; null or empty hides the badge.
     */
    public void setUnRead(String unReadStr) {
        if (!TextUtils.isEmpty(unReadStr)) {
            unRead.setText(unReadStr);
            unRead.setVisibility(View.VISIBLE);
        } else {
            unRead.setVisibility(View.GONE);
        }
    }

    /**
     * The true branch sizes the badge to a 12-by-12 square computed with Helper.dip2px and keeps
     * any text it already has.
     */
    public void setUnRead(boolean visible) {
        if (visible) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) unRead.getLayoutParams();
            params.height = Helper.dip2px(getContext(), 12);
            params.width = Helper.dip2px(getContext(), 12);
            unRead.setVisibility(View.VISIBLE);
        } else {
            unRead.setVisibility(View.GONE);
        }

    }

    /**
     * Counts above 99 are capped, so 150 shows 99+ and 7 shows 7; zero or a negative count hides
     * the badge.
     */
    public void setUnRead(int unReadNumber) {
        if (unReadNumber > 0) {
            if (unReadNumber > 99) {
                unRead.setText("99+");
            } else {
                unRead.setText(unReadNumber + "");
            }
            unRead.setVisibility(View.VISIBLE);
        } else {
            unRead.setVisibility(View.GONE);
        }
    }


    /**
     * Replaces any earlier listener; with none set, clicks are ignored.
     */
    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    public interface ClickListener {
        void onClick(int position);
    }
}

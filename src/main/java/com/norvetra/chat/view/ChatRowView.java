package com.norvetra.chat.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ihimee.chs.R;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.CustomImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * A row of one kind, whose initBelowLayout adds its bubble to layout. A received (left) row shows the
 * avatar, then the bubble; an own (right) row sits at the right: state, bubble, avatar. Tapping the
 * bubble reports onClickView, a long press onLongClickView.
 */
abstract class ChatRowView extends ChatItemView {

	final boolean right;
	private final View bubble;
	ImageView picture;

	ChatRowView(Context context, boolean right) {
		super(context);
		this.right = right;
		bubble = layout.getChildAt(0);
		bubble.setBackgroundResource(right ? R.drawable.chat_bubble_right : R.drawable.chat_bubble_left);
		bubble.setPadding(pad, pad, pad, pad);
		if (right) {
			setGravity(Gravity.RIGHT);
			layout.addView(stateImg, 0);
			layout.addView(progressBar, 1);
			layout.addView(avatar);
		} else {
			layout.addView(avatar, 0);
		}
	}

	@Override
	public void setInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {
		super.setInfo(position, item, chatCallBack);
		avatar.setImageResource(R.drawable.avatar_default);
		if (!TextUtils.isEmpty(item.getSenderAvatar())) {
			CustomImageLoader.getInstance().downLoad(item.getSenderAvatar(), avatar);
		}
		bubble.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chatCallBack.onClickView(ChatRowView.this, position, item);
			}
		});
		bubble.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				return true;
			}
		});
	}

	void addPicture(ViewGroup parent) {
		picture = new ImageView(getContext());
		picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		parent.addView(picture);
	}

	/** Shows the item's small image in the picture; listener may be null. */
	void showPicture(ChatItem item, ImageLoadingListener listener) {
		picture.setImageDrawable(null);
		fitPicture(item);
		CustomImageLoader.getInstance().downLoad(item.getSmallImage(), picture, listener);
	}

	/** Sizes the picture like the item's image (a square when unknown), its longer side a third of the screen. */
	void fitPicture(ChatItem item) {
		int w = Math.max(1, item.getImageWidth());
		int h = Math.max(1, item.getImageHeight());
		int max = width / 3;
		ViewGroup.LayoutParams params = picture.getLayoutParams();
		params.width = Math.max(max / 3, max * w / Math.max(w, h));
		params.height = Math.max(max / 3, max * h / Math.max(w, h));
		picture.requestLayout();
	}
}

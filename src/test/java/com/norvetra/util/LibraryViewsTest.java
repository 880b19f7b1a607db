package com.norvetra.util;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ihimee.chs.R;
import com.norvetra.util.expression.FunctionContainer;
import com.norvetra.util.tabview.BasicItem;
import com.norvetra.util.tabview.UISingleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The table row and the function buttons. */
@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {

	private UISingleView view;

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private int drawableId(View v) {
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void rowFromAttributesInfoBadgeAndClick() {
		view = new UISingleView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.title, "通知").addAttribute(R.attr.subtitle, "学校通知")
				.addAttribute(R.attr.icon, "@drawable/fun_image").addAttribute(R.attr.background, "@drawable/unread_bg").build());
		View row = ((ViewGroup) view).getChildAt(0);
		assertEquals("通知", text(R.id.title));
		assertEquals("学校通知", text(R.id.subtitle));
		assertEquals(R.drawable.fun_image, drawableId(view.findViewById(R.id.image)));
		assertEquals(R.drawable.unread_bg, drawableId(row));

		BasicItem item = new BasicItem("群发消息", R.drawable.fun_video);
		item.setColor(0x00112233);
		item.setRightSubtitle("昨天");
		item.setUnRead(150);
		view.setInfo(item);
		assertEquals("群发消息", text(R.id.title));
		assertEquals(0x00112233, ((TextView) view.findViewById(R.id.title)).getCurrentTextColor());
		assertEquals(R.drawable.fun_video, drawableId(view.findViewById(R.id.image)));
		assertEquals(View.GONE, view.findViewById(R.id.subtitle).getVisibility());
		assertEquals("昨天", text(R.id.tb_view_right_subtitle));
		assertEquals("99+", text(R.id.tb_view_unread));
		view.setUnRead(7);
		assertEquals("7", text(R.id.tb_view_unread));
		view.setUnRead(0);
		assertEquals(View.GONE, view.findViewById(R.id.tb_view_unread).getVisibility());
		view.setUnRead(true);
		assertEquals(View.VISIBLE, view.findViewById(R.id.tb_view_unread).getVisibility());
		assertEquals(12, view.findViewById(R.id.tb_view_unread).getLayoutParams().width);
		view.setUnRead("新");
		assertEquals("新", text(R.id.tb_view_unread));
		view.haveChild(false);
		assertEquals(View.INVISIBLE, view.findViewById(R.id.chevron).getVisibility());

		final int[] clicked = { -1 };
		view.setClickListener(position -> clicked[0] = position);
		row.performClick();
		assertEquals(0, clicked[0]);

		view = (UISingleView) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.jx_main, null)
				.findViewById(R.id.jx_group_send_view);
		item.setColor(Color.RED);
		item.setSubtitle("学校通知");
		view.setInfo(item);
		assertEquals(Color.RED, ((TextView) view.findViewById(R.id.title)).getCurrentTextColor());
		assertEquals(View.VISIBLE, view.findViewById(R.id.subtitle).getVisibility());
	}

	@Test
	public void buttonsReachTheListenerOnceSet() {
		FunctionContainer container = new FunctionContainer(RuntimeEnvironment.getApplication());
		final StringBuilder calls = new StringBuilder();
		int[] buttons = { R.id.fun_image_btn, R.id.fun_video_btn, R.id.fun_image_voice_btn };
		for (int id : buttons) {
			container.findViewById(id).performClick();
		}
		container.onFunctionClick(new FunctionContainer.OnFunctionClickListener() {
			public void onClickImage() {
				calls.append("image ");
			}

			public void onClickVideo() {
				calls.append("video ");
			}

			public void onClickImageVoice() {
				calls.append("imageVoice");
			}
		});
		for (int id : buttons) {
			container.findViewById(id).performClick();
		}
		assertEquals("image video imageVoice", calls.toString());
	}
}

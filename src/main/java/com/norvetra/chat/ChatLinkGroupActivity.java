/*
 * Shows the user's contacts as an expandable list of groups, lets the user tick single contacts,
 * whole groups or everything, and merges the ticked contacts into one combined chat target. The
 * adapter holds the tick state through its add/remove and checked calls; after each change this
 * activity recomputes the group flags, the select-all icon and the count on the send button. The
 * groups come from an intent extra. When none are shown and the device is online,
 * startLoadAnimation or a pull to refresh fetches them from the server instead. In forward mode
 * the merged target goes back to the caller after a confirm dialog. Otherwise a chat screen opens,
 * and a success reported by that screen closes this one too.
 */
package com.norvetra.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
import com.norvetra.chat.model.ChatLinkGroupAdapter;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkGroupItem;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.JxParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class ChatLinkGroupActivity extends BaseActivity {

    /**
     * Request code for the chat screen; onActivityResult passes only results carrying this code to
     * chatActivityResult.
     */
    private static final int START_CHAT = 100;
    private CustomRefreshLayout refreshLayout;
    private Button groupChatBtn;
    private TextView mCheckBox;
    private ExpandableListView listView;
    /**
     * Groups shown in the list. The list is only cleared and refilled in place and is never
     * reassigned.
     */
    private ArrayList<LinkGroupItem> dataList = new ArrayList<LinkGroupItem>();
    private ChatLinkGroupAdapter mAdapter;
    /**
     * True when the screen was opened to forward a message. It picks the send-button label, and
     * whether a selection ends in a confirm dialog and a result or in opening a chat. It is saved
     * and restored with the instance state.
     */
    private boolean forward = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_link_group);
        forward = getIntent().getBooleanExtra("FORWARD", false);
        // Optional preloaded groups. Without them the list stays empty, and startLoadAnimation
        // then requests it from the server.
        ArrayList<LinkGroupItem> mItemList = getIntent().getParcelableArrayListExtra("FriendList");
        if (mItemList != null) {
            dataList.addAll(mItemList);
        }
        initTopBar();
        initListView();
        // Must run after forward is read above, because it calls formatSendBtn, which reads
        // forward to choose the label.
        initListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("FORWARD", forward);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the mode if the activity is recreated, so the label and the end of a selection
        // stay the same.
        forward = savedInstanceState.getBoolean("FORWARD", false);
    }


    @Override
    protected void startLoadAnimation() {
        super.startLoadAnimation();
        boolean isOnline = Helper.isNetworkOnline(ChatLinkGroupActivity.this);
        // Fetches only when nothing is shown yet, no refresh is already running and the device is
        // online, so preloaded data or a request in flight is not loaded twice.
        if (dataList.size() == 0 && !refreshLayout.isRefreshing() && isOnline) {
            refreshLayout.setRefreshing(true);
            requestChatLink();
        }
    }

    private void initTopBar() {
        TopBar mTopBar = (TopBar) findViewById(R.id.chat_link_group_topbar);
        mTopBar.setTitle(getString(R.string.jx_group_send));
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {

            }

            @Override
            public void leftBtnClick() {
                ChatLinkGroupActivity.this.onBackPressed();
            }
        });
    }


    private void initListView() {
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestChatLink();
            }
        });
        listView = (ExpandableListView) findViewById(R.id.chat_link_group_lv);
        listView.setDividerHeight(1);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick( ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A tap on a child row toggles the same state as the adapter's child checkbox
                // callback, then redraws.
                onChildItemClick(groupPosition, childPosition);
                mAdapter.notifyDataSetChanged();
                return false;
            }
        });

        // Pauses image loading only while the list is flung, not during a normal touch scroll.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }

    private void initListener() {
        mCheckBox = (TextView) findViewById(R.id.select_all);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between selecting everything and clearing everything; see
                // setChildDataState.
                setChildDataState();
                mAdapter.notifyDataSetChanged();
            }
        });

        groupChatBtn = (Button) findViewById(R.id.group_chat_btn);
        // Starts the label at a count of 0 before anything is ticked.
        formatSendBtn(0);
        groupChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<LinkItem> checkedList = getCheckedItem();
                // With nothing ticked the button does nothing.
                if (checkedList.size() > 0) {
                    groupSendResult(checkedList);
                }
            }
        });
    }

    @Override
    protected void main() {
        // mAdapter is assigned only here. The click listeners set up in initListView and
        // initListener use it, so they depend on this having run first.
        mAdapter = new ChatLinkGroupAdapter(this, dataList, new ChatLinkGroupAdapter.LinkGroupListener() {
            @Override
            public void onGroupSelect(int groupPosition) {
                LinkGroupItem groupItem = dataList.get(groupPosition);
                // A tap on a group header flips the group. If the group is flagged, it and all its
                // contacts are unticked; if not, they are all ticked.
                boolean groupChecked = mAdapter.groupChecked(groupItem);
                onGroupItemclick(groupItem, !groupChecked);
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onChildSelect(int groupPosition, int childPosition) {
                onChildItemClick(groupPosition, childPosition);
                mAdapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(mAdapter);
        listView.setGroupIndicator(null);
        // Sorts any preloaded groups the same way as groups fetched from the server.
        orderByDate(dataList);
    }

    /**
     * Puts a group and every contact in it into one state, then refreshes the select-all icon and
     * the send count. Select-all calls it once per group, so that refresh runs once for each
     * group.
     */
    private void onGroupItemclick(LinkGroupItem groupItem, boolean checked) {
        ArrayList<LinkItem> linkItems = groupItem.getLinkList();
        if (checked) {
            mAdapter.addGroupId(groupItem);
            for (LinkItem linkItem : linkItems) {
                mAdapter.addLinkId(linkItem);
            }
        } else {
            mAdapter.removeGroupId(groupItem);
            for (LinkItem linkItem : linkItems) {
                mAdapter.removeLinkId(linkItem);
            }
        }
        setCheckAllState();
    }

    /**
     * Toggles one contact, then works out the group flag from its siblings.
     */
    private void onChildItemClick(int groupPosition, int childPosition) {
        LinkGroupItem groupItem = dataList.get(groupPosition);
        ArrayList<LinkItem> linkItems = groupItem.getLinkList();

        LinkItem childItem = linkItems.get(childPosition);
        boolean linkChecked = mAdapter.linkChecked(childItem);
        if (linkChecked) {
            mAdapter.removeLinkId(childItem);
        } else {
            mAdapter.addLinkId(childItem);
        }

        // The group is flagged only if every contact in it is ticked. With three contacts, ticking
        // the last unticked one flags the group, and unticking any one clears the flag. A group
        // with no contacts comes out flagged.
        boolean checkAllState = true;

        for (LinkItem linkItem : linkItems) {
            if (!mAdapter.linkChecked(linkItem)) {
                checkAllState = false;
                break;
            }
        }

        if (checkAllState) {
            mAdapter.addGroupId(groupItem);
        } else {
            mAdapter.removeGroupId(groupItem);
        }
        setCheckAllState();
    }

    /**
     * Sets the select-all icon from the group flags and the send count from the ticked contacts,
     * and returns whether every group is flagged. With no groups the loop never runs, so it
     * returns true and the icon shows as selected.
     */
    private boolean setCheckAllState() {
        boolean checkAllState = true;
        for (int i = 0; i < dataList.size(); i++) {
            LinkGroupItem chatLinkItem = dataList.get(i);
            if (!mAdapter.groupChecked(chatLinkItem)) {
                checkAllState = false;
                break;
            }
        }

        if (checkAllState) {
            mCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_select, 0, 0, 0);
        } else {
            mCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_normal, 0, 0, 0);
        }

        ArrayList<LinkItem> checkAllData = getCheckedItem();
        formatSendBtn(checkAllData.size());

        return checkAllState;
    }

    /**
     * The label is the send text in forward mode and the next text otherwise, followed by the
     * count. A count of 3 appends "(3)".
     */
    private void formatSendBtn(int num) {
        StringBuilder sb = new StringBuilder();

        if (forward) {
            sb.append(getString(R.string.jx_chat_send));
        } else {
            sb.append(getString(R.string.next_str));
        }
        sb.append(String.format("(%d)", num));
        groupChatBtn.setText(sb.toString());
    }

    private void setChildDataState() {
        // Recomputes the current state first rather than relying on the icon. If every group is
        // flagged, everything is cleared; otherwise every group and contact is ticked. With no
        // groups both loops do nothing.
        boolean isCheckAll = setCheckAllState();
        if (isCheckAll) {
            //全部选中
            for (int i = 0; i < dataList.size(); i++) {
                LinkGroupItem chatLinkItem = dataList.get(i);
                onGroupItemclick(chatLinkItem, false);
            }
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                LinkGroupItem chatLinkItem = dataList.get(i);
                onGroupItemclick(chatLinkItem, true);
            }
        }
    }

    /**
     * Gathers the ticked contacts in display order: groups in list order, and within each group
     * the contacts in their sorted order.
     */
    private ArrayList<LinkItem> getCheckedItem() {
        ArrayList<LinkItem> checkedList = new ArrayList<LinkItem>();
        for (LinkGroupItem chatLinkItem : dataList) {
            ArrayList<LinkItem> linkItems = chatLinkItem.getLinkList();
            for (LinkItem linkItem : linkItems) {
                if (mAdapter.linkChecked(linkItem)) {
                    checkedList.add(linkItem);
                }
            }
        }
        return checkedList;
    }

    /**
     * Sorts each group's contacts newest first by comparing rhs to lhs; the order of the groups is
     * unchanged. Each contact needs a non-null date, because compareTo is called on it.
     */
    private void orderByDate(ArrayList<LinkGroupItem> datas) {
        for (LinkGroupItem mChatLinkItem : datas) {
            Collections.sort(mChatLinkItem.getLinkList(), new Comparator<LinkItem>() {
                @Override
                public int compare(LinkItem lhs, LinkItem rhs) {
                    return rhs.getDate().compareTo(lhs.getDate());
                }
            });
        }
    }

    /**
     * Merges the ticked contacts into one CHAT_ALL target. Ids are joined with "-" and names with
     * ",". Ids 12 and 40 with names A and B give the user id "12-40" and the user name "A,B".
     */
    private void groupSendResult(ArrayList<LinkItem> linkList) {
        StringBuilder firendId = new StringBuilder();
        StringBuilder friendName = new StringBuilder();
        for (int i = 0; i < linkList.size(); i++) {
            LinkItem item = linkList.get(i);
            firendId.append(item.getUserId());
            friendName.append(item.getUserName());
            // The separator goes between entries only, so one contact gives a plain id and name.
            if (i != linkList.size() - 1) {
                firendId.append("-");
                friendName.append(",");
            }
        }

        LinkItem mLinkItem = new LinkItem();
        mLinkItem.setChatStyle(ChatStyle.CHAT_ALL.value);
        // The avatar is kept only for a single contact. With several it is the empty string, which
        // also hides the avatar in the confirm dialog.
        mLinkItem.setAvatar(linkList.size() > 1 ? "" : linkList.get(0).getAvatar());
        mLinkItem.setUserId(firendId.toString());
        mLinkItem.setUserName(friendName.toString());
        if (forward) {
            showForwardDialog(mLinkItem);
        } else {
            // The group flag is true when more than one contact was merged.
            startChatActivity(mLinkItem, linkList.size() > 1);
        }
    }


    private void requestChatLink() {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", application.getKey());
        IhimeeClient.get(ChatLinkGroupActivity.this, "https://api.chat.example/api/GetTalkList_7_0.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                chatLinkHttpSuccess(jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                Helper.toast(ChatLinkGroupActivity.this, getString(R.string.network_data_no));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clears the spinner when the request finishes, which lets the isRefreshing check
                // in startLoadAnimation allow a later load.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void chatLinkHttpSuccess(JSONObject jsonObject) {
        BaseList<LinkGroupItem> model = JxParse.getChatList(jsonObject);
        // Replaces the list only when baseModel accepts the parsed response; otherwise the current
        // groups stay.
        if (ParseJSON.baseModel(this, model)) {
            dataList.clear();
            ArrayList<LinkGroupItem> mChatList = model.getList();
            dataList.addAll(mChatList);
            orderByDate(dataList);
            mAdapter.notifyDataSetChanged();
            expandGroup();
        }
    }

    /**
     * More than three groups are all collapsed, and three or fewer are all expanded. With 4 groups
     * all collapse; with 2 both expand.
     */
    private void expandGroup() {
        //超过三组时全部收起,否则全部展开
        if (dataList.size() > 3) {
            for (int i = 0; i < dataList.size(); i++) {
                listView.collapseGroup(i);
            }
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                listView.expandGroup(i);
            }
        }
    }


    private void showForwardDialog(final LinkItem linkItem) {
        // A "-" in the merged id means several contacts were combined, so the plural alert title
        // is chosen.
        String title = linkItem.getUserId().contains("-") ? getString(R.string.jx_forwards_alert) : getString(R.string.jx_forward_alert);
        getForwardDialog(title, linkItem.getUserName(), linkItem.getAvatar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the merged target to the caller and closes, so the caller does the
                // actual forwarding.
                intent.putExtra("ForwardItem", linkItem);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void startChatActivity(LinkItem linkItem, boolean group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("FriendItem", linkItem);
        bundle.putBoolean("Group", group);
        // Starts the chat screen for a result under START_CHAT, so its outcome comes back through
        // onActivityResult.
        IntentUtil.start_activity(ChatLinkGroupActivity.this, ChatActivity.class,START_CHAT, bundle);
    }

    private void chatActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only a GroupSuccess flag from the chat screen closes this screen with RESULT_OK. Any
            // other result keeps the current selection, so the user can send again.
            boolean resetSelect = data.getBooleanExtra("GroupSuccess",false);
            if (resetSelect){
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_CHAT) {
            chatActivityResult(resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the screen as cancelled. The top bar's left button also leads here.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IhimeeClient.cancel(ChatLinkGroupActivity.this);
    }

    /**
     * 显示转发或发送消息弹出框
     *
     * @param title   标题
     * @param sureL   确定按钮监听器
     */
    private void getForwardDialog(String title, String descTitle, String avatarUrl, final View.OnClickListener sureL) {
        final Dialog mDialog = new Dialog(ChatLinkGroupActivity.this, R.style.myDialog);
        View view = LayoutInflater.from(ChatLinkGroupActivity.this).inflate(R.layout.dialog_forward_alert, null);

        ImageView avatarView = (ImageView) view.findViewById(R.id.avatar_view);
        // An empty avatar, as set for a target merged from several contacts, hides the image view.
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarView.setVisibility(View.GONE);
        } else {
            avatarView.setVisibility(View.VISIBLE);
            CustomImageLoader.getInstance().downLoad(avatarUrl, avatarView);
        }

        TextView titleView = (TextView) view.findViewById(R.id.title_view);
        titleView.setText(title);

        TextView titleDescView = (TextView) view.findViewById(R.id.title_desc_view);
        titleDescView.setText(descTitle);

        Button sureBtn = (Button) view.findViewById(R.id.sure_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.clear_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the dialog is not left open when the callback finishes the
                // activity.
                mDialog.dismiss();
                sureL.onClick(v);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog width is the display width minus a margin of 50 dip, converted by
        // Helper.dip2px; the height wraps its content.
        params.width = DeviceUtil.getDisplayWidth(ChatLinkGroupActivity.this) - Helper.dip2px(ChatLinkGroupActivity.this, 50.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        mDialog.show();
    }
}

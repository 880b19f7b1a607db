/*
 * Runs the chat screen for one contact, or a group send when the "Group" extra is true, and keeps
 * an in-memory page list in step with the local ChatCache store. Opening the screen shows the
 * first cached page, then fetches newer messages from the server; ChatListSuccessTask stores them
 * and reloads the page. Each outgoing message is first written locally as pending by addLocalData,
 * then uploaded by requestAddChatItem; addChatItemSuccess or the failure paths set its final
 * state. Forwarding reuses the same upload path by pointing friendItem at the chosen target until
 * forwardSuccess restores it. Voice playback goes through ChatPlayManager, which chains unread
 * received clips, switches speaker mode from proximity readings and handles volume keys.
 */
package com.norvetra.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.BasePath;
import com.norvetra.base.model.BaseList;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.AddChatItem;
import com.norvetra.chat.model.ChatAdapter;
import com.norvetra.chat.model.ChatFileType;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.chat.view.ChatItemView;
import com.norvetra.http.ChatParse;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.priview.ChatBrowseActivity;
import com.norvetra.service.AudioManagerUtil;
import com.norvetra.service.MusicService;
import com.norvetra.util.DateFormat;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.util.download.INorvetraDownloadListener;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;
import com.norvetra.util.view.CommentLayout;
import com.norvetra.util.view.CommentListener;
import com.norvetra.util.view.CustomProgressDialog;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity {

    private TopBar mTopBar;

    /**
     * Contact taken from the "FriendItem" extra; initChatLayout and initData dereference it, so
     * the extra must be present. During a forward its user id temporarily holds the forward
     * target's id.
     */
    private LinkItem friendItem;

    /**
     * Adapter-backed list, oldest message first, holding the cached pages loaded so far plus
     * locally added messages; currentPlayPosition indexes into it.
     */
    private ArrayList<ChatItem> mChatList;

    /**
     * Local message store opened for the current user; every list change here is mirrored into it,
     * and it is closed in onDestroy.
     */
    private ChatCache chatCache;

    private ChatAdapter mAdapter;

    private ListView listView;

    private AudioManagerUtil audioUtil;

    private Sensor mSensor;

    private SensorManager mSensorManager;

    private Dialog mShadeDialog;

    /**
     * Date of the last message that showed a timestamp; initTimeShow compares each new item
     * against it, and the loaders reset it from the cache.
     */
    private String lastChatTime;

    /**
     * Group-send mode: the title changes, pull-to-refresh is off, no server history is loaded, and
     * the stored rows for this pair are deleted in onDestroy.
     */
    private boolean group;

    /**
     * 是否发送过消息，作为结果返回
     */
    private boolean groupSuccess;

    /**
     * Holds friendItem's real user id while a forward request targets another contact;
     * forwardSuccess puts it back and clears it.
     */
    private String tempFriendId;

    /**
     * Number of local pages currently shown, each 30 items; 0 until loadFirstPageData sets it to
     * 1.
     */
    private int currentPage = 0;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, and seleteFile
     * also passes SELECT_PICTURE or SELECT_VIDEO as its selection type.
     */
    private static final int SELECT_PICTURE = 0X02;

    private static final int SELECT_VIDEO = 0X03;

    private static final int PLAY_VIDEO = 0X04;

    private CommentLayout commentLayout;

    /**
     * Request code for the image-with-voice screen, used for both recording and replaying such
     * messages.
     */
    private static final int SELECT_IAMGE_VOICE = 0X05;

    /**
     * 下次将要播放的音频
     */
    private int currentPlayPosition = 0;

    /**
     * Request code for the contact picker opened by startForward.
     */
    private static final int FORWARD_RESULT = 0X06;

    /**
     * 需要转发的消息
     */
    private ChatItem forwardChatItem;

    /**
     * Pull-to-refresh wrapper; pulling loads older local pages, and its spinner also marks a
     * server fetch in progress.
     */
    private CustomRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        friendItem = getIntent().getParcelableExtra("FriendItem");
        group = getIntent().getBooleanExtra("Group", false);
        setContentView(R.layout.chat_layout);
        // Order matters: initChatLayout reads friendItem, and initData needs listView, mTopBar and
        // refreshLayout to exist, so views are built before data.
        initTopBar();
        initListView();
        initChatLayout();
        registerReceiver();
        initSensor();
        initData();
    }

    private void initTopBar() {
        mTopBar = (TopBar) findViewById(R.id.jx_chat_topbar);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {
            }

            @Override
            public void leftBtnClick() {
                // Left button routes through onBackPressed so it gets the same panel-collapse and
                // pending-message check as the hardware back key.
                onBackPressed();
            }
        });
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.jx_chat_listview);

        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh reads older pages from the local cache only; server fetching happens
        // elsewhere.
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistoryData();
            }
        });
    }

    private void initChatLayout() {
        commentLayout = (CommentLayout) findViewById(R.id.chat_comment_layout);
        commentLayout.setCommentListener(mCommentListener);
        // CHAT_DISIBLE hides input entirely, CHAT_JUST_TEXT shows it without the voice control,
        // CHAT_ALL shows everything; any other value leaves the layout's default visibility.
        int chatStyle = friendItem.getChatStyle();
        if (chatStyle == ChatStyle.CHAT_DISIBLE.value) {
            commentLayout.setVisibility(View.GONE);
        } else if (chatStyle == ChatStyle.CHAT_JUST_TEXT.value) {
            commentLayout.setVisibility(View.VISIBLE);
            commentLayout.hideSendVoiceView();
        } else if (chatStyle == ChatStyle.CHAT_ALL.value) {
            commentLayout.setVisibility(View.VISIBLE);
        }

    }

    private void initGroupView() {
        // A ViewStub can be inflated only once; this runs only from initData in group mode, which
        // adds the line naming the receivers.
        ViewStub viewStub = (ViewStub) findViewById(R.id.chat_layout_group_view);
        viewStub.inflate();
        TextView linkGroupTxt = (TextView) findViewById(R.id.group_link_txt);
        linkGroupTxt.setText(getString(R.string.chat_receiver)
                + friendItem.getUserName());
    }

    private void initData() {
        // playManager is created before the adapter because the adapter receives it and starts
        // playback through it; both use mIPlayCallBack.
        audioUtil = new AudioManagerUtil(this);
        playManager = new ChatPlayManager(mIPlayCallBack);
        chatCache = new ChatCache(this, getPerson().getId());
        mChatList = new ArrayList<ChatItem>();
        mAdapter = new ChatAdapter(playManager, mChatList, getPerson().getId(),
                getPerson().getAvatar(), friendItem.getAvatar(), chatCallBack);
        listView.setAdapter(mAdapter);
        // Group mode shows a fixed title, hides the right button and disables pull-to-refresh, so
        // loadHistoryData never runs there.
        if (group) {
            mTopBar.setTitle(getString(R.string.jx_group_send));
            mTopBar.setRightVisible(false);
            initGroupView();
            refreshLayout.setEnabled(false);
        } else {
            mTopBar.setTitle(friendItem.getUserName());
        }
    }

    @Override
    protected void startLoadAnimation() {
        // Runs only for a normal chat with no refresh in progress and an empty list. The cached
        // first page is shown even offline; the server request and its spinner start only when the
        // network is reported online.
        if (!group && !refreshLayout.isRefreshing()
                && mChatList.size() == 0) {
            boolean onLine = Helper.isNetworkOnline(this);
            loadFirstPageData();
            if (onLine) {
                refreshLayout.setRefreshing(true);
                requestChatList();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the group flag so onRestoreInstanceState can restore it after recreation.
        outState.putBoolean("Group", group);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to the current value if the bundle lacks the key.
        group = savedInstanceState.getBoolean("Group", group);
    }

    @Override
    protected void main() {

    }

    /**
     * 加载更多本地的数据
     */
    private void loadHistoryData() {
        // Pages grow by 30 from the newest end: with page 1 shown, a pull sets page 2 and asks the
        // cache for items 31 to 60, which go in front of the list.
        currentPage++;
        lastChatTime = chatCache.queryLastChatTime(getPerson().getId(),
                friendItem.getUserId());
        ArrayList<ChatItem> chatList = chatCache.queryChatList(getPerson()
                .getId(), friendItem.getUserId(), currentPage, 30);
        if (chatList != null && chatList.size() > 0) {
            // Prepending shifts indices, so a pending auto-play position must move too: position 5
            // with 30 new older items becomes 35. -1 means no auto-play chain and stays as is.
            if (currentPlayPosition != -1) {
                currentPlayPosition += chatList.size();
            }
            mChatList.addAll(0, chatList);
            mAdapter.notifyDataSetChanged();
            // Selecting one past the inserted count keeps the previously top item near the top
            // instead of jumping to the newest messages.
            listView.setSelection(chatList.size() + 1);
        } else {
            // The increment yields 1 only when no page had been loaded yet, so the toast appears
            // only then; an empty older page after page 1 is silent. Decrementing lets the next
            // pull ask for the same page again.
            if (currentPage == 1) {
                Helper.toast(ChatActivity.this,
                        getString(R.string.no_content));
            }
            currentPage--;
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * 加载最新的第一页聊天记录
     */
    private void loadFirstPageData() {
        // Starts over at page 1 and empties the list, so any older pages already pulled in are
        // dropped.
        currentPage = 1;
        mChatList.clear();
        lastChatTime = chatCache.queryLastChatTime(getPerson().getId(),
                friendItem.getUserId());
        ArrayList<ChatItem> chatList = chatCache.queryChatList(getPerson()
                        .getId(), friendItem.getUserId(), currentPage,
                30);
        if (chatList != null) {
            mChatList.addAll(chatList);
            mAdapter.notifyDataSetChanged();
            // Selecting index size scrolls to the newest message at the bottom.
            listView.setSelection(mChatList.size());
        }
    }

    /**
     * 请求聊天列表
     */
    private void requestChatList() {
        // Asks the server for up to 100 messages with this contact, sending the highest chat id
        // known to the cache as LastId.
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", application.getKey());
        params.put("UserId", friendItem.getUserId());
        params.put("CurrentPage", "1");
        params.put("PageSize", "100");
        int lastId = chatCache.getChatMaxId(friendItem.getUserId());
        params.put("LastId", "" + lastId);
        Helper.log("requestLastId:" + lastId);
        IhimeeClient.get(this,
                "http://mapi.chatserver.example/api/GetChatList_7_0.ashx",
                params, new RequestInterface() {
                    @Override
                    public void onSuccess(int statusCode,
                                          JSONObject jsonObject) {
                        super.onSuccess(statusCode, jsonObject);
                        BaseList<ChatItem> chatList = ChatParse
                                .getChatList(jsonObject);
                        // ParseJSON.baseModel decides success; on success the spinner keeps
                        // running until ChatListSuccessTask finishes storing and reloading.
                        if (ParseJSON.baseModel(ChatActivity.this,
                                chatList)) {
                            new ChatListSuccessTask(chatList).execute();
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(String errorResponse) {
                        super.onFailure(errorResponse);
                        // Any network failure ends the spinner and shows the no-data toast; the
                        // cached page already shown stays.
                        refreshLayout.setRefreshing(false);
                        Helper.toast(ChatActivity.this,
                                getString(R.string.network_data_no));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * 保存服务器返回的聊天列表并刷新界面
     */
    private class ChatListSuccessTask extends
            AsyncTask<Integer, Integer, BaseList<ChatItem>> {

        /**
         * Parsed server response; doInBackground changes its items and returns the same object.
         */
        BaseList<ChatItem> chatList;

        public ChatListSuccessTask(BaseList<ChatItem> chatList) {
            this.chatList = chatList;
        }

        @Override
        protected BaseList<ChatItem> doInBackground(Integer... params) {
            // Each item gets its timestamp flag in server order; initTimeShow is synchronized
            // because the main thread also calls it from addLocalData and both advance
            // lastChatTime.
            ArrayList<ChatItem> itemList = chatList.getList();
            for (ChatItem chatItem : itemList) {
                initTimeShow(chatItem);
            }
            if (itemList.size() > 0) {
                chatCache.insertChatList(itemList);
                // The last received item's ChatID is passed to updateLastId; the value it returns
                // is only logged.
                int lastId = itemList.get(itemList.size() - 1).getChatID();
                int tempLastId = chatCache.updateLastId(
                        friendItem.getUserId(), lastId);
                Helper.log("tempLastId:" + tempLastId);
            }
            return chatList;
        }

        @Override
        protected void onPostExecute(BaseList<ChatItem> result) {
            Helper.log("AsyncTaskA onPostExecute listView "
                    + String.valueOf(ChatActivity.this.listView));
            // The spinner stops before the finishing check so a closing screen is not left
            // refreshing; otherwise the first page is reloaded from the cache to show the inserted
            // rows.
            refreshLayout.setRefreshing(false);
            if (isFinishing()) {
                return;
            }
            loadFirstPageData();
        }
    }

    /**
     * 发送聊天消息
     *
     * @param item 要发送的消息
     */
    private void requestAddChatItem(final ChatItem item) {
        // The receiver list is sent with dashes turned into commas, so a user id of "12-34" goes
        // out as "12,34". Fields depend on the file type: text sends Content, media types attach
        // file1 and some add Duration or VideoThumb.
        final int fileType = item.getFileType();
        String userId = friendItem.getUserId().replaceAll("-", ",");
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("UserId", userId);
        params.put("FileType", String.valueOf(fileType));
        // Attaching a File can throw FileNotFoundException; that case is handled like a failed
        // upload and no request is sent.
        try {
            if (fileType == ChatFileType.CHAT_TEXT.value) {
                params.put("Content", item.getContent());
            } else if (fileType == ChatFileType.CHAT_SOUND.value) {
                params.put("Duration", String.valueOf(item.getDuration()));
                params.put("file1", new File(item.getPath()));
            } else if (fileType == ChatFileType.CHAT_PHOTO.value) {
                params.put("Lenflag", "1");
                params.put("file1", new File(item.getPath()));
            } else if (fileType == ChatFileType.CHAT_VIDEO.value) {
                params.put("Lenflag", "1");
                params.put("file1", new File(item.getPath()));
                params.put("VideoThumb", new File(item.getSmallImage()));
                params.put("Duration", String.valueOf(item.getDuration()));
            } else if (fileType == ChatFileType.CHAT_SOUND_IMAGE.value) {
                params.put("Lenflag", "1");
                params.put("file1", new File(item.getPath()));
                params.put("Duration", String.valueOf(item.getDuration()));
                params.put("VideoThumb", new File(item.getSmallImage()));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A non-null forwardChatItem marks this upload as a forward: failure then ends the
            // forward and restores friendItem's id. Otherwise the message is marked FAIL so its
            // resend control appears.
            if (forwardChatItem == null) {
                item.setSendType(ChatState.FAIL.value);
                updateChatItem(item);
            } else {
                forwardSuccess(false);
            }
            return;
        }

        // The server's reply goes to addChatItemSuccess, which handles both parse success and
        // server-reported failure.
        IhimeeClient.post(this,
                "http://mapi.chatserver.example/api/AddChat_7_0.ashx",
                params, new RequestInterface() {
                    @Override
                    public void onSuccess(
                            int statusCode,
                            org.json.JSONObject jsonObject) {
                        super.onSuccess(statusCode, jsonObject);
                        addChatItemSuccess(item, jsonObject);
                    }

                    @Override
                    public void onFailure(String errorResponse) {
                        super.onFailure(errorResponse);
                        // Network failure follows the same forward-or-mark-failed rule as the file
                        // error above.
                        if (forwardChatItem == null) {
                            item.setSendType(ChatState.FAIL.value);
                            updateChatItem(item);
                        } else {
                            forwardSuccess(false);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * 消息转发请求
     */
    private void requestForwardChatItem(final ChatItem item) {
        // Forwarding an already-sent message sends only its server chat id and the target list,
        // not its content or files.
        String userId = friendItem.getUserId().replaceAll("-", ",");
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("UserId", userId);
        params.put("id", item.getChatID());
        IhimeeClient.post(
                this,
                "http://mapi.chatserver.example/api/ForwardChat.ashx",
                params, new RequestInterface() {
                    @Override
                    public void onSuccess(
                            int statusCode,
                            org.json.JSONObject jsonObject) {
                        super.onSuccess(statusCode, jsonObject);
                        // The reply is handled by addChatItemSuccess; forwardChatItem is set here,
                        // so that method ends the forward instead of touching the list item.
                        addChatItemSuccess(item, jsonObject);
                    }

                    @Override
                    public void onFailure(String errorResponse) {
                        super.onFailure(errorResponse);
                        if (forwardChatItem == null) {
                            item.setSendType(ChatState.FAIL.value);
                            updateChatItem(item);
                        } else {
                            forwardSuccess(false);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * 添加会话成功
     *
     * @param item
     * @param jsonObject
     */
    private void addChatItemSuccess(ChatItem item, JSONObject jsonObject) {
        // The send is counted by type before the reply is checked, so a reply that fails to parse
        // is counted too.
        releaseSuccess(this, item.getFileType());
        Helper.log("jsonObject: " + jsonObject.toString());
        BaseList<AddChatItem> model = ChatParse
                .parseAddChat(jsonObject);
        if (ParseJSON.baseModel(this, model)) {
            int mChatId = item.getChatID();
            ArrayList<AddChatItem> itemList = model.getList();
            // For a normal send the pending item's local id is replaced by the server id from the
            // first reply entry and marked SUCCESS. A group send keeps its local id and only
            // changes state. A forward leaves the shown original alone.
            if (itemList.size() > 0) {
                if (group && forwardChatItem == null) {
                    int updateNum = updateChatState(mChatId, mChatId,
                            ChatState.SUCCESS.value);
                    Helper.log("group update: " + item.getReceiverID()
                            + " oldChatId:" + mChatId + "," + updateNum);
                } else if (forwardChatItem == null) {
                    AddChatItem chatItem = itemList.get(0);
                    int updateNum = updateChatState(mChatId,
                            chatItem.getChatId(), ChatState.SUCCESS.value);
                    Helper.log("update: " + item.getReceiverID()
                            + " oldChatId:" + mChatId + "," + updateNum);
                }
            }

            String receiverID = item.getReceiverID();
            String tempSendId = item.getSenderID();
            // In group or forward mode each reply entry becomes one stored SUCCESS row per
            // receiver; addGroupSend rewrites receiver, state and chat id on the same item object,
            // with the current user as sender.
            for (int i = 0; i < itemList.size(); i++) {
                AddChatItem chatItem = itemList.get(i);
                if (group || forwardChatItem != null) {
                    item.setSenderID(getPerson().getId());
                    addGroupSend(item, chatItem.getUserId(),
                            chatItem.getChatId());
                }
            }

            // The loop overwrote fields of an object that may still be in mChatList, so sender,
            // and in group or forward mode receiver and chat id, are restored here; its state
            // stays SUCCESS.
            item.setSenderID(tempSendId);

            if (group || forwardChatItem != null) {
                item.setReceiverID(receiverID);
                item.setChatID(mChatId);
            }
            // A normal send refreshes and scrolls to the newest message; a forward only reports
            // its result.
            if (forwardChatItem == null) {
                refreshAndScrollBottom();
            } else {
                forwardSuccess(true);
            }
        } else {
            // A reply that fails baseModel is handled the same as a network failure.
            if (forwardChatItem == null) {
                item.setSendType(ChatState.FAIL.value);
                updateChatItem(item);// 发送失败提示
            } else {
                forwardSuccess(false);
            }
        }
    }

    /**
     * 统计发送成功的消息类型
     *
     * @param context
     */
    private void releaseSuccess(Context context, int fileType) {
        // Any type other than the four checked, including CHAT_TEXT, is reported as "TEXT".
        String fileTypeStr = "TEXT";
        if (fileType == ChatFileType.CHAT_SOUND.value) {
            fileTypeStr = "VOICE";
        } else if (fileType == ChatFileType.CHAT_PHOTO.value) {
            fileTypeStr = "PICTURE";
        } else if (fileType == ChatFileType.CHAT_VIDEO.value) {
            fileTypeStr = "VIDEO";
        } else if (fileType == ChatFileType.CHAT_SOUND_IMAGE.value) {
            fileTypeStr = "VOICE_PICTURE";
        }
        UMengHelper.teacherTalk(context, fileTypeStr);
    }

    /**
     * 添加到本地列表
     *
     * @param type     聊天文件类型
     * @param duration 音频 或者视频时长
     * @param filePath 文件路径
     * @param content  聊天文字 / 备注
     * @return 添加的消息
     */
    private ChatItem addLocalData(int type, int duration, String filePath,
                                  String content) {
        // Overload for types without a preview image; the empty preview path is used only by the
        // video and image-with-voice branches.
        return addLocalData(type, duration, filePath, content, "");
    }

    /**
     * @param type        聊天文件类型
     * @param duration    音频 或者视频时长
     * @param filePath    文件路径
     * @param content     聊天文字 / 备注
     * @param priviewPath 视频 封面 或者语音配图路径
     * @return 添加的消息
     */
    private ChatItem addLocalData(int type, int duration, String filePath,
                                  String content, String priviewPath) {
        // Any locally added message marks the result as sent; finishActivity returns it as
        // "GroupSuccess".
        groupSuccess = true;
        ChatItem chatItem = new ChatItem();// 添加到本地列表
        // The message gets a local id from the cache until updateChatState swaps in the server id
        // after upload.
        chatItem.setChatID(chatCache.getLocalMinChatId());
        chatItem.setSenderID(getPerson().getId());
        chatItem.setReceiverID(friendItem.getUserId());
        chatItem.setDate(Helper
                .getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        chatItem.setFileType(type);
        chatItem.setSendType(ChatState.PROGRESS.value);
        // The timestamp flag is set before the row is stored, using the same running lastChatTime
        // as loaded messages.
        initTimeShow(chatItem);
        if (type == ChatFileType.CHAT_TEXT.value) {
            chatItem.setContent(content);
        } else if (type == ChatFileType.CHAT_SOUND.value) {
            chatItem.setPath(filePath);
            chatItem.setDuration(duration);
            chatItem.setContent(content);
        } else if (type == ChatFileType.CHAT_PHOTO.value) {
            // With inJustDecodeBounds only the image size is read and no bitmap is allocated; the
            // width and height let the row size itself before the upload finishes.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(filePath, options);
            chatItem.setImageWidth(options.outWidth);
            chatItem.setImageHeight(options.outHeight);
            chatItem.setPath(filePath);
            // The scaled local file serves as both full image and thumbnail.
            chatItem.setSmallImage(filePath);
            chatItem.setContent(content);
        } else if (type == ChatFileType.CHAT_VIDEO.value) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(priviewPath, options);
            chatItem.setImageWidth(options.outWidth);
            chatItem.setImageHeight(options.outHeight);
            chatItem.setSmallImage(priviewPath);// 设置视频封面图片
            chatItem.setPath(filePath);
            chatItem.setDuration(duration);
            chatItem.setContent(content);
        } else if (type == ChatFileType.CHAT_SOUND_IMAGE.value) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(priviewPath, options);
            chatItem.setImageWidth(options.outWidth);
            chatItem.setImageHeight(options.outHeight);
            chatItem.setSmallImage(priviewPath);
            chatItem.setPath(filePath);
            chatItem.setDuration(duration);
            chatItem.setContent(content);
        }

        // The pending row is written to the cache before being shown, so it survives leaving the
        // screen and can be found by queryPrgressChatItem on back.
        chatCache.insertChatItem(chatItem);
        mChatList.add(chatItem);
        refreshAndScrollBottom();
        return chatItem;
    }

    /**
     * 增加一条聊天成功列表条目，用于群发
     */
    private void addGroupSend(ChatItem mChatItem, String receiverId,
                              int chatId) {
        // Mutates the caller's item and stores it as a new row; addChatItemSuccess restores the
        // fields afterwards.
        mChatItem.setReceiverID(receiverId);
        mChatItem.setSendType(ChatState.SUCCESS.value);
        mChatItem.setChatID(chatId);
        System.out.println("addGroupSend chatId:" + chatId + " , receiver:"
                + receiverId + ", send:" + mChatItem.getSenderID());
        chatCache.insertChatItem(mChatItem);
    }

    /**
     * 更新聊天发送状态
     */
    int updateChatState(int oldChatId, int chatId, int state) {
        // Only the first list item with oldChatId gets the new id and state. The cache update runs
        // even if no list item matched, and its count is returned.
        int itemPosition = -1;
        for (int i = 0; i < mChatList.size(); i++) {
            if (mChatList.get(i).getChatID() == oldChatId) {
                itemPosition = i;
                break;
            }
        }
        Helper.log("updateChatState_ " + itemPosition);
        if (itemPosition != -1) {
            ChatItem chatItem = mChatList.get(itemPosition);
            chatItem.setChatID(chatId);
            chatItem.setSendType(state);
        }
        return chatCache.updateChatItemState(oldChatId, chatId, state);
    }

    /**
     * 判断是否可以自动播放
     *
     * @param item
     */
    private boolean canAutoPlay(ChatItem item) {
        // Only unread, plain voice messages from the other side qualify; image-with-voice messages
        // and the user's own clips never auto-play.
        return item.isUnRead()
                && item.getFileType() == ChatFileType.CHAT_SOUND.value
                && !item.getSenderID().equals(getPerson().getId());
    }

    /**
     * 语音配图点击
     *
     * @param item
     */
    private void onClickSoundImage(ChatItem item) {
        // An empty path means the message has no voice file, so the player is not opened.
        if (TextUtils.isEmpty(item.getPath())) {
            Helper.toast(this, getString(R.string.file_not_exist));
        } else {
            startImageVoic(item);
        }
    }

    private void onClickVideo(ChatItem item) {
        // Without a path there is nothing to play, so the user only gets a toast.
        if (TextUtils.isEmpty(item.getPath())) {
            Helper.toast(this, getString(R.string.video_path_null));
        } else {
            playVideo(item);
        }
    }

    /**
     * 查看图片
     *
     * @param mItem
     */
    private void onClickPhoto(ChatItem mItem) {
        // Every photo in the loaded list goes to the viewer in list order; the start position is
        // the index among photos of the last one whose path equals the tapped one, or 0 if none
        // matches.
        ArrayList<BaseImage> imageList = new ArrayList<BaseImage>(1);
        ChatItem item;
        int currentPosition = 0;
        int sumItemSize = 0;
        for (int i = 0; i < mChatList.size(); i++) {
            item = mChatList.get(i);
            if (item.getFileType() == ChatFileType.CHAT_PHOTO.value) {
                BaseImage image = new BaseImage();
                image.setBigImage(item.getPath());
                image.setSmallImage(item.getSmallImage());
                imageList.add(image);
                if (item.getPath().equals(mItem.getPath())) {
                    currentPosition = sumItemSize;// 需要显示的图片位置
                }
                sumItemSize++;
            }
        }
        Intent intent = new Intent(this, ChatBrowseActivity.class);
        intent.putParcelableArrayListExtra("PhotoList", imageList);
        intent.putExtra("position", currentPosition);
        startActivity(intent);
    }

    /**
     * 播放语音
     *
     * @param itemView
     * @param position
     * @param item
     */
    private void onClickVoice(ChatItemView itemView, int position,
                              ChatItem item) {
        // Tapping an auto-playable clip marks it read in memory, in its view and in the cache, and
        // records its index so onPlayComplete continues from there. Any other tap sets -1, which
        // stops the chain.
        Helper.log("---------play position: " + position + " autoPlay"
                + ": " + canAutoPlay(item) + " -getChatID "
                + item.getChatID() + " -----");
        if (canAutoPlay(item)) {
            currentPlayPosition = position;
            item.setUnRead(false);
            if (itemView != null) {
                itemView.hideUnRead();
            }
            chatCache.updateChatVoiceUnRead(item.getChatID(), false);
        } else {
            currentPlayPosition = -1;
        }

        // Speaker mode follows MusicService.headsetState, and the broadcast is sent before
        // playback starts.
        audioUtil.setSpeakerphoneMode(MusicService.headsetState);
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        playManager.playAudio(itemView, item.getPath());
    }

    /**
     * 播放视频
     */
    private void playVideo(ChatItem item) {
        // Voice playback is stopped first; a copy saved by downVideo under getVideoPath is
        // preferred over the remote path.
        stopAutioPlay();
        Bundle extras = new Bundle();

        String localPath = getVideoPath(item.getPath());
        File file = new File(localPath);
        if (file.exists()) {
            extras.putString("VideoPath", localPath);
        } else {
            extras.putString("VideoPath", item.getPath());
        }

        extras.putString("videoTitle", "");
        // Returning from the player under PLAY_VIDEO sends the matching finish broadcast in
        // onActivityResult.
        IntentUtil.start_activity(this, VideoPlayActivity.class, PLAY_VIDEO,
                extras);
    }

    /**
     * 停止语音播放
     */
    private void stopAutioPlay() {
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        playManager.stopPlayAudio();
    }

    /**
     * 更新单个条目文字/聊天文字
     */
    private void updateChatItem(ChatItem chatItem) {
        // Matches on getId, not getChatID; if several items match the last one wins. When none
        // matches, neither the list nor the cache is updated.
        int itemPosition = -1;
        ChatItem tempChatItem;
        for (int i = 0; i < mChatList.size(); i++) {
            tempChatItem = mChatList.get(i);
            if (tempChatItem.getId() == chatItem.getId()) {
                itemPosition = i;
            }
        }

        if (itemPosition != -1) {
            mChatList.set(itemPosition, chatItem);
            chatCache.updateChatItem(chatItem);
            refreshList();
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // Redraws rows without changing scroll position.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新列表并滚动到底部
     */
    private void refreshAndScrollBottom() {
        mAdapter.notifyDataSetChanged();
        // Index size is one past the last row, which scrolls to the bottom.
        listView.setSelection(mChatList.size());
    }

    /**
     * 文字长按
     *
     * @param mChatItem
     */
    private void showEditTextDialog(final ChatItem mChatItem) {
        // Actions follow the order of message_txt_edit: 0 copies text, 1 forwards, 2 deletes this
        // message locally, and any later position clears the whole conversation.
        String[] items = getResources().getStringArray(
                R.array.message_txt_edit);
        DialogUtil.showListDialog(this, null, items,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (position == 0) {
                            Helper.copyTextToClipboard(ChatActivity.this,
                                    mChatItem.getContent());
                        } else if (position == 1) {
                            startForward(mChatItem);// 转发
                        } else if (position == 2) {
                            // 本地删除条目
                            chatCache.deleteChatItem(mChatItem);
                            mChatList.remove(mChatItem);
                            refreshList();
                        } else { // 清空聊天记录
                            new DelAsyncTask().execute();
                        }
                    }
                });
    }

    /**
     * 视频/录音 长按
     *
     * @param mChatItem
     */
    private void showEditVideoDialog(final ChatItem mChatItem) {
        String[] items;
        // A path starting with "http:" selects the video menu, otherwise the voice menu.
        // Positions: 0 forward, 1 delete locally, 2 clear all, any later position downloads the
        // video.
        if (mChatItem.getPath().startsWith("http:")) {
            // 视频
            items = getResources().getStringArray(R.array.message_video_edit);
        } else {
            // 录音
            items = getResources().getStringArray(R.array.message_voice_edit);
        }
        DialogUtil.showListDialog(this, null, items,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (position == 0) {
                            startForward(mChatItem);// 转发
                        } else if (position == 1) {// 本地删除条目
                            chatCache.deleteChatItem(mChatItem);
                            mChatList.remove(mChatItem);
                            refreshList();
                        } else if (position == 2) {
                            new DelAsyncTask().execute();
                        } else {
                            downVideo(mChatItem);
                        }
                    }
                });
    }

    /**
     * 录音 长按
     *
     * @param mChatItem
     */
    private void showEditSoundDialog(final ChatItem mChatItem) {
        // Used for every long-pressed type except text and video; 0 forwards, 1 deletes locally,
        // any later position clears the conversation.
        String[] items = getResources().getStringArray(
                R.array.message_voice_edit);
        DialogUtil.showListDialog(this, null, items,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (position == 0) {
                            startForward(mChatItem);// 转发
                        } else if (position == 1) {// 本地删除条目
                            chatCache.deleteChatItem(mChatItem);
                            mChatList.remove(mChatItem);
                            refreshList();
                        } else {
                            new DelAsyncTask().execute();
                        }
                    }
                });
    }

    /**
     * 开始转发
     *
     * @param chatItem
     */
    private void startForward(ChatItem chatItem) {
        // The item is kept until the contact picker returns; its presence also switches the upload
        // callbacks into forward mode.
        forwardChatItem = chatItem;
        Bundle bundle = new Bundle();
        bundle.putBoolean("FORWARD", true);
        IntentUtil.start_activity(this, ChatLinkGroupActivity.class,
                FORWARD_RESULT, bundle);
    }

    /**
     * 转发消息返回
     */
    private void forwardResult(Intent data) {
        // Does nothing unless both the pending item and a picked contact exist. Items with chat id
        // below 1 are uploaded again in full; others are forwarded by server id. Either way
        // friendItem points at the target until forwardSuccess.
        LinkItem mLinkItem = data.getParcelableExtra("ForwardItem");
        if (forwardChatItem != null && mLinkItem != null) {
            tempFriendId = friendItem.getUserId();
            if (forwardChatItem.getChatID() < 1) {
                friendItem.setUserId(mLinkItem.getUserId());
                requestAddChatItem(forwardChatItem);
            } else {
                friendItem.setUserId(mLinkItem.getUserId());
                requestForwardChatItem(forwardChatItem);
            }
        }
    }

    /**
     * 转发结束
     */
    private void forwardSuccess(boolean success) {
        // Restores the real contact id and clears forward mode, so later sends go to this chat
        // again.
        friendItem.setUserId(tempFriendId);
        tempFriendId = null;
        forwardChatItem = null;
        if (success) {
            Helper.toast(this, "已转发");
        } else {
            Helper.toast(this, "转发失败");
        }
    }

    /**
     * 重新发送
     *
     * @param item
     */
    private void afreshSend(final ChatItem item) {
        // After confirmation the same item object is reset to PROGRESS with a new date and
        // uploaded again; keeping its chat id lets updateChatState find it on success.
        DialogUtil.showSimpleDialog(this, getString(R.string.jx_chat_send_again), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setDate(Helper
                        .getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                item.setSendType(ChatState.PROGRESS.value);
                chatCache.updateChatItem(item);
                refreshList();
                requestAddChatItem(item);
            }
        });
    }

    /**
     * 选择图片或视频
     */
    private void seleteFile(int selectType) {
        // Images allow up to 20 selections; any other selectType asks for a video.
        Intent intent = new Intent();
        if (selectType == SELECT_PICTURE) {
            intent.putExtra("select_type",
                    SelectType.IMAGE.value);
            intent.putExtra("MaxNumber", 20);
        } else {
            intent.putExtra("select_type",
                    SelectType.VIDEO.value);
        }
        intent.setClass(this, SelectPhotoActivity.class);
        startActivityForResult(intent, selectType);
    }

    /**
     * 选择文件返回
     */
    private void selectFileResult(int requestCode, Intent data) {
        // Each selected picture is scaled and sent as its own message, in selection order.
        if (requestCode == SELECT_PICTURE) {
            ArrayList<FileItem> mFileList = data
                    .getParcelableArrayListExtra("select_images");
            for (FileItem mFileItem : mFileList) {
                startPhotoProcess(mFileItem.getPath());
            }
        } else if (requestCode == SELECT_VIDEO) {
            FileItem videoFile = data
                    .getParcelableExtra("select_video");
            // The picker's thumbnail becomes the preview image and is uploaded as VideoThumb.
            ChatItem tempItem = addLocalData(ChatFileType.CHAT_VIDEO.value,
                    videoFile.getDuration(), videoFile.getPath(),
                    getString(R.string.jx_chat_video),
                    videoFile.getThumbnailPath());
            requestAddChatItem(tempItem);
        }
    }

    /**
     * 语音配图播放
     */
    private void startImageVoic(ChatItem item) {
        // Passes the stored image, audio and duration to the image-with-voice screen for replay;
        // its result also arrives under SELECT_IAMGE_VOICE.
        Bundle extras = new Bundle();
        extras.putString("image_path", item.getSmallImage());
        extras.putString("audio_path", item.getPath());
        extras.putInt("audio_duration", item.getDuration());
        extras.putInt("fun_type", 32);
        stopAutioPlay();
        IntentUtil.start_activity(this, ChatImageVoiceActivity.class,
                SELECT_IAMGE_VOICE, extras);
    }

    /**
     * 选择语音配图文件
     */
    private void seleteImageVoice() {
        // Voice playback stops before the recorder opens, and the finish broadcast goes out when
        // it returns.
        stopAutioPlay();
        Intent intent = new Intent();
        intent.setClass(this, ChatImageVoiceActivity.class);
        startActivityForResult(intent, SELECT_IAMGE_VOICE);
    }

    /**
     * 语音配图发送返回
     */
    private void selectImageVoiceResult(Intent data) {
        // The image is scaled into a new temp file before sending; a missing duration counts as 0.
        String imagePath = data.getStringExtra("image_path");
        String recordPath = data.getStringExtra("audio_path");
        int recordDuration = data.getIntExtra("audio_duration", 0);
        String tempPath = Helper.getTempImagePath();

        ScalePhoto.scalePhoto(imagePath, tempPath);

        ChatItem tempItem = addLocalData(ChatFileType.CHAT_SOUND_IMAGE.value,
                recordDuration, recordPath,
                getString(R.string.jx_chat_image_voice), tempPath);
        requestAddChatItem(tempItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The image-voice and video screens always send the finish broadcast on return, whatever
        // the result, pairing with the play broadcast sent by stopAutioPlay before they opened.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SELECT_IAMGE_VOICE:
                sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
                if (resultCode == RESULT_OK) {
                    selectImageVoiceResult(data);
                }
                break;
            case FORWARD_RESULT:
                if (resultCode == RESULT_OK) {
                    forwardResult(data);
                }
                break;
            case SELECT_PICTURE:
            case SELECT_VIDEO:
                if (resultCode == RESULT_OK) {
                    selectFileResult(requestCode, data);
                }
                break;
            case PLAY_VIDEO:
                sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
                break;
            default:
                break;
        }
    }

    /**
     * 压缩选中的照片并发送
     *
     * @param photoPathStr
     *            文件路径
     */
    private void startPhotoProcess(String photoPathStr) {
        // The picked photo is scaled into a fresh temp file, and that copy is the one stored and
        // uploaded.
        String imagePath = Helper.getTempImagePath();
        ScalePhoto.scalePhoto(photoPathStr, imagePath);
        ChatItem tempItem = addLocalData(ChatFileType.CHAT_PHOTO.value, 0,
                imagePath, getString(R.string.jx_chat_image));
        requestAddChatItem(tempItem);
    }

    /**
     * 设置聊天时间显示隐藏
     *
     * @param chatItem
     */
    private synchronized void initTimeShow(ChatItem chatItem) {
        // The first item always shows its time and becomes the reference. A later item hides its
        // time while isInRuleTime accepts it against the reference; otherwise it shows and becomes
        // the new reference. So with A shown, B and C hide for as long as each is accepted against
        // A's date.
        if (TextUtils.isEmpty(lastChatTime)) {// 初始化集合
            lastChatTime = chatItem.getDate();
            chatItem.setTimeShow(true);
        } else if (DateFormat
                .isInRuleTime(chatItem.getDate(), lastChatTime)) {
            chatItem.setTimeShow(false);
        } else {
            lastChatTime = chatItem.getDate();
            chatItem.setTimeShow(true);
        }
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        // Push notices go through NoticeManageCenter, and the receiver is removed in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("norvetra.action.PUSH_MESSAGE");
        NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver,
                filter);
    }

    /**
     * 返回将要消息的确认
     */
    private void unSendMessage(final ArrayList<ChatItem> itemList) {
        // Confirming marks every still-pending message as FAIL in the cache, so it shows a resend
        // control next time, and closes; cancelling keeps the screen open.
        DialogUtil.showSureDialog(this, getString(R.string.jx_unsend_message),
                new DialogUtil.AlertDialogListener() {
                    @Override
                    public void onSureClick() {
                        chatCache.updateChatItemState(itemList,
                                ChatState.FAIL.value);
                        finishActivity();
                    }

                    @Override
                    public void onClearClick() {

                    }
                });
    }

    /**
     * 关闭该界面，返回值
     */
    private void finishActivity() {
        // Returns whether anything was sent and which contact this was.
        Intent intent = new Intent();
        intent.putExtra("GroupSuccess", groupSuccess);
        intent.putExtra("friendId", friendItem.getUserId());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the keyboard, then collapses an open function panel; only with the
        // panel closed does it check for pending messages.
        Helper.hideInputMethod(this, commentLayout);
        // 功能面板展开时先收起
        if (commentLayout.isShowFunctionView()) {
            commentLayout.hideFunctionView();
        } else {
            ArrayList<ChatItem> itemList = chatCache
                    .queryPrgressChatItem(getPerson().getId(), friendItem
                            .getUserId(), ChatState.PROGRESS.value);
            if (itemList != null && itemList.size() > 0) {
                unSendMessage(itemList);
            } else {
                finishActivity();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled first. In group mode the stored rows for this pair are
        // deleted, so a group send leaves no local history here.
        IhimeeClient.cancel(this);
        if (group) {
            chatCache
                    .deleteChatItem(getPerson().getId(), friendItem.getUserId());
        }
        playManager.stopPlayAudio();
        chatCache.close();
        NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
        Helper.hideInputMethod(this, mTopBar);
        super.onDestroy();
    }

    /**
     * 更新会话界面监听器
     */
    private ChatItemView.ChatCallBack chatCallBack = new ChatItemView.ChatCallBack() {
        /**
         * 点击重新发送
         *
         * @param item
         */
        public void onClickUnSendView(ChatItem item) {
            // Tapping the failed marker asks before sending again.
            afreshSend(item);
        }

        /**
         * @param position 消息位置 音频用
         * @param item
         */
        public void onClickView(ChatItemView itemView, int position,
                                ChatItem item) {
            // Dispatches by type; text messages have no tap action.
            int fileType = item.getFileType();
            if (fileType == ChatFileType.CHAT_PHOTO.value) {
                onClickPhoto(item);
            } else if (fileType == ChatFileType.CHAT_SOUND.value) {
                onClickVoice(itemView, position, item);
            } else if (fileType == ChatFileType.CHAT_VIDEO.value) {
                onClickVideo(item);
            } else if (fileType == ChatFileType.CHAT_SOUND_IMAGE.value) {
                onClickSoundImage(item);
            }
        }

        /**
         * 长按编辑弹出对话框
         */
        public void onLongClickView(ChatItem item) {
            // Text and video have their own menus; every other type, including photos, gets the
            // voice menu.
            int fileType = item.getFileType();
            if (fileType == ChatFileType.CHAT_TEXT.value) {
                showEditTextDialog(item);
            } else if (fileType == ChatFileType.CHAT_VIDEO.value) {
                showEditVideoDialog(item);
            } else {
                showEditSoundDialog(item);
            }
        }

        /**
         * 播放语音
         */
        public void onImageVoiceIconClick(ChatItemView itemView, int position,
                                          ChatItem item) {
            // The voice icon on an image-with-voice message plays only its audio, going through
            // onClickVoice like a plain clip.
            onClickVoice(itemView, position, item);
        }

        public void onPhotoDLSuccess(ChatItem item) {
            // Saves the item after its photo finishes downloading so the cache keeps the updated
            // fields.
            chatCache.updateChatItem(item);
        }

        public void onAvatorClick(ChatItem item) {
            //ChatActivity中不用实现
        }
    };

    /**
     * 录音播放
     */
    ChatPlayManager playManager;

    private ChatPlayManager.IPlayCallBack mIPlayCallBack = new ChatPlayManager.IPlayCallBack() {

        @Override
        public void onStopPlay() {
        }

        @Override
        public void onPlayError(String errorMsg) {
            Helper.toast(ChatActivity.this, errorMsg);
        }

        @Override
        public void onPlayComplete() {
            // Nothing more plays once the screen is finishing. After the broadcast, the search
            // starts at the clip that just ended; it is now read and fails canAutoPlay, so the
            // next unread received clip plays. With 4 done, 5 text and 6 unread, clip 6 plays and
            // the position becomes 6.
            Helper.log("onPlayComplete:" + isFinishing());
            if (isFinishing()) {
                return;
            }
            stopAutioPlay();
            // 自动播放
            if (currentPlayPosition != -1 && currentPlayPosition < mChatList.size()) {
                for (; currentPlayPosition < mChatList.size(); currentPlayPosition++) {
                    ChatItem item = mChatList.get(currentPlayPosition);
                    if (canAutoPlay(item)) {
                        View view = mAdapter.getViewByPosition(
                                currentPlayPosition, listView);
                        // A row that is not a ChatItemView is passed as null, so only the unread
                        // marker update on the view is skipped.
                        if (view instanceof ChatItemView) {
                            onClickVoice((ChatItemView) view,
                                    currentPlayPosition, item);
                        } else {
                            onClickVoice(null, currentPlayPosition, item);
                        }
                        return;
                    }
                }
                // No later qualifying clip: the chain ends.
                currentPlayPosition = -1;
            } else {
                currentPlayPosition = -1;
            }
        }
    };

    /**
     * 评论功能 发送语音，文字，图片 监听器
     */
    private CommentListener mCommentListener = new CommentListener() {

        @Override
        public void onVoiceSuccess(String voicePath, int time) {
            // An empty path means recording produced nothing; a missing or zero-length file is
            // reported as a permission problem instead of being sent.
            if (TextUtils.isEmpty(voicePath)) {
                Helper.toast(ChatActivity.this,
                        getString(R.string.record_file_not_exist));
                UMengHelper.onEvent(ChatActivity.this, "record_error");
            } else {
                File file = new File(voicePath);
                if (file.length() > 0L && file.exists()) {
                    requestAddChatItem(addLocalData(ChatFileType.CHAT_SOUND.value,
                            time, voicePath, getString(R.string.jx_chat_audio)));
                } else {
                    Helper.toast(ChatActivity.this,
                            getString(R.string.record_permission));
                }
            }
        }

        @Override
        public void onVoiceStart() {
            stopAutioPlay();
        }

        @Override
        public void onVoiceError(String errorInfo) {
            sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
            Helper.toast(ChatActivity.this, errorInfo);
        }

        @Override
        public void onVoiceClear() {
            sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        }

        @Override
        public void onSendText(String content) {
            // Empty text is ignored, so nothing is stored or sent.
            if (!TextUtils.isEmpty(content)) {
                requestAddChatItem(addLocalData(ChatFileType.CHAT_TEXT.value, 0, null,
                        content));
            }
        }

        @Override
        public void onSendImage() {
            seleteFile(SELECT_PICTURE);
        }

        @Override
        public void onSendVideo() {
            seleteFile(SELECT_VIDEO);
        }

        @Override
        public void onSendImageVoice() {
            seleteImageVoice();
        }

    };

    private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {

        @Override
        public void onReceive(Intent intent) {
            // Only notices of function_type 3 reload; the extra is lowercased before parsing, so
            // the "userid" key matches any case, and the value compared is lowercased too.
            if (intent.getAction().equals("norvetra.action.PUSH_MESSAGE")) {
                // 推送消息
                int messageType = intent
                        .getIntExtra("function_type", -1);
                if (3 == messageType) {
                    String json = intent
                            .getStringExtra("extra_extra");
                    try {
                        String userId = new JSONObject(json.toLowerCase(Locale.getDefault()))
                                .optString("userid", "");
                        if (userId.equals(friendItem.getUserId())) {
                            requestChatList();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Progress dialog for one video download at a time; removeDialog clears it.
     */
    private CustomProgressDialog mVideoDialog;

    /**
     * 初始化传感器
     */
    private void initSensor() {
        // The guard makes this run once: it builds the blank dialog shown during earpiece playback
        // and looks up the proximity sensor.
        if (mShadeDialog == null) {
            mShadeDialog = new Dialog(this, R.style.myDialog);
            mShadeDialog.setCanceledOnTouchOutside(false);
            mShadeDialog.setContentView(new View(this));
            mSensorManager = (SensorManager) this
                    .getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    /**
     * 传感器监听
     */
    SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // With headsetState false the speakerphone is always off. Otherwise a reading at or
            // above the maximum range switches the speakerphone on and drops the cover; a nearer
            // reading during playback switches it off and shows the cover.
            if (!MusicService.headsetState) {
                audioUtil.setSpeakerphoneMode(false);
            } else {
                float range = event.values[0];
                if (range >= mSensor.getMaximumRange()) {
                    audioUtil.setSpeakerphoneMode(true);
                    if (mShadeDialog.isShowing()) {
                        mShadeDialog.dismiss();
                    }
                } else {
                    if (playManager.isPlaying()) {
                        if (!mShadeDialog.isShowing()) {
                            audioUtil.setSpeakerphoneMode(false);
                            mShadeDialog.show();
                        }
                    }
                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The sensor listener is active only while the screen is resumed; onPause removes it,
        // stops playback and resets the audio mode.
        mSensorManager.registerListener(mSensorEventListener, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(mSensorEventListener);
        stopAutioPlay();
        audioUtil.defaultAudioMode();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust playback volume through audioUtil and are consumed only while a clip
        // plays; all other keys go to the base class.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && playManager.isPlaying()) {
            audioUtil.adJustLower();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && playManager.isPlaying()) {
            audioUtil.adJustRaise();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * The first call creates and shows the dialog with a cancel listener bound to this url; later
     * calls only update the title while it is showing.
     */
    private void showDialogView(String title, final String url) {
        if (mVideoDialog == null) {
            mVideoDialog = new CustomProgressDialog(this, R.style.myDialog);
            mVideoDialog.setCanceledOnTouchOutside(false);
            mVideoDialog.setTitle(title);
            mVideoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Helper.log("onProgress onCancel");
                    INorvetraDownload.getInstance().cancel(url);
                    removeDialog();
                }
            });
            mVideoDialog.show();
        } else if (mVideoDialog.isShowing()) {
            mVideoDialog.setTitle(title);
        }
    }

    private void removeDialog() {
        // Clearing the reference lets the next download create a new dialog with its own url.
        if (mVideoDialog != null) {
            mVideoDialog.dismiss();
            mVideoDialog = null;
        }
    }

    /**
     * 视频文件的本地保存路径
     */
    private String getVideoPath(String url) {
        // The file name comes from the url's hashCode, which can be negative, so a url may map to
        // a name such as "VIDEO-12345.mp4" under the resource path.
        StringBuilder sb = new StringBuilder(BasePath.RESOURCE_PATH);
        sb.append("VIDEO");
        sb.append(url.hashCode());
        sb.append(".mp4");
        return sb.toString();
    }

    private void downVideo(final ChatItem mChatItem) {
        // An existing saved copy is reported instead of downloaded again.
        String localPath = getVideoPath(mChatItem.getPath());
        File file = new File(localPath);
        if (file.exists()) {
            Helper.toast(this, getString(R.string.file_save_path) + localPath);
        } else {
            INorvetraDownload.getInstance().download(mChatItem.getPath(), localPath,
                    new INorvetraDownloadListener() {

                        // Highest percentage shown so far; the title is updated only when progress
                        // grows.
                        int percent = 0;

                        @Override
                        public void onStart() {
                            super.onStart();
                            String percentStr = String.format(
                                    ChatActivity.this.getString(R.string.download_percent), 0);
                            showDialogView(percentStr, mChatItem.getPath());
                        }

                        @Override
                        public void onProgress(int progress) {
                            super.onProgress(progress);
                            if (progress > percent) {
                                percent = progress;
                                String percentStr = String.format(
                                        ChatActivity.this.getString(R.string.download_percent),
                                        percent);
                                showDialogView(percentStr, mChatItem.getPath());
                            }
                        }

                        @Override
                        public void onSuccess(String filePath) {
                            super.onSuccess(filePath);
                            removeDialog();
                            Helper.toast(ChatActivity.this,
                                    getString(R.string.file_save_path) + filePath);
                            UMengHelper.onEvent(ChatActivity.this, "video_download");
                        }

                        @Override
                        public void onFailure() {
                            super.onFailure();
                            removeDialog();
                            Helper.toast(ChatActivity.this,
                                    getString(R.string.download_failure));
                            UMengHelper.reportError(ChatActivity.this,
                                    "视频下载失败:" + mChatItem.getPath());
                        }
                    });
        }
    }

    /**
     * 清空与当前联系人的聊天记录
     */
    public class DelAsyncTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Shows the loading dialog on the main thread before the background delete starts.
            showCustomDialog(getString(R.string.delete_loading));
        }

        @Override
        protected String doInBackground(Integer... params) {
            if (isCancelled() || ChatActivity.this.isFinishing()) {
                return null;
            }
            // Deletes every stored message between the current user and this contact.
            chatCache.deleteChatItem(getPerson().getId(),
                    friendItem.getUserId());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The in-memory list is cleared after the delete so the screen matches the emptied
            // cache.
            removeCustomDialog();
            mChatList.clear();
            refreshList();
        }
    }

}

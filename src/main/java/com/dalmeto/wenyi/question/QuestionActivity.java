/*
 * Shows question topics in two tabs, one ordered by date and one by comment count, each loaded
 * page by page from the topic service. Worker threads call httpGetDetailData, which clears and
 * refills topicList or hotList according to the sort, and then post a message to handler. The
 * handler copies those lists into the cache lists or hands them straight to the adapters. The time
 * list loads from init, the hot list on the first tap of its sort label, and each later page loads
 * when a list stops scrolling with its last row visible. isBusyTime and isBusyHot are checked
 * before each user-started load so that a second load of the same list does not start while one
 * runs.
 */
package com.dalmeto.wenyi.question;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.adapter.CookTopicAdaptre;
import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.CookTopic;
import com.dalmeto.wenyi.util.Util;
import com.dalmeto.wenyi.view.PullToRefreshDownListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab 0 holds the time list and tab 1 the hot list, in the order init adds them, and onClick
 * switches between them by those indexes.
 */
public class QuestionActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOGTAG = "QuestionActivity";

    TabHost tabHost;
    private ImageView createQuesion;
    private EditText wantSearch;
    private PullToRefreshDownListView timeTopicList;
    private PullToRefreshDownListView hotTopicList;
    private TextView timeSort;
    private TextView hotSort;
    /**
     * Sent as the action parameter of every topic request.
     */
    String action = "list";
    /**
     * One-based page counters for the two lists. Scroll paging raises them before a load, and a
     * failed load lowers them again, never below 1.
     */
    int hotPi = 1;
    int timePi = 1;
    String psize = "10";
    /**
     * Filled on a worker thread by httpGetDetailData. Each fetch of the matching sort clears it
     * first, so it holds only the latest page.
     */
    List<CookTopic> topicList; // 时间列表的帖子
    List<CookTopic> hotList; // 热度列表的帖子
    /**
     * Copies handed to the adapters on the first load and on each successful refresh. A later
     * worker that clears topicList or hotList therefore does not empty the rows those adapters
     * show.
     */
    List<CookTopic> cahcheTimeList;
    List<CookTopic> cacheHotList;
    /**
     * Index of the last visible row, recomputed on each onScroll call.
     */
    private int timeLastItem;
    private int hotLastItem;
    String ugid = "";

    /**
     * Set once the hot adapter and its listeners exist. onClick uses it to choose between the
     * first hot load and a reload.
     */
    private boolean hotAdapterBuilt = false;

    /**
     * Written from worker threads (1 and 3), from onClick (2) and from the handler out of arg1 (0
     * or 2). initContents reads it.
     */
    private int event = 0;
    /**
     * True while the last hot row is visible, as computed in onScroll. It is checked when
     * scrolling stops.
     */
    private boolean isHotLast;

    
    private static final int REGET_TIME_DATA_SUCCESS = 202; // 刷新帖子列表成功
    private static final int REGET_HOT_DATA_SUCCESS = 203; // 刷新热度列表成功
    /**
     * Same as isHotLast, for the time list.
     */
    private boolean isTimeLast;
    
    /**
     * Static, so it is shared by every instance of this activity, and init sets it back to date.
     * It records the sort label last tapped, while each request passes its own sort value.
     */
    private static String sort = "date";
    /**
     * Read from the launching intent in init. It is null when the intent carries no status extra.
     */
    private String status = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question);
        // init starts the first time load, so the request begins as soon as the layout is set.
        init();
        
    }
    
    /**
     * Marks the time label as chosen with the dark background and white text, and puts the hot
     * label back to its normal colors. selectHot does the opposite.
     */
    private void selectTime() {
        timeSort.setBackgroundColor(getResources().getColor(R.color.sort_black));
        timeSort.setTextColor(getResources().getColor(R.color.white));
        hotSort.setBackgroundColor(getResources().getColor(R.color.sort_normal));
        hotSort.setTextColor(getResources().getColor(R.color.sort_black));
    }

    private void selectHot() {
        timeSort.setBackgroundColor(getResources().getColor(R.color.sort_normal));
        timeSort.setTextColor(getResources().getColor(R.color.sort_black));
        hotSort.setBackgroundColor(getResources().getColor(R.color.sort_black));
        hotSort.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * The views must be found and the lists created before asyncGetDetail runs, because its result
     * reaches initContents, which uses timeTopicList and cahcheTimeList.
     */
    private void init() {
        sort = "date";
        status = getIntent().getStringExtra("status");
        
        wantSearch = (EditText) findViewById(R.id.question_want_search);
        wantSearch.setOnClickListener(this);
        
        createQuesion = (ImageView) findViewById(R.id.question_created);
        timeSort = (TextView) findViewById(R.id.cook_topic_sort_time);
        hotSort = (TextView) findViewById(R.id.cook_topic_sort_hot);
        // The time label starts out as the chosen one, matching tab 0 and the date sort.
        selectTime();
        timeSort.setOnClickListener(this);
        hotSort.setOnClickListener(this);
        tabHost = (TabHost) findViewById(R.id.cook_topic_tab_host);
        // setup must run before addTab when the TabHost is found by id rather than used through a
        // TabActivity.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("list")
                        .setContent(R.id.cook_topic_list_time));// tab1为当前tab的id值,一定要唯一
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("photo list")
                        .setContent(R.id.cook_topic_list_hot));// tab2为当前tab的id值,一定要唯一
        tabHost.setCurrentTab(0);// 默认显示tab0

        timeTopicList = (PullToRefreshDownListView) findViewById(R.id.cook_topic_list_time);
        hotTopicList = (PullToRefreshDownListView) findViewById(R.id.cook_topic_list_hot);
        
        // A pull on the time list reloads page 1 through reGetDataByTime. The other two callbacks
        // are left empty.
        timeTopicList.setonRefreshListener(
                        new PullToRefreshDownListView.OnRefreshListener() {
                            public void onRefresh() {
                                // 下拉刷新
                                reGetDataByTime();
                            }

                            public void onDownRefresh() {
                            }

                            public void onScrollChange() {
                            }
                        });
        
        hotTopicList.setonRefreshListener(
                        new PullToRefreshDownListView.OnRefreshListener() {
                            public void onRefresh() {
                                // 下拉刷新
                                reGetDataByHot();
                            }

                            public void onDownRefresh() {
                            }

                            public void onScrollChange() {
                            }
                        });

        // A cache color hint of 0 lets the list background show through while scrolling.
        timeTopicList.setCacheColorHint(0);
        hotTopicList.setCacheColorHint(0);

        // The worker clears and fills topicList, and initContents copies it into cahcheTimeList,
        // so all four lists must exist before the first load.
        topicList = new ArrayList<CookTopic>();
        hotList = new ArrayList<CookTopic>();
        cahcheTimeList = new ArrayList<CookTopic>();
        cacheHotList = new ArrayList<CookTopic>();

        // Shows the loading dialog and fetches page timePi, which is 1 here.
        asyncGetDetail();

        createQuesion.setOnClickListener(this);
    }

    /**
     * The two sort labels switch tabs and may start a load. The new question button and the search
     * box each open another activity.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.cook_topic_sort_time: // 以时间排序
            // sort only records the chosen label; the loads below pass their own sort value.
            sort = "date";
            
            selectTime();
            // Loads again only when the time list is empty and no load of it is running. Otherwise
            // it switches tabs without a request.
            if (cahcheTimeList != null && cahcheTimeList.size() == 0 && !isBusyTime) {
                asyncGetDetail();
            }
            tabHost.setCurrentTab(0);
            
            break;
        case R.id.cook_topic_sort_hot: // 以评论排序
            sort = "comment";
            selectHot();
            // The first tap builds the hot list. Later taps reload only if the shown hot list is
            // empty, through the hot loader. No tap starts a load while one of the hot list runs.
            if (!hotAdapterBuilt && !isBusyHot) {
                // event is set before the load so it names the first hot load. The handler sets it
                // again from arg1 when that load ends.
                event = 2;
                asyncGetHotDetail();
            } else if (cacheHotList != null && cacheHotList.size() == 0 && !isBusyHot) {
                asyncGetMoreHotDetail();
            }
            tabHost.setCurrentTab(1);
            break;
        case R.id.question_created: //新的提问button
            Intent intent = new Intent(this, CreateNewQuestion.class);
            startActivity(intent);
            break;
        case R.id.question_want_search: //搜索
            Intent searchIntent = new Intent(this, QuestionSearchActivity.class);
            startActivity(searchIntent);
            break;
        default:
            break;
        }
    }
    
    /**
     * The no-argument constructor in a field initializer binds this handler to the thread that
     * constructs the activity, where views and adapters may be touched. Each worker sends 100
     * before its result message, and messages are handled in order, so alertDialog already exists
     * when 101 or 108 use it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Any exception while updating views is printed rather than thrown out of
            // handleMessage.
            try {
                switch (msg.what) {
                case 100: // 显示加载对话框
                    // The dialog is built once and reused for later loads.
                    if (alertDialog == null) {
                        alertDialog = Util.showLoadDataDialog(QuestionActivity.this);
                    }
                    if (!alertDialog.isShowing()) {
                        Log.d(LOGTAG, "SHOW_DIALOG");
                        alertDialog.show();
                    }
                    break;
                case 101: // 首次加载完成，关闭对话框
                    // arg1 is the event of the load that finished: 0 time, 2 hot.
                    event = msg.arg1;
                    // event is set from arg1 before this call, because a refresh worker may have
                    // written 1 or 3 to event in the meantime, and initContents branches on it.
                    initContents();
                    if (alertDialog.isShowing()) {
                        Log.d(LOGTAG, "DISMISS_DIALOG");
                        alertDialog.cancel();
                    }
                    // Only the list whose load ended is marked free.
                    if (msg.arg1 == 0) {
                        isBusyTime = false;
                    } else if (msg.arg1 == 2) {
                        isBusyHot = false;
                    }
                    break;
                // The result is copied into the cache before it reaches the adapter, because the
                // worker clears topicList at the start of each fetch.
                // arg1 is 1 when the fetch succeeded; a failed refresh keeps the topics shown.
                case REGET_TIME_DATA_SUCCESS: // 刷新帖子时获取数据成功
                    // The refresh header is reset whether or not the fetch succeeded.
                    timeTopicList.onRefreshComplete();
                    if (msg.arg1 == 1) {
                        cahcheTimeList.clear();
                        cahcheTimeList.addAll(topicList);
                        timeAdapter.setItemList(cahcheTimeList, 1);
                        timeAdapter.notifyDataSetChanged();
                    }
                    isBusyTime = false;
                    Log.d(LOGTAG, "REGET_TIME_DATA_SUCCESS isBusyTime "
                            + isBusyTime);
                    break;

                case REGET_HOT_DATA_SUCCESS: // 刷新热度列表成功
                    // As for the time list, the header is reset on success and on failure alike.
                    hotTopicList.onRefreshComplete();
                    if (msg.arg1 == 1) {
                        cacheHotList.clear();
                        cacheHotList.addAll(hotList);
                        hotAdapter.setItemList(cacheHotList, 1);
                        
                        hotAdapter.notifyDataSetChanged();
                    }
                    
                    isBusyHot = false;
                    break;
                // Paging hands the live list to the adapter with flag 0, while refresh hands the
                // cache copy with flag 1. arg1 is the event of the load: 1 time, 3 hot.
                case 108: //后台分页加载数据
                    if (msg.arg1 == 1) {// 以时间填充数据
                        Log.i(LOGTAG, cahcheTimeList.size() + "");
                        timeAdapter.setItemList(topicList, 0);
                        timeAdapter.notifyDataSetChanged();
                        isBusyTime = false;
                    } else if (msg.arg1 == 3) {// 以评论填充数据
                        Log.d(LOGTAG, "get more data" + hotList.size());
                        hotAdapter.setItemList(hotList, 0);
                        hotAdapter.notifyDataSetChanged();
                        isBusyHot = false;
                    }
                    // The paging workers showed the dialog through message 100, so it is closed
                    // here. The refresh paths never show it.
                    if (alertDialog.isShowing()) {
                        Log.d(LOGTAG, "DISMISS_DIALOG");
                        alertDialog.cancel();
                    }
                    break;
                default:
                    break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Pull to refresh always asks for page 1 and sets timePi back to 1, so the next scroll asks for
     * page 2. A failed refresh gives timePi back its value, as the topics shown stay. No loading
     * dialog is shown.
     */
    private void reGetDataByTime() {
        // A pull while a load of the time list runs only closes the refresh header and starts no
        // second fetch.
        if (isBusyTime) {
            timeTopicList.onRefreshComplete();
        } else {
            Log.d("tester", "reGetDataByTime isBusyTime " + isBusyTime);
            final int shownPi = timePi;
            timePi = 1;
            // Busy until the refresh ends, so a scroll to the end does not page meanwhile.
            isBusyTime = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    boolean ok = httpGetDetailData(action, "1", "date");
                    if (!ok) {
                        timePi = shownPi;
                    }
                    // The result reaches the adapter through message 202, not through
                    // initContents.
                    event = 1;
                    // arg1 carries the outcome: 1 for success and 0 for failure.
                    handler.sendMessage(handler.obtainMessage(REGET_TIME_DATA_SUCCESS, ok ? 1 : 0, 0));
                }
            }.start();
        }
    }
    
    
    /**
     * First load of the time list. The busy flag is set on the calling thread before the
     * worker starts, so a scroll cannot start a second load in between.
     */
    private void asyncGetDetail() {
        isBusyTime = true;
        Log.d("tester", "asyncGetDetail isBusyTime " + isBusyTime);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Message 100 shows the loading dialog before the request goes out.
                handler.sendEmptyMessage(100);
                httpGetDetailData(action, timePi + "", "date");
                // arg1 0 marks the time list, so the handler builds the time adapter through
                // initContents.
                handler.sendMessage(handler.obtainMessage(101, 0, 0));
            }
        }.start();
    }
    
    
    /**
     * Loads page timePi of the time list after the scroll listener has raised it. It reports
     * through message 108 with arg1 1, so the handler gives the adapter topicList with flag 0. It
     * is started only from the scroll listener, and only when isBusyTime is false.
     */
    private void asyncGetMoreDetail() {
        isBusyTime = true;
        Log.d("tester","asyncGetDetail_2 isBusyTime " + isBusyTime);
        new Thread() {
            @Override
            public void run() {
                super.run();
                handler.sendEmptyMessage(100);
                httpGetDetailData(action, timePi + "", "date");
                handler.sendMessage(handler.obtainMessage(108, 1, 0));
            }
        }.start();
    }
    
    /**
     * First load of the hot list. It reports through message 101 with arg1 2, so the handler
     * builds the hot adapter. The worker also clears isBusyHot itself right after sending the
     * message, before the handler has run.
     */
    private void asyncGetHotDetail() {
        isBusyHot = true;
        new Thread() {
            @Override
            public void run() {
                super.run();
                handler.sendEmptyMessage(100);
                httpGetDetailData(action, hotPi + "", "comment");
                handler.sendMessage(handler.obtainMessage(101, 2, 0));
                isBusyHot = false;
            }
        }.start();
    }

    /**
     * Loads page hotPi of the hot list. Scroll paging calls it after hotPi++, and onClick calls it
     * when the hot cache is empty, in which case hotPi is whatever page was last asked for.
     */
    private void asyncGetMoreHotDetail() {
        isBusyHot = true;
        new Thread() {
            @Override
            public void run() {
                super.run();
                handler.sendEmptyMessage(100);
                httpGetDetailData(action, hotPi + "", "comment");
                handler.sendMessage(handler.obtainMessage(108, 3, 0));
            }
        }.start();
    }

    /**
     * 下拉刷新，重新获取热度列表
     */
    private void reGetDataByHot() {
        // Same rules as the time list: a pull during a running load only ends the refresh, and a
        // failed refresh gives hotPi back its value.
        if (isBusyHot) {
            hotTopicList.onRefreshComplete();
        } else {
            final int shownPi = hotPi;
            hotPi = 1;
            isBusyHot = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    boolean ok = httpGetDetailData(action, "1", "comment");
                    if (!ok) {
                        hotPi = shownPi;
                    }
                    // As with the time list, event 3 is recorded and the result reaches the
                    // adapter through message 203.
                    event = 3;
                    handler.sendMessage(handler.obtainMessage(REGET_HOT_DATA_SUCCESS, ok ? 1 : 0, 0));
                }
            }.start();
        }
    }
    
    /**
     * Runs on a worker thread. Only the list matching sort is cleared and refilled, so a fetch of
     * the other list running at the same time keeps its own. A null or empty reply returns false
     * with the list empty and leaves the page counter as it is; a failed request returns false too.
     */
    private boolean httpGetDetailData(String action, String pi, String sort) {
        String url = "http://recipes.example/services/app/topichandler.ashx";
        // The parameters form a query string. For example, action list, sort date and page 2 give
        // action=list&sort=date&pi=2.
        String para = "action=" + action + "&sort=" + sort + "&pi=" + pi;
        Log.d(LOGTAG, "para: " + para);
        String retStr;

        SyncHttp syncHttp = new SyncHttp();
        try {
            // The list is cleared before the request, so a fetch that throws also leaves the
            // matching list empty.
            if ("date".equals(sort)) {
                topicList.clear();
            } else if ("comment".equals(sort)) {
                hotList.clear();
            }
            retStr = syncHttp.httpGet(url, para);
            Log.d(LOGTAG, "retStr: " + retStr);

            if (retStr == null || "".equals(retStr)) {
                return false;
            }
            JSONObject jsonObject = new JSONObject(retStr);
            // Each entry of datas must carry all seven string fields. A missing one throws, and
            // the outer catch handles it as a failed load.
            JSONArray topicArray = jsonObject.getJSONArray("datas");
            for (int j = 0; j < topicArray.length(); j++) {
                JSONObject topicObject = topicArray.getJSONObject(j);
                CookTopic topic = new CookTopic();
                topic.setID(topicObject.getString("ID"));
                topic.setGuid(topicObject.getString("Guid"));
                topic.setMainContent(topicObject.getString("MainContent"));
                topic.setComment(topicObject.getString("Comment"));
                topic.setImageUrl(topicObject.getString("ImageUrl"));
                topic.setNickName(topicObject.getString("NickName"));
                topic.setTimeLine(topicObject.getString("TimeLine"));
                if ("date".equals(sort)) {
                    topicList.add(topic);
                } else if ("comment".equals(sort)) {
                    hotList.add(topic);
                }
            }

            // ontop is read as a string first, and the text null means there are no pinned topics.
            // If the key is absent, getString throws and the outer catch treats the whole load as
            // failed, though the list already holds the page.
            String top = jsonObject.getString("ontop");
            if (!"null".equals(top)) {
                try {
                    // Parse errors among the pinned topics are caught here. Pinned topics added
                    // before the error stay, and the method still returns true.
                    JSONArray toplist = jsonObject.getJSONArray("ontop");
                    for (int j = 0; j < toplist.length(); j++) {
                        JSONObject topicObject = toplist.getJSONObject(j);
                        CookTopic topic = new CookTopic();
                        topic.setID(topicObject.getString("ID"));
                        topic.setGuid(topicObject.getString("Guid"));
                        topic.setMainContent(topicObject
                                .getString("MainContent"));
                        topic.setComment(topicObject.getString("Comment"));
                        topic.setImageUrl(topicObject.getString("ImageUrl"));
                        topic.setNickName(topicObject.getString("NickName"));
                        topic.setTimeLine(topicObject.getString("TimeLine"));
                        topic.setOnTop(topicObject.getBoolean("IsOnTop"));
                        if ("date".equals(sort)) {
                            // Each pinned topic is inserted at index 0, so the pinned topics end
                            // up above the page in reverse array order: pinned A then B gives B,
                            // A, then the page.
                            topicList.add(0, topic);
                        } else if ("comment".equals(sort)) {
                            hotList.add(0, topic);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // A failed request or parse undoes the page increment of this sort's counter, with 1
            // as the floor. A counter of 3 becomes 2, and a counter of 1 becomes 0 and is set back
            // to 1.
            Log.d(LOGTAG, e.getMessage() + "");
            e.printStackTrace();
            if ("date".equals(sort)) {
                timePi--;
                if (timePi == 0) {
                    timePi = 1;
                }
            } else if ("comment".equals(sort)) {
                hotPi--;
                if (hotPi == 0) {
                    hotPi = 1;
                }
            }
            return false;
        }
        return true;
    }
    
    /**
     * Both adapters stay null until initContents builds them on the first load of their list.
     */
    private CookTopicAdaptre timeAdapter = null;
    private CookTopicAdaptre hotAdapter = null;
    /**
     * Built by the handler on the first 100 message and reused after that.
     */
    private AlertDialog alertDialog = null;
    /**
     * The busy flags are set on the calling thread before a worker starts and cleared by the
     * handler when the result arrives. Scroll paging, pull to refresh and onClick check them.
     */
    private boolean isBusyHot = false;
    private boolean isBusyTime = false;

    /**
     * event is set from the 101 message by the handler, so it tells which fetch finished: 0
     * first time load, 2 first hot load, 1 and 3 time and hot refresh or paging.
     */
    private void initContents() {
        // Cases 1 and 3 only refresh an adapter that already exists and return. Otherwise control
        // falls through to the first build below.
        switch (event) {
        case 1: // 点击下拉刷新
            if (timeAdapter != null) {
                timeTopicList.requestLayout();
                timeAdapter.notifyDataSetChanged();
                return;
            }
            break;
        case 3:
            if (hotAdapter != null) {
                hotTopicList.requestLayout();
                hotAdapter.notifyDataSetChanged();
                return;
            }
            break;
        default:
            break;
        }
        // The branch follows the load that finished, not the sort shown when the message is
        // handled.
        if (event == 0) {
            Log.d(LOGTAG, "init comments event " + event);
            // The time adapter is built over the cache list, not over topicList.
            cahcheTimeList.addAll(topicList);
            timeAdapter = new CookTopicAdaptre(QuestionActivity.this,
                    cahcheTimeList, timeTopicList);
            timeTopicList
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            // position is reduced by one before indexing the adapter's list, so
                            // row 1 of the list view opens item 0.
                            int i = position - 1;
                            Intent intent = new Intent();
                            CookTopic cookTopic = timeAdapter.getItemList().get(i);
                            intent.putExtra("action", "topic");
                            intent.putExtra("nickName",
                                    cookTopic.getNickName());
                            intent.putExtra("timeLine",
                                    cookTopic.getTimeLine());
                            intent.putExtra("imageUrl",
                                    cookTopic.getImageUrl());
                            intent.putExtra("mainContent",
                                    cookTopic.getMainContent());
                            intent.putExtra("tgid", timeAdapter.getItemList()
                                    .get(i).getGuid());
                            intent.setClass(QuestionActivity.this,
                                    QuestionCommentsInfoActivity.class);
                            startActivity(intent);
                        }
                    });
            timeTopicList.setAdapter(timeAdapter);
            timeTopicList.setOnScrollListener(new AbsListView.OnScrollListener() {

                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    // A new page is asked for only when scrolling stops with the last row visible
                    // and no time load running. timePi is raised first so that the worker requests
                    // the next page.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (isTimeLast) {
                            if (!isBusyTime) {
                                timePi++;
                                asyncGetMoreDetail();
                            }
                        }

                    }
                }

                public void onScroll(AbsListView view,
                                     int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    try {
                        // Errors from setFirstItemIndex are printed and do not stop the last-row
                        // check below.
                        timeTopicList.setFirstItemIndex(firstVisibleItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // For example, first row 5, 6 visible rows and 11 rows in total give a last
                    // index of 10, which equals 11 - 1, so isTimeLast becomes true.
                    timeLastItem = firstVisibleItem + visibleItemCount - 1;
                    if (timeLastItem == totalItemCount - 1) {
                        isTimeLast = true;
                    } else {
                        isTimeLast = false;
                    }
                }
            });
        } else if (event == 2) {
            // hotAdapterBuilt stays false until the hot adapter is built, so the adapter and its
            // listeners are set up only once.
            if (!hotAdapterBuilt) {
                Log.d(LOGTAG, "init comment");
                // The hot adapter is built over cacheHotList, just as the time adapter is built
                // over cahcheTimeList.
                cacheHotList.addAll(hotList);
                hotAdapter = new CookTopicAdaptre(QuestionActivity.this,
                        cacheHotList, hotTopicList);
                
                hotTopicList
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                Intent intent = new Intent();
                                // Uses the same one-row offset as the time list.
                                CookTopic cookTopic = hotAdapter.getItemList().
                                        get(position - 1);
                                intent.putExtra("action", "topic");
                                intent.putExtra("nickName",cookTopic.getNickName());
                                intent.putExtra("timeLine",cookTopic.getTimeLine());
                                intent.putExtra("imageUrl",cookTopic.getImageUrl());
                                intent.putExtra("mainContent",cookTopic.getMainContent());
                                intent.putExtra("tgid",cookTopic.getGuid());
                                intent.setClass(QuestionActivity.this,
                                        QuestionCommentsInfoActivity.class);
                                startActivity(intent);
                            }
                        });
                hotTopicList.setAdapter(hotAdapter);
                // These two calls ask the list to lay out and draw the new rows at once.
                hotTopicList.requestLayout();
                hotAdapter.notifyDataSetChanged();

                // From here on, onClick no longer starts the first hot load.
                hotAdapterBuilt = true;
                hotTopicList.setOnScrollListener(new AbsListView.OnScrollListener() {

                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // Hot paging follows the same rule as the time list: the list must be
                            // idle with its last row visible and no hot load running, and hotPi is
                            // raised before the fetch.
                            if (isHotLast) {
                                if (!isBusyHot) {
                                    hotPi++;
                                    asyncGetMoreHotDetail();
                                }
                            }

                        }
                    }

                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        try {
                            hotTopicList.setFirstItemIndex(firstVisibleItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // For example, first row 0, 10 visible rows and 10 rows in total give a
                        // last index of 9, which equals 10 - 1, so paging can start.
                        hotLastItem = firstVisibleItem + visibleItemCount - 1;
                        if (hotLastItem == totalItemCount - 1) {
                            isHotLast = true;
                        } else {
                            isHotLast = false;
                        }
                    }
                });
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and opens the exit confirmation instead of closing the activity. Other
        // keys get the default handling.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("tester","dialog");
            dialog();
            handled = true;
        } else{
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    /**
     * Builds the exit confirmation from string resources. Only the positive button finishes the
     * activity; the negative one just closes the dialog.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exit_message));
        builder.setTitle(getString(R.string.exit_title));
        builder.setPositiveButton(getString(R.string.exit_exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
        builder.setNegativeButton(getString(R.string.exit_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        builder.create().show();
    }
    
}

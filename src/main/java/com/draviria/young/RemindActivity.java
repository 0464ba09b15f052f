/*
 * Displays a paged list of messages for the current child account, fetched from the server with
 * pull-to-refresh and load-more. Each request sends the current page number. A successful response
 * appends its items to remindArr, with a synthetic month header entry before the first item of
 * each new month, and then advances pageNum. Refresh resets the page to 1, so the next successful
 * response replaces the list instead of appending to it.
 */
package com.draviria.young;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Toast;

import com.draviria.young.adapter.RemindAdapter;
import com.draviria.young.bean.BaseEntity;
import com.draviria.young.bean.ListEntity;
import com.draviria.young.bean.RemindInfo;
import com.draviria.young.common.MyToolBar;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.draviria.young.util.CommonUtils;
import com.draviria.young.util.GsonHelper;
import com.draviria.young.util.Logger;
import com.draviria.young.util.StringUtil;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemindActivity extends BaseActivity {

    /**
     * The adapter holds this same list instance, and it mixes real messages with header entries,
     * so it is changed in place and never reassigned.
     */
    private List<RemindInfo> remindArr = new ArrayList<>();
    /**
     * Page to request next, starting at 1; it moves forward only after a non-empty successful
     * page.
     */
    private int pageNum;
    private SmartRefreshLayout pullRefreshLayout;
    private RemindAdapter remindAdapter;
    private RecyclerView remindList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        MyToolBar myToolBar = findViewById(R.id.my_tool);
        setBack(myToolBar);
        pageNum = 1;
        remindList = findViewById(R.id.remind_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        remindList.setLayoutManager(layoutManager);
        remindAdapter = new RemindAdapter(remindArr);
        remindList.setAdapter(remindAdapter);

        pullRefreshLayout = findViewById(R.id.remind_pull_ref);
        pullRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Load-more reuses pageNum, which already points past the last page that loaded.
                requestForRemindList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                Logger.i("fasdfsfsfsf");
                // Reset before the request so that the response handler sees page 1 and clears the
                // old entries.
                pageNum = 1;
                requestForRemindList();
            }
        });
        requestForRemindList();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    //消息列表数据
    private void requestForRemindList(){
        Map<String,String> params = new HashMap<>();
        // The page number travels as a string inside a nested params map, next to the user id.
        params.put("pageNum",""+pageNum);
        Map<String,Object> datas = new HashMap<>();
        datas.put("userId",CommonUtils.getInstance().childInfo().getId());
        datas.put("params",params);
        MyOkHttp.get().okgoPost("restful/msg/listData",
                datas,
                new MyOkHttp.OkgoNetBlock() {
                    @Override
                    public void onOkgoSuc(Response<String> response) {
                        // Both indicators are stopped on every response, since one request method
                        // serves both refresh and load-more.
                        pullRefreshLayout.finishRefresh();
                        pullRefreshLayout.finishLoadMore();
                        BaseEntity<ListEntity<RemindInfo>> model = GsonHelper.getInstance().fromJsonArray(response.body(), RemindInfo.class);
                        if (model.getCode() == 0){
                            // Clearing happens only here, on success, so a failed refresh leaves
                            // the old list on screen.
                            if (pageNum == 1) {
                                remindArr.clear();
                            }
                            // Seeded from the last entry already shown, so a page that continues
                            // the same month adds no second header for it.
                            String lastMonth = "";
                            if (remindArr.size() > 0) {
                                String date = StringUtil.notNullStr(remindArr.get(remindArr.size()-1).getCreateTime());
                                lastMonth = date.substring(0, 7);
                            }
                            if (model.getData() == null
                                    || model.getData().getList() == null
                                    || model.getData().getList().size() == 0){
                                // An empty page shows a different toast for the first page and for
                                // later ones, and it returns before pageNum advances, so the next
                                // load-more asks for the same page again.
                                Toast.makeText(RemindActivity.this,(pageNum == 1)?"暂无消息":"暂无更多消息",Toast.LENGTH_LONG).show();
                                remindAdapter.notifyDataSetChanged();
                                return;
                            }
                            for (RemindInfo tempModel:model.getData().getList()) {
                                String time = StringUtil.notNullStr(tempModel.getCreateTime());
                                // The first seven characters of createTime form the month key, and
                                // characters five to fifteen form the displayed date.
                                String tempMon = time.substring(0, 7);
                                String date = time.substring(5, 16);
                                String title = StringUtil.notNullStr(tempModel.getMsgTitle());
                                String content = StringUtil.notNullStr(tempModel.getMsgContent());
                                String imageStr = StringUtil.notNullStr(tempModel.getPicture());
                                String msgName = StringUtil.notNullStr(tempModel.getUserName());
                                if (TextUtils.isEmpty(msgName)){
                                    msgName = "昵称";
                                }
                                // When the month key changes, a header built from this item's
                                // fields with the flag true goes in first, then the item itself
                                // with the flag false. Two messages in one month followed by one
                                // in the next month give five entries: header, item, item, header,
                                // item.
                                if (!tempMon.equals(lastMonth)){
                                    RemindInfo tempRFModel = new RemindInfo();
                                    tempRFModel.formatInfo(date,tempMon,content,title,imageStr,msgName,true);
                                    remindArr.add(tempRFModel);
                                    lastMonth = tempMon;
                                }
                                tempModel.formatInfo(date,tempMon,content,title,imageStr,msgName,false);
                                remindArr.add(tempModel);
                            }


                            remindAdapter.notifyDataSetChanged();
                            pageNum += 1;
                        }else{
                            Toast.makeText(RemindActivity.this,"获取失败",Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onOkgoErr(Response<String> e) {
                        // On a network failure, the list and pageNum stay as they were.
                        pullRefreshLayout.finishRefresh();
                        pullRefreshLayout.finishLoadMore();
                        Toast.makeText(RemindActivity.this,"获取失败",Toast.LENGTH_LONG).show();
                    }
                });
    }
}

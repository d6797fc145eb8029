/*
 * Shows a pageable, pull-to-refresh list of goods-source entries from the server, narrowed by a
 * city code and a date string. onCreate binds the city filter views and sets the date field to
 * today (area), then init wires the list and sends the first request. Every filter change, refresh
 * or load-more goes through onRequest, which reads the shared fields city, pageIndex and the zprq
 * text. Each successful page is appended to jsonList. On page 1 a new GoodsSourceAdapter is built
 * over that array; later pages only notify the adapter. A tapped row opens GoodsSource_More with
 * that entry's Id.
 */
package com.pribedor.aiwuliu.GoodsSourceInfo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullExpandableListView;
import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSource extends AbsActivity implements View.OnClickListener {

    /**
     * Rows kept from all pages loaded so far under the current filter. Every filter change swaps
     * in a new empty array before requesting page 1, so the next page-1 adapter binds the fresh
     * array, not the old one.
     */
    private JSONArray jsonList;
    /**
     * The raw result array of the latest successful response, before rows are dropped.
     */
    private JSONArray array;
    private TextView title;
    private ImageView back;
    private GoodsSourceAdapter gsa;
    private AbPullExpandableListView listView;
    private View select_rl;
    private TextView nanning, fangchenggang, other, zprq;
    private TextView guilin, baise, liuzhou, hechi, chongzuo, wuzhou;
    private TextView hezhou, yulin, guigang, laibin, qinzhou, beihai;
    private View selectAll;

    private int pageIndex = 1; // 请求周期起总是在第一页
    /**
     * City code sent with each request. "-1" is what selectAll sends, and it is also the value the
     * first request uses.
     */
    private String city = "-1";

    private ImageView search;
    /**
     * Key passed to showDialog and matched in onCreateDialog.
     */
    private static final int DATE_DIALOG_ID = 1;
    /**
     * Selected date, with the month 0-based as Calendar and DatePicker use it. It seeds the date
     * picker and is formatted into zprq.
     */
    int mYear;
    int mMonth;
    int mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.goodssource_list);
        title = (TextView) findViewById(R.id.titleText);
        title.setText("货源信息");
        back = (ImageView) findViewById(R.id.fanhuiImage);
        back.setOnClickListener(this);
        // area must run before init, because init writes to zprq, which area looks up.
        area();
        jsonList = new JSONArray();
        init();
    }

    private void init() {
        listView = (AbPullExpandableListView) findViewById(R.id.wrong_list_view1);
        // The myempty view is shown in place of the list while the adapter has no groups.
        listView.setEmptyView(findViewById(R.id.myempty));
        listView.setAbOnListViewListener(new AbOnListViewListener() {

            @Override
            public void onRefresh() {
                // 在此处去远程获取数据
                pageIndex = 1; // 刷新后返回第一页
                // The old array is dropped, not cleared, so the page-1 adapter is rebuilt over a
                // new array when the response arrives.
                jsonList = new JSONArray();
                onRequest(city);
                if (gsa != null) {
                    gsa.notifyDataSetChanged(); // 重新加载数据
                }
                listView.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // Pull-to-load is switched off for 500 ms so that a second pull right after this
                // one cannot start another page request.
                listView.setPullLoadEnable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setPullLoadEnable(true);
                    }
                }, 500);

                // 在此处去远程获取数据
                pageIndex++; // 每次请求都输入索引加1
                onRequest(city);
                if (gsa != null) {
                    gsa.notifyDataSetChanged();
                }
                // 请求结束后要调动往此方法
                listView.stopLoadMore();
            }
        });
        // On first setup no adapter exists yet. The date field that area filled with today is
        // blanked, so the first request carries an empty date string and the code "-1".
        if (gsa == null) {
            zprq.setText("");
            onRequest("-1");
        }
        // Group positions match jsonList indexes because the adapter is built over jsonList
        // itself.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                try {
                    Intent intent = new Intent(GoodsSource.this,
                            GoodsSource_More.class);
                    Bundle bundle = new Bundle();
                    // 需要传值
                    String kbId = jsonList.getJSONObject(groupPosition)
                            .get("Id").toString();
                    bundle.putString("Id", kbId);
                    // 将bundle放入intent中
                    intent.putExtras(bundle);
                    // 开启intent
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the list's own group-click handling in place. Groups have
                // no children here, so nothing expands.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every city case does the same four steps in its own order: set city, reset to page 1,
        // drop the loaded rows, and blank the date text so no date is sent. Then it requests. Ids
        // with no case, such as search, do nothing.
        switch (v.getId()) {
            case R.id.fanhuiImage:
                finish();
                break;
            // Opens the date picker. The pick is handled in onDateSetListener, which keeps the
            // current city.
            case R.id.select_rl:
                showDialog(DATE_DIALOG_ID);
                break;
            case R.id.qinzhou:
                city = "6";
                pageIndex = 1; // 刷新后返回第一页
                jsonList = new JSONArray();
                zprq.setText("");
                onRequest(city);
                break;
            case R.id.fangchenggang:
                city = "7";
                pageIndex = 1; // 刷新后返回第一页
                jsonList = new JSONArray();
                zprq.setText("");
                onRequest(city);
                break;
            case R.id.beihai:
                city = "8";
                pageIndex = 1; // 刷新后返回第一页
                jsonList = new JSONArray();
                zprq.setText("");
                onRequest(city);
                break;
            case R.id.nanning:
                city = "1";
                pageIndex = 1; // 刷新后返回第一页
                jsonList = new JSONArray();
                zprq.setText("");
                onRequest(city);
                break;
            case R.id.baise:
                zprq.setText("");
                city = "5";
                pageIndex = 1; // 刷新后返回第一页
                jsonList = new JSONArray();
                onRequest(city);
                break;
            case R.id.guilin:
                zprq.setText("");
                city = "3";
                pageIndex = 1; // 刷新后返回第一页
                jsonList = new JSONArray();
                onRequest(city);
                break;
            case R.id.liuzhou:
                city = "2";
                pageIndex = 1; // 刷新后返回第一页
                jsonList = new JSONArray();
                zprq.setText("");
                onRequest(city);
                break;
            case R.id.wuzhou:
                city = "10";
                pageIndex = 1; // 刷新后返回第一页
                jsonList = new JSONArray();
                zprq.setText("");
                onRequest(city);
                break;
            case R.id.yulin:
                city = "9";
                pageIndex = 1; // 刷新后返回第一页
                jsonList = new JSONArray();
                zprq.setText("");
                onRequest(city);
                break;
            case R.id.hezhou:
                city = "12";
                pageIndex = 1; // 刷新后返回第一页
                jsonList = new JSONArray();
                zprq.setText("");
                onRequest(city);
                break;
            case R.id.chongzuo:
                city = "11";
                pageIndex = 1; // 刷新后返回第一页
                jsonList = new JSONArray();
                zprq.setText("");
                onRequest(city);
                break;
            case R.id.laibin:
                city = "14";
                pageIndex = 1; // 刷新后返回第一页
                jsonList = new JSONArray();
                zprq.setText("");
                onRequest(city);
                break;
            case R.id.guigang:
                city = "13";
                pageIndex = 1; // 刷新后返回第一页
                jsonList = new JSONArray();
                zprq.setText("");
                onRequest(city);
                break;
            case R.id.hechi:
                city = "4";
                pageIndex = 1; // 刷新后返回第一页
                jsonList = new JSONArray();
                zprq.setText("");
                onRequest(city);
                break;
            case R.id.qita:
                city = "15";
                pageIndex = 1; // 刷新后返回第一页
                jsonList = new JSONArray();
                zprq.setText("");
                onRequest(city);
                break;
            // Goes back to the "-1" code that the first request uses.
            case R.id.selectAll:
                city = "-1";
                pageIndex = 1; // 刷新后返回第一页
                jsonList = new JSONArray();
                zprq.setText("");
                onRequest(city);
                break;

            default:
                break;
        }
    }

    /**
     * Looks up the fifteen filter views, search, the date field, selectAll and select_rl, and
     * routes all their clicks to onClick. It ends by putting today's date into zprq.
     */
    public void area() {
        // 南宁、百色
        nanning = (TextView) findViewById(R.id.nanning);
        baise = (TextView) findViewById(R.id.baise);
        // 桂林、柳州、河池、崇左、梧州、贺州
        guilin = (TextView) findViewById(R.id.guilin);
        liuzhou = (TextView) findViewById(R.id.liuzhou);
        hechi = (TextView) findViewById(R.id.hechi);
        chongzuo = (TextView) findViewById(R.id.chongzuo);
        wuzhou = (TextView) findViewById(R.id.wuzhou);
        hezhou = (TextView) findViewById(R.id.hezhou);
        // 玉林、贵港、来宾
        yulin = (TextView) findViewById(R.id.yulin);
        guigang = (TextView) findViewById(R.id.guigang);
        laibin = (TextView) findViewById(R.id.laibin);
        // 钦州、北海、防城港
        qinzhou = (TextView) findViewById(R.id.qinzhou);
        beihai = (TextView) findViewById(R.id.beihai);
        fangchenggang = (TextView) findViewById(R.id.fangchenggang);
        other = (TextView) findViewById(R.id.qita);
        search = (ImageView) findViewById(R.id.search);
        zprq = (TextView) findViewById(R.id.zprq);
        selectAll = findViewById(R.id.selectAll);
        select_rl = findViewById(R.id.select_rl);
        select_rl.setOnClickListener(this);
        search.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        nanning.setOnClickListener(this);
        baise.setOnClickListener(this);
        guilin.setOnClickListener(this);
        liuzhou.setOnClickListener(this);
        hechi.setOnClickListener(this);
        chongzuo.setOnClickListener(this);
        wuzhou.setOnClickListener(this);
        hezhou.setOnClickListener(this);
        yulin.setOnClickListener(this);
        guigang.setOnClickListener(this);
        laibin.setOnClickListener(this);
        qinzhou.setOnClickListener(this);
        beihai.setOnClickListener(this);
        fangchenggang.setOnClickListener(this);
        other.setOnClickListener(this);
        // 获得当前系统日期
        setDateTime();
    }

    // 发送的信息和接收的结果
    public void onRequest(String city) {
        // The progress dialog opened here is closed in both listener callbacks.
        showProgressDialog("加载中…"); // 开启进度框
        MainServerRequest msr = MainServerRequest.getInstance();
        // A new listener is installed on the shared request instance before each call.
        // GetGoodsList is then sent with the city, the current pageIndex and the zprq text, so
        // those fields must be set before this method runs.
        msr.setListener(new MainServerListener() {

            @Override
            public void requestSuccess(JSONObject response) {
                try {

                    // A "ret" of "0" marks a success. Any other value, or a null response, goes to
                    // the login-timeout check instead.
                    if (response != null
                            && response.getString("ret").equals("0")) {
                        array = response.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            // Entries are compared as strings. A row is skipped when NeedTruckNum
                            // equals OrderCount (5 and 5, say) or when Surplus prints as "0.0".
                            // Every other row is appended to jsonList.
                            if (array
                                    .getJSONObject(i)
                                    .get("NeedTruckNum")
                                    .toString()
                                    .equals(array.getJSONObject(i)
                                            .get("OrderCount").toString())
                                    || array.getJSONObject(i).get("Surplus")
                                    .toString().equals("0.0")) {
                            } else {
                                jsonList.put(array.getJSONObject(i));
                            }
                        }
                        // Page 1 needs a new adapter because jsonList was replaced. Later pages
                        // append to the same array the adapter already holds, so a notify is
                        // enough.
                        if (pageIndex == 1) {
                            gsa = new GoodsSourceAdapter(GoodsSource.this,
                                    jsonList);
                            listView.setAdapter(gsa);
                        } else {
                            gsa.notifyDataSetChanged(); // 重新加载数据
                        }
                    } else {
                        // When AbsActivity's isLoginTimeOut reports true, the screen closes. The
                        // finally block still removes the progress dialog before the return
                        // completes.
                        if (isLoginTimeOut(response)) {
                            finish();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    removeProgressDialog(); // 关闭进度框
                }

            }

            @Override
            public void requestFailure(String message) {
                removeProgressDialog(); // 关闭进度框
                // A page that never came is asked for again by the next load-more.
                if (pageIndex > 1) {
                    // Rolls back the increment made in onLoadMore. Page 1 stays at 1, so a failed
                    // refresh or filter request does not move the index below 1.
                    pageIndex--;
                }
                showToast("请求失败！");
                Log.v("", message);
            }
        });
        // 查询条件（城市、时间、页码）
        msr.GetGoodsList(city, "1", "-1", "", pageIndex + "", zprq.getText()
                .toString());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // showDialog only calls this for a managed dialog id it has not built yet, so the picker
        // starts from the mYear, mMonth and mDay held at that first call.
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, // 上下文对象
                        onDateSetListener, // 该对象用于监听用户设置日期
                        mYear, // 日期对应的年份
                        mMonth, // 日期对应的月份
                        mDay); // 日期对应的天数
                break;
            default:
                // 如果参数不是上面列表中包含的对象，执行父类同名方法
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    // 用于接收用户设置日期的方法
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Keeps the chosen city but starts over at page 1, now with the new date in zprq sent as
        // the date filter.
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year; // 记录用户设置的日期
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateDisplay(); // 调用自定义方法更新编辑文本框中的日期
            pageIndex = 1; // 刷新后返回第一页
            jsonList = new JSONArray();
            onRequest(city);
        }
    };

    // 将编辑文本框的内容更新为指定日期的方法
    private void updateDateDisplay() {
        // Writes yyyy-MM-dd. The 0-based month is shifted by one, and month and day are padded to
        // two digits, so mMonth = 2 and mDay = 5 give "-03-05".
        zprq.setText(new StringBuilder()
                .append(mYear)
                .append("-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                .append("-").append((mDay < 10) ? "0" + mDay : mDay));
    }

    private void setDateTime() {
        // Today's date fills the picker's starting values and zprq. init then blanks zprq before
        // the first request, so only the picker keeps these values.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH); // 获取当前月份
        mDay = c.get(Calendar.DAY_OF_MONTH); // 获取当日期
        updateDateDisplay(); // 更新编辑文本框中的日期
    }

}

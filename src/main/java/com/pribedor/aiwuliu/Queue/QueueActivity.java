/*
 * Runs the queue screen: two fragments share one container and a radio group switches between
 * them, while the activity keeps the city, wharf, work-area and berth lists that are picked from.
 * Each pick in the selection dialog stores its id in a shared JSON body, clears the lower levels
 * and asks the server for the next level's list, so the choices have to be made from the top down.
 * queue() checks that every level and both names are set, then measures the distance from the
 * stored device location to the chosen wharf. Only within minDistance kilometres does it offer
 * AddQueuing, which sends the JSON body. Each server call takes the MainServerRequest instance,
 * sets a listener on it and then sends its request, and the replies refill the shared lists in
 * place.
 */
package com.pribedor.aiwuliu.Queue;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pribedor.aiwuliu.AbsSubActivity;
import com.pribedor.aiwuliu.R;
import com.pribedor.aiwuliu.net.MainServerListener;
import com.pribedor.aiwuliu.net.MainServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//排队
@SuppressLint("ValidFragment")
public class QueueActivity extends AbsSubActivity implements OnClickListener {

    public FragmentManager fm;
    /**
     * f1 is the first tab and is shown at start; f2 is added to the container only when the second
     * tab is first chosen.
     */
    public QueueSituationFragment f1;
    public PortSituationFragment f2;
    private RadioGroup group;
    private ImageView backImageView;
    private TextView titleText;

    //城市
    public ArrayList<String> city = new ArrayList<String>();
    //码头
    public ArrayList<String> wharf = new ArrayList<String>();
    //作业区
    public ArrayList<String> wharfArea = new ArrayList<String>();
    //泊位
    public ArrayList<String> wharfBerth = new ArrayList<String>();

    //城市id
    public ArrayList<String> cityIds = new ArrayList<String>();
    //码头id
    public ArrayList<String> wharfIds = new ArrayList<String>();
    //作业区id
    public ArrayList<String> wharfAreaIds = new ArrayList<String>();
    //泊位id
    public ArrayList<String> wharfBerthIds = new ArrayList<String>();

    /**
     * Filled by initData with the four name lists in level order, so indexes 0 to 3 match the type
     * passed to showSelectDialog; it holds the lists themselves, not copies.
     */
    public ArrayList<ArrayList<String>> ss = new ArrayList<ArrayList<String>>();

    /**
     * Request body built up by the selection dialog and queue(): CityId, WharfId, WharfAreaId and
     * BerthId, then the two names. It is not reset in this class, so a key from an earlier pick
     * stays until the same key is written again.
     */
    private JSONObject json = new JSONObject();
    /**
     * These gate queue(); a pick sets the flag of its own level and clears the flags of every
     * level below it.
     */
    private boolean isSelectCity, isSelectWharf, isSelectArea, isSelectBerth;
    /**
     * Inflated on first use and then kept; lView is its list and is reused for all four levels.
     */
    private View SelectDialogView;
    private ListView lView;


    //当前码头位置
    public double portLatitude, portLongitude;

    /**
     * 公司名称、货物名称列表
     */
    public ArrayList<String> companyValues = new ArrayList<String>();
    /**
     * Filled by GetQueuingCompanyList and GetQueuingGoodList, which only ever add to these lists.
     */
    public ArrayList<String> goodValues = new ArrayList<String>();

    //码头经纬度
    public ArrayList<Double> portLatitudeList = new ArrayList<Double>();
    /**
     * Parallel to wharf and wharfIds: the same index gives the coordinates of the same wharf, and
     * the wharf pick relies on that.
     */
    public ArrayList<Double> portLongitudeList = new ArrayList<Double>();

    /**
     * Id of the chosen berth, also written into json as BerthId.
     */
    private String wharfBerthId;

    //最小可排队距离
    public double minDistance = 30;

    /**
     * At this point no wharf has been chosen, so the result of getDistance is dropped; its visible
     * effect here is the toast when no location is stored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ADJUST_PAN moves the window to keep the focused field above the keyboard instead of
        // resizing the layout.
        this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_queue);

        backImageView = (ImageView) findViewById(R.id.fanhuiImage);
        backImageView.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setVisibility(View.INVISIBLE);

        fm = getSupportFragmentManager();
        initWidget();
        getDistance();
    }

    /**
     * Builds or recovers the two fragments, shows f1, wires the tab switch and starts the requests
     * for the city list and the two name lists.
     */
    private void initWidget() {
        f1 = new QueueSituationFragment(this);
        f2 = new PortSituationFragment(this);
        // After a rotation or a restore, the fragment manager has already put back the fragments
        // it kept, under these tags: those stay in use.
        if (fm.findFragmentByTag("f1") != null) {
            f1 = (QueueSituationFragment) fm.findFragmentByTag("f1");
        }
        if (fm.findFragmentByTag("f2") != null) {
            f2 = (PortSituationFragment) fm.findFragmentByTag("f2");
        }
        // Only f1 is added at start; a restored f1 is already in the manager, and adding it a
        // second time would be refused.
        if (!f1.isAdded()) {
            fm.beginTransaction().add(R.id.fragment_container1, f1, "f1").commit();
        }

        group = (RadioGroup) findViewById(R.id.radioGroup1);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(titleText.getWindowToken(), 0);


                FragmentTransaction ft = fm.beginTransaction();
                // radio0 shows the first tab and radio1 the second. f2 is added under the tag "f2"
                // on first use, so a later restore finds it.
                switch (checkedId) {
                    case R.id.radio0:
                        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
                        ft.hide(f2).show(f1).commit();
                        break;
                    case R.id.radio1:
                        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
                        if (f2.isAdded()) {
                            ft.hide(f1).show(f2).commit();
                        } else {
                            ft.hide(f1).add(R.id.fragment_container1, f2, "f2").commit();
                        }
                        break;
                }
            }
        });

        GetCityList();
        //获取排队公司名称列表
        GetQueuingCompanyList();
        //获取排队货物名称列表
        GetQueuingGoodList();
    }

    /**
     * Only the back image is handled, and it closes the activity.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fanhuiImage:
                finish();
                break;
        }
    }

    /**
     * Rebuilds ss from the current lists on each call, so the dialog indexes the very list objects
     * that the server replies fill.
     */
    private void initData() {

        ss.clear();
        ss.add(city);
        ss.add(wharf);
        ss.add(wharfArea);
        ss.add(wharfBerth);
    }

    /**
     * Called after a successful queue. It empties the four name lists and ss but leaves the id
     * lists; the next GetCityList reply replaces cityIds.
     */
    public void cleanData() {
        ss.clear();
        city.clear();
        wharf.clear();
        wharfArea.clear();
        wharfBerth.clear();
    }


    /**
     * type picks the level: 0 city, 1 wharf, 2 work area, 3 berth. The dialog shows whatever that
     * level's list holds now, so a lower level stays empty until its parent has been picked and
     * the server has answered.
     */
    public void showSelectDialog(final TextView select_city_tv, final TextView select_wharf_tv, final TextView select_wharfArea_tv, final TextView select_wharfBerth_tv, final int type) {
        //选择城市  码头 作业区 泊位
        if (SelectDialogView == null) {
            SelectDialogView = mInflater.inflate(R.layout.select_dialog_view, null);
            lView = (ListView) SelectDialogView.findViewById(R.id.listView1);
        }

        initData();
        // The adapter wraps ss.get(type) itself, so position in the click handler is an index into
        // that same list and into its parallel id list.
        ArrayAdapter<String> String_adapter = new ArrayAdapter<String>(QueueActivity.this, R.layout.spinner, ss.get(type));
        lView.setAdapter(String_adapter);

        // The listener is set anew on each call, so it always uses this call's type and text
        // views.
        lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Example: picking the city at position 2 writes cityIds[2] as CityId and requests
                // that city's wharves. The work-area and berth lists are cleared, but the wharf
                // list is not, because the GetWharfList reply replaces it.
                switch (type) {
                    case 0://城市
                        select_city_tv.setText(city.get(position).trim());
                        select_city_tv.setTextColor(Color.BLACK);
                        select_wharf_tv.setText("请选择港口");
                        select_wharf_tv.setTextColor(Color.GRAY);
                        select_wharfArea_tv.setText("请选择作业区");
                        select_wharfArea_tv.setTextColor(Color.GRAY);
                        select_wharfBerth_tv.setText("请选择泊位");
                        select_wharfBerth_tv.setTextColor(Color.GRAY);

                        wharfArea.clear();
                        wharfAreaIds.clear();
                        wharfBerth.clear();
                        wharfBerthIds.clear();

                        isSelectCity = true;
                        isSelectWharf = false;
                        isSelectArea = false;
                        isSelectBerth = false;
                        try {
                            json.put("CityId", cityIds.get(position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //根据城市获取港口列表
                        GetWharfList(cityIds.get(position));
                        break;
                    case 1://码头
                        select_wharf_tv.setText(wharf.get(position).trim());
                        select_wharf_tv.setTextColor(Color.BLACK);
                        select_wharfArea_tv.setText("请选择作业区");
                        select_wharfArea_tv.setTextColor(Color.GRAY);
                        select_wharfBerth_tv.setText("请选择泊位");
                        select_wharfBerth_tv.setTextColor(Color.GRAY);

                        // The coordinates are read at the same position from the lists parallel to
                        // wharf; getDistance reads them later.
                        portLatitude = portLatitudeList.get(position);
                        portLongitude = portLongitudeList.get(position);

                        wharfBerth.clear();
                        wharfBerthIds.clear();
                        isSelectWharf = true;
                        isSelectArea = false;
                        isSelectBerth = false;
                        try {
                            json.put("WharfId", wharfIds.get(position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //根据码头获取作业区列表
                        GetWharfAreaList(wharfIds.get(position));
                        break;
                    case 2://作业区
                        select_wharfArea_tv.setText(wharfArea.get(position).trim());
                        select_wharfArea_tv.setTextColor(Color.BLACK);
                        select_wharfBerth_tv.setText("请选择泊位");
                        select_wharfBerth_tv.setTextColor(Color.GRAY);

                        // The berth list is not cleared here, because the GetWharfBerthList reply
                        // replaces it.
                        isSelectArea = true;
                        isSelectBerth = false;
                        try {
                            json.put("WharfAreaId", wharfAreaIds.get(position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //根据作业区获取泊位列表
                        GetWharfBerthList(wharfAreaIds.get(position));
                        break;
                    case 3://泊位
                        select_wharfBerth_tv.setText(wharfBerth.get(position).trim());
                        select_wharfBerth_tv.setTextColor(Color.BLACK);

                        wharfBerthId = wharfBerthIds.get(position);
                        isSelectBerth = true;
                        try {
                            json.put("BerthId", wharfBerthId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                }
                //隐藏该对话框
                removeDialog();
            }
        });

        showDialog(2, SelectDialogView);
    }

    /**
     * The checks run in level order and stop at the first gap, so only one toast shows. For
     * example, with a city and a wharf chosen but no area, it asks for the work area. The trimmed
     * names are written into json only when every check passes.
     */
    public void queue(final TextView select_city_tv, final TextView select_wharf_tv, final TextView select_wharfArea_tv, final TextView select_wharfBerth_tv, final AutoCompleteTextView company_actv, final AutoCompleteTextView good_actv, final String TypeId) {

        if (!isSelectCity) {
            showToast("请选择城市");
        } else if (!isSelectWharf) {
            showToast("请选择港口");
        } else if (!isSelectArea) {
            showToast("请选择作业区");
        } else if (!isSelectBerth) {
            showToast("请选择泊位");
        } else if (company_actv.getText().toString() == null || company_actv.getText().toString().trim().length() == 0) {
            showToast("请输入公司名称");
        } else if (good_actv.getText().toString() == null || good_actv.getText().toString().trim().length() == 0) {
            showToast("请输入货物名称");
        } else {
            try {
                json.put("QueuingCompanyName", company_actv.getText().toString().trim());
                json.put("QueuingGoodName", good_actv.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The metres are cut down to whole kilometres by the int cast, so 30999 m gives 30,
            // which does not exceed minDistance of 30 and is allowed, while 31000 m gives 31 and
            // is refused. A missing location gives -1: getDistance has said so, and nothing is
            // offered.
            double metres = getDistance();
            if (metres < 0) {
                return;
            }
            int distance = (int) (metres / 1000);
            // distance is widened to double for the compare with minDistance; (int) minDistance
            // only formats the message.
            if (distance > minDistance) {
                AlertDialog.Builder builder = new AlertDialog.Builder(QueueActivity.this);
                builder.setTitle("不可排队提示");
                builder.setMessage("当前距离港口" + distance + "公里\n距离港口" + (int) minDistance + "公里范围内才能排队");
                builder.setPositiveButton("确定", null);
                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(QueueActivity.this);
                builder.setTitle("排队");
                builder.setMessage("当前距离港口" + distance + "公里\n是否进行排队");
                // Only the positive button sends the request. json already holds the ids and
                // names, so AddQueuing sends it as it stands.
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddQueuing(select_city_tv, select_wharf_tv, select_wharfArea_tv, select_wharfBerth_tv, company_actv, good_actv, TypeId);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }

        }

    }

    /**
     * Sends json with the login token and TypeId. On a ret of "0" it greys the picks, disables
     * both name fields and resets the selection, so a new queue starts from the city. On any other
     * ret it shows msg unless isLoginTimeOut(s) returns true.
     */
    public void AddQueuing(final TextView select_city_tv, final TextView select_wharf_tv, final TextView select_wharfArea_tv, final TextView select_wharfBerth_tv, final AutoCompleteTextView company_actv, final AutoCompleteTextView good_actv, final String TypeId) {
        MainServerRequest server = MainServerRequest.getInstance();
        server.setListener(new MainServerListener() {

            @Override
            public void requestSuccess(JSONObject s) {
                try {
                    // s is checked for null and for ret before anything is read from it; a
                    // JSONException is only printed.
                    if (s != null && s.has("ret") && s.getString("ret").equals("0")) {
                        showToast("排队成功");

                        select_city_tv.setTextColor(Color.GRAY);
                        select_wharf_tv.setTextColor(Color.GRAY);
                        select_wharfArea_tv.setTextColor(Color.GRAY);
                        select_wharfBerth_tv.setTextColor(Color.GRAY);

                        company_actv.setEnabled(false);
                        good_actv.setEnabled(false);

                        //清空地址
                        cleanData();
                        // The choices start again from the city, whose list is fetched anew.
                        isSelectCity = isSelectWharf = isSelectArea = isSelectBerth = false;
                        GetCityList();
                    } else if (!isLoginTimeOut(s)) {

                        showToast(s.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(String s) {
                // A failed request is only logged; the screen stays as it was.
                Log.v("排队", s);
            }
        });
        server.AddQueuing(settings.getTokenKey(), json.toString(), TypeId);

    }

    /**
     * Replaces city and cityIds from the reply's result array, adding each entry's Name and Id
     * together so the two lists stay index-aligned.
     */
    public void GetCityList() {
        MainServerRequest server = MainServerRequest.getInstance();
        server.setListener(new MainServerListener() {

            @Override
            public void requestSuccess(JSONObject s) {
                // 正确读出数据
                try {
                    // ret is compared as text. A failing ret shows the server's msg and leaves
                    // both lists as they were.
                    if (s.has("ret") && s.getString("ret").equals("0")) {
                        JSONArray array = s.getJSONArray("result");

                        //清除
                        city.clear();
                        cityIds.clear();

                        for (int i = 0; i < array.length(); i++) {

                            city.add(array.getJSONObject(i).getString("Name"));
                            cityIds.add(array.getJSONObject(i).getString("Id"));
                        }

                    } else {
                        showToast(s.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(String s) {
                Log.v("GetCityList", s);
            }
        });
        server.GetCityList();

    }

    //港口
    public void GetWharfList(String CityId) {
        // Same pattern as GetCityList for the wharves of one city, with the two coordinate lists
        // also cleared and refilled in the same order.
        MainServerRequest server = MainServerRequest.getInstance();
        server.setListener(new MainServerListener() {

            @Override
            public void requestSuccess(JSONObject s) {
                // 正确读出数据
                try {
                    if (s.has("ret") && s.getString("ret").equals("0")) {
                        JSONArray array = s.getJSONArray("result");

                        //清除
                        wharf.clear();
                        wharfIds.clear();
                        portLatitudeList.clear();
                        portLongitudeList.clear();

                        for (int i = 0; i < array.length(); i++) {

                            // getDouble throws if Latitude or Longitude is missing, which stops
                            // the loop and leaves the lists only partly filled; read before the
                            // name, they stop it before that wharf is offered, so every offered
                            // wharf keeps its own coordinates.
                            portLatitudeList.add(array.getJSONObject(i).getDouble("Latitude"));
                            portLongitudeList.add(array.getJSONObject(i).getDouble("Longitude"));

                            wharf.add(array.getJSONObject(i).getString("Name"));
                            wharfIds.add(array.getJSONObject(i).getString("Id"));

                        }

                    } else {
                        showToast(s.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(String s) {
                Log.v("GetWharfList", s);
            }
        });
        server.GetWharfList(CityId);

    }

    //作业区
    public void GetWharfAreaList(String WharfId) {
        // Replaces wharfArea and wharfAreaIds for one wharf; an empty result leaves both lists
        // empty, and the work-area dialog then shows nothing.
        MainServerRequest server = MainServerRequest.getInstance();
        server.setListener(new MainServerListener() {

            @Override
            public void requestSuccess(JSONObject s) {
                // 正确读出数据
                try {
                    if (s.has("ret") && s.getString("ret").equals("0")) {
                        JSONArray array = s.getJSONArray("result");

                        //清除
                        wharfArea.clear();
                        wharfAreaIds.clear();

                        for (int i = 0; i < array.length(); i++) {

                            wharfArea.add(array.getJSONObject(i).getString("Name"));
                            wharfAreaIds.add(array.getJSONObject(i).getString("Id"));

                        }

                    } else {
                        showToast(s.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(String s) {
                Log.v("GetWharfAreaList", s);
            }
        });
        server.GetWharfAreaList(WharfId);

    }

    //泊位
    public void GetWharfBerthList(String WharfAreaId) {
        // Replaces wharfBerth and wharfBerthIds for one work area, in the same index-aligned way.
        MainServerRequest server = MainServerRequest.getInstance();
        server.setListener(new MainServerListener() {

            @Override
            public void requestSuccess(JSONObject s) {
                // 正确读出数据
                try {
                    if (s.has("ret") && s.getString("ret").equals("0")) {
                        JSONArray array = s.getJSONArray("result");

                        //清除
                        wharfBerth.clear();
                        wharfBerthIds.clear();

                        for (int i = 0; i < array.length(); i++) {

                            wharfBerth.add(array.getJSONObject(i).getString("Name"));
                            wharfBerthIds.add(array.getJSONObject(i).getString("Id"));

                        }

                    } else {
                        showToast(s.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(String s) {
                Log.v("GetWharfBerthList", s);
            }
        });
        server.GetWharfBerthList(WharfAreaId);
    }

    //获取排队公司名称列表
    public void GetQueuingCompanyList() {
        // Appends each result entry that has a Name to companyValues without clearing the list
        // first; a non-zero ret or a missing result changes nothing. ret is read with getInt, so a
        // missing ret throws, and the exception is only printed.
        MainServerRequest server = MainServerRequest.getInstance();
        server.setListener(new MainServerListener() {
            @Override
            public void requestSuccess(JSONObject s) {
                try {
                    int ret = s.getInt("ret");
                    if (ret == 0 && s.has("result")) {
                        JSONArray array = s.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            if (json.has("Name")) {
                                companyValues.add(json.getString("Name"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(String s) {
                Log.e("GetQueuingCompanyList", s);
            }
        });
        server.GetQueuingCompanyList();

    }

    //获取排队货物名称列表
    public void GetQueuingGoodList() {
        // Works the same way as the company list, adding to goodValues instead.
        MainServerRequest server = MainServerRequest.getInstance();
        server.setListener(new MainServerListener() {
            @Override
            public void requestSuccess(JSONObject s) {
                try {
                    int ret = s.getInt("ret");
                    if (ret == 0 && s.has("result")) {
                        JSONArray array = s.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            if (json.has("Name")) {
                                goodValues.add(json.getString("Name"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(String s) {
                Log.e("GetQueuingGoodList", s);
            }
        });
        server.GetQueuingGoodList();
    }


    //获取当前作为与码头的距离
    public double getDistance() {
        // GeoPoint takes whole micro-degrees, so a latitude of 31.2 becomes 31200000. Before any
        // wharf is chosen, both port values are 0.
        GeoPoint p1 = new GeoPoint((int) (portLatitude * 1E6), (int) (portLongitude * 1E6));

        double myLongitude, myLatitude;

        // -1 means no distance; queue() stops on any negative value.
        double dis = -1;
        //我的位置
        String[] locatioan = String.valueOf(settings.getLocation()).split("=");
        if (locatioan.length < 2) {
            showToast("获取当前作位置失败，请重启软件并允许软件获取位置");
        } else {
            // The stored location is "longitude=latitude", so index 1 is latitude and index 0 is
            // longitude. Text with no "=" leaves the distance at -1, after the toast.
            myLatitude = Double.parseDouble(locatioan[1]);
            myLongitude = Double.parseDouble(locatioan[0]);
            GeoPoint p2 = new GeoPoint((int) (myLatitude * 1E6), (int) (myLongitude * 1E6));
            // Example: points about 12.3 km apart give about 12300, which queue() shows as 12 km.
            dis = DistanceUtil.getDistance(p1, p2);
            Log.e("距离", dis + "");
        }
        return dis;
    }
}

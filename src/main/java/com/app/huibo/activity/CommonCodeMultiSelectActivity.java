/*
 * Lets the user pick items from a list that is either fetched from the server or passed in through
 * the intent, and behaves according to the selectType string read from the intent
 * ("multiSelection", "singleSelected" or "singleSelectedMultilevel"). A row with children opens
 * another instance of this same activity for request 513. When that instance finishes with a
 * result, the result is passed straight up, so every level of the chain closes. In multiSelection
 * mode the chosen entries live in the static selectedData array, which all stacked instances share
 * and which is mirrored as removable chips in the bottom bar. Each row icon carries a "1"/"0" tag
 * that the click logic reads as its selection state.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.utils.CardInfoParser;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.widget.AutoLineFeedWidget;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonCodeMultiSelectActivity extends BaseActivity
{
    private                  ScrollView                     scrollView;                                      // 总滚动布局
    private                  LinearLayout                   dataLayout;                                      // 数据布局
    private                  AutoLineFeedWidget             selectedLayout;                                  // 已经选择的布局
    /**
     * Maps each row's position in the current list to its check icon. updateItemIcons looks icons
     * up by these positions, so after addItems the keys run from 0 to n-1.
     */
    private HashMap<Integer, ImageView> selectedMap         = new HashMap<>();                               // 每个条目的按钮
    private HashMap<String, String>     params              = new HashMap<>();
    public  String                      selectType          = "";                                            // 选择类型：多选、单选、多级单选
    private String                      apiName             = "";                                            // 各种地址的url
    private String                      parentCode          = "";                                            // 父类的类型
    private String                      parentName          = "";                                            //父类的名字
    /**
     * Set when the leading "all" row is found already selected while rows are built. That row and
     * every row built after it are then drawn as selected.
     */
    boolean                             isSelectedAllJobSort=false;
    /**
     * 被选择的数据
     */
    public static JSONArray selectedData;

    /**
     * The list loaded in multiSelection mode. clickItem checks its first element for the "all"
     * option, and selectItem only takes the "all" path when it is set.
     */
    private JSONArray multiData  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_multi_select);
        initViews();
        initData();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        // Coming back from a child instance, the shared selection may have changed, so the chip
        // bar is rebuilt before the screen shows again.
        refreshSelectedView();
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A child instance finished with a final single pick or a saved selection. Forwarding its
        // intent and finishing here unwinds every level back to the first caller.
        if(requestCode == 513 && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK,data);
            finish();
        }
    }

    @Override
    public void onBackClick()
    {
        super.onBackClick();
        finish();
    }

    @Override
    public void onRightClick()
    {
        super.onRightClick();
        // Saving only applies in multiSelection mode. It returns the whole shared selection as a
        // JSON string under "selectData", or shows the "choose at least one" toast when nothing is
        // selected.
        if(selectType.equals("multiSelection"))
        {
            if(selectedData!=null&&selectedData.length()>0)
            {
                Intent i = new Intent();
                i.putExtra("selectData",selectedData.toString());
                setResult(RESULT_OK,i);
                finish();
            }else
            {
                showLimitToast(false);
            }
        }
    }

    private void initData()
    {
        // Cleared first, so a value left by another instance is replaced by the selection carried
        // in this intent. A string that fails to parse leaves it null.
        selectedData = null;
        params = CommonUtils.getIntentParams(this);
        if(params == null || params.size()==0)
        {
            // Without intent parameters there is nothing to show, so the screen closes.
            finish();
        }else
        {
            selectType = CommonUtils.getMapValue(params,"widgetSelectedKey");
            apiName = params.get("apiName");
            parentCode = params.get("parentcode");
            parentName=params.get("name");
            String data=CommonUtils.getMapValue(params,"selectData");
            if(!TextUtils.isEmpty(data))
            {
                try
                {
                    selectedData = new JSONArray(data);
                } catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

        }
        String title=params.get("titleName");

        setTitleText(title);
        setRightText("保存");
        // Only multiSelection shows the save button; the single modes finish on the first leaf
        // tap.
        setRightButtonVisible(selectType.equals("multiSelection"));
        /*多选或多级单选时从接口加载数据*/
        if(selectType.equals("multiSelection")||selectType.equals("singleSelectedMultilevel"))
        {
            loadData();
        }else if(selectType.equals("singleSelected"))
        {
            /*如果是只是显示的地址的方式，则是直接继承过来的数据，而不是再去加载的数据*/
            addItems(selectedData);
        }
        refreshSelectedView(); // 底部选择栏的多选
    }

    private void showLimitToast(boolean isMax)
    {
        // Chooses the wording from apiName. isMax true gives the five-item cap message and false
        // the at-least-one message; other api names show nothing.
        if(!TextUtils.isEmpty(apiName)|| selectType.equals("multiSelection"))
        {
            if(apiName.equals("get_expect_area"))
            {// 期望工作地址
                ToastUtils.show(isMax ?  "工作地点最多选择五条":"至少选择一条工作地点"  );
            }else if(apiName.equals("get_callings"))
            {// 所属行业
                ToastUtils.show(isMax ?  "所属行业最多选择五条":"至少选择一条所属行业"  );
            }else if(apiName.equals("get_jobsorts"))
            {// 职位类别
                ToastUtils.show(isMax ?  "职位类别最多选择五条":"至少选择一条职位类别"  );
            }
        }
    }

    public void initViews()
    {
        initTitleBar();
        initLoadingView();
        scrollView = (ScrollView) findView(R.id.scrollview);
        dataLayout = (LinearLayout) findView(R.id.ll_addDataLayout);
        selectedLayout = (AutoLineFeedWidget) findView(R.id.addOrDelSelectDataLayout);
        selectedLayout.removeAllViews();
        dataLayout.removeAllViews();
    }

    @Override
    public void setPageStateWithMessage(int state, String msg)
    {
        super.setPageStateWithMessage(state, msg);
        // State 2 is the loaded state, so the list is visible only after data has arrived. Loading
        // (1) and error (3) hide it.
        scrollView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    public void loadData()
    {
        setPageStateWithMessage(1, "加载中...");
        // The parent code is appended to the api name, so each level asks the server for the
        // children of the row tapped on the level above.
        NetWorkRequest.request(CommonCodeMultiSelectActivity.this, apiName + "&parentcode=" + parentCode, null, new NetCallback()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject o = new JSONObject(response);
                    // The response must carry a boolean success flag. When it is false, its msg
                    // becomes the error text; any parse failure shows the generic not-found
                    // message instead.
                    if(o.getBoolean("success"))
                    {
                        setPageState(2);
                        JSONArray array = o.optJSONArray("data");
                        addItems(array); // 加载列表项
                    }else
                    {
                        setPageStateWithMessage(3, o.getString("msg"));
                    }

                } catch(Exception e)
                {
                    setPageStateWithMessage(3, "对不起，没找到您要的信息！");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 添加数据项
     *
     * @param array 数据数组
     */
    private void addItems(JSONArray array)
    {
        if(array == null||array.length()==0)
        {
            return;
        }
        // Only multiSelection keeps the list, because only that mode uses the "all" option logic.
        if(selectType.equals("multiSelection"))
        {
            multiData=array;
        }
        dataLayout.setVisibility(View.VISIBLE);
        for(int i = 0; i < array.length(); i++)
        {
            View parentView = LayoutInflater.from(this).inflate(R.layout.item_code_multi_select, dataLayout, false);
            final TextView tv = parentView.findViewById(R.id.tv_value);
            final ImageView selectView = parentView.findViewById(R.id.iv_selected);
            selectView.setTag("0");
            final JSONObject o = array.optJSONObject(i);
            try
            {
                // Each row object is stamped with its position and the current parent code. Once
                // selected, a chip uses these to find its row again, and removeChildItems uses
                // parentCode to tell this level's entries apart.
                o.put("index", i);
                o.put("parentCode", parentCode);
            } catch(JSONException e)
            {
               LogUtils.log(e.getLocalizedMessage());
            }
            String n = o.optString("name"); // 名字
            final String c = o.optString("code"); // 代码
            final boolean b = o.optString("is_child").equals("1");// 是否有子项
            // A row counts as the "all" option only when it is the first row and its all field
            // equals 1.
            final boolean flag=(i==0&&o.optInt("all")==1)?true:false;
            // True only for multiSelection leaf rows whose code is already in the shared
            // selection.
            boolean leafFlag=markExistingItem(b, c, i);
            if(flag)
            {
                // 第一项为全选且已被选中时，后面的条目都标记为选中
                if(leafFlag)
                {
                    isSelectedAllJobSort=true;
                }
            }

            if(isSelectedAllJobSort)
            {
                selectView.setBackground(getResources().getDrawable(R.mipmap.dianjixiaoguo));
                selectView.setTag("1");
            }else
            {
                if(leafFlag)
                {
                    selectView.setBackground(getResources().getDrawable(R.mipmap.dianjixiaoguo));
                    selectView.setTag("1");
                }
            }

            // Check icons appear only for leaf rows in multiSelection mode. Rows with children get
            // an arrow instead and act as navigation.
            selectView.setVisibility(selectType.equals("multiSelection") && !b ? View.VISIBLE : View.GONE);
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, b ? R.mipmap.list_row_arrow : 0, 0);
            tv.setText(n);

            parentView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 如果是二级目录的类型，则是点击进入另一个显示子列表的地方
                    if(b)
                    {
                        params.put("parentcode", c);
                        // Builds a path-like label: for example, parentName "A" and row "B" give
                        // "A-B". At the top level the row name is used alone.
                        params.put("name", TextUtils.isEmpty(parentName)?n:(parentName+"-"+n));
                        // 在跳转到本页面的时候选择框里面的数据就拿不到了
                        params.put("selectData",selectedData==null?"":selectedData.toString());
                        CommonUtils.startActivityForResult(CommonCodeMultiSelectActivity.this, CommonCodeMultiSelectActivity.class, params, 513);
                    }else
                    {
                        // The single modes hand the tapped leaf's label, its code and the page
                        // title back to the caller at once.
                        if(selectType.equals("singleSelected")||selectType.equals("singleSelectedMultilevel"))
                        {
                            Intent i = new Intent();
                            i.putExtra("name", TextUtils.isEmpty(parentName)?n:(parentName+"-"+n));
                            i.putExtra("code", c);
                            i.putExtra("titleName",params.get("titleName"));
                            setResult(RESULT_OK, i);
                            finish();
                        }else
                        {

                            // An unselected row is added unless the chip bar already holds five
                            // entries; with five chips, a sixth tap shows the limit toast instead.
                            // An already selected row goes to clickItem to be removed.
                            boolean flag1=CommonUtils.getViewTag(selectView).equals("1");
                            int size= selectedLayout.getChildCount();
                            boolean flag2 =( size== 5);
                            if(!flag1)
                            {
                                if(flag2)
                                {
                                    showLimitToast(true);
                                }else
                                {
                                    selectItem(flag, o, o.optInt("index"));
                                }
                            }else
                            {
                                clickItem(flag,c,o.optInt("index"));
                            }
                        }
                    }
                }
            });
            selectedMap.put(i, selectView);
            dataLayout.addView(parentView);
        }
        setPageState(2);
    }

    /**
     * 刷新选中的控件
     */
    private void refreshSelectedView()
    {
        // The chip bar is used only in multiSelection mode.
        if(!selectType.equals("multiSelection"))
        {
            return;
        }
        if(selectedData == null || selectedData.length() == 0)
        {
            selectedLayout.setVisibility(View.GONE);
        }else
        {
            // The bar is rebuilt from scratch each time, so chip order follows the order of
            // selectedData.
            selectedLayout.removeAllViews();
            selectedLayout.setVisibility(View.VISIBLE);
            for(int i = 0; i < selectedData.length(); i++)
            {
                View btnParentView = LayoutInflater.from(this).inflate(R.layout.item_code_multi_selected, null);
                Button btn = btnParentView.findViewById(R.id.btn_del);
                final JSONObject o = selectedData.optJSONObject(i);
                btn.setText(o.optString("name"));
                final String c = o.optString("code");
                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        removeSelectedByCode(c);
                        // A row icon is cleared only if the entry belongs to the parent shown
                        // here, because its index refers to rows of this screen. Removing the
                        // "all" entry at index 0 clears every row.
                        if(o.optString("parentCode").equals(parentCode))
                        {
                            updateItemIcons(o.optInt("index") == 0 && o.optInt("all") == 1, false, o.optInt("index"));
                        }
                    }
                });
                selectedLayout.addView(btnParentView);
            }
        }
    }

    /**
     * 选择条目
     *
     * @param all    是否为第一条的全选项
     * @param object 选择的对象
     */
    private void selectItem(boolean all, JSONObject object, int pos)
    {
        if(object == null)
        {
            return;
        }
        if(selectedData == null)
        {
            selectedData = new JSONArray();
        }
        // Choosing the "all" row replaces this level's individual picks. Entries whose parentCode
        // matches the current level are dropped, the "all" object is added, and every row icon is
        // set to selected. Entries from other levels stay.
        if(all&&multiData!=null)
        {
            removeChildItems();
            selectedData.put(object);
            updateItemIcons(all, true, 0);
        }else
        {
            selectedData.put(object);
            updateItemIcons(false, true, pos);
        }
        refreshSelectedView();
    }


    /**
     * While the first loaded row is a selected "all" option, taps on other rows return without
     * change. Individual rows therefore cannot be removed until "all" is cleared, and deselecting
     * the "all" row itself clears every icon.
     */
    private void clickItem(boolean all, String code, int pos)
    {
        if(pos!=0&&multiData!=null&&multiData.optJSONObject(0).optInt("all")==1)
        {
            int flag=CommonUtils.getViewTag(selectedMap.get(0)).equals("1")?1:0;
            if(flag==1)
            {
                return;
            }
        }
        removeSelectedByCode(code);
        updateItemIcons(all, false, pos);
    }

    /**
     * Keeps only the selected entries of other parent codes. For example, with entries from
     * parents "X" and "Y" while "X" is shown, only the "Y" entries survive.
     */
    private void removeChildItems()
    {
        if(selectedData!=null&&selectedData.length()!=0)
        {
            JSONArray array=new JSONArray();
            for(int i=0;i<selectedData.length();i++)
            {
                JSONObject object=selectedData.optJSONObject(i);
                if(!object.optString("parentCode").equals(parentCode))
                {
                    array.put(object);   //保留不属于当前父项的已选项
                }
            }
            selectedData=array;
        }
    }

    /**
     * 删除选中的项
     *
     * @param code 项代码
     */
    private void removeSelectedByCode(String code)
    {
        if(selectedData != null && selectedData.length() != 0)
        {
            // Removal by the code field is delegated to CardInfoParser.removeByValue. The bar is
            // rebuilt right after so the chips match the data.
            selectedData = CardInfoParser.removeByValue(selectedData, "code", code); // 删除某一项
            refreshSelectedView();
        }
    }

    /**
     * 更新是否被选择条目
     *
     * @param isSelectedAll 是否是选择全部
     * @param isSelectedOne 是否选中
     */
    private void updateItemIcons(boolean isSelectedAll, boolean isSelectedOne, int index)
    {
        // With isSelectedAll, every row icon takes the new state and index is ignored; otherwise
        // only the row at index changes.
        if(isSelectedAll)
        {
            for(int i = 0; i < selectedMap.size(); i++)
            {
                selectedMap.get(i).setBackground(getResources().getDrawable(isSelectedOne ? R.mipmap.dianjixiaoguo : R.mipmap.fuxuan01));
                selectedMap.get(i).setTag(isSelectedOne ? "1" : "0");
            }
        }else
        {
            selectedMap.get(index).setBackground(getResources().getDrawable(isSelectedOne ? R.mipmap.dianjixiaoguo : R.mipmap.fuxuan01));
            selectedMap.get(index).setTag(isSelectedOne ? "1" : "0");
        }

    }

    /**
     * 查找是否有已经选择的条目
     *
     * @param isHasChildren 是否有子项
     * @param code          条目编码
     * @return 是否已经选中
     */
    private boolean markExistingItem(boolean isHasChildren, String code, int pos)
    {
        // The single modes and rows with children never show as pre-selected.
        if(!selectType.equals("multiSelection") || isHasChildren)
        {
            return false;
        }
        if(selectedData != null && selectedData.length() > 0)
        { // 有已选的数据情况
            if(!TextUtils.isEmpty(code))
            {
                for(int i = 0; i < selectedData.length(); i++)
                {
                    JSONObject o = selectedData.optJSONObject(i);
                    // Matching is by code only. The matching entry is re-stamped with this row's
                    // position and parent code, so its chip clears the right icon later.
                    if(o.optString("code").equals(code))
                    {
                        try
                        {
                            o.put("index", pos);
                            o.put("parentCode", parentCode);
                        } catch(JSONException e)
                        {
                           LogUtils.log(e.getLocalizedMessage());
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

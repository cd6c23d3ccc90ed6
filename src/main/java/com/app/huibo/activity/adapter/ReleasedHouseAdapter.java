/*
 * Lists the current user's released rental listings from JSON objects, in one of two modes that
 * setData sets through type. In type 1, rows show the refresh, edit and delete buttons and an
 * audit badge or status, and a row click opens the rental detail. In type 2, the buttons are
 * hidden and a row click opens the edit screen. getView rebinds the text and reattaches all four
 * click listeners on every call. Refresh and delete each disable their button until the network
 * response, or the cancelled confirmation, re-enables it. A successful delete removes the row
 * locally. The host must be a MyAlreadyReleasedHouseActivity when the last row is deleted.
 */
package com.app.huibo.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.FaBuFangYuanActivity;
import com.app.huibo.activity.MyAlreadyReleasedHouseActivity;
import com.app.huibo.activity.RentalHouseDetailActivity;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * describe: 已发布房源列表适配器
 */

public class ReleasedHouseAdapter extends BaseAdapter {

    /**
     * setData stores the caller's list reference, so removals made by a delete also shrink the
     * caller's list.
     */
    private List<JSONObject> houseList;
    private Activity activity;
    /**
     * Stays 0 until setData runs. With 0, a row click does nothing, and bindHouseInfo takes its
     * non-type-1 path.
     */
    private int type; // 列表类型，取值 1 或 2

    public ReleasedHouseAdapter(Activity activity) {
        this.houseList = new ArrayList<>();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return houseList.size();
    }

    @Override
    public Object getItem(int i) {
        return houseList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Unlike the binding helpers in the other two adapters, nothing here catches exceptions,
        // so any exception thrown while binding leaves this method.
        ReleasedHouseViewHolder vh;
        if (view == null) {
            vh = new ReleasedHouseViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_my_released_house, null);
            vh.houseTitle = (TextView) view.findViewById(R.id.tv_houseTitleName);
            vh.addressAndSize = (TextView) view.findViewById(R.id.tv_addressAndSize);
            vh.houseStatus = (TextView) view.findViewById(R.id.tv_houseStatus);
            vh.price = (TextView) view.findViewById(R.id.tv_price);
            vh.sourceAndTime = (TextView) view.findViewById(R.id.tv_sourceAndReleaseTime);
            vh.deleteReason = (TextView) view.findViewById(R.id.tv_deleteReason);
            vh.refreshButton = (RelativeLayout) view.findViewById(R.id.rl_alreadyReleasedRefresh);
            vh.modifyButton = (RelativeLayout) view.findViewById(R.id.rl_alreadyReleasedModify);
            vh.deleteButton = (RelativeLayout) view.findViewById(R.id.rl_alreadyReleasedDelete);
            vh.operationLayout = (LinearLayout) view.findViewById(R.id.ll_operationButton);
            vh.operationLine = view.findViewById(R.id.view_operationButtonLine);
            vh.deleteReasonLine = view.findViewById(R.id.view_deleteReasonLine);
            view.setTag(vh);
        } else {
            vh = (ReleasedHouseViewHolder) view.getTag();
        }
        JSONObject item = houseList.get(position);
        final String outFlag = item.optString("out_flag");
        // 发布人ID
        final String personId = item.optString("persion_id");
        bindHouseInfo(item, vh); // 绑定房源信息
        // All listeners are reattached on each bind, so a recycled view's captured position and
        // outFlag always match the row it now shows.
        bindDetailClick(view, position, outFlag, personId); // 条目点击
        bindRefreshClick(vh.refreshButton, outFlag); // 点击刷新
        bindEditClick(vh.modifyButton, position, outFlag); // 点击编辑
        bindDeleteClick(vh.deleteButton, position, outFlag); // 点击删除
        return view;
    }

    /**
     * 绑定点击删除点击事件
     */
    private void bindDeleteClick(final RelativeLayout deleteButton, final int position, final String outFlag) {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteButton.setEnabled(false); // 防止用户连点
                ConfirmDialog dialog = new ConfirmDialog(activity, "是否确定删除此房源");
                dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        NetWorkRequest.request(activity, "delete_rent&out_flag=" + outFlag, null, new NetCallback() {
                            @Override
                            public void onResponse(String t) {
                                try {
                                    JSONObject jsonObject = new JSONObject(t);
                                    // getBoolean throws when "success" is missing, which lands in
                                    // the catch and shows 删除失败. Only a success removes the row.
                                    boolean success = jsonObject.getBoolean("success");
                                    if (success) {
                                        // Removes by the position captured at bind time and
                                        // redraws before showing the toast.
                                        houseList.remove(position);
                                        notifyDataSetChanged();
                                        // Sets the empty-page state through a cast, which fails
                                        // for any host other than MyAlreadyReleasedHouseActivity.
                                        if (houseList.size() == 0)
                                            ((MyAlreadyReleasedHouseActivity) activity).setPageStateWithMessage(3, "暂无信息！");
                                    }
                                    ToastUtils.show(success ? "删除成功" : jsonObject.optString("msg"));
                                } catch (Exception e) {
                                    ToastUtils.show("删除失败");
                                    LogUtils.log(e.getLocalizedMessage());
                                } finally {
                                    deleteButton.setEnabled(true);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        deleteButton.setEnabled(true);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 绑定点击编辑事件
     */
    private void bindEditClick(RelativeLayout modifyButton, final int position, final String outFlag) {
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> params = new HashMap<>();
                params.put("rent_type", "2");
                params.put("out_flag", outFlag);
                params.put("position", String.valueOf(position));
                CommonUtils.startActivityForResult(activity, FaBuFangYuanActivity.class, params, 0x101);
            }
        });
    }

    /**
     * 绑定刷新点击
     */
    private void bindRefreshClick(final RelativeLayout refreshButton, final String outFlag) {
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshButton.setEnabled(false); // 防止用户连点
                NetWorkRequest.request(activity, "refresh_rent&out_flag=" + outFlag, null, new NetCallback() {
                    @Override
                    public void onResponse(String t) {
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            ToastUtils.show(jsonObject.getBoolean("success") ? "刷新成功" : jsonObject.optString("msg"));
                        } catch (Exception e) {
                            ToastUtils.show("刷新失败");
                            LogUtils.log(e.getLocalizedMessage());
                        } finally {
                            refreshButton.setEnabled(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * 条目点击：类型 1 跳转到租房详情页面，类型 2 跳转至修改页面
     */
    private void bindDetailClick(View view, final int position, final String outFlag, final String personId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1) {
                    // 跳转到详情
                    HashMap<String, String> params = new HashMap<>();
                    params.put("rent_type", "2");
                    params.put("out_flag", outFlag);
                    params.put("persion_id", personId);
                    CommonUtils.startActivity(activity, RentalHouseDetailActivity.class, params);
                } else if (type == 2) {
                    // 跳转至修改
                    HashMap<String, String> params = new HashMap<>();
                    params.put("rent_type", "2");
                    params.put("out_flag", outFlag);
                    params.put("position", String.valueOf(position));
                    CommonUtils.startActivityForResult(activity, FaBuFangYuanActivity.class, params, 0x102);
                }
            }
        });
    }

    /**
     * 绑定房源信息
     */
    private void bindHouseInfo(JSONObject item, ReleasedHouseViewHolder vh) {
        // Resets the title drawable and status before the type branches, because a recycled view
        // may carry the last row's state.
        vh.houseTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        vh.houseStatus.setVisibility(View.GONE);
        // This branch only sets the defaults for the type. The reason line's visibility is then
        // decided by whether audit_reason is empty, so a type 1 row with a non-empty reason still
        // shows it.
        if (type == 1) {
            vh.operationLayout.setVisibility(View.VISIBLE);
            vh.deleteReason.setVisibility(View.GONE);
            vh.operationLine.setVisibility(View.VISIBLE);
            vh.deleteReasonLine.setVisibility(View.VISIBLE);
        } else {
            vh.operationLayout.setVisibility(View.GONE);
            vh.deleteReasonLine.setVisibility(View.GONE);
            vh.operationLine.setVisibility(View.GONE);
            vh.deleteReason.setVisibility(View.VISIBLE);
        }
        String auditState = item.optString("is_audit"); // 审核状态
        String title = item.optString("title"); // 标题
        String price = item.optString("fee"); // 价格
        String acreage = item.optString("rentout_acreage"); // 面积
        // For example, area "A", house type "B" and acreage "50" give "A|B50m2". With an empty
        // acreage the unit is dropped, giving "A|B".
        String addressAndSize = item.optString("area_name") + "|" + item.optString("house_type_name") + acreage + (TextUtils.isEmpty(acreage) ? "" : "m2");
        String reason = item.optString("audit_reason"); // 未通过原因
        vh.deleteReason.setVisibility(TextUtils.isEmpty(reason) ? View.GONE : View.VISIBLE);

        vh.deleteReason.setText(reason);
        vh.houseTitle.setText(title);
        vh.price.setText(price);
        vh.addressAndSize.setText(addressAndSize);
        CommonUtils.formatTextView(vh.addressAndSize);
        // The "/" separates the source from the time. For example, recruit_type "2" shows "中介"
        // followed by "/" and the short issue time, and any other value shows "个人".
        String issueTime = "/" + item.optString("short_issue_time");
        if (type == 1) {
            // Only type 1 shows audit state. is_audit "1" puts the certification icon at the end
            // of the title, and any other value shows the status text instead.
            if (auditState.equals("1")) {
                // 显示认证图标
                vh.houseTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.renting_authentication_img, 0);
            } else {
                vh.houseStatus.setVisibility(View.VISIBLE);
            }
        }
        String recruitType = item.optString("recruit_type");
        vh.sourceAndTime.setText((recruitType.equals("2") ? "中介" : "个人") + issueTime);
    }

    /**
     * A null list keeps the current rows, while the type is always replaced and the list redrawn.
     */
    public void setData(List<JSONObject> list, int type) {
        if (list != null)
            this.houseList = list;
        this.type = type;
        notifyDataSetChanged();
    }

    class ReleasedHouseViewHolder {
        private TextView houseTitle, addressAndSize, houseStatus, price, sourceAndTime, deleteReason;
        private View operationLine, deleteReasonLine;
        private LinearLayout operationLayout;
        private RelativeLayout refreshButton, modifyButton, deleteButton;
    }
}

/*
 * Shows the company's payment records under a header of balances. The base list calls load, which
 * asks PayListPresenter for data. The presenter answers through showResources for the header,
 * onListLoaded for paging and showList for the rows, and bind fills each row from the record's
 * title, time and money.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.PayListPresenter;
import com.lorrera.recruit.utils.ObjectFactory;
import com.lorrera.recruit.view.adapater.JsonRowAdapter;

import org.json.JSONObject;

import java.util.List;

/** The company's funds, opened by a web page: the balances and the payment records (pay_list). */
public class MoneyManageActivity extends JsonListActivity implements ViewContracts.PayListView {

    private PayListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = ObjectFactory.getInstance().createPayListPresenter();
        // Attached before initList, so the presenter is in place for any load that initList
        // starts.
        presenter.attach(this, this);
        initList("资金管理");
    }

    @Override
    protected void load() {
        presenter.loadPayList();
    }

    @Override
    protected void bind(View row, JSONObject record, int position) {
        JsonRowAdapter.text(row, R.id.tv_rowTitle, record.optString("title"), null);
        JsonRowAdapter.text(row, R.id.tv_rowInfo, record.optString("time"), null);
        JsonRowAdapter.text(row, R.id.tv_rowAction1, record.optString("money"), null);
        // Unused action slots are set to "" so a reused row shows no text left from another
        // record.
        JsonRowAdapter.text(row, R.id.tv_rowAction2, "", null);
        JsonRowAdapter.text(row, R.id.tv_rowAction3, "", null);
    }

    @Override
    public void showResources(String overage, String spreadOverage, String couponCount) {
        TextView header = (TextView) findViewById(R.id.tv_listHeader);
        header.setText("账户余额：" + overage + "  推广余额：" + spreadOverage + "  优惠券：" + couponCount + "张");
        // The header appears only once resources have arrived, and stays visible after that.
        header.setVisibility(View.VISIBLE);
    }

    @Override
    public void onListLoaded(int count, boolean hasNext) {
        // Paging is handed to the base list, which owns the list view's load-more state.
        paged(count, hasNext);
    }

    @Override
    public void showList(List<JSONObject> records) {
        adapter.setData(records);
    }
}

/*
 * Shows three text fields prefilled from Intent extras and, on the right button, returns their
 * trimmed text to the caller under the same three keys. createIntent and the result use identical
 * key strings, so the caller reads back what it sent in, possibly edited.
 */
package com.app.huibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.app.huibo.R;

/** In-school performance: earned and full grade points and a school post, returned to the caller. */
public class PerformanceAtSchoolActivity extends BaseActivity {

    private EditText pointEdit, fullPointEdit, jobContentEdit;

    /**
     * Callers should start the screen through this method so the extras carry the keys that
     * onCreate reads.
     */
    public static Intent createIntent(Activity activity, String score, String fullScore, String duty) {
        return new Intent(activity, PerformanceAtSchoolActivity.class)
                .putExtra("result_key_point", score)
                .putExtra("result_key_full_point", fullScore)
                .putExtra("result_key_work_job_content", duty);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_at_school);
        initTitleBar();
        setTitleText("在校表现");
        setRightText("保存");
        pointEdit = findView(R.id.et_point);
        fullPointEdit = findView(R.id.et_fullPoint);
        jobContentEdit = findView(R.id.et_jobContent);
        pointEdit.setText(getIntent().getStringExtra("result_key_point"));
        fullPointEdit.setText(getIntent().getStringExtra("result_key_full_point"));
        jobContentEdit.setText(getIntent().getStringExtra("result_key_work_job_content"));
    }

    @Override
    public void onRightClick() {
        // Values go back trimmed and unchecked, and empty fields return empty strings rather than
        // being left out.
        setResult(RESULT_OK, new Intent()
                .putExtra("result_key_point", pointEdit.getText().toString().trim())
                .putExtra("result_key_full_point", fullPointEdit.getText().toString().trim())
                .putExtra("result_key_work_job_content", jobContentEdit.getText().toString().trim()));
        finish();
    }
}

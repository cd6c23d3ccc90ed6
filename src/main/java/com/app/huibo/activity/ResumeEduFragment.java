/*
 * Edits a single education entry of a resume, either degree education or vocational training, and
 * saves or deletes it on the server. The entry arrives as a JSON string in the arguments; onCreate
 * parses it, onCreateView builds the views once and refills the form from that JSON on every call,
 * and the pickers and the performance screen write back into shared fields such as degree, the
 * start and end years and the scores. The tag of eduTypeText ("1" for degree, "2" for training) is
 * the mode flag that visibility, validation and the request body all read. saveEdu validates the
 * form in a fixed order, then posts "save_resume"; showDeleteDialog confirms, then posts
 * "delete_resume", and both close the host activity on success.
 */
package com.app.huibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.PickerHelper;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.widget.ConfirmDialog;
import com.app.huibo.widget.EditTextLimiter;
import com.app.huibo.widget.SoftKeyboardWatcher;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public methods saveEdu, showDeleteDialog and setOnEduSavedListener are the entry points
 * exposed to the hosting screen; everything else is driven by lifecycle callbacks and clicks.
 */
public class ResumeEduFragment extends BaseFragment implements TextWatcher {
    private View rootView;
    private TextView educationText;
    private TextView schoolLabel;
    private TextView majorLabel;
    private TextView startTimeText;
    private RelativeLayout eduTypeLayout;
    private RelativeLayout educationAreaLayout;
    private RelativeLayout performanceLayout;
    private EditText schoolEdit;
    private EditText majorEdit;
    private View endTimeLine;
    private TextView eduTypeText;
    private TextView performanceText;

    /**
     * One map is reused for both network requests; the delete path clears it first, while the save
     * path overwrites its keys in place.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * The score, fullScore and dutyContent fields hold the in-school performance; they come from
     * the JSON or from the performance screen's result, and refreshScoreText renders them.
     */
    private String score = "";
    private String fullScore = "";
    private String dutyContent = "";
    /**
     * Each picked item is kept twice: the display name (degreeText, eduSysText) and the value sent
     * to the server (degree, eduSys).
     */
    private String degreeText = "";
    private String degree = "";
    private String eduSysText = "";
    private String eduSys = "";
    /**
     * An empty eduId marks a new entry, which keeps the type chooser visible; a non-empty one is
     * sent as both div_id and edu_id.
     */
    private String eduId = "";
    /**
     * These hold bare year strings, empty until chosen; saveEdu appends fixed month-day suffixes
     * before sending them.
     */
    private String startYear = "";
    private String endYear = "";
    /**
     * This stays null when no data was passed or parsing failed, in which case fillFromJson leaves
     * the form at its defaults.
     */
    private JSONObject resumeJson = null;
    private String annexResumeId = "";
    private OnEduSavedListener saveListener;

    /**
     * The listener is called after a successful save with the text of the education row, such as
     * "本科 · X", or an empty string for training.
     */
    public interface OnEduSavedListener {
        public void onEduSaved(String educationText);
    }

    /**
     * The three strings are stored under argument keys that onCreate reads back.
     */
    public static ResumeEduFragment newInstance(String data, String comeFrom, String annexResumeId) {
        ResumeEduFragment fragment = new ResumeEduFragment();
        Bundle bundle = new Bundle();
        bundle.putString("resumeWorkData", data);
        bundle.putString("comeFromThatActivity", comeFrom);
        bundle.putString("intent_key_create_enclosure_resume_id", annexResumeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            annexResumeId = getArguments().getString("intent_key_create_enclosure_resume_id");
            getArguments().getString("comeFromThatActivity");
            String data = getArguments().getString("resumeWorkData");
            // On malformed JSON only the stack trace is printed and resumeJson stays null, so the
            // fragment opens as an empty form.
            if (!TextUtils.isEmpty(data)) {
                try {
                    resumeJson = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initViews runs once per fragment instance even when
        // onCreateView is called again, for example after returning from the back stack.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_common_resume_edu, container, false);
            initViews();
        }
        // A cached view may still be attached to its old container, and adding a view that already
        // has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // This runs on every view creation, so the form is reset and refilled from resumeJson each
        // time the view is rebuilt.
        initDefaults();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarColor(R.color.white);
    }

    /**
     * switchEduType(false) first resets to degree mode and clears both inputs; fillFromJson may
     * then switch to training. The visibility is set again here so that it also applies when
     * resumeJson is null.
     */
    private void initDefaults() {
        switchEduType(false);
        fillFromJson();
        eduTypeLayout.setVisibility(TextUtils.isEmpty(eduId) ? View.VISIBLE : View.GONE);
    }

    /**
     * The rows fetched with findClickableView have the ids that onClick handles.
     */
    private void initViews() {
        educationText = (TextView) findView(rootView, R.id.tv_eduEducation);
        schoolLabel = (TextView) findView(rootView, R.id.tv_schoolName);
        majorLabel = (TextView) findView(rootView, R.id.tv_eduMajor);
        startTimeText = (TextView) findView(rootView, R.id.tv_eduStartTime);
        schoolEdit = (EditText) findView(rootView, R.id.et_eduSchool);
        majorEdit = (EditText) findView(rootView, R.id.et_eduMajor);
        eduTypeLayout = (RelativeLayout) findClickableView(rootView, R.id.rl_eduType, true);
        educationAreaLayout = (RelativeLayout) findClickableView(rootView, R.id.rl_educationArea, true);
        performanceLayout = (RelativeLayout) findClickableView(rootView, R.id.rl_performanceAtSchool, true);
        endTimeLine = findView(rootView, R.id.view_eduEndTimeLine);
        eduTypeText = (TextView) findView(rootView, R.id.tv_eduType);
        performanceText = (TextView) findView(rootView, R.id.tv_performanceAtSchool);
        findClickableView(rootView, R.id.rl_eduStartTime, true);
        View endTimeLayout = findClickableView(rootView, R.id.rl_eduEndTime, true);
        // The end-time row is hidden because the range picker on the start row sets both years at
        // once; its id still routes to showTimePicker.
        endTimeLayout.setVisibility(View.GONE);

        // Tag "1" means degree education and "2" means training; updatePerformanceVisibility, the
        // type picker callback and saveEdu all read this tag.
        eduTypeText.setTag("1");
        eduTypeText.setText("学历教育");
        EditTextLimiter.attach(getActivity(), schoolEdit, "school");
        EditTextLimiter.attach(getActivity(), majorEdit, "major");

        // requireNonNull throws if the fragment is not attached. The scroll view and app bar are
        // looked up in the host activity's layout, and adjustScrollForFocus tolerates either being
        // null.
        NestedScrollView scrollView = (NestedScrollView) Objects.requireNonNull(getActivity()).findViewById(R.id.scrollview);
        AppBarLayout appBarLayout = (AppBarLayout) Objects.requireNonNull(getActivity()).findViewById(R.id.appBarLayout);
        new SoftKeyboardWatcher(getActivity()).setOnKeyboardChangeListener((isShow, keyboardHeight) ->
                adjustScrollForFocus(scrollView, appBarLayout, isShow, keyboardHeight));
        // The performance row starts hidden and only appears once the end year equals the current
        // year.
        updatePerformanceVisibility(false);
    }

    /**
     * In training mode the row and its divider are hidden whatever isShow says; in degree mode
     * they follow isShow.
     */
    private void updatePerformanceVisibility(boolean isShow) {
        if (!CommonUtils.getViewTag(eduTypeText).equals("1")) {
            performanceLayout.setVisibility(View.GONE);
            endTimeLine.setVisibility(View.GONE);
            return;
        }
        performanceLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        endTimeLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideSoftKeyboard();
        switch (v.getId()) {
            case R.id.rl_eduType: {
                // After picking, the callback re-reads the tag of eduTypeText; any value but "1"
                // switches to training, and switchEduType then clears the school and major inputs.
                PickerHelper.getInstance().showPicker(getActivity(), eduTypeText, "17", "", () -> {
                    boolean isTraining = !CommonUtils.getViewTag(eduTypeText).equals("1");
                    switchEduType(isTraining);
                });
                break;
            }
            case R.id.rl_educationArea:
                PickerHelper.getInstance().showEducationPicker(
                        getActivity(),
                        educationText,
                        "",
                        "27",
                        degreeText,
                        eduSysText,
                        (degreeValue, degreeName, eduSysValue, eduSysName) -> {
                            // The picked names and values are stored, then shown as degree,
                            // separator, system; for example "本科" with system "X" gives "本科 · X",
                            // and with an empty system just "本科".
                            degreeText = degreeName;
                            degree = degreeValue;
                            eduSysText = eduSysName;
                            eduSys = eduSysValue;
                            educationText.setText(MessageFormat.format("{0}{1}{2}", degreeText, TextUtils.isEmpty(eduSysText) ? "" : " · ", eduSysText));
                        }
                );
                break;
            case R.id.rl_eduStartTime:
            case R.id.rl_eduEndTime:
                showTimePicker();
                break;
            case R.id.rl_performanceAtSchool: {
                // The current values are passed in so the screen opens prefilled; its result comes
                // back to onActivityResult under request code 1.
                Intent pasIntent = PerformanceAtSchoolActivity.createIntent(getActivity(), score, fullScore, dutyContent);
                startActivityForResult(pasIntent, 1);
                break;
            }
        }
    }

    /**
     * Switching mode swaps labels and hints and wipes both inputs, so callers that restore saved
     * text must set it after this call. Entering training also hides the performance row and its
     * divider.
     */
    private void switchEduType(boolean isTraining) {
        educationAreaLayout.setVisibility(isTraining ? View.GONE : View.VISIBLE);
        schoolLabel.setText(isTraining ? "培训机构" : "学校");
        majorLabel.setText(isTraining ? "培训项目" : "专业");
        schoolEdit.setHint(isTraining ? "请填写培训机构名称" : "请填写学校名称");
        majorEdit.setHint(isTraining ? "请填写培训项目" : "请填写专业名称");
        schoolEdit.setText("");
        majorEdit.setText("");

        if (isTraining) {
            performanceLayout.setVisibility(View.GONE);
            endTimeLine.setVisibility(View.GONE);
        }

        eduTypeText.setTag(isTraining ? "2" : "1");
        eduTypeText.setText(isTraining ? "职业技能培训" : "学历教育");
    }

    /**
     * The grade line appears only when both score and fullScore are set, and the duty text goes on
     * a new line only if a grade line precedes it. For example "3.5", "4" and "班长" give
     * "绩点：3.5/4\r\n班长"; all empty clears the row.
     */
    private void refreshScoreText() {
        StringBuilder scoreBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(score) && !TextUtils.isEmpty(fullScore)) {
            scoreBuilder.append("绩点：").append(score).append("/").append(fullScore);
        }
        if (!TextUtils.isEmpty(dutyContent)) {
            scoreBuilder.append(scoreBuilder.length() > 0 ? "\r\n" : "").append(dutyContent);
        }
        performanceText.setText(scoreBuilder);
    }

    /**
     * When no years are chosen yet, this suggests a range from the birthday year kept in
     * ResumeBaseInfoActivity: 硕士 ends at age 26 and spans 3 years, 本科 ends at 23 and spans 4, and
     * 大专 ends at 22 and spans 3. Any other degree, or training mode, gives no suggestion. For
     * example, birth year 1998 with 本科 gives 2017 to 2021.
     */
    private void showTimePicker() {
        int studyYears = 3;
        int startYearValue = 0;
        int graduationAge;
        if (educationAreaLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(degreeText)) {
            if (TextUtils.equals(degreeText, "硕士")) {
                graduationAge = 26;
            } else if (TextUtils.equals(degreeText, "本科")) {
                graduationAge = 23;
                studyYears = 4;
            } else if (TextUtils.equals(degreeText, "大专")) {
                graduationAge = 22;
            } else {
                graduationAge = 0;
                studyYears = 0;
            }
        } else {
            graduationAge = 0;
            studyYears = 0;
        }

        int endYearValue;
        // Once either year has been picked, the earlier picks preset the picker instead of the
        // suggestion.
        if (TextUtils.isEmpty(endYear) && TextUtils.isEmpty(startYear)) {
            // nothing chosen yet: suggest a range ending at the usual graduation age for the degree
            if (!TextUtils.isEmpty(ResumeBaseInfoActivity.birthday) && graduationAge > 0) {
                endYearValue = Integer.valueOf(CommonUtils.getYear(ResumeBaseInfoActivity.birthday)) + graduationAge;
            } else {
                endYearValue = 0;
            }
            if (endYearValue > 0) {
                startYearValue = endYearValue - studyYears;
            }
        } else {
            if (!TextUtils.isEmpty(endYear)) {
                endYearValue = Integer.valueOf(CommonUtils.getYear(endYear));
            } else {
                endYearValue = 0;
            }
            if (!TextUtils.isEmpty(startYear)) {
                startYearValue = Integer.valueOf(CommonUtils.getYear(startYear));
            }
        }

        // Values of zero or below are passed as empty strings rather than as numbers.
        String minYear = startYearValue <= 0 ? "" : String.valueOf(startYearValue);
        String maxYear = endYearValue > 0 ? String.valueOf(endYearValue) : "";
        // Picking stores both years and shows them as "start-end", for example "2017-2021". The
        // performance row is shown only when the end year equals the current calendar year.
        PickerHelper.getInstance().showYearRangePicker(getActivity(), startTimeText, "就读时间", 7, "5", minYear, maxYear, (start, end) -> {
            startYear = start;
            endYear = end;
            startTimeText.setText(startYear + "-" + endYear);
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            updatePerformanceVisibility(TextUtils.equals(endYear, String.valueOf(currentYear)));
        });
    }

    /**
     * This reacts only while the major field has focus. When the keyboard opens it collapses the
     * app bar and scrolls by the label's window y minus the content's window y, bringing the major
     * label to the top; when the keyboard closes it scrolls back to the top.
     */
    private void adjustScrollForFocus(NestedScrollView scrollView, AppBarLayout appBarLayout,
                                      boolean isShow, int keyboardHeight) {
        if (scrollView == null || appBarLayout == null || !majorEdit.hasFocus()) {
            return;
        }
        if (isShow) {
            int[] location = new int[2];
            majorLabel.getLocationInWindow(location);
            View child = scrollView.getChildAt(0);
            int[] scrollLocation = new int[2];
            child.getLocationInWindow(scrollLocation);
            appBarLayout.setExpanded(false);
            scrollView.smoothScrollTo(0, location[1] - scrollLocation[1]);
        } else {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * optString yields "" for missing keys, so absent fields end up as empty strings. Any
     * exception is caught here, which can leave the form partly filled.
     */
    private void fillFromJson() {
        try {
            if (resumeJson != null) {
                eduId = resumeJson.optString("edu_id");
                degreeText = resumeJson.optString("degree_text");
                degree = resumeJson.optString("degree");
                eduSysText = resumeJson.optString("edu_sys_text");
                eduSys = resumeJson.optString("edu_sys");
                eduTypeLayout.setVisibility(TextUtils.isEmpty(eduId) ? View.VISIBLE : View.GONE);

                // Degree "-1" marks a training entry, the same value saveEdu sends. This call must
                // come before the inputs are set below, because it clears them.
                switchEduType(degree.equals("-1"));
                // Training entries are saved with the type name as degree_text, so that name is
                // dropped here instead of being shown as a degree.
                if (TextUtils.equals(resumeJson.optString("degree_text"), "职业技能培训")) {
                    educationText.setText("");
                    degreeText = "";
                } else {
                    educationText.setText(MessageFormat.format("{0}{1}{2}", degreeText, TextUtils.isEmpty(eduSysText) ? "" : " · ", eduSysText));
                }
                majorEdit.setText(resumeJson.optString("major_desc"));
                schoolEdit.setText(resumeJson.optString("school"));
                startYear = CommonUtils.getYear(resumeJson.optString("start_time"));
                endYear = CommonUtils.getYear(resumeJson.optString("end_time"));
                if (!TextUtils.isEmpty(startYear) && !TextUtils.isEmpty(endYear)) {
                    startTimeText.setText(startYear + "-" + endYear);
                }
                dutyContent = resumeJson.optString("duty");
                score = resumeJson.optString("score1");
                fullScore = resumeJson.optString("score2");
                // The row is shown for entries whose end year equals the current year, matching
                // the rule applied after a pick.
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                updatePerformanceVisibility(TextUtils.equals(endYear, String.valueOf(currentYear)));
                refreshScoreText();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only confirming sends the request. On success the host gets RESULT_OK and is finished; an
     * unsuccessful or unparsable response shows a failure toast. The loading dialog is dismissed
     * in the finally block either way.
     */
    public void showDeleteDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "是否确定删除此信息", "确定", "取消");
        confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                showLoadingDialog("删除中...");
                // The map is cleared so that keys left over from an earlier save, such as the
                // scores, are not sent with the delete.
                requestParams.clear();
                requestParams.put("part", "edu");
                requestParams.put("div_id", eduId);
                requestParams.put("annex_resume_id", annexResumeId);

                NetWorkRequest.request(getActivity(), "delete_resume", requestParams, new NetCallback() {
                    @Override
                    public void onResponse(String resultData) {
                        try {
                            JSONObject json = new JSONObject(resultData);
                            boolean success = json.getBoolean("success");
                            if (success) {
                                Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK);
                                ToastUtils.show("删除成功");
                                getActivity().finish();
                            } else {
                                ToastUtils.show("删除失败");
                            }
                        } catch (JSONException e) {
                            ToastUtils.show("删除失败");
                            e.getLocalizedMessage();
                        } finally {
                            dismissLoadingDialog();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code 1 is the in-school performance screen
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            score = data.getStringExtra("result_key_point");
            fullScore = data.getStringExtra("result_key_full_point");
            dutyContent = data.getStringExtra("result_key_work_job_content");
            refreshScoreText();
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure with a toast and no request:
     * school present and 4 to 30 characters (2 to 30 for training), degree chosen unless training,
     * major 2 to 20 characters, both years set, start before end, then the grade pair, then the
     * duty text. Lengths are counted after trimming.
     */
    public void saveEdu() {
        boolean isTraining = eduTypeText.getTag().toString().equals("2");
        // Performance fields take part only while their row is visible, which depends on the
        // picked end year.
        boolean showPerformance = performanceLayout.getVisibility() == View.VISIBLE && !isTraining;
        String duty = dutyContent;
        String score1 = score;
        String score2 = fullScore;
        if (schoolEdit.getText().toString().trim().equals("")) {
            showToast(isTraining ? "请填写培训机构名称" : "请填写学校名称");
            return;
        } else if (schoolEdit.getText().toString().trim().length() < (isTraining ? 2 : 4)
                || schoolEdit.getText().toString().trim().length() > 30) {
            showToast(isTraining ? "请输入2-30个字符的培训机构名称" : "请输入4-30个字符的学校名称");
            return;
        } else if (!isTraining && educationText.getText().toString().trim().equals("")) {
            showToast("请选择学历");
            return;
        } else if (majorEdit.getText().toString().trim().equals("")) {
            showToast(isTraining ? "请填写培训项目" : "请填写专业");
            return;
        } else if (majorEdit.getText().toString().trim().length() < 2
                || majorEdit.getText().toString().trim().length() > 20) {
            showToast(isTraining ? "请输入2-20个字符的培训项目名称" : "请输入2-20个字符的专业名称");
            return;
        } else if (TextUtils.isEmpty(startYear) || TextUtils.isEmpty(endYear)) {
            showToast("请选就读时间");
            return;
        } else if (Integer.valueOf(startYear.trim().replaceAll("-", "0"))
                >= Integer.valueOf(endYear.trim().replaceAll("-", "0"))) {
            showToast("结束时间必须大于开始时间");
            return;
        }
        // The grade checks run only when at least one score is given, and then both are required.
        // For example a full point of 5.5 is rejected, as is 4.5 out of 4.
        if (showPerformance && (!TextUtils.isEmpty(score1) || !TextUtils.isEmpty(score2))) {
            if (!TextUtils.isEmpty(score2) && TextUtils.isEmpty(score1)) {
                showToast("请输入在校所得绩点");
                return;
            } else if (TextUtils.isEmpty(score2) && !TextUtils.isEmpty(score1)) {
                showToast("请输入在校满分绩点");
                return;
            }
            double point = Double.valueOf(score1);
            double fullPoint = Double.valueOf(score2);
            if (fullPoint > 5) {
                showToast("在校满分绩点不能大于5");
                return;
            } else if (point > fullPoint) {
                showToast("在校所得绩点不能大于满分绩点");
                return;
            }
        }
        // Only the minimum length of the duty text is checked here.
        if (showPerformance && !TextUtils.isEmpty(duty) && duty.length() < 2) {
            showToast("请输入2-100字的校内职位");
            return;
        }
        showLoadingDialog("保存中...");
        requestParams.put("part", "edu");
        requestParams.put("div_id", eduId);
        requestParams.put("edu_id", eduId);
        // Years get fixed dates, so 2017 to 2021 is sent as 2017-09-01 to 2021-06-30.
        requestParams.put("start_time", startYear + "-09-01");
        requestParams.put("end_time", endYear + "-06-30");
        requestParams.put("school", schoolEdit.getText().toString());
        requestParams.put("major_desc", majorEdit.getText().toString());
        // Training is sent with degree "-1" and the shown type name, which fillFromJson recognises
        // when the entry is reopened.
        requestParams.put("degree", isTraining ? "-1" : degree);
        requestParams.put("degree_text", isTraining ? eduTypeText.getText().toString() : degreeText);
        requestParams.put("edu_sys", eduSys);
        if (showPerformance) {
            requestParams.put("duty", duty);
            requestParams.put("score1", score1);
            requestParams.put("score2", score2);
        }
        requestParams.put("annex_resume_id", annexResumeId);
        // On success the listener is notified and RESULT_OK is set, and the host is finished
        // unless it is ResumeCreateEduActivity; otherwise the server's msg is shown.
        NetWorkRequest.request(getActivity(), "save_resume", requestParams, new NetCallback() {

            @Override
            public void onResponse(String resultData) {
                try {
                    JSONObject json = new JSONObject(resultData);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        if (saveListener != null) {
                            saveListener.onEduSaved(educationText.getText().toString());
                        }
                        Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK);
                        ToastUtils.show("保存成功");
                        if (isNotFromCreateActivity()) {
                            getActivity().finish();
                        }
                    } else {
                        ToastUtils.show(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtils.show("保存失败");
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * When hosted by ResumeCreateEduActivity, the activity stays open after a save.
     */
    private boolean isNotFromCreateActivity() {
        return !(getActivity() instanceof ResumeCreateEduActivity);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Only one listener is held; each call replaces it, and null stops notifications.
     */
    public void setOnEduSavedListener(OnEduSavedListener listener) {
        this.saveListener = listener;
    }
}

/*
 * Binds a third-party login to an account by phone number and verification code. initViews loads
 * the intent parameters, including thirdtype, and they become the base of the loginnew request;
 * without them the screen closes. doLogin checks the inputs and sends them. It then either
 * completes login and opens the main screen, or, on response code "4", shows a verification dialog
 * whose result calls doLogin again with a check type and a token.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import c.j.a.a_2;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.FileUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.OneKeyLoginUtils;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.utils.VerifyCodeHelper;
import com.app.huibo.widget.ConfirmDialog;
import com.app.huibo.widget.VerifyCodeDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherLoginBindAccountActivity extends BaseActivity implements TextWatcher {
	private TextView topHint;
	private EditText accountInput, codeInput;
	private ImageView clearUsernameButton, clearPasswordButton;
	private Button loginButton;
	private VerifyCodeHelper codeHelper;
	
	private HashMap<String, String> requestParams = new HashMap<>();
	private String thirdType = "3";
	
	/**
	 * This must run after initViews, which loads requestParams and finds topHint. An empty
	 * thirdtype closes the screen; the hint names one provider for "3" and another for any other
	 * value.
	 */
	private void initThirdType() {
		thirdType = CommonUtils.getMapValue(requestParams, "thirdtype");
		if(TextUtils.isEmpty(thirdType)) {
			finish();
			return;
		}
		setTitleText("绑定账号");
		setRightButtonVisible(false);
		topHint.setText("绑定后，下次直接使用" + (thirdType.equals("3") ? "QQ"
				: "微信") + "登录");
	}
	
	private void initViews() {
		requestParams = CommonUtils.getIntentParams(this);
		// An empty or missing parameter map closes the screen before any view is looked up.
		if(null == requestParams || requestParams.size() == 0) {
			finish();
			return;
		}
		initTitleBar();
		accountInput = (EditText) findView(R.id.et_username);
		codeInput = (EditText) findView(R.id.et_verificationCode);
		findClickableView(R.id.tv_getVerificationCode, true);
		topHint = (TextView) findView(R.id.tv_topHint);
		clearUsernameButton = (ImageView) findClickableView(R.id.iv_clearUsername, true);
		clearPasswordButton = (ImageView) findClickableView(R.id.iv_clearPassword, true);
		loginButton = (Button) findClickableView(R.id.btn_login, true);
		
		accountInput.addTextChangedListener(this);
		codeInput.addTextChangedListener(this);
		
		clearPasswordButton.setVisibility(View.GONE);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	private void login() {
		doLogin("", "", "");
	}
	
	/**
	 * 函数功能描述:登录请求
	 */
	private void doLogin(String checkType, String checkUserName, String checkToken) {
		String userName = accountInput.getText().toString();
		String verifyCode = codeInput.getText().toString();
		if(TextUtils.isEmpty(userName)) {
			showToast("请输入手机号");
			return;
		}
		if(TextUtils.isEmpty(verifyCode)) {
			showToast("请输入验证码");
			return;
		}
		requestParams.put("username", userName);
		// pwd takes positions 8 to 23 of c's result for the user name, so that result must be at
		// least 24 characters long.
		requestParams.put("pwd", new a_2().c(userName).substring(8, 24));
		requestParams.put("vcode", verifyCode);
		requestParams.put("checkType", checkType);
		requestParams.put("check_user_name", checkUserName);
		requestParams.put("check_token", checkToken);
		// The button stays disabled until the response handler's finally block, which blocks a
		// second submit in the meantime.
		loginButton.setEnabled(false);
		showLoadingDialog("登录中...");
		NetWorkRequest.request(this, "loginnew", requestParams, new NetCallback() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.optBoolean("success")) {
						JSONObject data = jsonObject.optJSONObject("data");
						String user_name = data.optString("user_name");
						boolean isNormal = data.optString("is_register").equals("1");
						String token = data.optString("token");
						// Whenever a check type "1" request succeeds, the daily text file is
						// emptied.
						if("1".equals(checkType)) {
							FileUtils.writeDailyText("");
						}
						if("4".equals(jsonObject.optString("code"))) {
							// Code "4" asks for extra verification. The name shown replaces its
							// first character with "*", so "abc" becomes "*bc" and a single
							// character becomes "*". The dialog resends the login with type "1"
							// plus the token, or type "2" plus the entered code and the token.
							user_name = "*" + (user_name.length() <= 1 ? "" : user_name.substring(1, user_name.length()));
							VerifyCodeDialog verifyCodeDialog = new VerifyCodeDialog(OtherLoginBindAccountActivity.this, user_name);
							verifyCodeDialog.setListener(new VerifyCodeDialog.VerifyCodeListener() {
								@Override
								public void onTokenVerified() {
									doLogin("1", "", token);
								}
								@Override
								public void onUserNameVerified(String code) {
									doLogin("2", code, token);
								}
							});
							verifyCodeDialog.show();
						} else {
							LoginActivity.saveLoginData(data);
							goToMain(isNormal);
							AppPreferences.setUsername(accountInput.getText().toString());
							ToastUtils.show("绑定成功!");
						}
					} else {
						showToast(jsonObject.optString("msg"));
					}
				} catch(JSONException e) {
					LogUtils.log(e.getLocalizedMessage());
				} finally {
					loginButton.setEnabled(true);
					dismissLoadingDialog();
				}
			}
		});
	}
	/**
	 * 函数功能描述:跳转到主页面
	 *
	 * @param isNormal
	 */
	private void goToMain(boolean isNormal) {
		// Any existing main screen is finished and a new one is started with CLEAR_TOP; the login
		// screen and this one are then closed.
		if(MainActivity.instance != null) {
			MainActivity.instance.finish();
		}
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		if(null != LoginActivity.loginInstance) LoginActivity.loginInstance.finish();
		OneKeyLoginUtils.release();
		finish();
	}
	
	@Override
	public void onBackClick() {
		super.onBackClick();
		onBackPressed();
	}
	
	@Override
	public void onRightClick() {
		super.onRightClick();
	}
	
	@Override
	public void onBackPressed() {
		// Back never closes the screen directly: only confirming the dialog finishes it, and the
		// title-bar back button routes here too.
		hideSoftKeyboard();
		final ConfirmDialog confirmDialog = new ConfirmDialog(this, "你正在绑定账号，是否直接退出？");
		confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				finish();
			}
			@Override
			public void onCancel() {
			}
		});
		confirmDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
			case R.id.iv_clearUsername:
				accountInput.setText("");
				break;
			case R.id.iv_clearPassword:
				codeInput.setText("");
				break;
			case R.id.btn_login:
				login();
				break;
			case R.id.tv_getVerificationCode:
				String userName = accountInput.getText().toString();
				// The helper is created once, bound to the clicked text view, and released in
				// onDestroy.
				if(codeHelper == null) {
					codeHelper = new VerifyCodeHelper(this, (TextView) v);
				}
				codeHelper.setCodeType("1");
				codeHelper.requestCode(userName);
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_login_bind_account);
		initViews();
		initThirdType();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(codeHelper != null) {
			codeHelper.release();
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This runs for both inputs but only checks the account field.
		clearUsernameButton.setVisibility(TextUtils.isEmpty(accountInput.getText().toString()) ? View.GONE
				: View.VISIBLE);
	}
}

/*
 * Collects a feedback text plus up to two pictures and posts them to the "callback_advise"
 * endpoint. Each picture slot is an ImageView whose tag holds its state: "add" marks an upload
 * placeholder, a URL marks a filled slot, and "" marks the hidden second slot. handleImageAction,
 * onImageUploaded and submit all read and rewrite these tags, so the tags must stay in step with
 * the visibility of the matching delete buttons. A chosen picture comes back through
 * onActivityResult and PhotoPicker into onImageUploaded, and the screen closes only when the
 * server reports success.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.ImageLoader;
import com.app.huibo.utils.PhotoPicker;
import com.app.huibo.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {


  private EditText et_feedBack;//输入内容

  private ImageView iv_imageOne, iv_imageTwo, iv_delOne, iv_delTwo;//图片、删除图片按钮


//附件1和附件2的切换

  private void handleImageAction(int id, boolean isAdd) {

    // For an add click the id is compared with the first picture, and for a delete click with the
    // first delete button, so one flag picks the slot either way.
    final boolean isOne = (id == (isAdd ? R.id.iv_imageOne : R.id.iv_delOne));//当前（只）操作照片1

    ImageView currentImageView = isOne ? iv_imageOne : iv_imageTwo;

    if (isAdd) {// 添加照片

      ImageView delClickedImageView = isOne ? iv_delOne : iv_delTwo;

      // A visible delete button means the slot already holds a picture, so its URL tag goes to the
      // preview screen instead of opening the chooser.
      if (delClickedImageView.getVisibility() == View.VISIBLE) {// 已加载（已有）照片时点击，触发预览
        LookAtTheBigPictureActivity.start(this, CommonUtils.getViewTag(currentImageView), "");
      } else {

        // Only a placeholder slot opens the chooser; a slot tagged "" does nothing.
        if (!CommonUtils.getViewTag(currentImageView).equals("add")) return;

        PhotoPicker.getInstance().showPhotoChooser(this);

      }

    } else {// 删除照片

      // Deleting the first picture shifts the second into its place so filled slots stay in order.
      // With a URL in slot two, slot one takes that URL and drawable and slot two becomes a
      // visible placeholder; otherwise slot one becomes the placeholder and slot two is hidden
      // with an empty tag.
      if (isOne) {

        String two = CommonUtils.getViewTag(iv_imageTwo);

        boolean isTwoImg = !TextUtils.isEmpty(two) && !two.equals("add");//当前照片2不为空

        iv_delOne.setVisibility(isTwoImg ? View.VISIBLE : View.GONE);

        iv_imageOne.setTag(isTwoImg ? two : "add");

        iv_imageOne.setImageDrawable(isTwoImg ? iv_imageTwo.getDrawable() : getResources().getDrawable(R.mipmap.shangchuantupiandianjix1));

        iv_imageTwo.setVisibility(isTwoImg ? View.VISIBLE : View.GONE);

        iv_delTwo.setVisibility(View.GONE);

        iv_imageTwo.setTag(isTwoImg ? "add" : "");

        iv_imageTwo.setImageResource(isTwoImg ? R.mipmap.shangchuantupiandianjix1 : 0);

      } else {// 删除2 > 点击‘点击上传’样式

        // The second slot stays visible as a placeholder so another picture can be added.
        iv_delTwo.setVisibility(View.GONE);

        currentImageView.setImageResource(R.mipmap.shangchuantupiandianjix1);

        currentImageView.setTag("add");

      }
    }

  }

  @Override
  public void onClick(View v) {

    super.onClick(v);

    int id = v.getId();

    switch (id) {

      case R.id.iv_imageOne:
      case R.id.iv_imageTwo:
        handleImageAction(id, true);
        break;

      case R.id.iv_delOne:
      case R.id.iv_delTwo:
        handleImageAction(id, false);
        break;

      case R.id.tv_save:
        submit();
        break;
    }
  }

//初始化UI

  private void initViews() {

    initTitleBar();

    setTitleText("意见反馈");

    et_feedBack = (EditText) findView(R.id.et_feedBack);

    iv_imageOne = (ImageView) findClickableView(R.id.iv_imageOne, true);
    iv_imageTwo = (ImageView) findClickableView(R.id.iv_imageTwo, true);

    iv_delOne = (ImageView) findClickableView(R.id.iv_delOne, true);
    iv_delTwo = (ImageView) findClickableView(R.id.iv_delTwo, true);

    findClickableView(R.id.tv_save, true);

    iv_delOne.setVisibility(View.GONE);
    iv_delTwo.setVisibility(View.GONE);
    iv_imageTwo.setVisibility(View.GONE);

    iv_imageOne.setImageResource(R.mipmap.shangchuantupianmorenx1);
    iv_imageOne.setTag("add");

  }

  @Override
  public void onBackClick() {

    super.onBackClick();

    finish();

  }

//提交反馈

  private void submit() {


    String content = et_feedBack.getText().toString();

    if (TextUtils.isEmpty(content)) {
      ToastUtils.show("请输入内容!");
      return;
    }

    String one = CommonUtils.getViewTag(iv_imageOne),
        two = CommonUtils.getViewTag(iv_imageTwo),
        pics = "";

    // Placeholder and empty tags are skipped, so only URLs are sent: with URLs "a" and "b" the
    // value is "a, b", with only "a" it is "a", and with none it is the empty string.
    if (!TextUtils.isEmpty(one) && !TextUtils.equals(one, "add")) {
      pics += one;
    }

    if (!TextUtils.isEmpty(two) && !TextUtils.equals(two, "add")) {
      pics += TextUtils.isEmpty(pics) ? two : (", " + two);
    }

    showLoadingDialog("");

    HashMap<String, String> params = new HashMap<>();

    params.put("content", content);
    params.put("pictures", pics);

    NetWorkRequest.request(this, "callback_advise", params, new NetCallback() {

      @Override
      public void onResponse(String result) {

        try {

          JSONObject json = new JSONObject(result);

          if (json.optBoolean("success")) {

            ToastUtils.show("提交成功");

            dismissLoadingDialog();

            finish();

          } else {

            dismissLoadingDialog();

            ToastUtils.show(json.optString("msg"));

          }

        } catch (Exception e) {
          dismissLoadingDialog();
          ToastUtils.show("提交失败");
        }
      }
    });

  }

//回调上传完成

  private void onImageUploaded(String url) {

    if (TextUtils.isEmpty(url)) return;

    //判断加载 图片1/2

    boolean one = CommonUtils.getViewTag(iv_imageOne).equals("add");

    // Slot one is filled while it is still a placeholder, otherwise slot two. Filling slot one
    // reveals slot two as the next placeholder, while filling slot two only shows its delete
    // button and leaves no placeholder.
    ImageView targetImage = one ? iv_imageOne : iv_imageTwo;

    ImageLoader.getInstance().displayImageWithPlaceholder(this, url, targetImage, R.mipmap.morentupianx1);

    targetImage.setTag(url);

    if (one) {

      iv_imageTwo.setVisibility(View.VISIBLE);

      iv_imageTwo.setImageResource(R.mipmap.shangchuantupiandianjix1);

      iv_imageTwo.setTag("add");

      iv_delOne.setVisibility(View.VISIBLE);

    } else {

      iv_delTwo.setVisibility(View.VISIBLE);

    }

  }

//上传完成回调

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    // Only a crop result with a non-empty body is used; the body is read as JSON whose url field
    // goes to onImageUploaded, and a body that fails to parse leaves the slots unchanged.
    PhotoPicker.getInstance().handleResult(data, requestCode, resultCode, this, EditPicturesActivity.class, (result, requestCode1) -> {
      if (requestCode1 == PhotoPicker.CROP_REQUEST_CODE
          && !TextUtils.isEmpty(result)) {
        try {

          JSONObject json = new JSONObject(result);

          onImageUploaded(json.optString("url"));

        } catch (Exception e) {
          e.getLocalizedMessage();
        }
      }
    });

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // The soft keyboard is asked to show on entry, and the layout must be set before initViews
    // looks up its views.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    setContentView(R.layout.activity_feed_back);

    initViews();

  }


}

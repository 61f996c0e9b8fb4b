/*
 * Screen where a user files feedback: a category from a server-fetched list, a bug or suggestion
 * type, free text and up to six images, each uploaded as soon as it is added. initViews creates
 * the grid list and adapter that initData and every image path rely on, so it must run first.
 * Three lists share grid positions: datas holds local paths, imgs the uploaded CDN URLs and
 * fileUploadObservers the running uploads. pendingUploads drives isUploading, which blocks
 * submitFeedback. A successful submit notifies the AiSee listener, opens ResultActivity with the
 * returned id and closes this screen.
 */
package com.tencent.aisee.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.tencent.aisee.AiSee;
import com.tencent.aisee.R;
import com.tencent.aisee.activity.adapter.CategoryListViewAdapter;
import com.tencent.aisee.activity.adapter.GridViewAddImagesAdapter;
import com.tencent.aisee.global.GlobalConfig;
import com.tencent.aisee.network.model.CallbackData;
import com.tencent.aisee.network.model.Category;
import com.tencent.aisee.network.request.FeedbackRequestBody;
import com.tencent.aisee.network.response.HttpResult;
import com.tencent.aisee.network.response.ResponseParser;
import com.tencent.aisee.proguard.ApiClient;
import com.tencent.aisee.proguard.AppSettingsLauncher;
import com.tencent.aisee.proguard.BaseObserver;
import com.tencent.aisee.proguard.DeviceInfoUtil;
import com.tencent.aisee.proguard.FileChooserUtil;
import com.tencent.aisee.proguard.FileUtil;
import com.tencent.aisee.proguard.ImageUtil;
import com.tencent.aisee.proguard.PermissionUtil;
import com.tencent.aisee.proguard.ProgressObserver;
import com.tencent.aisee.proguard.ToastUtil;
import com.tencent.aisee.views.CustomGridView;
import com.tencent.aisee.views.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import com.google.gson.Gson;

import sdk.support.common.log.core.Logger;

import remote.http.error.ApiException;

/**
 * Implements the grid adapter's delete callback, so removing a cell also cancels its upload and
 * drops its URL from imgs.
 */
public class SendFeedbackActivity extends BaseAbstractActivity
  implements GridViewAddImagesAdapter.OnDeleteActionListener
{
  public static final String TAG = SendFeedbackActivity.class.getSimpleName();
  public CategoryListViewAdapter adapter;
  public CustomGridView attachGridView;
  public Button btnSubmit;
  public ListView categoryListView;
  /**
   * Grid backing list; items added here by notifyGridView and replaceGridViewImage are maps
   * holding a local file path under "path".
   */
  public List<Map<String, Object>> datas;
  public Dialog dialog;
  public EditText etContent;
  public GridViewAddImagesAdapter gridViewAddImagesAdapter;
  /**
   * True while pendingUploads is above zero; submitFeedback refuses to send while it is set.
   */
  public boolean isUploading;
  public LoadingDialog loadingDialog;
  public RadioGroup rbQuestionTypeGroup;
  public TextView tvWorkCount;
  /**
   * Path of the image being added: set to a temp JPEG before the camera opens, or resolved from a
   * gallery URI; onActivityResult reads it.
   */
  public String selectedImagePath;
  /**
   * Latest text of etContent; null until the user types, so an untouched form fails the text
   * check.
   */
  public String msg;
  /**
   * Because of this default, the type check passes even if the radio group is never touched.
   */
  public String fbType = "2";  // 问题类型：1 建议、2 问题
  /**
   * Null until a category row is clicked, so submission is refused until a category is chosen.
   */
  public String levelId;
  /**
   * Set to an empty string here and never changed in this class; sent as is.
   */
  public String partId;
  public List<String> imgs = new ArrayList<String>();
  /**
   * One observer per started upload, indexed like the grid; retries and edits overwrite the entry
   * at their position with set.
   */
  public List<ProgressObserver> fileUploadObservers = new ArrayList<>();
  /**
   * Read by uploadImage when it is called, so it must name the target cell before any upload
   * starts.
   */
  public int currentGridItemPosition;
  public String screenShotPath;
  /**
   * Count of upload requests sent and not yet finished, failed or dropped by onDelete.
   */
  private int pendingUploads;
  
  public SendFeedbackActivity()
  {
    this.partId = "";
  }
  
  /**
   * Below API 23 it returns true at once. Otherwise it requests any missing storage permission
   * with request code 6 and returns false; onRequestPermissionsResult, matching code 6, then opens
   * the gallery.
   */
  private boolean checkReadWritePermission()
  {
    if (Build.VERSION.SDK_INT >= 23)
    {
      ArrayList<String> permissions = new ArrayList<String>();
      if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
      }
      if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
        permissions.add("android.permission.READ_EXTERNAL_STORAGE");
      }
      if (!permissions.isEmpty())
      {
        requestPermissions(permissions.toArray(new String[0]), 6);
        return false;
      }
    }
    return true;
  }
  
  private void getCategoryList()
  {
    // Fetches categories with an empty argument. Only a successful result fills the list; API
    // errors are ignored, so the list stays empty and no levelId can be chosen.
    ApiClient.getInstance().fetchLevels("", new BaseObserver()
    {
      public void onSuccess(HttpResult<List<Category>> httpResult)
      {
        super.onNext(httpResult);
        Logger.log(httpResult.toString());
        List<Category> categories = httpResult.getData();
        adapter = new CategoryListViewAdapter(SendFeedbackActivity.this, categories);
        categoryListView.setAdapter(adapter);
        // Resizes the list to fit all rows after the adapter is set.
        DeviceInfoUtil.setListViewHeight(categoryListView);
      }

      @Override
      public void onNext(Object o)
      {
        // Results arrive as Object; this casts and forwards them to onSuccess, which itself calls
        // super.onNext so the base observer still sees the result.
        onSuccess((HttpResult) o);
      }

      @Override
      public void onFinish() {}

      @Override
      public void onApiError(ApiException e) {}
    });
  }
  
  /**
   * Adds the SDK version key to the map returned by GlobalConfig and serialises the whole map to a
   * JSON string sent as the request's custom field.
   */
  private String getCustomProperties(){
      Map<String, String> extraParams = GlobalConfig.getInstance().getExtraParams();
      extraParams.put("aisee_version", "1.3.0");
      Gson gson = new Gson();
      return gson.toJson(extraParams);
  }
  
  /**
   * Swaps the item at index for a new map holding filePath without changing the list size, so a
   * position in imgs and fileUploadObservers still names the same cell. Replacing index 1 of three
   * items leaves three items.
   */
  private void replaceGridViewImage(int index, String filePath){
      Map<String, Object> item = new HashMap<>();
      item.put("path", filePath);
      datas.remove(index);
      datas.add(index, item);
      gridViewAddImagesAdapter.notifyDataSetChanged();
  }
  
  private void submitFeedback()
  {
    // Checks run in order: category, type, text, then uploads. The first failure shows a toast and
    // returns before the loading dialog appears.
    if (validateLevelIdError(this.levelId))
    {
      ToastUtil.show(this, "请选择反馈分类");
      return;
    }
    if (validateFeedbackTypeError(this.fbType))
    {
      ToastUtil.show(this, "请选择反馈类型");
      return;
    }
    if (validateMsgError(this.msg))
    {
      ToastUtil.show(this, "请填写反馈内容");
      return;
    }
    // Submitting waits for the image upload in progress, so the request gets only finished CDN
    // URLs, without the empty slots of failed uploads.
    if (this.isUploading)
    {
      ToastUtil.show(this, "图片上传中，完成后再提交");
      return;
    }
    loadingDialog.show();
    FeedbackRequestBody requestBody = new FeedbackRequestBody();
    requestBody.setMessage(this.msg);
    requestBody.setLevelId(this.levelId);
    // Occurrence time is the current epoch milliseconds as a decimal string.
    requestBody.setOccurrenceTime(String.valueOf(System.currentTimeMillis()));
    requestBody.setPartId(this.partId);
    requestBody.setFbType(this.fbType);
    requestBody.setCustom(getCustomProperties());
    // Sends a copy of imgs with the null slots removed, leaving imgs itself aligned with the grid.
    // For example, [urlA, null, urlC] is sent as [urlA, urlC].
    List<String> uploadedImgs = new ArrayList<String>(this.imgs);
    uploadedImgs.removeAll(Collections.singleton(null));
    requestBody.setImg(uploadedImgs);
    ApiClient.getInstance().submitFeedback(this, requestBody, new BaseObserver()
    {
      public void onSuccess(ResponseBody responseBody)
      {
        super.onNext(responseBody);
        // The dialog is dismissed before the body is read, so an empty body or a parse error still
        // leaves the screen usable.
        loadingDialog.dismiss();
        if (responseBody == null) {
          return;
        }
        try
        {
          String responseData = responseBody.string();
          if (ResponseParser.checkResponse(responseData))
          {
            // A response that passes the check but carries no id is reported as a repeated
            // submission, and the screen stays open.
            if (TextUtils.isEmpty(ResponseParser.parseId(responseData)))
            {
              ToastUtil.show(mContext, "请勿重复提交");
              return;
            }
            String fid = ResponseParser.parseId(responseData);
            if (AiSee.getInstance().getSendFeedbackListener() != null)
            {
              CallbackData callbackData = new CallbackData();
              callbackData.setId(fid);
              AiSee.getInstance().getSendFeedbackListener().callback(callbackData);
            }
            // The feedback id goes to ResultActivity as the "fid" extra, and finish closes this
            // form so it cannot be sent again from here.
            Intent resultIntent = new Intent(mContext, ResultActivity.class);
            resultIntent.putExtra("fid", fid);
            startActivity(resultIntent);
            finish();
          }
          else
          {
            ToastUtil.show(mContext, "提交失败，请重试");
          }
        }
        catch (IOException e)
        {
          // A body read failure is only printed; the user sees no message.
          e.printStackTrace();
        }
      }
      
      @Override
      public void onError(Throwable throwable)
      {
        super.onError(throwable);
        // Transport errors dismiss the dialog and show the same retry toast as a rejected
        // response.
        loadingDialog.dismiss();
        ToastUtil.show(mContext, "提交失败，请重试");
      }

      @Override
      public void onNext(Object o)
      {
        onSuccess((ResponseBody) o);
      }

      @Override
      public void onFinish() {}

      @Override
      public void onApiError(ApiException e) {}
    });
  }
  
  /**
   * Uploads one image and returns its observer so onDelete can cancel it by grid position; its
   * URL is stored in imgs at that grid position.
   */
  private ProgressObserver uploadImage(String imagePath, boolean replace)
  {
      // The path is replaced by the result of loadRotatedBitmap; if that result is empty no
      // request is sent, yet the observer is still returned and stored so fileUploadObservers
      // keeps one entry per cell.
      imagePath = ImageUtil.loadRotatedBitmap(imagePath, this.mContext);
      // Captured now, so later clicks that change currentGridItemPosition do not move this
      // upload's result to another cell.
      final int position = currentGridItemPosition;
      ProgressObserver observer = new ProgressObserver<ResponseBody>()
      {
          @Override
          public void onComplete()
          {
              super.onComplete();
              // The shared loading dialog closes when this upload ends, even while other uploads
              // still run.
              loadingDialog.dismiss();
          }
          
          @Override
          public void onSuccess(ResponseBody responseBody)
          {
              try
              {
                  String responseData = responseBody.string();
                  boolean success = ResponseParser.checkResponse(responseData);
                  if (success)
                  {
                      String cdnUrl = ResponseParser.parseCdnUrl(responseData);
                      if (!TextUtils.isEmpty(cdnUrl))
                      {
                          Logger.debug(TAG, "cdnUrl:" + cdnUrl);
                          if (replace && position < imgs.size()){
                              // A replaced image keeps its slot: the old URL at the same index is
                              // removed and the new one inserted.
                              imgs.remove(position);
                              imgs.add(position, cdnUrl);
                          }else{
                              // imgs is kept aligned with the grid: slots whose upload has not
                              // succeeded hold null until it does.
                              while (imgs.size() <= position)
                                  imgs.add(null);
                              imgs.set(position, cdnUrl);
                          }
                          // Pre-decrement: with two uploads pending this leaves one and keeps
                          // isUploading true; with one pending it leaves zero and clears it.
                          isUploading = --pendingUploads > 0;
                          // Status 0 marks the cell as uploaded; progress sets 1 and failures set
                          // 2.
                          gridViewAddImagesAdapter.setUploadStatus(position, 0);
                      }
                  }
                  else
                  {
                      int code = ResponseParser.parseCode(responseData);
                      // Only this server code gets its own message, a file-size toast; every
                      // rejected response marks the cell failed so a tap retries it.
                      if (code == 512602){
                          ToastUtil.show(mContext, "上传文件大小超过限制");
                      }
                      gridViewAddImagesAdapter.setUploadStatus(position, 2);
                      isUploading = --pendingUploads > 0;
                  }
              }
              catch (IOException e)
              {
                  e.printStackTrace();
              }
          }
          
          @Override
          public void onFailure(Throwable e)
          {
              // A transport failure counts as finished for the pending total, marks the cell
              // failed for retry and closes the loading dialog.
              isUploading = --pendingUploads > 0;
              gridViewAddImagesAdapter.setUploadStatus(position, 2);
              loadingDialog.dismiss();
          }
          
          @Override
          public void onProgressChanged(int progress)
          {
              // Progress updates are posted to the UI thread before touching the adapter.
              runOnUiThread(new Runnable()
                            {
                  @Override
                  public void run()
                  {
                      gridViewAddImagesAdapter.setUploadStatus(position, 1);
                  }
              });
          }
      };
      // The flag is set only when a request is sent, and stays true until every running upload
      // has finished.
      if (!TextUtils.isEmpty(imagePath))
      {
          // The count rises before the request is sent, so a fast callback cannot drive it below
          // zero.
          pendingUploads++;
          isUploading = true;
          ApiClient.getInstance().uploadPicture(new File(imagePath), observer);
          loadingDialog.show();
      }
      return observer;
  }
  
  private boolean validateFeedbackTypeError(String type)
  {
    return TextUtils.isEmpty(type);
  }
  
  private boolean validateLevelIdError(String levelId)
  {
    return TextUtils.isEmpty(levelId);
  }
  
  private boolean validateMsgError(String msg)
  {
    return TextUtils.isEmpty(msg);
  }
  
  public int getContentViewId()
  {
    return R.layout.com_tencent_aisee_sendfeeback;
  }
  
  /**
   * currentGridItemPosition is still 0 here, so a screenshot passed in the "screenShotPath" extra
   * takes slot 0 of the empty grid.
   */
  public void initData()
  {
    getCategoryList();
    this.screenShotPath = getIntent().getStringExtra("screenShotPath");
    if (!TextUtils.isEmpty(this.screenShotPath)) {
      fileUploadObservers.add(uploadImage(this.screenShotPath, false));
      notifyGridView(screenShotPath);
    }
  }
  
  public void initViews(Bundle savedInstanceState)
  {
    this.categoryListView = ((ListView)findViewById(R.id.lv_category));
    this.categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> adapterView, View view, int index, long id)
      {
        // Clicks before the category fetch completes are ignored because no adapter exists yet.
        if (SendFeedbackActivity.this.adapter != null)
        {
          SendFeedbackActivity.this.adapter.setChecked(index);
          SendFeedbackActivity.this.adapter.notifyDataSetChanged();
          Category category = (Category)SendFeedbackActivity.this.adapter.getItem(index);
          // The selected row's levelId is what submitFeedback later validates and sends.
          SendFeedbackActivity.this.levelId = category.getLevelId();
          Logger.debug(SendFeedbackActivity.TAG, "levelId:" + SendFeedbackActivity.this.levelId);
        }
      }
    });
    this.datas = new ArrayList();
    this.gridViewAddImagesAdapter = new GridViewAddImagesAdapter(this.datas, this);
    // The grid takes at most six images.
    this.gridViewAddImagesAdapter.setMaxImages(6);
    this.gridViewAddImagesAdapter.setOnDeleteActionListener(this);
    this.attachGridView = ((CustomGridView)findViewById(R.id.gv_add_pic));
    this.attachGridView.setAdapter(gridViewAddImagesAdapter);
    this.attachGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
      {
          Map<String, Object> item = gridViewAddImagesAdapter.getItem(position);
          // Set before any branch so that an upload started from this click, or from the activity
          // result it leads to, targets this cell.
          currentGridItemPosition = position;
          // An empty item map is the grid's add-image slot; it opens the gallery when storage
          // permission is granted and never reaches the retry and editor checks.
          if (item.size() == 0){
              if (PermissionUtil.checkStoragePermission(mContext))
                  FileChooserUtil.openGallery(mContext);
          }
          // a failed upload (status 2) of this cell's image is retried instead of opening the editor
          else if (gridViewAddImagesAdapter.getUploadStatusMap().containsKey(position) && ((Integer)gridViewAddImagesAdapter.getUploadStatusMap().get(position) == 2))
              fileUploadObservers.set(position, uploadImage((String)item.get("path"), false));
          else{
              Intent pictureScrawlIntent = new Intent(mContext, PictureScrawlActivity.class);
              pictureScrawlIntent.putExtra("position", position);
              pictureScrawlIntent.putExtra("filePath", (String)item.get("path"));
              // Request code 7 and the position extra return in onActivityResult, which replaces
              // this cell's image with the edited one.
              startActivityForResult(pictureScrawlIntent, 7);
          }
      }
    });
    this.btnSubmit = ((Button)findViewById(R.id.btn_submit));
    this.btnSubmit.setOnClickListener(this);
    this.etContent = ((EditText)findViewById(R.id.et_content));
    this.tvWorkCount = ((TextView)findViewById(R.id.tv_work_count));
    this.etContent.addTextChangedListener(new TextWatcher()
    {
      public void afterTextChanged(Editable editable)
      {
        // Updated on every change, so clearing the box sets msg to an empty string and the text
        // check fails again.
        SendFeedbackActivity.this.msg = editable.toString();
        Logger.debug(SendFeedbackActivity.TAG, SendFeedbackActivity.this.msg);
      }
      
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        // Shows the characters remaining out of 400; for example, 25 typed characters display 375.
        // Input is not cut off here.
        tvWorkCount.setText(String.valueOf(400 - s.length()));
      }
    });
    this.rbQuestionTypeGroup = ((RadioGroup)findViewById(R.id.rb_question_type));
    this.rbQuestionTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
      public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
      {
        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
        // Only the two known buttons change fbType; any other id leaves the previous value.
        if (checkedRadioButtonId == R.id.rb_bug_type) {
          fbType = "2";
        } else if (checkedRadioButtonId == R.id.rb_suggest_type) {
          fbType = "1";
        }
        Logger.debug(SendFeedbackActivity.TAG, "fbType:" + SendFeedbackActivity.this.fbType);
      }
    });
    // One cancellable dialog is shared by uploads and submission, so any of them can show or
    // dismiss it.
    this.loadingDialog = new LoadingDialog.LoadingDialogBuilder(this.mContext).setMessage("正在提交...").setCancelable(true).build();
  }
  
  /**
   * Appends at the end, so the new item's position equals the list size before the call.
   */
  public void notifyGridView(String imagePath)
  {
    Map<String, Object> item = new HashMap();
    item.put("path", imagePath);
    datas.add(item);
    gridViewAddImagesAdapter.notifyDataSetChanged();
  }
  
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result other than RESULT_OK is ignored, including a cancelled camera or gallery.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    switch (requestCode)
    {
    default: 
      break;
    case 1: 
      // Uses the temp file path stored when the camera option was chosen in showDialog.
      if (this.selectedImagePath != null)
      {
          notifyGridView(this.selectedImagePath);
          fileUploadObservers.add(uploadImage(this.selectedImagePath, false));
      }
      break;
    case 2: 
      Uri uri = data == null ? null : data.getData();
      if (uri == null)
      {
          ToastUtil.show(this, "选择文件失败");
          return;
      }
      // The chosen URI is resolved to a file path and checked to exist before it is shown or
      // uploaded.
      this.selectedImagePath = FileUtil.getFilePathFromUri(this.mContext, uri);
      if (this.selectedImagePath != null)
      {
          File selectedFile = new File(this.selectedImagePath);
          if (!selectedFile.exists())
          {
              ToastUtil.show(this.mContext, "找不到文件");
              return;
          }
          Logger.debug(TAG, "selectedImagePath:" + this.selectedImagePath);
          // The grid item is added before the upload starts, so both use the same cell position.
          notifyGridView(this.selectedImagePath);
          fileUploadObservers.add(uploadImage(this.selectedImagePath, false));
      }
      else
      {
          ToastUtil.show(this.mContext, "选择文件失败");
      }
      break;
    case 7:
        if (data == null)
            return;
        String filePath = data.getStringExtra("labled_image");
        // Falls back to position 0 when the extra is absent.
        currentGridItemPosition = data.getIntExtra("position", 0);
        if (filePath != null){
            replaceGridViewImage(currentGridItemPosition, filePath);
            // replace is true, so on success the new URL overwrites the old one at this index
            // instead of filling an empty slot.
            fileUploadObservers.set(currentGridItemPosition, uploadImage(filePath, true));
        }
      break;
    }
  }
  
  public void onClick(View view)
  {
    super.onClick(view);
    if (view.getId() == R.id.btn_submit) {
      submitFeedback();
    }
  }
  
  /**
   * Observer and URL are removed at the same position, so later entries shift down one: deleting
   * position 1 of [a, b, c] leaves [a, c].
   */
  public void onDelete(int position)
  {
      if (position < fileUploadObservers.size()){
          // An upload still running is no longer waited for; one that has ended is already
          // disposed.
          ProgressObserver observer = fileUploadObservers.get(position);
          // A disposable that is still live means the request is running, so it is taken off the
          // pending count before cancel.
          if (observer.disposable != null && !observer.disposable.isDisposed())
              isUploading = --pendingUploads > 0;
          observer.cancel();
          fileUploadObservers.remove(position);
      }
      if (position < imgs.size())
          imgs.remove(position);
  }
  
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 6)
    {
      // Collects the indexes of denied results so the matching names can be read from permissions.
      ArrayList<Integer> deniedPermissions = new ArrayList<>();
      int index = 0;
      for (int result : grantResults)
      {
        if (result != PackageManager.PERMISSION_GRANTED) {
          deniedPermissions.add(index);
        }
        index++;
      }
      if (!deniedPermissions.isEmpty())
      {
        StringBuilder builder = new StringBuilder();
        builder.append("无法获取此权限: ").append("\n");
        for (int position : deniedPermissions)
        {
          builder.append(permissions[position]);
          builder.append("\n");
        }
        builder.append("请手动设置");
        AlertDialog messageDialog = new AlertDialog.Builder(this).create();
        messageDialog.setTitle("警告");
        messageDialog.setMessage(builder.toString());
        // Button -2 is the negative button. It opens this app's settings screen and closes the
        // feedback screen.
        messageDialog.setButton(-2, "去设置", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialogInterface, int i)
          {
            AppSettingsLauncher.launch(SendFeedbackActivity.this, getPackageName());
            dialogInterface.dismiss();
            SendFeedbackActivity.this.finish();
          }
        });
        messageDialog.show();
      }
      // The gallery opens whether or not a permission was denied, even while the warning dialog
      // shows.
      FileChooserUtil.openGallery(this.mContext);
    }
  }
  
  public void setTitle()
  {
    setTitle(getString(R.string.question_feedback));
  }
  
  /**
   * Bottom-anchored, full-width picker with camera, gallery and cancel options; each option
   * dismisses it first.
   */
  public void showDialog()
  {
    View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_picture, null);
    TextView tvCamera = dialogView.findViewById(R.id.tv_camera);
    TextView tvGallery = dialogView.findViewById(R.id.tv_gallery);
    TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
    dialog = new Dialog(this, R.style.custom_dialog);
    dialog.setContentView(dialogView);
    if (dialog.getWindow() != null) {
      dialog.getWindow().setGravity(Gravity.BOTTOM);
    }
    Display defaultDisplay = getWindowManager().getDefaultDisplay();
    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
    // Sets the window width to the display width so the sheet spans the screen.
    layoutParams.width = defaultDisplay.getWidth();
    dialog.getWindow().setAttributes(layoutParams);
    tvCancel.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        dialog.dismiss();
      }
    });
    tvCamera.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        dialog.dismiss();
        // If no temp file can be created nothing happens; otherwise its path is stored so the
        // camera result can be shown and uploaded.
        File tempJpegFile = FileUtil.createTempJpegFile(mContext);
        if (tempJpegFile != null)
        {
          selectedImagePath = tempJpegFile.getAbsolutePath();
          FileChooserUtil.openCamera(mContext, tempJpegFile);
        }
      }
    });
    tvGallery.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        dialog.dismiss();
        // When a permission must first be requested, the gallery opens later from
        // onRequestPermissionsResult instead.
        if (checkReadWritePermission()) {
          FileChooserUtil.openGallery(mContext);
        }
      }
    });
    dialog.show();
  }
}

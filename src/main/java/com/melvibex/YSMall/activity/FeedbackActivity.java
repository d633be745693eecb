/*
 * Collects feedback text plus up to three optional images and submits them to the app API.
 * Confirming the dialog either submits the text at once or first uploads each picked image in
 * order, collecting the URL from each upload response into uploadedUrls. After the last image,
 * submitFeedback sends the text together with those URLs as a JSON list. The picker, preview and
 * permission flow fills resultImages and the adapter's list the same way as DataUploadActivity
 * does. A separate row opens a dial prompt for the service line.
 */
package com.melvibex.YSMall.activity;

import io.reactivex.functions.Consumer;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.ImagePickerAdapter;
import com.melvibex.YSMall.util.AesUtils;
import com.melvibex.YSMall.util.AppSettingsHelper;
import com.melvibex.YSMall.util.ImagePickerLoader;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.CommonDialog;
import com.melvibex.YSMall.widget.PermissionPromptDialog;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, ImagePickerAdapter.OnItemClickListener {

	private RelativeLayout                phoneLayout;  ///< 客服电话
	private EditText                      contentEditText;
	private TextView                      submitButton;
	private ImagePickerAdapter imageAdapter;
	private ArrayList<ImageItem>          selectedImages;

	/**
	 * Filled in upload order. Its size decides whether fd_img is sent at all.
	 */
	ArrayList<String>                     uploadedUrls = new ArrayList<>();  ///< 上传图片后返回的url链接

	private int    maxImageCount;
	/**
	 * Last list returned by the picker or preview, null until then. startUpload walks this list,
	 * not selectedImages.
	 */
	ArrayList<ImageItem> resultImages = null;
	/**
	 * Upload Authorization value, set by startUpload on each submit.
	 */
	String               authToken    = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);
		// Assigned before initImagePicker and initImageRecycler read it for the select limit and
		// the adapter.
		maxImageCount = 3;

		initTitleBar("意见反馈", "");
		initViews();
		// Must follow initViews, because the watcher reads contentEditText and restyles
		// submitButton.
		initTextWatcher();
		initImagePicker();
		initImageRecycler();
	}

	private void initViews() {
		contentEditText = (EditText) findViewById(R.id.et_content);
		submitButton = (TextView) findViewById(R.id.btn_submit);
		phoneLayout = (RelativeLayout) findViewById(R.id.relay_phone);

		submitButton.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
	}

	private void initTextWatcher() {
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit. Non-empty trimmed text makes the submit button clickable
				// and blue; empty or whitespace-only text makes it unclickable and gray. Before
				// the first edit the watcher has not run, so the button keeps its layout state.
				String content = contentEditText.getText().toString().trim();

				if (!TextUtils.isEmpty(content)) {
					submitButton.setClickable(true);
					submitButton.setBackground(getResources().getDrawable(R.color.color_main_blue));
				} else {
					submitButton.setClickable(false);
					submitButton.setBackground(getResources().getDrawable(R.color.color_gray));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				confirmSubmit();
				break;
			case R.id.relay_phone:
				callHotline();
				break;
		}
	}

	public void confirmSubmit() {
		String content = contentEditText.getText().toString().trim();
		// Repeats the watcher's trim-and-empty test. A press before any edit, when clickability
		// has not been set yet, therefore sends nothing and shows no dialog.
		if (TextUtils.isEmpty(content))
			return;

		(new CommonDialog(this, "您确定提交此意见吗？\n" +
		                  "若提交请耐心等待", "取消", "确定", new CommonDialog.OnButtonListener() {
			@Override
			public void ok() {
				// selectedImages holds the same items as resultImages after each picker return, so
				// this test agrees with the one in startUpload. With no images, the text is
				// submitted without any upload.
				if (selectedImages != null && selectedImages.size() > 0)
					startUpload();
				else
					submitFeedback();
			}

			@Override
			public void cancel() {

			}
		})).show();
	}

	//图片选择器配置
	private void initImagePicker() {
		ImagePicker imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new ImagePickerLoader());

		// Unlike DataUploadActivity, this screen shows the camera entry. The limit is applied
		// again in openImageGrid because the picker singleton is shared.
		imagePicker.setShowCamera(true);
		imagePicker.setCrop(true);
		imagePicker.setSaveRectangle(true);
		imagePicker.setSelectLimit(maxImageCount);                   //选中数量
		imagePicker.setStyle(CropImageView.Style.RECTANGLE);
		imagePicker.setFocusWidth(800);
		imagePicker.setFocusHeight(800);
		imagePicker.setOutPutX(1000);
		imagePicker.setOutPutY(1000);
	}

	private void initImageRecycler() {
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

		selectedImages = new ArrayList<>();
		imageAdapter = new ImagePickerAdapter(this, selectedImages, maxImageCount);
		imageAdapter.setOnItemClickListener(this);
		// Three images per row, matching the limit of three.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(imageAdapter);
	}

	/**
	 * 图片添加或预览
	 */
	@Override
	public void onItemClick(View view, int position) {
		// Position -1 opens the picker, after the permission request on API 23 and later. Any
		// other position opens the preview at that image with request code 101.
		switch (position) {
			case -1:
				//添加图片：打开选择
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestStoragePermission();
				} else {
					openImageGrid();
				}
				break;
			default:
				//打开预览
				Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
				intentPreview.putExtra("extra_image_items", (ArrayList<ImageItem>) imageAdapter.getItems());
				intentPreview.putExtra("selected_image_position", position);
				intentPreview.putExtra("extra_from_items", true);
				startActivityForResult(intentPreview, 101);
				break;
		}
	}

	/**
	 * 选择或预览图片返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch needs its own request code: 100 for a picker return under RESULT_CODE_ITEMS,
		// and 101 for a preview return under RESULT_CODE_BACK. A null list keeps the current
		// selection.
		if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
			//添加图片返回
			if (data != null && requestCode == 100) {
				resultImages =
					(ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
				if (resultImages != null) {
					selectedImages.clear();
					selectedImages.addAll(resultImages);

					imageAdapter.setItems(selectedImages);
				}
			}
		} else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
			//预览图片返回
			if (data != null && requestCode == 101) {
				resultImages =
					(ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
				if (resultImages != null) {
					selectedImages.clear();
					selectedImages.addAll(resultImages);

					imageAdapter.setItems(selectedImages);
				}
			}
		}
	}

	/**
	 * 上传图片
	 */
	public void startUpload() {
		//以当天日期生成上传授权
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String           day = sdf.format(new Date(System.currentTimeMillis()));
		// Same date-based header as in DataUploadActivity: the local date as yyyy-MM-dd, hashed
		// with AesUtils.md5 and recomputed on each submit.
		authToken = AesUtils.md5(day);

		if (resultImages != null && resultImages.size() > 0)
			uploadImage(0);
	}

	public void uploadImage(final int index) {
		// Called for every image, so the loading dialog is shown once per upload. It is dismissed
		// on a rejected upload, on a network error, or by submitFeedback at the end.
		showLoadingDialog();

		String uploadUrl = "https://upload.mall.example/file/upload.html";
		PostRequest<String> request = OkGo.<String>post(uploadUrl)
			.tag(this)
			.headers("Authorization", authToken)
			.params("file", new File(resultImages.get(index).path));
		request.execute(new JsonCallback<String>(this) {
			@Override
			public void onSuccess(Response<String> response) {
				// A body whose status is the string 2000 counts as accepted, and its result.url is
				// appended. Any other status shows a failure toast and returns, ending the chain
				// before submitFeedback. A body that does not parse as JSON is only logged, and
				// the chain continues without a URL.
				String content = response.body();
				try {
					JSONObject jsonObject = new JSONObject(content);
					String status = jsonObject.optString("status");
					if ("2000".equals(status)) {
						JSONObject result = jsonObject.optJSONObject("result");
						String url = result.optString("url");
						uploadedUrls.add(url);
					} else {
						showToast("提交失败", 2000);
						dismissLoadingDialog();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Logger.d("i: " + index);
				// With two images: index 0 is accepted and calls index 1; index 1 is accepted, 2 <
				// 2 is false, so submitFeedback runs with both URLs.
				if (index + 1 < resultImages.size())
					uploadImage(index + 1);
				else
					submitFeedback();
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				dismissLoadingDialog();
			}

			@Override
			public void uploadProgress(Progress progress) {
				super.uploadProgress(progress);
			}
		});
	}

	/**
	 * 提交反馈
	 */
	private void submitFeedback() {
		// The text is sent as typed, not trimmed. fd_img is added only when at least one URL was
		// collected, serialised by JsonUtils.listToJson.
		final RequestParams params = new RequestParams("System@saveFeedback");
		params.with("fd_content", contentEditText.getText().toString());
		if (uploadedUrls != null && uploadedUrls.size() > 0)
			params.with("fd_img", JsonUtils.listToJson(uploadedUrls));

		// The body is the string built by params.build, posted to the app API endpoint.
		PostRequest<String> request = OkGo.<String>post("https://api.mall.example/app.api")
			.tag(this)
			.upString(params.build(this));

		request.execute(new JsonCallback<String>(this) {
			@Override
			public void onSuccess(Response<String> response) {
				// A non-null result from parseResponse is treated as success, showing a toast and
				// closing the screen; null shows a failure toast and keeps the screen open. The
				// loading dialog is dismissed in both cases.
				JSONObject result = parseResponse(response);
				if (result != null) {
					showToast("提交成功", 2000);
					closeWithAnim();
				} else {
					showToast("提交失败", 2000);
				}
				dismissLoadingDialog();
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				dismissLoadingDialog();
			}
		});
	}

	private void requestStoragePermission() {
		RxPermissions rxPermissions = new RxPermissions(this);
		// Same flow as in DataUploadActivity. Granted opens the picker; a denial with a rationale
		// offers to ask again; a denial without one offers the app settings; the dialog's other
		// button finishes the activity.
		rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
			.subscribe(new Consumer<Permission>() {
				@Override
				public void accept(Permission permission) {
					if (permission.granted) {
						openImageGrid();
					} else if (permission.shouldShowRequestPermissionRationale) {
						(new PermissionPromptDialog(FeedbackActivity.this, "返回", "该权限拒绝将无法选择图片", new PermissionPromptDialog.PermissionPromptListerner() {
							@Override
							public void permissionGranted() {
								requestStoragePermission();
							}

							@Override
							public void permissionDenied() {
								finish();
							}
						})).show();
					} else {
						(new PermissionPromptDialog(FeedbackActivity.this, "返回", "您拒绝了图片选择的相关权限", new PermissionPromptDialog.PermissionPromptListerner() {
							@Override
							public void permissionGranted() {
								openSettingsPage();
							}

							@Override
							public void permissionDenied() {
								finish();
							}
						})).show();
					}
				}
			});
	}

	private void openSettingsPage() {
		new AppSettingsHelper(this).openSettings();
	}

	private void openImageGrid() {
		// Reset on every open because the shared picker singleton may hold another screen's limit,
		// such as 8 from DataUploadActivity.
		ImagePicker.getInstance().setSelectLimit(maxImageCount);

		Intent intent = new Intent(this, ImageGridActivity.class);
		// Passes the current pick, which is null on the first open, as the picker's starting
		// selection.
		intent.putExtra("IMAGES", resultImages);
		startActivityForResult(intent, 100);
	}

	/**
	 * 拨打客服电话
	 */
	public void callHotline() {
		(new CommonDialog(this, "400-000-0000", "取消", "拨打", new CommonDialog.OnButtonListener() {
			@Override
			public void ok() {
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call.
				Uri     uri    = Uri.parse("tel:4000000000");
				Intent  intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivityWithAnim(intent);
			}

			@Override
			public void cancel() {
			}
		})).show();
	}
}

/*
 * Lets the user pick up to eight images, shown in a four-column grid, and uploads them one after
 * another to a file endpoint. Picker and preview returns come back through onActivityResult, which
 * stores the returned list in resultImages and copies it into the adapter's list. startUpload then
 * reads resultImages and walks it by index, with each successful upload starting the next one. On
 * Android M and later, the add tile first asks for storage permission, and a refusal leads to a
 * dialog that asks again, opens app settings or closes the screen.
 */
package com.melvibex.YSMall.activity;

import io.reactivex.functions.Consumer;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.ImagePickerAdapter;
import com.melvibex.YSMall.util.AesUtils;
import com.melvibex.YSMall.util.AppSettingsHelper;
import com.melvibex.YSMall.util.ImagePickerLoader;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.PermissionPromptDialog;
import com.melvibex.frame.callback.JsonCallback;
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

/**
 * 资料上传
 */

public class DataUploadActivity extends BaseActivity implements View.OnClickListener, ImagePickerAdapter.OnItemClickListener {

	/**
	 * Upper bound on picked images. It is set in onCreate before the picker and the adapter read
	 * it.
	 */
	private int                     maxImageCount;
	private ImagePickerAdapter      imageAdapter;
	private Button                  uploadButton;
	/**
	 * Backing list handed to the adapter. It is refilled in place on each picker or preview return
	 * and then passed to setItems again.
	 */
	private ArrayList<ImageItem>    selectedImages;
	/**
	 * List last returned by the picker or preview screen. It is null until the first return, and
	 * it is the list startUpload iterates.
	 */
	ArrayList<ImageItem> resultImages = null;
	/**
	 * Authorization header value for uploads. It stays empty until startUpload computes it.
	 */
	String                          authToken = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_data_upload);
		// Must be assigned before initImagePicker and initViews, which pass it to setSelectLimit
		// and the adapter; otherwise both would see the default 0.
		maxImageCount = 8;

		initImagePicker();
		initViews();
	}

	/**
	 * Runs when the upload button is pressed. The header is recomputed on every press from the
	 * local date as yyyy-MM-dd, so all presses on one day send the same value and it changes at
	 * local midnight. Nothing is sent while no images have been picked.
	 */
	public void startUpload() {
		//以当天日期生成上传授权
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String           day = sdf.format(new Date(System.currentTimeMillis()));
		authToken = AesUtils.md5(day);

		// Starts the chain at the first image. With three images the calls go 0, 1, 2, then stop
		// because 3 < 3 is false.
		if (resultImages != null && resultImages.size() > 0)
			uploadImage(0);
	}

	/**
	 * Posts one image file as the multipart field file, tagged with this activity. Only onSuccess
	 * calls the next index, so images go up strictly one at a time in list order, and an error
	 * response ends the sequence.
	 */
	public void uploadImage(final int index) {
		PostRequest<String> request = OkGo.<String>post("https://upload.mall.example/file/upload.html")
				.tag(this)
				.headers("Authorization", authToken)
				.params("file", new File(resultImages.get(index).path));
		request.execute(new JsonCallback<String>(this) {
			@Override
			public void onSuccess(Response<String> response) {
				Logger.d("i: " + index);

				if (index + 1 < resultImages.size())
					uploadImage(index + 1);
			}

			@Override
			public void uploadProgress(Progress progress) {
				super.uploadProgress(progress);
			}
		});
	}

	//图片选择器配置
	private void initImagePicker() {
		// ImagePicker is a process-wide singleton, so these settings stay until another screen
		// changes them. FeedbackActivity configures the same instance with a limit of 3 and the
		// camera shown.
		ImagePicker imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new ImagePickerLoader());

		imagePicker.setShowCamera(false);
		imagePicker.setCrop(true);
		imagePicker.setSaveRectangle(true);
		imagePicker.setSelectLimit(maxImageCount);                   //选中数量
		imagePicker.setStyle(CropImageView.Style.RECTANGLE);
		// Square 800x800 crop frame, saved as a rectangle and scaled to a 1000x1000 output image.
		imagePicker.setFocusWidth(800);
		imagePicker.setFocusHeight(800);
		imagePicker.setOutPutX(1000);
		imagePicker.setOutPutY(1000);
	}

	private void initViews() {
		uploadButton = (Button) findViewById(R.id.btn_img_upload);
		uploadButton.setOnClickListener(this);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		selectedImages = new ArrayList<>();
		imageAdapter = new ImagePickerAdapter(this, selectedImages, maxImageCount);
		imageAdapter.setOnItemClickListener(this);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(imageAdapter);
	}

	@Override
	public void onItemClick(View view, int position) {
		// Position -1 is handled as the add tile. Any other value is the index of an existing
		// image and opens the preview at that image.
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code picks the branch, and the request code must match it: a picker return
		// uses RESULT_CODE_ITEMS with code 100 and extra_result_items, and a preview return uses
		// RESULT_CODE_BACK with code 101 and extra_image_items. A null list leaves the current
		// selection untouched.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_img_upload:
				startUpload();
				break;
		}
	}

	private void requestStoragePermission() {
		RxPermissions rxPermissions = new RxPermissions(this);
		// requestEach emits one Permission per requested name, here exactly one. Granted opens the
		// picker. A denial that still allows a rationale offers to ask again, and a denial without
		// a rationale offers the app settings instead. The dialog's other button finishes the
		// activity.
		rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
			.subscribe(new Consumer<Permission>() {
				@Override
				public void accept(Permission permission) {
					if (permission.granted) {
						openImageGrid();
					} else if (permission.shouldShowRequestPermissionRationale) {
						(new PermissionPromptDialog(DataUploadActivity.this, "返回", "该权限拒绝将无法选择图片", new PermissionPromptDialog.PermissionPromptListerner() {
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
						(new PermissionPromptDialog(DataUploadActivity.this, "返回", "您拒绝了图片选择的相关权限", new PermissionPromptDialog.PermissionPromptListerner() {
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
		// The picker starts with the current photos picked (IMAGES) and returns the whole pick.
		ImagePicker.getInstance().setSelectLimit(maxImageCount);

		Intent intent = new Intent(this, ImageGridActivity.class);
		intent.putExtra("IMAGES", resultImages);
		startActivityForResult(intent, 100);
	}
}

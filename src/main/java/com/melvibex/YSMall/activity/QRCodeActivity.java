/*
 * Encodes typed text into a 500-pixel QR bitmap, and can launch a scanner screen whose result text
 * is shown here. The create button rejects blank input before encoding, and a failed encode clears
 * the image. The scan button first probes the camera by opening and releasing it. The scanned text
 * comes back through onActivityResult, matched on the result code.
 */
package com.melvibex.YSMall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseActivity;
import com.google.zxing.WriterException;

import google.zxing.CaptureActivity;
import google.zxing.encoding.QRCodeEncoder;

/**
 * 二维码扫描
 */

public class QRCodeActivity extends BaseActivity implements View.OnClickListener {

    Button createButton;

    ImageView qrImage;

    TextView resultText;

    Button openScanButton;

    EditText inputText;

    /**
     * Request code passed when starting the scanner.
     */
    private int scanRequestCode = 0x01;

    /**
     * Result code the scanner must return for its text to be read; onActivityResult does not check
     * the request code.
     */
    private int scanResultCode = 0xA1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        initViews();
    }

    private void initViews() {
        openScanButton = (Button) findViewById(R.id.openQrCodeScan);
        inputText = (EditText) findViewById(R.id.text);
        createButton = (Button) findViewById(R.id.CreateQrCode);
        qrImage = (ImageView) findViewById(R.id.QrCode);
        resultText = (TextView) findViewById(R.id.qrCodeText);
        openScanButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.CreateQrCode:
                Bitmap qrCodeBitmap = null;
                try {
                    String inputStr = inputText.getText().toString().trim();
                    // Whitespace-only input is rejected, but the untrimmed text is what gets
                    // encoded.
                    if (inputStr == null || "".equals(inputStr.trim())) {
                        Toast.makeText(this, "文本信息不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Leading and trailing spaces go into the code; 500 is the bitmap size passed
                    // to the encoder.
                    qrCodeBitmap = QRCodeEncoder.encode(inputText.getText().toString(), 500);
                    if (qrCodeBitmap != null) {
                        Toast.makeText(this, "二维码生成成功！", Toast.LENGTH_SHORT).show();
                        qrImage.setImageBitmap(qrCodeBitmap);
                    }
                } catch (WriterException e) {
                    // A failed encode clears the previous image and says so.
                    e.printStackTrace();
                    qrImage.setImageBitmap(null);
                    Toast.makeText(this, "二维码生成失败！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.openQrCodeScan:
                boolean hasPermissions = isCameraCanUse();
                if (hasPermissions) {
                    Intent scanIntent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(scanIntent, scanRequestCode);
                } else {
                    Toast.makeText(this, "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Assumes data is non-null and carries the "qr_scan_result" extra whenever this result
        // code arrives.
        if (resultCode == scanResultCode) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("qr_scan_result");
            resultText.setText(scanResult);
        }
    }

    /**
     * 判断摄像头是否具有相应权限
     * */
    public static boolean isCameraCanUse() {
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            isCanUse = false;
        }

        if (isCanUse) {
            if (mCamera != null) {
                mCamera.release();
            }
        }
        return isCanUse;
    }
}

// Stand-in for the app's vendored zxing scanner screen, which needs a camera. There is no camera
// here: it says so and closes with RESULT_CANCELED and no code. A real scan answers its caller with
// result code 161 (0xA1) and the text in the extra "qr_scan_result".
package google.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "此设备没有摄像头，无法扫码", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}

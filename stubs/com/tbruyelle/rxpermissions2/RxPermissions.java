// Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2.RxPermissions): asks Android for runtime
// permissions through a headless fragment and reports each answer over rxjava2.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** One Permission per name: at once when already granted, the others after Android's prompt. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> ask = new ArrayList<>();
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                    emitter.onNext(new Permission(name, true, false));
                } else {
                    ask.add(name);
                }
            }
            if (ask.isEmpty()) {
                emitter.onComplete();
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.emitter = emitter;
            fragment.names = ask.toArray(new String[0]);
            // Added asynchronously, as the caller may be inside a fragment transaction; the
            // fragment asks once it is created.
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "RxPermissions").commitAllowingStateLoss();
        });
    }

    public static class RequestFragment extends Fragment {
        ObservableEmitter<Permission> emitter;
        String[] names;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(names, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (emitter != null) {
                for (int i = 0; i < names.length; i++) {
                    emitter.onNext(new Permission(names[i], results[i] == PackageManager.PERMISSION_GRANTED,
                            shouldShowRequestPermissionRationale(names[i])));
                }
                emitter.onComplete();
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

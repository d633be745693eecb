/*
 * Lets the user enter a nickname of at most 6 characters and save it from the title bar's
 * right-hand button. A TextWatcher cuts longer input down to 6 characters. saveNickname checks for
 * empty input, posts the trimmed value, and closes the screen once the response parses.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONObject;

public class NicknameSetActivity  extends BaseActivity  implements View.OnClickListener{

    private EditText nicknameInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname_set);

        initViews();
    }

    private void initViews() {
        initTitleBar("设置昵称", "保存");
        rightView.setOnClickListener(this);
        nicknameInput = (EditText) findViewById(R.id.et_nick_name);
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This receives the text as it was before each change. The toast appears only if
                // that earlier text was already longer than 6 characters.
                if(charSequence.length() > 6){
                    showToast("昵称最多支持6个字符", 2000);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() > 6){
                    // Only the first 6 characters are kept; for example, pasting 9 characters
                    // leaves characters 0 to 5. The delete fires the watcher again, but the length
                    // is then 6, so it stops.
                    editable.delete(6, editable.length());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_right:
                saveNickname();
                break;
        }
    }

    private void saveNickname(){
        // Trimming means input made only of spaces counts as empty and is rejected before any
        // request.
        String nickname = nicknameInput.getText().toString().trim();
        if(TextUtils.isEmpty(nickname)){
            showToast("请输入昵称", 2000);
            return;
        }

        RequestParams builder = new RequestParams("User@saveUserInfo");
        // The nickname is sent under the key "nike_name", exactly as written here.
        builder.with("nike_name", nickname);
        PostRequest postRequest = OkGo.post("https://api.shop.example/mall.api").tag(this);
        postRequest.upString(builder.build(context)).execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject rootobj = parseResponse(response);
                // Only a non-null parse result counts as success. Otherwise this callback shows
                // nothing and the screen stays open.
                if(rootobj != null){
                    showToast("保存成功", 2000);
                    closeWithAnim();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Errors are handled only by the superclass callback. The screen stays open with
                // the typed nickname.
                super.onError(response);
            }
        });
    }
}

/*
 * Renames the merchant. The current name comes from the intent's "name" extra and is shown as a
 * label. The trimmed new name is sent in a PUT request once it is non-empty. In handleData the
 * cached user info takes the new name, RESULT_OK is set for the caller and the screen closes, with
 * the loading dialog shown at request start and closed when the request is done.
 */
package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ModifyNameActivity extends BaseActivity {
    private String currentName;
    private TextView nameLabel;
    private AppCompatEditText nameInput;
    private AppCompatButton confirmButton;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_name_activity);

        currentName = getIntent().getStringExtra("name");
        setupTitle();
        initViews();
    }

    /**
     * 设置标题
     */
    private void setupTitle() {
        getHeadBar().setTitleText("修改名称");
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        nameLabel = findViewById(R.id.text_name);
        nameInput = findViewById(R.id.input_new_name);
        confirmButton = findViewById(R.id.save_button);
        // If the "name" extra is missing, the label gets null and shows no text.
        nameLabel.setText(currentName);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitName();
            }
        });
    }

    /**
     * 提交名称到服务器
     */
    private void submitName() {
        String newName = nameInput.getText().toString().trim();
        // Whitespace-only input is trimmed to empty and rejected with a toast before any request
        // is made.
        if (TextUtils.isEmpty(newName)) {
            ToastUtil.showToast("请输入名称");
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("name", newName);
        // Only the new name is sent; the old name shown in the label is not part of the request.
        HttpUtil.putMap("/api.php/merchant", paramsMap, new NetCallback() {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String jsonStr) {
                ToastUtil.showToast("修改成功");
                // Updates the cached user info so later reads of it see the new name.
                BaseApplication.getInstance().getUserInfo().name = newName;
                setResult(RESULT_OK);
                finishCurrent();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }
        });
    }
}

/*
 * Builds or edits a sign-up form made of a list of problems, each with a type (1 fill-in, 2 image
 * upload) and a name. With a "tableId" extra it loads the existing table by GET and saves with
 * PUT; without it, it saves with POST. The add button opens a wheel picker that appends a blank
 * problem. ProblemAdapter binds each row to an editable name and a swipe delete, both writing back
 * into the shared problems list. Saving first checks every name, then asks for a title in a
 * reusable dialog before the create or update request.
 */
package com.evtenix.preschooleducation.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.view.WheelView;
import com.daimajia.swipe.SwipeLayout;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.SignTableBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AlertDialogUtil;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddTableActivity extends BaseActivity {

    private ListView problemListView;
    private TextView emptyView;
    private TextView addProblemButton;
    private TextView saveButton;

    private ProblemAdapter problemAdapter;
    /**
     * The one list used by the adapter, the picker callback, loadProblemsFromBean and the request
     * payload; it is only mutated in place so the adapter keeps the same reference.
     */
    private ArrayList<SignTableBean.Problem> problems = new ArrayList<>();

    private OptionsPickerView<String> typePicker;
    /**
     * Built lazily on the first showTitleDialog and reused for later saves.
     */
    private AlertDialog dialog;
    private View rootView;
    private TextView dialogTitle;
    private TextView dialogHint;
    private LinearLayout dialogInputLayout;
    private AppCompatEditText dialogInput;
    private AppCompatButton dialogCancelButton;
    private AppCompatButton dialogConfirmButton;

    /**
     * Null or empty means create mode; otherwise it picks the edit title, the GET on open and the
     * PUT on save.
     */
    private String tableId;
    /**
     * Set only after loadTable succeeds; its title pre-fills the title dialog.
     */
    private SignTableBean tableBean;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_table);
        tableId = getIntent().getStringExtra("tableId");
        setupTitleBar();
        // initViews must run before refreshProblemList, which uses emptyView and problemListView,
        // and initDialogViews must run before the save handler touches the dialog views.
        initViews();
        initDialogViews();
        refreshProblemList();
        initTypePicker();

        if (!TextUtils.isEmpty(tableId)) {
            loadTable();
        }
    }

    private void setupTitleBar() {
        if (TextUtils.isEmpty(tableId)) {
            getHeadBar().setTitleText("添加报名表单");
        } else {
            getHeadBar().setTitleText("修改报名表单");
        }
        getHeadBar().setLeftVisible(true);
    }

    private void initViews() {
        problemListView = findViewById(R.id.problem_list);
        emptyView = findViewById(R.id.empty_view);
        addProblemButton = findViewById(R.id.add_problem_button);
        saveButton = findViewById(R.id.save_button);

        addProblemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typePicker != null) {
                    typePicker.show();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list or any blank name is rejected with the same toast; blank names
                // come from newly added problems that were never filled in.
                if (problems.isEmpty()) {
                    ToastUtil.showToast("表单内容不能为空");
                    return;
                }
                for (SignTableBean.Problem problem : problems) {
                    if (TextUtils.isEmpty(problem.name)) {
                        ToastUtil.showToast("表单内容不能为空");
                        return;
                    }
                }
                dialogTitle.setText("表单标题");
                dialogInputLayout.setVisibility(View.VISIBLE);
                dialogInput.setInputType(InputType.TYPE_CLASS_TEXT);
                dialogHint.setVisibility(View.GONE);
                // In edit mode after loading, the stored title is pre-filled; otherwise the field
                // starts empty.
                dialogInput.setText((tableBean == null || tableBean.title == null) ? "" : tableBean.title);
                dialogInput.setHint("请输入表单标题");
                showTitleDialog();
                // Assigned again on every save click, replacing the previous listener; tableId
                // decides between create and update.
                dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = dialogInput.getText().toString().trim();
                        if (TextUtils.isEmpty(title)) {
                            ToastUtil.showToast("请填写表单标题");
                            return;
                        }
                        if (TextUtils.isEmpty(tableId)) {
                            createTable(title);
                        } else {
                            updateTable(title);
                        }
                    }
                });
            }
        });
    }

    private void initDialogViews() {
        // Inflated once and shared by the single dialog, so the views found below stay valid
        // across showings.
        rootView = View.inflate(this, R.layout.layout_comment_alert_dialog, null);
        dialogTitle = rootView.findViewById(R.id.dialog_title);
        dialogHint = rootView.findViewById(R.id.dialog_hint);
        dialogInputLayout = rootView.findViewById(R.id.layout_input);
        dialogInput = rootView.findViewById(R.id.content_input);
        dialogCancelButton = rootView.findViewById(R.id.button_cancel);
        dialogConfirmButton = rootView.findViewById(R.id.button_confirm);
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void initTypePicker() {
        ArrayList<String> options = new ArrayList<>();
        options.add("填空项");
        options.add("图片上传");
        typePicker = new OptionsPickerBuilder(
                this,
                new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        SignTableBean.Problem problem = new SignTableBean.Problem();
                        // Wheel index 0 (fill-in) becomes type 1 and index 1 (image upload)
                        // becomes type 2; the name starts blank, so saving is blocked until it is
                        // filled.
                        problem.type = options1 == 0 ? 1 : 2;
                        problem.name = "";
                        problems.add(problem);
                        refreshProblemList();
                    }
                })
                .setItemVisibleCount(2)
                .setContentTextSize(16)
                .setTextColorCenter(Color.parseColor("#F34B4D"))
                .setDividerType(WheelView.DividerType.WRAP)
                .setOutSideCancelable(false)
                .isAlphaGradient(true)
                .setLineSpacingMultiplier(3f)
                .setLayoutRes(R.layout.layout_picker, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvCommit = v.findViewById(R.id.btnSubmit);
                        TextView tvTitle = v.findViewById(R.id.tv_title);
                        TextView tvCancel = v.findViewById(R.id.btnCancel);
                        TextView ivCancel = v.findViewById(R.id.ivCancel);
                        ivCancel.setVisibility(View.GONE);
                        tvTitle.setText("选择类型");
                        tvCancel.setText("取消");

                        tvCommit.setText("确定");
                        tvCommit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the current wheel selection to the
                                // OnOptionsSelectListener above, which appends the problem.
                                typePicker.returnData();
                                typePicker.dismiss();
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                typePicker.dismiss();
                            }
                        });
                    }
                })
                .isDialog(false)
                .build();
        typePicker.setPicker(options);
    }

    private void refreshProblemList() {
        if (problems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // The adapter is created on the first call and only notified after that, so it always
        // wraps the same problems list.
        if (problemAdapter == null) {
            problemAdapter = new ProblemAdapter(this, problems, R.layout.item_problem);
            problemListView.setAdapter(problemAdapter);
        } else {
            problemAdapter.notifyDataSetChanged();
        }
    }

    private void loadTable() {
        // The ":id" placeholder is swapped for tableId, e.g. tableId "12" gives
        // "/api.php/table/12".
        HttpUtil.get("/api.php/table/:id".replace(":id", tableId), new JsonObjectCallback<SignTableBean>(SignTableBean.class) {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onSuccessParsed(SignTableBean data) {
                tableBean = data;
                loadProblemsFromBean();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    private void loadProblemsFromBean() {
        problems.clear();
        // A null bean or a null testing list leaves the list empty, and the empty view is shown.
        if (tableBean != null && tableBean.testing != null) {
            problems.addAll(tableBean.testing);
        }
        refreshProblemList();
    }

    private void createTable(String title) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("title", title);
        // Problems are sent as a single JSON string, not as separate fields; updateTable uses the
        // same format.
        params.put("testing", JsonUtils.toJsonString(problems));

        HttpUtil.post("/api.php/table", params, new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void handleData(String result) {
                ToastUtil.showToast("新增成功");
                // Closes the title dialog before the activity finishes.
                if (dialog != null) {
                    dialog.dismiss();
                }
                setResult(Activity.RESULT_OK);
                finishCurrent();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    private void updateTable(String title) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("testing", JsonUtils.toJsonString(problems));

        // Same payload as createTable, but sent as PUT to the table's own path.
        HttpUtil.put("/api.php/table/:id".replace(":id", tableId), params, new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void handleData(String result) {
                ToastUtil.showToast("修改成功");
                if (dialog != null) {
                    dialog.dismiss();
                }
                setResult(Activity.RESULT_OK);
                finishCurrent();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    private void showTitleDialog() {
        if (dialog == null) {
            // Cancelable, so back or an outside tap dismisses it like the cancel button.
            dialog = AlertDialogUtil.createBuilder(AddTableActivity.this).setView(rootView).setCancelable(true).create();
        }
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            Display d = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Sets the dialog to three quarters of the display width, e.g. 1080 px gives 810 px;
            // this is applied after show() so the window already exists.
            lp.width = (int) ((double) d.getWidth() * 0.75D);
            window.setAttributes(lp);
            // A transparent window background lets the layout's own background define the dialog
            // shape.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private class ProblemAdapter extends CommonAdapter<SignTableBean.Problem> {

        public ProblemAdapter(Context context, List<SignTableBean.Problem> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final SignTableBean.Problem item, final int position) {
            SwipeLayout swipeLayout = (SwipeLayout) holder.findView(R.id.swipe_layout);
            TextView deleteItemButton = (TextView) holder.findView(R.id.delete_item);
            EditText problemNameInput = (AppCompatEditText) holder.findView(R.id.problem_name_input);
            swipeLayout.setClickToClose(true);

            TextView problemTypeTxt = (TextView) holder.findView(R.id.problem_type);
            if (item.type == 1) {
                problemTypeTxt.setText("填空项标题");
            } else if (item.type == 2) {
                problemTypeTxt.setText("上传项标题");
            }
            // 先记录当前绑定的位置，复用视图上残留的监听据此忽略
            problemNameInput.setTag(Integer.valueOf(position));
            // Watchers left from earlier binds fire on this setText, but only one whose captured
            // position equals the new tag writes back, and it writes the same name. The watcher
            // added next is not attached yet, so it does not fire.
            problemNameInput.setText(item.name);

            problemNameInput.setHint("请输入");

            // A new watcher is added on each bind without removing old ones; e.g. a view reused
            // from row 0 for row 3 has tag 3, so the row-0 watcher sees a mismatch and returns.
            problemNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!Integer.valueOf(position).equals(problemNameInput.getTag())) {
                        return;
                    }
                    // Stores the trimmed text directly in the shared list, which is what the save
                    // check and the request payload read.
                    problems.get(position).name = s.toString().trim();
                    AppLogger.log("problemList==" + JsonUtils.toJsonString(problems));
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            deleteItemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured at bind time; the refresh rebinds the rows
                    // so their captured positions and tags match the shortened list.
                    problems.remove(position);
                    refreshProblemList();
                }
            });
        }
    }
}

/*
 * Shows one shelf state's services as a paged list with pull-to-refresh and load-more, and runs
 * each row's actions: edit, adjust stock, list or unlist, delete, and share to WeChat friends or
 * moments. loadServices fills the shared services list, and refreshList pushes it into
 * ServiceListAdapter, which binds every row and its button listeners. Most row actions reuse one
 * inflated dialog whose confirm listener is swapped on each open, then call changeStock,
 * updateShelf or deleteService. Sharing asks the server for mini-program parameters or a QR code
 * URL, then either sends a WeChat request from a background thread or shows a card dialog.
 * onViewCreated must set type before initViews, because the refresh it starts requests rows with
 * that type.
 */
package com.evtenix.preschooleducation.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.PushServiceFirstActivity;
import com.evtenix.preschooleducation.activity.ServiceManagerActivity;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.ServiceManagerListBean;
import com.evtenix.preschooleducation.bean.WxShareFriendBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AlertDialogUtil;
import com.evtenix.preschooleducation.util.BitmapUtils;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ImageSaveUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.PermissionUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Class: ServiceManagerFragment
 * Description: 服务管理-服务管理列表
 */
public class ServiceManagerFragment extends BaseFragment {

    /**
     * Set in onAttach by casting the context, so this fragment can only attach to a
     * ServiceManagerActivity; any other host throws ClassCastException. It supplies the context
     * for dialogs, Glide and the editor intent, and it provides refreshFragments after a shelf
     * change.
     */
    ServiceManagerActivity hostActivity;

    private RefreshLayout refreshLayout; // 刷新控件
    private ListView listView; // 列表

    private TextView emptyView; // 文字提示

    /**
     * Inflated once in initDialogView and shared by the commission, stock, list, unlist and delete
     * dialogs; each opener rewrites the title, the message text and which of the input or message
     * views is visible before it calls showDialog.
     */
    private View dialogView; // 对话框
    TextView titleView;
    TextView messageView;
    LinearLayout inputLayout;
    AppCompatEditText inputEdit;
    private AppCompatButton cancelButton;
    /**
     * Each row action installs a new click listener here when it opens the dialog, so confirm
     * always runs the action that was opened last.
     */
    AppCompatButton confirmButton;
    /**
     * Created lazily by showDialog on first use, then reused for every later action; confirm
     * handlers and changeStock dismiss it through this field.
     */
    AlertDialog dialog; // 提示对话框

    /**
     * Read from the "type" argument, with -1 when the key is missing; with no arguments at all it
     * stays 0. loadServices sends it as is_shelf, and convert treats only 0 as pending, so any
     * other value gets the listed-service buttons.
     */
    private int type; // 服务类型 0-待上架 1-已上架
    /**
     * Next page to request. loadServices first sets it to the page it asks for and bumps it after
     * a non-empty response, so load-more continues from there: a refresh that returns 20 rows
     * leaves it at 2.
     */
    private int page = 1;           // 页码
    /**
     * Sent as pagesize, and a response shorter than this marks the end of the data.
     */
    private int pageSize = 20;      // 单页条数
    private ServiceListAdapter adapter;
    /**
     * The adapter is built on this same list, so removing or adding rows here and then calling
     * refreshList is all that is needed to redraw.
     */
    private ArrayList<ServiceManagerListBean> services = new ArrayList<>();

    @Override
    public void initImmersionBar() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 205 is the request code the row tap and both edit buttons pass when they open the
        // editor; a successful edit reloads the first page of the current type and replaces the
        // list.
        if (resultCode == Activity.RESULT_OK && requestCode == 205) {
            // 重新加载列表
            loadServices(1, type);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties the fragment to its host and throws if the context is a different
        // activity.
        hostActivity = (ServiceManagerActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_manager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 获取页面类型
        Bundle bundle = getArguments();
        // type must be known before initViews runs, because autoRefresh there ends in
        // loadServices(1, type).
        if (bundle != null) {
            type = bundle.getInt("type", -1);
        }
        // 初始化列表项
        initViews(view);
    }

    /**
     * Callback for the share-parameters request. It holds the fragment, the service being shared
     * and an optional dialog, and it shows progress while the request runs. A parsed bean is
     * handed to WxShareRunnable on a new thread. The dialog is the share options dialog when the
     * share comes from showShareOptions and null from the commission path.
     */
    static class WxShareCallback extends JsonObjectCallback<WxShareFriendBean> {

        final ServiceManagerFragment fragment;
        final ServiceManagerListBean service;
        final AlertDialog dialog;

        WxShareCallback(ServiceManagerFragment fragment, Class clazz, ServiceManagerListBean service, AlertDialog dialog) {
            super(clazz);
            this.fragment = fragment;
            this.service = service;
            this.dialog = dialog;
        }

        @Override
        public void onRequestDone() {
            fragment.hideProgress();
        }

        @Override
        public void onSuccessParsed(WxShareFriendBean bean) {
            if (bean != null) {
                // The runnable blocks on a thumbnail download, so it runs on its own thread rather
                // than in the callback.
                new Thread(new WxShareRunnable(this, bean)).start();
            } else {
                // Without parameters nothing is sent, and any options dialog stays open.
                ToastUtil.showToast("未获取到分享参数，暂时无法分享");
            }
        }

        @Override
        public void onRequestStart() {
            fragment.showProgress();
        }

        /**
         * Builds the WeChat mini-program message from the server parameters plus the service's
         * title, subtitle and cover thumbnail, then sends it to a chat session.
         */
        static class WxShareRunnable implements Runnable {

            final WxShareCallback callback;
            final WxShareFriendBean friend;

            WxShareRunnable(WxShareCallback callback, WxShareFriendBean friend) {
                this.callback = callback;
                this.friend = friend;
            }

            @Override
            public void run() {
                String thumb;
                // A cover path without "http" is relative and gets the CDN base in front:
                // "/img/a.png" becomes the CDN URL followed by "/img/a.png". Absolute URLs, empty
                // strings and null pass through unchanged.
                if (callback.service.cover != null && !TextUtils.isEmpty(callback.service.cover) && !callback.service.cover.contains("http")) {
                    thumb = BaseApplication.getInstance().getCdnUrl() + callback.service.cover;
                } else {
                    thumb = callback.service.cover;
                }

                // All mini-program fields come straight from the server bean; this code reads none
                // of them.
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = friend.webPageUrl;
                miniProgramObj.miniprogramType = friend.miniprogramType;
                miniProgramObj.userName = friend.userName;
                miniProgramObj.path = friend.path;
                miniProgramObj.withShareTicket = friend.withShareTicket;
                // The message title and description come from the service, not from the server's
                // share response.
                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                msg.title = callback.service.title;
                msg.description = callback.service.sub_title;
                try {
                    // Glide's submit(80, 80).get() blocks until an 80 by 80 bitmap is ready, and
                    // the bitmap is compressed into the message's thumbnail bytes.
                    Bitmap bmp = Glide.with(callback.fragment.hostActivity)
                            .asBitmap()
                            .load(thumb)
                            .submit(80, 80)
                            .get();
                    msg.thumbData = BitmapUtils.compressToBytes(bmp, false);
                } catch (ExecutionException | InterruptedException e) {
                    // Only ExecutionException and InterruptedException are caught; in those cases
                    // the bundled default avatar becomes the thumbnail instead.
                    e.printStackTrace();
                    Bitmap bmp = BitmapFactory.decodeResource(callback.fragment.hostActivity.getResources(), R.mipmap.icon_avatar_default);
                    msg.thumbData = BitmapUtils.compressToBytes(bmp, false);
                } finally {
                    // The finally block runs whichever thumbnail was used, so the dialog is
                    // dismissed and the request is sent even when the download failed.
                    if (callback.dialog != null) {
                        callback.dialog.dismiss();
                    }
                    // The transaction string is built from "miniProgram" by
                    // BitmapUtils.appendTimestamp, and the request goes through the application's
                    // shared WeChat API object.
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = BitmapUtils.appendTimestamp("miniProgram");
                    req.message = msg;
                    // WXSceneSession sends to a chat with a friend; moments sharing goes through
                    // the QR code dialogs instead.
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    BaseApplication.getInstance().getWxApi().sendReq(req);
                }
            }
        }
    }

    /**
     * 删除服务包
     */
    final void deleteService(String id, final int position) {
        // The id fills the ":id" placeholder, so id "12" produces "/api.php/service/12".
        String delUrl = "/api.php/service/:id".replace(":id", id);
        HttpUtil.delete(delUrl, new NetCallback() {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String result) {
                ToastUtil.showToast("已删除");
                // The row is removed by the position captured when it was bound; refreshList then
                // redraws and shows the empty text if this was the last row.
                services.remove(position);
                refreshList();
            }
        });
    }

    /**
     * 分享至朋友圈
     */
    private void shareToPyq(ServiceManagerListBean service) {
        // Asks the server for the moments share data of this service (type=2) and reads the QR
        // code URL from the "code" field of the JSON response.
        HttpUtil.get("/api.php/api/sharePyq?id=" + service.id + "&type=2", new NetCallback() {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String result) {
                // The URL may be relative or absolute; showQrCode handles both when it saves the
                // image.
                String qrCodeUrl = JsonUtils.toJsonObject(result).getString("code");
                showQrCode(qrCodeUrl);
            }
        });
    }

    /**
     * 分享至好友
     */
    final void shareToFriend(AlertDialog alertDialog, ServiceManagerListBean service, String commission) {
        // Query string for the friend-share parameters. The commission is added only when it is
        // non-empty: the plain friend option passes "", while the commission dialog passes the
        // typed amount, so id 7 with "5" gives "/api.php/api/share?id=7&type=2&commission=5".
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("/api.php/api/share?id=");
        urlBuilder.append(service.id);
        urlBuilder.append("&type=2");
        if (!TextUtils.isEmpty(commission)) {
            urlBuilder.append("&commission=");
            urlBuilder.append(commission);
        }
        // alertDialog is dismissed by WxShareRunnable once the message is built; it is null when
        // called from the commission confirm.
        HttpUtil.get(urlBuilder.toString(), new WxShareCallback(this, WxShareFriendBean.class, service, alertDialog));
    }

    /**
     * 分享至朋友圈（带分享卡片）
     */
    private void shareToPyqWithDialog(AlertDialog alertDialog, ServiceManagerListBean service) {
        // Same request as shareToPyq, but the options dialog is closed when the response arrives
        // and the result is shown as a full share card instead of a bare QR code.
        HttpUtil.get("/api.php/api/sharePyq?id=" + service.id + "&type=2", new NetCallback() {

            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String result) {
                String qrCodeUrl = JsonUtils.toJsonObject(result).getString("code");
                // The options dialog closes only after success, so a failed request leaves it
                // open.
                alertDialog.dismiss();
                showShareCard(service, qrCodeUrl);
            }
        });
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // Called from initViews before any data arrives, so the first call creates the adapter on
        // the still-empty list and shows the empty text; loads, deletes and shelf changes call it
        // again after they change services.
        if (services.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // The adapter is made once and kept, because it reads the shared services list; after that
        // only a redraw is needed.
        if (adapter == null) {
            adapter = new ServiceListAdapter(hostActivity, services, R.layout.item_service_manager);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 通用对话框
     */
    private void initDialogView() {
        // Inflates the shared dialog layout once and finds its views. The confirm button is left
        // without a listener here, because each row action sets its own before or after showing
        // the dialog.
        dialogView = View.inflate(hostActivity, R.layout.dialog_one_input, null);
        titleView = dialogView.findViewById(R.id.dialog_title_text);
        messageView = dialogView.findViewById(R.id.dialog_content_text);
        inputLayout = dialogView.findViewById(R.id.dialog_input_layout);
        inputEdit = dialogView.findViewById(R.id.dialog_input_edit);
        cancelButton = dialogView.findViewById(R.id.dialog_cancel_button);
        confirmButton = dialogView.findViewById(R.id.dialog_confirm_button);
        // Cancel dismisses the shared dialog if it has been created, whatever action opened it.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 修改库存
     */
    final void changeStock(String id, String num) {
        // Sends the typed stock value as "sku" to the service's stock endpoint. The shared dialog
        // is dismissed inside handleData, after the request returns.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sku", num);
        // The id fills the ":id" placeholder, as in deleteService.
        HttpUtil.put("/api.php/service/sku/:id".replace(":id", id), params, new NetCallback() {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String result) {
                // Guarded because changeStock can be called while dialog is still null.
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.showToast("修改成功");
            }
        });
    }

    /**
     * 修改服务包是否上架
     */
    final void updateShelf(String id, int shelf, final int position) {
        // Sends is_shelf for one service: the confirm listeners pass 1 to list and 0 to unlist.
        HashMap<String, Object> params = new HashMap<>();
        params.put("is_shelf", shelf);
        HttpUtil.put("/api.php/service/shelfSwitch/:id".replace(":id", id), params, new NetCallback() {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String result) {
                // The row is removed locally and the list redrawn, then the host refreshes all pages,
                // because a shelf change moves the service from one type's list to the other.
                services.remove(position);
                refreshList();
                // 刷新全部页面
                hostActivity.refreshFragments();
            }
        });
    }

    /**
     * Binds the list views and sets up the refresh layout: pull-to-refresh reloads page 1,
     * load-more requests the current page field. autoRefresh starts the first load, and
     * initDialogView and refreshList run in this same call.
     */
    private void initViews(View view) {
        listView = view.findViewById(R.id.service_manager_listview);
        emptyView = view.findViewById(R.id.service_manager_empty_text);
        refreshLayout = view.findViewById(R.id.service_manager_refresh_layout);
        // 设置主题颜色
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, R.color.material_dark_primary);
        refreshLayout.setRefreshHeader(new MaterialHeader(hostActivity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(hostActivity));
        // Both directions are enabled; which one is active decides which finish call onRequestDone
        // makes.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Load-more also starts by itself when the list is scrolled to its end.
        refreshLayout.setEnableAutoLoadMore(true);
        // Always page 1, so loadServices clears the old rows on success.
        refreshLayout.setOnRefreshListener((new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // 加载数据
                loadServices(1, type);
            }
        }));
        // Uses the page field, which a successful load has already moved past the last page
        // received.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // 加载数据
                loadServices(page, type);
            }
        });
        // 开始下拉刷新
        refreshLayout.autoRefresh();
        // 通用对话框视图
        initDialogView();
        // 刷新服务列表
        refreshList();
    }

    /**
     * Inner class, so it reads the fragment's type, shared dialog views and action methods
     * directly. convert binds one service row: it picks the visible buttons by type and is_group,
     * fills the texts and cover, and attaches listeners that carry the item and its bind-time
     * position.
     */
    class ServiceListAdapter extends CommonAdapter<ServiceManagerListBean> {

        public ServiceListAdapter(Context context, List<ServiceManagerListBean> mDataset, int resourceId) {
            super(context, mDataset, resourceId);
        }

        /**
         * Each listener is created for this item and position, so a later click acts on the row as
         * it was when bound.
         */
        @Override
        public void convert(ViewHolder holder, final ServiceManagerListBean item, int position) {
            SwipeLayout swipeLayout = (SwipeLayout) holder.findView(R.id.item_service_manager_swipe_layout);
            // 下架
            TextView offShelfButton = (TextView) holder.findView(R.id.item_service_manager_off_shelf_button);
            // 删除
            TextView deleteButton = (TextView) holder.findView(R.id.item_service_manager_delete_button);
            LinearLayout listItem = (LinearLayout) holder.findView(R.id.item_service_manager_list_item);
            ImageView coverImage = (ImageView) holder.findView(R.id.cover_image);
            TextView mainTitleText = (TextView) holder.findView(R.id.title_text);
            TextView lessTitleText = (TextView) holder.findView(R.id.item_service_manager_less_title_text);
            TextView stockNumText = (TextView) holder.findView(R.id.item_service_manager_stock_num_text);
            TextView saleNumText = (TextView) holder.findView(R.id.item_service_manager_sale_num_text);
            TextView priceText = (TextView) holder.findView(R.id.item_service_manager_price_text);
            TextView shareToFriendButton = (TextView) holder.findView(R.id.item_service_manager_share_friend_button);
            TextView shareToPyqButton = (TextView) holder.findView(R.id.item_service_manager_share_pyq_button);
            TextView commissionButton = (TextView) holder.findView(R.id.item_service_manager_share_commission_button);
            TextView editSingleButton = (TextView) holder.findView(R.id.item_service_manager_edit_button);
            TextView editGroupButton = (TextView) holder.findView(R.id.item_service_manager_edit_group_button);
            TextView stockButton = (TextView) holder.findView(R.id.item_service_manager_stock_button);
            TextView onShelfButton = (TextView) holder.findView(R.id.item_service_manager_on_shelf_button);
            // Every toggled button is set to GONE first; the block below turns some of them back
            // on, so what a row shows depends only on type and is_group.
            shareToFriendButton.setVisibility(View.GONE);
            shareToPyqButton.setVisibility(View.GONE);
            commissionButton.setVisibility(View.GONE);
            editSingleButton.setVisibility(View.GONE);
            editGroupButton.setVisibility(View.GONE);
            stockButton.setVisibility(View.GONE);
            onShelfButton.setVisibility(View.GONE);
            offShelfButton.setVisibility(View.GONE);
            // type 0 shows only the list button; any other type shows share, moments, commission,
            // stock and unlist buttons plus one edit button.
            if (type == 0) {
                // 1、待上架 显示上架 删除
                onShelfButton.setVisibility(View.VISIBLE);
            } else {
                // 2、已上架 显示 分享 分享至朋友圈 分销转发 编辑/编辑合辑 调整库存 下架
                shareToFriendButton.setVisibility(View.VISIBLE);
                shareToPyqButton.setVisibility(View.VISIBLE);
                commissionButton.setVisibility(View.VISIBLE);
                stockButton.setVisibility(View.VISIBLE);
                offShelfButton.setVisibility(View.VISIBLE);
                // is_group 0 gets the single edit button, and every other value gets the group
                // edit button; both open the same editor with the item's id.
                if (item.is_group == 0) {
                    editSingleButton.setVisibility(View.VISIBLE);
                } else {
                    editGroupButton.setVisibility(View.VISIBLE);
                }
            }
            // 点击后关闭侧滑
            swipeLayout.setClickToClose(true);
            // 设置封面信息
            ViewHolder.loadRoundedImage(hostActivity, coverImage, item.cover, DensityUtil.dip2px(hostActivity, 8), 0);
            // 主标题
            mainTitleText.setText(item.title);
            // 副标题
            lessTitleText.setText(item.sub_title);
            // 库存
            stockNumText.setText("库存:" + item.sku);
            // 销量
            saleNumText.setText("销量:" + item.sales);
            // 价格
            priceText.setText("¥ " + item.price);
            // 列表项点击监听器
            listItem.setOnClickListener(new View.OnClickListener() {
                // Row tap opens the editor only when type is exactly 1, while the edit buttons
                // appear for every non-zero type.
                @Override
                public void onClick(View v) {
                    if (type == 1) {
                        // 仅已上架的服务可以编辑
                        Intent intent = new Intent(hostActivity, PushServiceFirstActivity.class);
                        intent.putExtra("id", item.id);
                        // Request code 205 makes onActivityResult reload the list after a
                        // successful edit.
                        startActivityForResultSafely(intent, 205);
                    }
                }
            });
            // 分享至好友按钮
            shareToFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareOptions(item);
                }
            });
            // 分享至朋友圈
            shareToPyqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToPyq(item);
                }
            });
            // 分销转发
            commissionButton.setOnClickListener(new ShareCommissionListener(this, item));
            // 编辑（单个服务包）
            editSingleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(hostActivity, PushServiceFirstActivity.class);
                    intent.putExtra("id", item.id);
                    startActivityForResultSafely(intent, 205);
                }
            });
            // 编辑合辑（合辑）
            editGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(hostActivity, PushServiceFirstActivity.class);
                    intent.putExtra("id", item.id);
                    startActivityForResultSafely(intent, 205);
                }
            });
            // 调节库存
            stockButton.setOnClickListener(new StockAdjustListener(this, item));
            // 待上架-上架 按钮
            onShelfButton.setOnClickListener(new OnShelfListener(this, item, position));
            // 删除
            deleteButton.setOnClickListener(new DeleteListener(this, item, position));
            // 下架
            offShelfButton.setOnClickListener(new OffShelfListener(this, item, position));
        }

        /**
         * Opens the shared dialog as an amount input for the commission share. Its confirm
         * listener reads the amount and passes it to shareToFriend.
         */
        class ShareCommissionListener implements View.OnClickListener {

            final ServiceListAdapter adapter;
            final ServiceManagerListBean item;

            ShareCommissionListener(ServiceListAdapter adapter, ServiceManagerListBean item) {
                this.adapter = adapter;
                this.item = item;
            }

            /**
             * Clears the input left over from any earlier dialog and shows the input instead of
             * the message.
             */
            @Override
            public void onClick(View view) {
                titleView.setText("分销转发");
                inputLayout.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                inputEdit.setText("");
                inputEdit.setHint("请设置单个订单分销佣金");
                showDialog();
                // The confirm listener is installed on each open, replacing whatever the previous
                // action set.
                confirmButton.setOnClickListener(new ShareCommissionConfirmListener(this));
            }

            /**
             * Inner class of the outer listener, so item here is the one captured for this row.
             */
            class ShareCommissionConfirmListener implements View.OnClickListener {

                final ShareCommissionListener listener;

                ShareCommissionConfirmListener(ShareCommissionListener listener) {
                    this.listener = listener;
                }

                @Override
                public void onClick(View view) {
                    // A blank, trimmed amount only shows a toast and keeps the dialog open;
                    // otherwise the dialog closes and the share starts with no dialog to dismiss
                    // later.
                    String num = inputEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(num)) {
                        ToastUtil.showToast("请填写分销金额");
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Passing null tells WxShareRunnable there is no dialog left to dismiss.
                        shareToFriend(null, item, num);
                    }
                }
            }
        }

        /**
         * Opens the shared dialog as a quantity input for this row's stock; its confirm listener
         * sends the trimmed text.
         */
        class StockAdjustListener implements View.OnClickListener {

            final ServiceListAdapter adapter;
            final ServiceManagerListBean item;

            StockAdjustListener(ServiceListAdapter adapter, ServiceManagerListBean item) {
                this.adapter = adapter;
                this.item = item;
            }

            /**
             * Clears any leftover text, so the field starts empty with the quantity hint.
             */
            @Override
            public void onClick(View v) {
                titleView.setText("调整库存");
                inputLayout.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                inputEdit.setText("");
                inputEdit.setHint("请输入库存数量");
                showDialog();
                confirmButton.setOnClickListener(new StockAdjustConfirmListener(this));
            }

            /**
             * Unlike the other confirm listeners it leaves the dialog open, because changeStock
             * closes it once the request succeeds.
             */
            class StockAdjustConfirmListener implements View.OnClickListener {

                final StockAdjustListener listener;

                StockAdjustConfirmListener(StockAdjustListener listener) {
                    this.listener = listener;
                }

                @Override
                public void onClick(View view) {
                    // The text goes out as typed after trimming, with no empty check here.
                    String num = inputEdit.getText().toString().trim();
                    changeStock(item.id, num);
                }
            }
        }

        /**
         * Opens the shared dialog as a yes-or-no question about listing this service; the confirm
         * listener sends is_shelf 1 with the bind-time position.
         */
        class OnShelfListener implements View.OnClickListener {

            final ServiceListAdapter adapter;
            final ServiceManagerListBean item;
            final int position;

            OnShelfListener(ServiceListAdapter adapter, ServiceManagerListBean item, int position) {
                this.adapter = adapter;
                this.item = item;
                this.position = position;
            }

            /**
             * Hides the input and shows the message, the reverse of the input-based dialogs.
             */
            @Override
            public void onClick(View v) {
                titleView.setText("上架");
                messageView.setText("是否要上架该服务");
                inputLayout.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                showDialog();
                confirmButton.setOnClickListener(new OnShelfConfirmListener(this));
            }

            /**
             * Closes the dialog before the request so it isn't left open while the request runs.
             */
            class OnShelfConfirmListener implements View.OnClickListener {

                final OnShelfListener listener;

                OnShelfConfirmListener(OnShelfListener listener) {
                    this.listener = listener;
                }

                /**
                 * After success updateShelf drops this row locally and asks the host to refresh
                 * every list.
                 */
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // 0待上架 1已上架
                    updateShelf(listener.item.id, 1, listener.position);
                }
            }
        }

        /**
         * Opens the shared dialog to confirm deleting this service; the confirm listener closes it
         * and calls deleteService with the bind-time position.
         */
        class DeleteListener implements View.OnClickListener {

            final ServiceListAdapter adapter;
            final ServiceManagerListBean item;
            final int position;

            DeleteListener(ServiceListAdapter adapter, ServiceManagerListBean item, int position) {
                this.adapter = adapter;
                this.item = item;
                this.position = position;
            }

            /**
             * Reuses the message layout of the shelf dialogs with delete wording.
             */
            @Override
            public void onClick(View v) {
                titleView.setText("删除");
                messageView.setText("是否要删除该服务");
                inputLayout.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                showDialog();
                confirmButton.setOnClickListener(new DeleteConfirmListener(this));
            }

            class DeleteConfirmListener implements View.OnClickListener {

                final DeleteListener listener;

                DeleteConfirmListener(DeleteListener listener) {
                    this.listener = listener;
                }

                /**
                 * deleteService removes the row at this position only after the server reports
                 * success.
                 */
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    deleteService(listener.item.id, listener.position);
                }
            }
        }

        /**
         * Opens the shared dialog to confirm unlisting this service; the confirm listener sends
         * is_shelf 0.
         */
        class OffShelfListener implements View.OnClickListener {

            final ServiceListAdapter adapter;
            final ServiceManagerListBean item;
            final int position;

            OffShelfListener(ServiceListAdapter adapter, ServiceManagerListBean item, int position) {
                this.adapter = adapter;
                this.item = item;
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                titleView.setText("下架");
                messageView.setText("是否要下架该服务");
                inputLayout.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                showDialog();
                confirmButton.setOnClickListener(new OffShelfConfirmListener(this));
            }

            /**
             * Mirrors OnShelfConfirmListener with the opposite shelf value.
             */
            class OffShelfConfirmListener implements View.OnClickListener {

                final OffShelfListener listener;

                OffShelfConfirmListener(OffShelfListener listener) {
                    this.listener = listener;
                }

                /**
                 * The dialog closes first, then the request updates the server and the lists.
                 */
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // 0待上架 1已上架
                    updateShelf(listener.item.id, 0, listener.position);
                }
            }
        }
    }

    /**
     * Shows the shared dialog at three quarters of the screen width with a transparent window
     * background.
     */
    final void showDialog() {
        // Created only once; later calls show the same instance, whose content was already
        // reconfigured by the caller.
        if (dialog == null) {
            dialog = AlertDialogUtil.createBuilder(hostActivity).setView(dialogView).setCancelable(true).create();
        }
        dialog.show();
        // The window is sized after show(), since the dialog's window layout is set when it is
        // shown.
        Window w = dialog.getWindow();
        if (w != null) {
            Display display = hostActivity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = w.getAttributes();
            // 0.75 of the display width, so a 1080-pixel-wide screen gives an 810-pixel dialog.
            params.width = (int) (0.75 * display.getWidth());
            w.setAttributes(params);
            // A transparent window background leaves the layout's own background as the visible
            // one.
            w.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * 展示分享二维码
     */
    private void showQrCode(final String url) {
        // View
        View dialogView = View.inflate(hostActivity, R.layout.dialog_share_card, null);
        // Each call inflates a new card view and dialog; only the QR image, close and save views
        // are used.
        ImageView codeImage = dialogView.findViewById(R.id.share_card_code_image);
        ImageView closeImage = dialogView.findViewById(R.id.share_card_close_image);
        TextView saveText = dialogView.findViewById(R.id.share_card_save_text);
        // The QR code is drawn with 8 dp rounded corners.
        ViewHolder.loadRoundedImageDp(hostActivity, codeImage, url, 8, 0);
        // Dialog
        final AlertDialog cardDialog = AlertDialogUtil.createBuilder(hostActivity).setView(dialogView).setCancelable(true).create();
        // Shown before sizing so the full-width setting below sticks.
        cardDialog.show();
        Window w = cardDialog.getWindow();
        if (w != null) {
            Display display = hostActivity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = w.getAttributes();
            // Full display width, unlike the shared dialog's 75 percent.
            params.width = display.getWidth();
            w.setAttributes(params);
            w.setBackgroundDrawableResource(android.R.color.transparent);
        }
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardDialog.dismiss();
            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving runs only when PermissionUtil.requestPermission returns true; request
                // code 100 goes with it, and the dialog stays open otherwise.
                if (PermissionUtil.requestPermission(hostActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        100,
                        "图片保存需要读写文件权限，请您授予存储文件的权限")) {
                    // 保存图片时，url可能已经包含最外层url，需要判断
                    String qrSrc;
                    // A URL containing "http" is saved as is; otherwise the CDN base is put in
                    // front, so "/qr/1.png" becomes the CDN URL followed by "/qr/1.png".
                    if (url.contains("http")) {
                        qrSrc = url;
                    } else {
                        qrSrc = BaseApplication.getInstance().getCdnUrl() + url;
                    }
                    // The dialog closes after the save call is made.
                    ImageSaveUtil.saveImage(hostActivity, qrSrc);
                    cardDialog.dismiss();
                }
            }
        });
    }

    /**
     * 显示分享选项
     */
    private void showShareOptions(ServiceManagerListBean item) {
        // View
        View shareOptionView = View.inflate(hostActivity, R.layout.dialog_share_options, null);
        // Each call builds a new options dialog with friend, moments and cancel choices for this
        // item.
        TextView friendOption = (TextView) shareOptionView.findViewById(R.id.share_option_friend_text);
        TextView pyqOption = (TextView) shareOptionView.findViewById(R.id.share_option_pyq_text);
        TextView cancelShare = (TextView) shareOptionView.findViewById(R.id.share_option_cancel_text);
        // Dialog
        final AlertDialog optionDialog = AlertDialogUtil.createBuilder(hostActivity).setView(shareOptionView).setCancelable(true).create();
        // Shown before its window is resized and moved.
        optionDialog.show();
        Window w = optionDialog.getWindow();
        if (w != null) {
            Display display = hostActivity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = w.getAttributes();
            // Full width and bottom gravity make the options appear as a sheet along the bottom
            // edge.
            params.width = display.getWidth();
            w.setAttributes(params);
            w.setBackgroundDrawableResource(android.R.color.transparent);
            w.setGravity(Gravity.BOTTOM);
        }
        // 点击监听器
        cancelShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionDialog.dismiss();
            }
        });
        friendOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty commission leaves the commission parameter out, and the options dialog
                // is passed along so the share runnable can dismiss it.
                shareToFriend(optionDialog, item, "");
            }
        });
        // The moments option keeps this dialog open until the QR code request succeeds.
        pyqOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享至朋友圈
                shareToPyqWithDialog(optionDialog, item);
            }
        });
    }

    /**
     * 显示分享卡片
     */
    private void showShareCard(final ServiceManagerListBean service, String qrCodeUrl) {
        // View
        View cardView = View.inflate(hostActivity, R.layout.dialog_share_card_service, null);
        // itemLayout is the part of the card that gets saved as an image.
        LinearLayout itemLayout = (LinearLayout) cardView.findViewById(R.id.share_card_item_layout);
        ImageView coverImage = (ImageView) cardView.findViewById(R.id.cover_image);
        ImageView avatarImage = (ImageView) cardView.findViewById(R.id.share_card_avatar_image);
        TextView nameText = (TextView) cardView.findViewById(R.id.title_text);
        TextView contentText = (TextView) cardView.findViewById(R.id.share_card_content_text);
        ImageView codeImage = (ImageView) cardView.findViewById(R.id.share_card_service_code_image);
        TextView saveText = (TextView) cardView.findViewById(R.id.share_card_service_save_text);
        // 设置项目信息
        ViewHolder.loadImage(hostActivity, coverImage, service.cover);
        // The card fills the cover, logo, title, name and QR code from the service and the
        // response URL.
        ViewHolder.loadImage(hostActivity, avatarImage, service.logo);
        nameText.setText(service.title);
        contentText.setText(service.name);
        // The QR code URL from the sharePyq response is loaded here without a CDN prefix.
        ViewHolder.loadBitmapImage(hostActivity, codeImage, qrCodeUrl);
        // Dialog
        final AlertDialog cardDialog = AlertDialogUtil.createBuilder(hostActivity).setView(cardView).setCancelable(true).create();
        // Shown before the window is sized.
        cardDialog.show();
        Window w = cardDialog.getWindow();
        if (w != null) {
            Display display = hostActivity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = w.getAttributes();
            // Display width minus 30 dp: a 1080-pixel screen at density 3 gives 1080 − 90 = 990
            // pixels.
            params.width = display.getWidth() - DensityUtil.dip2px(hostActivity, 30);
            w.setAttributes(params);
            w.setBackgroundDrawableResource(android.R.color.transparent);
            // 设置居中
            w.setGravity(Gravity.CENTER);
        }
        // 保存按钮点击监听器
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission gate as the QR dialog: saving runs only when requestPermission
                // returns true.
                if (PermissionUtil.requestPermission(hostActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        100,
                        "图片保存需要读写文件权限，请您授予存储文件的权限")) {
                    // The dialog is dismissed before itemLayout is passed to saveViewImage.
                    cardDialog.dismiss();
                    ImageSaveUtil.saveViewImage(hostActivity, itemLayout);
                }
            }
        });
    }

    /**
     * 加载服务包列表
     */
    public void loadServices(final int page, final int isShelf) {
        // Stores the requested page so onSuccessParsed can tell whether this was a first-page
        // load.
        this.page = page;
        // With page 2, the default page size and isShelf 1 the path is
        // "/api.php/service?page=2&pagesize=20&is_shelf=1".
        String url = "/api.php/service?page=" + page + "&pagesize=" + pageSize + "&is_shelf=" + isShelf;
        // The response is parsed as a list of ServiceManagerListBean.
        HttpUtil.get(url, new JsonListCallback<ServiceManagerListBean>(ServiceManagerListBean.class) {
            // No progress dialog here; the refresh header or footer animation stands in for it.
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestDone() {
                // Ends only the animation that is running, checked separately for refresh and
                // load-more.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.getState() == RefreshState.Loading) {
                    refreshLayout.finishLoadMore();
                }
            }

            // After the base handling, both animations end as failed, and the error text appears
            // only when no rows are shown.
            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String errorMsg) {
                super.onErrorHandled(errorCode, errorMsg);
                // 加载失败
                refreshLayout.finishRefresh(false);
                // Older rows stay on screen after a failed load-more, and the empty view stays
                // hidden.
                refreshLayout.finishLoadMore(false);
                if (services.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccessParsed(List<ServiceManagerListBean> data) {
                // 清空之前的数据
                if (ServiceManagerFragment.this.page == 1) {
                    // A first-page response replaces the list; later pages append to it.
                    services.clear();
                }
                // A null or empty response ends paging without changing the page field.
                if (data == null || data.size() <= 0) {
                    refreshLayout.setNoMoreData(true);
                } else {
                    // 返回条数少于单页条数时没有更多数据
                    refreshLayout.setNoMoreData(data.size() < pageSize);
                    // Example: a refresh that returns 20 rows keeps load-more on and sets page to
                    // 2; a load-more that then returns 7 rows ends paging, sets page to 3 and
                    // leaves 27 rows.
                    ServiceManagerFragment.this.page++;
                    services.addAll(data);
                }
                refreshList();
            }
        });
    }

}

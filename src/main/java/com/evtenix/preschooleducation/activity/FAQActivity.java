/*
 * Shows paged FAQ groups from the server in a pull-to-refresh list, where each row expands to a
 * grid of questions. Tapping a question opens a bottom dialog with its answer and the service
 * hotline. That dialog's call link opens a reused confirmation dialog, whose confirm button opens
 * the dialer. Refresh and load-more both call loadFaqs, which fills faqList and then refreshList
 * rebinds the list. pageIndex and servicePhone are shared by these callbacks, and initCallDialog
 * must run before any call link is tapped because the confirmation views are created there.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.FAQBean;
import com.evtenix.preschooleducation.bean.FAQPhoneBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.AlertDialogUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.view.ScrollGridView;
import com.evtenix.preschooleducation.view.headbar.HeadBar;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.util.ArrayList;
import java.util.List;

public class FAQActivity extends BaseActivity {

	private ListView listView;
	private FaqAdapter adapter;
	private TextView emptyView;
	private RefreshLayout refreshLayout;
	/**
	 * Backing list for the adapter; page 1 replaces its contents, later pages append.
	 */
	private ArrayList<FAQBean> faqList = new ArrayList<>();
	/**
	 * Built lazily on first use and reused for every later call confirmation.
	 */
	private AlertDialog callDialog;
	private View headerView;
	private TextView dialogTitleView;
	private TextView dialogMessageView;
	private AppCompatButton cancelButton;
	private AppCompatButton confirmButton;
	/**
	 * Empty until loadServicePhone gets a response; dialogs opened before then show and dial this
	 * initial value.
	 */
	private String servicePhone = "";

	private int pageSize = 20; // 每页大小
	/**
	 * Holds the next page to request: after page 1 returns 20 items it becomes 2, so load-more
	 * asks for page 2.
	 */
	private int pageIndex = 1; // 页码

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		initHeadBar();
		initViews();
	}

	@Override
	protected boolean hasHeadBar() {
		return true;
	}

	private void initHeadBar() {
		HeadBar headBar = getHeadBar();
		headBar.setTitleText("常见问题");
		headBar.setShadowVisible(true);
	}


	/**
	 * Inflates the confirmation content once; the title, message and button texts are filled in
	 * each time by the call link in showFaqDetail.
	 */
	private void initCallDialog() {
		headerView = View.inflate(this, R.layout.layout_dialog_common_partition, null);
		dialogTitleView = (TextView) headerView.findViewById(R.id.body_title);
		dialogMessageView = (TextView) headerView.findViewById(R.id.body_msg);
		LinearLayout bodyContent = (LinearLayout) headerView.findViewById(R.id.body_content);
		AppCompatEditText nickNameEditText = (AppCompatEditText) headerView.findViewById(R.id.content_edit_text);
		cancelButton = (AppCompatButton) headerView.findViewById(R.id.btn_left);
		confirmButton = (AppCompatButton) headerView.findViewById(R.id.btn_right);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callDialog != null){
					callDialog.dismiss();
				}
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callDialog != null){
					callDialog.dismiss();
				}
               	// ACTION_DIAL opens the dialer with the number filled in rather than placing the
               	// call.
               	Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + servicePhone));
				startActivitySafely(intent);
			}
		});

	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.common_list_view);
		emptyView = (TextView) findViewById(R.id.common_empty_view);
		refreshLayout = (RefreshLayout) findViewById(R.id.refresh_view);

		refreshLayout.setPrimaryColorsId(R.color.white, R.color.color_666666);
		refreshLayout.setRefreshHeader(new MaterialHeader(this));
		refreshLayout.setRefreshFooter(new ClassicsFooter(this));
		refreshLayout.setEnableRefresh(true);
		refreshLayout.setEnableLoadMore(true);
		refreshLayout.setEnableAutoLoadMore(true);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				loadFaqs(1);
			}
		});

		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				loadFaqs(pageIndex);
			}
		});
		// autoRefresh triggers onRefresh, which loads page 1; refreshList then attaches the
		// adapter and shows the empty text until data arrives.
		refreshLayout.autoRefresh();
		refreshList();
		// Must run before any detail dialog can be opened, since its call handler writes into the
		// views created here.
		initCallDialog();
		loadServicePhone();
	}

	//  加载数据
	private void loadFaqs(final int page) {
		// Set before the request so onSuccessParsed sees 1 on a refresh and clears the old items
		// first.
		this.pageIndex = page;
		HttpUtil.get("/api.php/api/faq?page=" + page + "&pagesize=" + pageSize, new JsonListCallback<FAQBean>(FAQBean.class) {
			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestDone() {
				// Only the gesture that is actually running is finished, so a refresh does not end
				// a load-more and vice versa.
				if (refreshLayout.getState() == RefreshState.Refreshing) {
					refreshLayout.finishRefresh();
				}
				if (refreshLayout.getState() == RefreshState.Loading) {
					refreshLayout.finishLoadMore();
				}

			}

			@Override
			public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String message) {
				super.onErrorHandled(errorCode, message);
				// Both are finished as failed because the error may come from either a refresh or
				// a load-more.
				refreshLayout.finishRefresh(false);
				refreshLayout.finishLoadMore(false);
				// Items already shown stay on an error; the error text appears only when there is
				// nothing to show.
				if (faqList.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText("数据加载失败,请刷新重试!");
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onSuccessParsed(List<FAQBean> dataList) {
				if (pageIndex == 1) {
					faqList.clear();
				}
				if (dataList != null && dataList.size() > 0) {
					// A full page keeps load-more enabled; for example, 13 items against a page
					// size of 20 marks the end of the data.
					refreshLayout.setNoMoreData(dataList.size() >= pageSize ? false : true);
					// Advanced only when a page has items, so an empty page leaves the next
					// request on the same page number.
					pageIndex++;
					faqList.addAll(dataList);
				} else {
					refreshLayout.setNoMoreData(true);
				}
				refreshList();
			}
		});
	}

	// 加载热线电话
	private void loadServicePhone() {
		HttpUtil.get("/api.php/api/serviceNumber", new JsonObjectCallback<FAQPhoneBean>(FAQPhoneBean.class) {
			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestDone() {

			}

			@Override
			public void onSuccessParsed(FAQPhoneBean FAQPhoneBean) {
				// A null response leaves the previous hotline value in place.
				if (FAQPhoneBean != null) {
					servicePhone = FAQPhoneBean.content;
				}
			}
		});
	}


	// 刷新列表
	private void refreshList() {
		if (faqList.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText("暂无数据哦~");
		} else {
			emptyView.setVisibility(View.GONE);
		}
		// The adapter is created once over faqList; later calls only notify it, which also rebinds
		// rows after a group is expanded or collapsed.
		if (adapter == null) {
			adapter = new FaqAdapter(this, faqList, R.layout.item_faq);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}


	// 显示对话框
	private void showCallConfirmDialog() {
		// Reuses headerView, so the dialog is built only once.
		if (callDialog == null){
			callDialog = AlertDialogUtil.createBuilder(this)
					.setView(headerView)
					.setCancelable(true)
					.create();
		}
		callDialog.show();
		Window window = callDialog.getWindow();
		if (null != window) {
			Display display = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams params = window.getAttributes();
			// The dialog takes three quarters of the display width; for example, 1080 px gives 810
			// px.
			params.width = (int) (display.getWidth() * 0.75);
			window.setAttributes(params);
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}
	}

	/**
	 * Builds a new full-width, bottom-aligned dialog each time a question is tapped.
	 */
	private void showFaqDetail(final FAQBean.ChildFAQBean item) {


		View dialogView = View.inflate(this, R.layout.dialog_faq_details, null);
		ImageView closeBtn = (ImageView) dialogView.findViewById(R.id.close_btn);
		TextView titleTv = (TextView) dialogView.findViewById(R.id.faq_title_tv);
		TextView contentTv = (TextView) dialogView.findViewById(R.id.faq_content_tv);
		TextView callTv = (TextView) dialogView.findViewById(R.id.call_tv);
		TextView callNumberTv = (TextView) dialogView.findViewById(R.id.call_number_tv);
		titleTv.setText(item.title);
		contentTv.setText(item.content);
		callNumberTv.setText(servicePhone);
		final AlertDialog dialog = AlertDialogUtil.createBuilder(FAQActivity.this).setView(dialogView).setCancelable(true).create();
		dialog.show();

		// 获取对话框所在的窗体
		Window dialogWindow = dialog.getWindow();
		if (null != dialogWindow) {
			// 获得窗体的屏幕
			Display display = getWindowManager().getDefaultDisplay();
			// 获取窗体当前的布局参数
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			// 宽度占满屏幕，底部对齐
			params.width = display.getWidth();
			dialogWindow.setAttributes(params);
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		}

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		callTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fills the shared confirmation texts with the current hotline, then closes this
				// dialog before the confirmation opens.
				dialogTitleView.setText("客服电话");
				dialogMessageView.setText("确定拨打号码: " + servicePhone + " 吗?");
				cancelButton.setText("取消");
				confirmButton.setText("确定");
				dialog.dismiss();
				showCallConfirmDialog();
			}
		});
	}

	/**
	 * Binds one FAQ group per row. The expanded or collapsed flag is kept on the bean, not the
	 * view, so a recycled row shows the right state, and a tap toggles it and rebinds the whole
	 * list.
	 */
	private class FaqAdapter extends CommonAdapter<FAQBean> {

		public FaqAdapter(Context context, List<FAQBean> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final FAQBean item, int position) {
			LinearLayout topView = (LinearLayout) holder.findView(R.id.top_view);
			TextView titleTv = (TextView) holder.findView(R.id.faq_title_tv);
			ImageView arrowIv = (ImageView) holder.findView(R.id.faq_arrow_iv);
			ScrollGridView scrollGridView = (ScrollGridView) holder.findView(R.id.faq_grid_view);
			titleTv.setText(item.title);
			if (item.isClose) {
				arrowIv.setImageResource(R.drawable.icon_arrow_down);
				scrollGridView.setVisibility(View.GONE);
			} else {
				arrowIv.setImageResource(R.drawable.icon_arrow_up);
				scrollGridView.setVisibility(View.VISIBLE);
			}
			topView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.isClose = !item.isClose;
					refreshList();
				}
			});
			if (item.faq != null) {
				// Each bind installs a fresh grid adapter over this group's questions; the inner
				// item parameter shadows the group.
				scrollGridView.setAdapter(new CommonAdapter<FAQBean.ChildFAQBean>(FAQActivity.this, item.faq, R.layout.item_faq_grid) {
					@Override
					public void convert(ViewHolder holder, FAQBean.ChildFAQBean item, int position) {
						TextView faqTv = (TextView) holder.findView(R.id.faq_content_tv);
						faqTv.setText(item.title);
					}
				});
				scrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The grid position indexes the same item.faq list the grid adapter was
						// built from.
						showFaqDetail(item.faq.get(position));
					}
				});
			}
		}
	}
}

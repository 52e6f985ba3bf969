/*
 * Shows the player's payment history one page at a time in a list, with buttons to step back and
 * forward and a dialog to jump to a typed page number. PayManager's config supplies the record
 * list, which caches pages by number and tracks the current one. A page already held is shown at
 * once. A missing page is loaded by a PageFetchTask, which stores it into the same list. The
 * shared fields previousPage and the loading flag let a failed fetch return to the page that was
 * showing and stop a second request while one is running. The list and the page count are saved
 * and restored across instance-state changes.
 */
package com.evdavan.pay.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.annotation.ConfigKey;
import com.evdavan.pay.api.OrderService;
import com.evdavan.pay.bean.BaseResult;
import com.evdavan.pay.bean.PayRecord;
import com.evdavan.pay.bean.PayRecordList;
import com.evdavan.pay.util.DensityUtils;
import com.evdavan.pay.util.Logger;
import com.evdavan.pay.util.NetworkHelper;
import com.evdavan.pay.util.ToastUtil;
import com.evdavan.pay.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PayRecordFragment extends BaseFragment {

	/**
	 * These view fields are never assigned in this class. They are filled by the
	 * ViewInjector.inject call in createContentView, matched by the ConfigKey id names, so they
	 * are null before that call.
	 */
	@ConfigKey(key = "payrecord", label = "id")
	private ListView recordList;

	@ConfigKey(key = "last_page_layout", label = "id")
	private View lastPageLayout;

	@ConfigKey(key = "next_page_layout", label = "id")
	private View nextPageLayout;

	@ConfigKey(key = "select_page_layout", label = "id")
	private View selectPageLayout;

	@ConfigKey(key = "select_page_view", label = "id")
	private TextView pageText;

	/**
	 * Holds every page fetched so far and the current page number. Null means there is no history,
	 * and the adapter then shows no rows.
	 */
	PayRecordList records;
	/**
	 * Number of pages at ten records per page. It stays 0 when there are no records or no list.
	 */
	int pageCount;
	/**
	 * The page shown before a move began. handleResult goes back to it if the fetch fails or
	 * brings back no rows.
	 */
	int previousPage;
	int targetPage;
	/**
	 * True from the moment a PageFetchTask is built until it ends. The paging buttons show a toast
	 * instead of starting another request.
	 */
	boolean loading;

	RecordAdapter adapter;

	/**
	 * Scrolls back to the first row so a newly shown page starts at its top.
	 */
	final void refreshList() {
		adapter.notifyDataSetChanged();
		recordList.setSelection(0);
	}

	/**
	 * Example: on page 1 of 3 the text is "1/3", back is disabled and next is enabled. On page 3
	 * of 3 only back is enabled. With no list it shows "0/pageCount" and both buttons are off.
	 */
	final void updatePageButtons() {
		if (records == null) {
			pageText.setText("0/" + pageCount);
			lastPageLayout.setEnabled(false);
			nextPageLayout.setEnabled(false);
		} else {
			pageText.setText(records.getCurrentPage() + "/" + pageCount);
			if (records.getCurrentPage() > 1) {
				lastPageLayout.setEnabled(true);
			} else {
				lastPageLayout.setEnabled(false);
			}

			if (records.getCurrentPage() < pageCount) {
				nextPageLayout.setEnabled(true);
			} else {
				nextPageLayout.setEnabled(false);
			}
		}
	}

	/**
	 * The argument is ignored. The title bar is always shown, with the back button reused as a
	 * grey caption.
	 */
	@Override
	protected final void setTitleVisible(boolean visible) {
		super.setTitleVisible(true);
		backButton.setText("交易记录查询");
		backButton.setTextColor(Color.parseColor("#929292"));
	}

	@Override
	protected final void onInit() {

		// Always starts at page 1, whatever page was current before.
		records = PayManager.ensureConfig().getPayRecordList();
		if (records != null) {
			records.setCurrentPage(1);
			// Ceiling division. For 25 records, (25 - 1) / 10 + 1 = 3 pages. For 10 records, 9 /
			// 10 + 1 = 1 page.
			if (records.getCount() > 0) {
				// ten records per page
				pageCount = (records.getCount() - 1) / 10 + 1;
			} else {
				pageCount = 0;
			}
		}

		super.allowContentRebuild();
	}

	@Override
	protected final View createContentView() {
		View contentView = activity.getLayoutInflater().inflate(
				getLayoutId("pay_record"), null);
		ViewInjector.inject(this, contentView);

		adapter = new RecordAdapter();
		recordList.setAdapter(adapter);

		// Back and next share one flow. If the target page is already cached, it is shown at once.
		// Otherwise it is fetched, and the page only changes once the result arrives.
		lastPageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loading) {
					ToastUtil.show(context, "正在请求数据，请稍候...");
					return;
				}
				previousPage = records.getCurrentPage();
				targetPage = records.getCurrentPage() - 1;
				if (records.getPagePayRecord(targetPage) != null) {
					records.setCurrentPage(targetPage);
					refreshList();
					updatePageButtons();
				} else {
					// With no network the click does nothing and shows no message, unlike the
					// page-select dialog.
					if (NetworkHelper.getInstance(context)
							.isNetworkAvailable()) {
						new PageFetchTask(targetPage).execute();
					}
				}
			}
		});

		nextPageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loading) {
					ToastUtil.show(context, "正在请求数据，请稍候...");
					return;
				}
				previousPage = records.getCurrentPage();
				targetPage = records.getCurrentPage() + 1;

				if (records.getPagePayRecord(targetPage) != null) {
					records.setCurrentPage(targetPage);
					refreshList();
					updatePageButtons();
				} else {
					if (NetworkHelper.getInstance(context)
							.isNetworkAvailable()) {
						new PageFetchTask(targetPage).execute();
					}
				}
			}
		});

		selectPageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new dialog is built on each click, so its input always starts empty.
				final Dialog dialog = new Dialog(context,
						getStyleId("PayDialog"));
				View dialogView = activity.getLayoutInflater().inflate(
						getLayoutId("pay_dialog_page_select"), null);
				final PageSelectViews select = new PageSelectViews();
				ViewInjector.inject(select, dialogView);
				dialog.setContentView(dialogView);
				dialog.setCanceledOnTouchOutside(false);
				Window mindowWindow = dialog.getWindow();
				WindowManager.LayoutParams params = mindowWindow.getAttributes();
				// Converts 300 dp to pixels so the dialog keeps the same physical width on any
				// screen density.
				params.width = DensityUtils.dip2px(context, 300);
				mindowWindow.setAttributes(params);

				select.confirmButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						inputMethodManager.hideSoftInputFromWindow(dialog
								.getWindow().getDecorView().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						// Stored before parsing so a failed fetch can still restore the current
						// page. It falls back to 0 when there is no list.
						previousPage = records == null ? 0 : records.getCurrentPage();
						try {

							int targetPage = Integer.parseInt(select.pageInput
									.getText().toString().trim());
							// Accepts only 1..pageCount. With 3 pages, "3" is accepted, and "0" or
							// "4" shows the wrong-page toast. The dialog stays open on a bad entry
							// so the user can correct it.
							if (targetPage > 0 && targetPage <= pageCount) {
								dialog.dismiss();
								// Unlike the paging buttons, this path calls notifyDataSetChanged
								// directly and does not scroll the list back to the top.
								if (records.getPagePayRecord(targetPage) != null) {
									records.setCurrentPage(targetPage);
									adapter.notifyDataSetChanged();
									updatePageButtons();
								} else {
									// A network type of -1 means no connection here, so the user
									// gets a toast instead of a silent no-op.
									if (NetworkHelper.getInstance(context)
											.getNetworkType() == -1) {
										ToastUtil.show(context, "请检查网络连接！");
									} else {
										new PageFetchTask(targetPage).execute();
									}
								}
							} else {
								ToastUtil.show(context, "请输入正确的页数！");
							}
						} catch (NumberFormatException e) {
							Logger.error("PayRecordFragment", "e = " + e);
							ToastUtil.show(context, "请输入数字！");
						}
					}
				});

				select.cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						inputMethodManager.hideSoftInputFromWindow(dialog
								.getWindow().getDecorView().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

		updatePageButtons();

		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the list and page count saved by onSaveInstanceState under the same two keys.
		if (savedInstanceState != null) {
			records = (PayRecordList) savedInstanceState
					.getSerializable("STATE_LIST");
			pageCount = savedInstanceState.getInt("STATE_LIST_COUNT");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("STATE_LIST", records);
		outState.putInt("STATE_LIST_COUNT", pageCount);
	}

	final class PageSelectViews {
		@ConfigKey(key = "page_num", label = "id")
		EditText pageInput;

		@ConfigKey(key = "confirm", label = "id")
		private TextView confirmButton;

		@ConfigKey(key = "cancel", label = "id")
		private TextView cancelButton;
	}

	/**
	 * Fetches one page of records by number. The outcome is handled in handleResult, which both
	 * onSuccess and onComplete call.
	 */
	final class PageFetchTask extends BaseResultAsyncTask {

		private int requestedPage;

		public PageFetchTask(int requestedPage) {
			super(context, "", false);
			// The loading flag is raised as soon as the task is built, before execute(). Both
			// paging buttons check it and refuse a second request until the task has ended.
			loading = true;
			this.requestedPage = requestedPage;
		}

		@Override
		protected final void onPostExecute(Object result) {
			// A null result (no reply) reaches neither onSuccess nor onComplete.
			loading = false;
			super.onPostExecute(result);
		}

		@Override
		protected final void onSuccess(BaseResult<?> result) {
			handleResult(result);
		}

		@Override
		protected final void onComplete(BaseResult<?> result) {
			handleResult(result);
		}

		/**
		 * A non-empty list becomes the new current page. A null or empty list counts as a failure.
		 */
		private void handleResult(BaseResult<?> result) {
			if (result.getResult() != null) {
				ArrayList<PayRecord> response = (ArrayList) result.getResult();
				if (!response.isEmpty()) {
					// The current page must be set before setCurrentPagePayRecord so the rows are
					// stored under the requested page number.
					records.setCurrentPage(requestedPage);
					records.setCurrentPagePayRecord(response);
					refreshList();
					updatePageButtons();
					loading = false;

					return;
				}
			}

			// Reverts to the page that was showing when the request began, so the page label and
			// buttons match what is on screen.
			records.setCurrentPage(previousPage);
			if (result.getCode() == 0) {
				showErrorMessage(result);
			}

			updatePageButtons();
			loading = false;
		}

		@Override
		protected final void showErrorMessage(BaseResult<?> result) {
			ToastUtil.show(context, "请求失败，请稍后重试！");
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			OrderService service = new OrderService(context);
			return service.getPayRecords(requestedPage);
		}
	}

	final class RecordAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			// Rows come only from the current page, so a page has at most ten rows.
			return records == null ? 0 : records.getCurrentPagePayRecord()
					.size();
		}

		@Override
		public final Object getItem(int position) {
			return records.getCurrentPagePayRecord().get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View contentView,
				ViewGroup parent) {

			RecordAdapter.ItemViewHolder holder = null;
			// Reuses a row view only if it carries a holder tag. Otherwise it inflates a new row
			// and injects its views.
			if (contentView == null || contentView.getTag() == null) {
				holder = new RecordAdapter.ItemViewHolder();
				contentView = LayoutInflater.from(context).inflate(
						getResourceId("pay_item_payrecord", "layout"), null);
				ViewInjector.inject(holder, contentView);
				contentView.setTag(holder);
			} else {
				holder = (ItemViewHolder) contentView.getTag();
			}

			PayRecord record = (PayRecord) records.getCurrentPagePayRecord().get(position);
			holder.orderNoText.setText(String.format("订单编号：%s",
					record.getOrderNo()));
			holder.makeTimeText.setText(String.format("生成时间：%s",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
							record.getMakeOrderTime()))));
			// Prices are in hundredths. For example, 1999 is divided by 100 and shown bold as
			// "19.99".
			holder.priceText.setText(Html.fromHtml("消费金额："
					+ String.format("<b><font color = '#242424'>%.2f</font></b>",
							(record.getPrice() / (double) 100))));

			// Uses the pay time first, then the callback time if it is set. If neither is above 0,
			// the placeholder text stays.
			String paymentTime = "无";
			if (record.getPayTime() > 0) {
				paymentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(record.getPayTime()));
			} else if (record.getCallbackTime() > 0) {
				paymentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(record.getCallbackTime()));
			}
			holder.paymentTimeText.setText(String.format("支付时间：%s",
					paymentTime));
			// Rows are recycled, so the extra line is hidden first and shown only by the
			// prepaid-card branch below.
			holder.extraLayout.setVisibility(View.GONE);
			if (record.getPayStatus() > 0) {
				holder.payTypeText.setVisibility(View.VISIBLE);
				String payType = "";
				// Only codes 6, 1 and 701-703 get a label. Any other code leaves the pay-type text
				// empty after the prefix.
				switch (record.getPayType()) {
				case 6:
					payType = "支付宝";
					break;

				case 1:
					payType = "账户余额";
					break;

				// prepaid card types
				case 701:
				case 702:
				case 703:
					// A note appears when the real amount differs from the price. For example, a
					// real amount of 1200 on a price of 1000 gives an extra of 200, shown as
					// "2.00".
					if (record.getRealAmount() != record.getPrice()) {
						holder.extraLayout.setVisibility(View.VISIBLE);
						int extra = 0;
						if (record.getRealAmount() < record.getPrice()) {
							extra = record.getRealAmount();		
						} else if (record.getRealAmount() > record.getPrice()) {
							extra = record.getRealAmount() - record.getPrice();
						}
						
						holder.extraText.setText(Html
								.fromHtml("充值卡剩余"
										+ String.format(
												"<b><font color = '#242424'>%.2f</font></b>",
												(extra / (double) 100))
										+ "，已自动转入星辰币！"));
					} else {
						holder.extraLayout.setVisibility(View.GONE);
					}
					payType = "充值卡";
					break;

				default:
					break;
				}
				holder.payTypeText.setText(String.format("支付方式：%s", payType));
			} else {
				holder.payTypeText.setText("支付方式：");
			}

			// Status 2 replaces the game name with a fixed consumption-type label.
			if (record.getPayStatus() == 2) {
				holder.gameNameText.setText("消费类型：星辰币充值");
			} else {
				holder.gameNameText.setText("消费游戏：" + record.getGameName());
			}
			// Statuses 0, 3 and any unlisted value share the unpaid text and icon. For status 1,
			// the charge status chooses between completed and pending. Status 2 always shows
			// completed.
			switch (record.getPayStatus()) {

			case 0:
			case 3:
				holder.payStatusText.setText("订单未支付");
				holder.payStatusText.setCompoundDrawablesWithIntrinsicBounds(
						getDrawableId("pay_status_not_pay"), 0, 0, 0);
				break;

			case 1:
				if (record.getChargeStatus() == 1) {
					holder.payStatusText.setText("交易已完成");
					holder.payStatusText.setCompoundDrawablesWithIntrinsicBounds(
							getDrawableId("pay_status_payed"), 0, 0, 0);
				} else {
					holder.payStatusText.setText("交易待处理");
					holder.payStatusText.setCompoundDrawablesWithIntrinsicBounds(
							getDrawableId("pay_status_remain"), 0, 0, 0);
				}
				break;

			case 2:
				holder.payStatusText.setText("交易已完成");
				holder.payStatusText.setCompoundDrawablesWithIntrinsicBounds(
						getDrawableId("pay_status_payed"), 0, 0, 0);
				break;

			default:
				holder.payStatusText.setText("订单未支付");
				holder.payStatusText.setCompoundDrawablesWithIntrinsicBounds(
						getDrawableId("pay_status_not_pay"), 0, 0, 0);
				break;
			}

			return contentView;
		}

		private final class ItemViewHolder {
			@ConfigKey(key = "order_num", label = "id")
			private TextView orderNoText;

			@ConfigKey(key = "make_order_time", label = "id")
			private TextView makeTimeText;

			@ConfigKey(key = "payment_time", label = "id")
			private TextView paymentTimeText;

			@ConfigKey(key = "order_price", label = "id")
			private TextView priceText;

			@ConfigKey(key = "pay_which_game", label = "id")
			private TextView gameNameText;

			@ConfigKey(key = "pay_type", label = "id")
			private TextView payTypeText;

			@ConfigKey(key = "pay_extra_layout", label = "id")
			private View extraLayout;

			@ConfigKey(key = "pay_extra", label = "id")
			private TextView extraText;

			@ConfigKey(key = "pay_status", label = "id")
			private TextView payStatusText;

		}
	}
}

/*
 * Shows the gift page in a web view and watches navigation for a redirect to the home page. That
 * redirect's query carries an error code and message, which become a toast and, for code 0, close
 * the fragment. Leaving with the back key first shows a dialog whose checkbox writes a per-user
 * flag to LocalDataManager, and GiftGetManager reads that flag before fetching the page again.
 * JavaScript alert and confirm calls are answered with native dialogs. onInitData must store the
 * URL from the arguments before initWebView loads it.
 */
package com.evdavan.sdk.ui.cooperation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evdavan.sdk.LocalDataManager;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BaseResult;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.BaseWebViewFragment;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.net.URLDecoder;

public class UnicomTrafficFragment extends BaseWebViewFragment
{
  private String giftGetUrl;
  private Dialog dialog;
  private DialogViews dialogViews;

  @Override
  protected final void initWebView()
  {
    this.webView.setWebViewClient(new InterceptWebViewClient(){
      @Override
      public final boolean urlIntercept(WebView view, String url)
      {
        Logger.debug("BaseWebViewFragment", "urlIntercept: " + url);
        return handleUrl(view, url);
      }
    });
    this.webView.setWebChromeClient(new AlertWebChromeClient());
    // Cookies are cleared before loading, so the page starts without cookies from earlier pages.
    CookieManager.getInstance().removeAllCookie();
    this.webView.loadUrl(this.giftGetUrl);
  }

  // Reads the "error" and "message" query parameters when the page redirects to the home page.
  final boolean handleUrl(WebView view, String url)
  {
    boolean handled = false;
    if (url.contains("/m/home"))
    {
      BaseResult result = new BaseResult();
      try
      {
        String decodedUrl = URLDecoder.decode(url);
        // Takes everything after the first "?". When there is none, indexOf gives -1 and the whole
        // URL is split. For "x/m/home?error=0&message=ok" this yields "error=0" and "message=ok".
        String[] params = decodedUrl.substring(1 + decodedUrl.indexOf("?")).split("\\&");
        if ((params != null) && (params.length > 0))
        {
          int count = params.length;
          for (int i = 0; i < count; i++)
          {
            String param = params[i];
            // A non-numeric value throws NumberFormatException, which is caught below and ends the
            // loop, so later parameters are not read.
            if (param.contains("error="))
              result.setCode(Integer.parseInt(param.substring(1 + param.indexOf("="))));
            if (param.contains("message="))
              result.setMsg(param.substring(1 + param.indexOf("=")));
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // Runs even when parsing failed, so the home page never loads inside this view and the toast
      // shows whatever message was read.
      view.stopLoading();
      ToastUtil.show(this.mContext, result.getMsg());
      // Any nonzero code keeps the fragment open on the current page.
      if (result.getCode() == 0)
        finishSelf();
      // Returning true tells the interceptor that this URL was consumed.
      handled = true;
    }
    return handled;
  }

  @Override
  public void goBack()
  {
    // Wrapped so that the dialog's confirm button can reach the base class goBack from inside an
    // anonymous class.
    final View.OnClickListener backAction = new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        UnicomTrafficFragment.super.goBack();
      }
    };
    Account account = this.mCorePlatform.getCurrentAccount(this.mContext);
    // Without an account no dialog is shown and the fragment just finishes.
    if (account == null)
    {
      finishSelf();
    }
    else
    {
      final int userId = account.getUserId();
      // The dialog and its views are built once and reused on later back presses. The listeners
      // keep the userId of the account seen when it was first built.
      if (this.dialog == null)
      {
        this.dialogViews = new DialogViews();
        View contentView = LayoutInflater.from(this.mContext).inflate(ResourceHelper.getResourceId(this.mContext, "lib_dialog_guangxi_unicom", "layout"), null);
        ViewInjector.inject(this.dialogViews, contentView);
        final Dialog dialog = new Dialog(this.mContext, ResourceHelper.getResourceId(this.mContext, "LibLoadingDialog", "style"));
        // Not cancelable, so only the two buttons can close it.
        dialog.setCancelable(false);
        dialog.setContentView(contentView);
        this.dialogViews.positiveButton.setOnClickListener(new View.OnClickListener(){
          @Override
          public final void onClick(View view)
          {
            // Confirm runs the base goBack first, then dismisses the dialog.
            backAction.onClick(view);
            dialog.dismiss();
          }
        });
        this.dialogViews.negativeButton.setOnClickListener(new View.OnClickListener(){
          @Override
          public final void onClick(View view)
          {
            dialog.dismiss();
          }
        });
        // A checked box stores that the alert should no longer be shown for this user.
        this.dialogViews.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
          @Override
          public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
          {
            if (isChecked)
              LocalDataManager.getInstance().setGuangxiUnicomAlertState(UnicomTrafficFragment.this.mContext, userId, false);
            else
              LocalDataManager.getInstance().setGuangxiUnicomAlertState(UnicomTrafficFragment.this.mContext, userId, true);
          }
        });
        this.dialog = dialog;
      }
      // Syncs the checkbox with the stored state before showing, so a stored true shows unchecked.
      // setChecked fires the listener, which writes the same value back.
      if (LocalDataManager.getInstance().getGuangxiUnicomAlertState(this.mContext, userId))
        this.dialogViews.checkBox.setChecked(false);
      else
        this.dialogViews.checkBox.setChecked(true);
      this.dialog.show();
    }
  }

  @Override
  public void onBackPressed()
  {
    goBack();
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Dismissing here keeps a dialog that is still showing from outliving the fragment's view.
    if ((this.dialog != null) && (this.dialog.isShowing()))
      this.dialog.dismiss();
  }

  @Override
  protected void onInitData()
  {
    super.onInitData();
    // Without arguments, giftGetUrl stays null.
    if (getArguments() != null)
      this.giftGetUrl = getArguments().getString("giftGetUrl");
  }


  /**
   * ViewInjector fills these fields from the layout ids named in the annotations.
   */
  private final class DialogViews
  {
    @ResourceId(name="checkBox", type="id")
    private CheckBox checkBox;
    @ResourceId(name="negativeButton", type="id")
    private Button negativeButton;
    @ResourceId(name="positiveButton", type="id")
    private Button positiveButton;

    private DialogViews()
    {
    }
  }

  private final class AlertWebChromeClient extends WebChromeClient
  {
    private AlertWebChromeClient()
    {
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
      // Shown natively, and result.confirm is called at once, so the page's script does not wait
      // for the dialog to close.
      AlertDialog.Builder builder = new AlertDialog.Builder(UnicomTrafficFragment.this.mContext);
      builder.setMessage(message).setPositiveButton("确定", null);
      builder.create().show();
      result.confirm();
      return true;
    }

    /**
     * The page gets confirm or cancel only when one of the two buttons is pressed. Returning true
     * tells the WebView that the dialog is handled here.
     */
    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult jsResult)
    {
      final JsResult result = jsResult;
      new AlertDialog.Builder(UnicomTrafficFragment.this.mContext).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
          result.confirm();
        }
      }).setNegativeButton("取消", new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
          result.cancel();
        }
      }).create().show();
      return true;
    }
  }
}

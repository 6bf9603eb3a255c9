/*
 * Presents the customer-service menu: manuals, video reference, feedback, a scan-ready flow and a
 * contact entry. Each document item follows one path. It shows the loading dialog, stores a title
 * in manualTitle and asks ServiceRequester for a URL with the user's id and a fixed code. The
 * answer comes back through the FaqView callbacks, which dismiss the dialog and then open the URL
 * either in an external viewer or in WebPublicActivity under the stored title. The contact item
 * opens a bottom popup with phone, chat and cancel options when MainApplication.serviceUrl is set,
 * and goes straight to the hotline dialog when it is not.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.activity.esp.P42ScanReadyActivity;
import com.calvetor.ciaowarm.widget.LoadingDialog;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import views.FaqView;

import presenter.ServiceRequester;

import y4.PopupHelper;

public class CustomerServiceActivity extends MyAppCompatActivity implements FaqView {

    /**
     * Clickable rows bound in onCreate. Each one either starts another activity or triggers a URL
     * request.
     */
    private View spriteManualItem,
            boilerManualItem, boilerManual2Item, boilerManual3Item,boilerManual4Item,
            boilerManual5Item,
            subRoomSysItem,
            videoReferenceItem,
            servicePhoneItem,
            feedbackItem,
            starLinkAssistantItem;

    private TextView boilerManualText;

    private ServiceRequester serviceRequester;

    /**
     * Written just before every URL request and read only in onUrlReceived. If two requests
     * overlap, whichever URL arrives is shown under the title of the last tap.
     */
    private String manualTitle;
    private LoadingDialog loadingDialog;

    @Override
    public int mainLayoutId() {
        return R.layout.activity_customer_service;
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false,
                true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_service_my_service));
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onMiddleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        spriteManualItem = findViewById(R.id.itemCiaowarmSpriteManual);
        boilerManualItem = findViewById(R.id.itemBoilerManual);
        boilerManual2Item = findViewById(R.id.itemBoilerManual2);
        boilerManual3Item = findViewById(R.id.itemBoilerManual3);
        boilerManual4Item = findViewById(R.id.itemBoilerManual4);
        boilerManual5Item = findViewById(R.id.itemBoilerManual5);
        servicePhoneItem = findViewById(R.id.itemServicePhone);
        subRoomSysItem = findViewById(R.id.itemSubRoomSys);
        videoReferenceItem = findViewById(R.id.itemVideoReference);
        feedbackItem = findViewById(R.id.itemFeedBack);
        starLinkAssistantItem = findViewById(R.id.itemStarLinkAssistant);

        boilerManualText = findViewById(R.id.tvBoilerManual);

        // The requester is given this activity, which implements FaqView's onUrlReceived and
        // onRequestDone. Those two methods are where the loading dialog shown by each request is
        // dismissed.
        serviceRequester = new ServiceRequester(this);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.settings_service_loading));

        // The dialog is shown before the request so it covers the wait; the title must be set
        // before the call so it is in place when the URL returns. The first two manual rows share
        // the generic title and differ only in the code sent.
        boilerManualItem.setOnClickListener(view -> {
            loadingDialog.show();
            manualTitle = getString(R.string.settings_service_boiler_manual);
            serviceRequester.requestUrl(
                   MainApplication.getInstance().getUser().getId()
                    , "0012");
        });

        boilerManual2Item.setOnClickListener(view -> {
            loadingDialog.show();
            manualTitle = getString(R.string.settings_service_boiler_manual);
            serviceRequester.requestUrl(
                    MainApplication.getInstance().getUser().getId()
                    , "0013");
        });

        // The remaining rows delegate to private methods that repeat the same show, set-title and
        // request steps with their own title and code.
        boilerManual3Item.setOnClickListener(view -> {
            requestBoilerManualLl1(view);
        });

        boilerManual4Item.setOnClickListener(view -> {
            requestBoilerManualL1(view);});

        boilerManual5Item.setOnClickListener(view -> {
            requestBoilerManual5(view);});

        subRoomSysItem.setOnClickListener(view -> {
            requestMultiroomManual(view);});

        spriteManualItem.setOnClickListener(view -> {
            requestSpriteManual(view);});

        videoReferenceItem.setOnClickListener(view -> {
            requestVideoReference(view);});

        feedbackItem.setOnClickListener(view -> {
            openFeedback(view);});

        servicePhoneItem.setOnClickListener(view -> {
            onServicePhoneClick(view);});

        starLinkAssistantItem.setOnClickListener(view -> {
            openScanReady(view);});
    }

    private void openScanReady(View view){
        Intent intent = new Intent();
        intent.setClass(this, P42ScanReadyActivity.class);
        startActivity(intent);
    }

    private void requestBoilerManualLl1(View view){
        loadingDialog.show();
        manualTitle = getString(R.string.settings_service_boiler_manual_LL1GBQXX);
        serviceRequester.requestUrl(
                MainApplication.getInstance().getUser().getId()
                ,"0001");
    }
    private void requestBoilerManualL1(View view){
        loadingDialog.show();
        manualTitle = getString(R.string.settings_service_boiler_manual_L1PXX);
        serviceRequester.requestUrl(
                MainApplication.getInstance().getUser().getId()
                ,"0003");
    }

    /**
     * Uses the same generic manual title as the first two rows, so only the code tells these three
     * requests apart.
     */
    private void requestBoilerManual5(View view){
        loadingDialog.show();
        manualTitle = getString(R.string.settings_service_boiler_manual);
        serviceRequester.requestUrl(
                MainApplication.getInstance().getUser().getId()
                ,"0014");
    }


    private void requestSpriteManual(View view){
        loadingDialog.show();
        manualTitle = getString(R.string.settings_service_ciaowarm_sprite_manual);
        serviceRequester.requestUrl(
                MainApplication.getInstance().getUser().getId()
                ,"0002");
    }

    private void requestVideoReference(View view){
        loadingDialog.show();
        manualTitle = getString(R.string.settings_service_video_reference);
        serviceRequester.requestUrl(
                MainApplication.getInstance().getUser().getId()
                ,"0004");
    }

    private void requestMultiroomManual(View view){
        loadingDialog.show();
        manualTitle = getString(R.string.settings_service_multiroom_sys_manual);
        serviceRequester.requestUrl(
                MainApplication.getInstance().getUser().getId()
                ,"0005");
    }

    private void openFeedback(View view){
        Intent intent  = new Intent();
        intent.setClass(this, FeedbackActivity.class);
        startActivity(intent);
    }

    private void onServicePhoneClick(View view) {
        showContactPopup();
    }

    /**
     * An empty or null serviceUrl skips the popup entirely, because the chat option would need
     * that URL to build its request.
     */
    private void showContactPopup() {
        String callSvc = MainApplication.serviceUrl;
        if (null == callSvc || callSvc.isEmpty()) {
            showServiceHotlineDialog();
            return;
        }

        // Inflated with no parent, so the popup's size comes from the PopupWindow constructor:
        // full width and content height.
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_contact, null);

        PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);
        PopupHelper.prepare(this);
        // The shade turned on here is turned off only in onPopupDismissed. Whether the popup
        // closes through cancel, the phone option or the system, the shade is cleared.
        setShade(true);

        popupWindow.setAnimationStyle(R.style.mPopWindowAnim);
        // The vShade view serves only as the window anchor. Gravity.BOTTOM with zero offsets
        // places the popup flush against the bottom edge.
        popupWindow.showAtLocation((View) findViewById(R.id.vShade),
                Gravity.BOTTOM,
                0,
                0);
        popupWindow.setOnDismissListener(this::onPopupDismissed);

        TextView phoneText = view.findViewById(R.id.tvServicePhone);
        TextView robotText = view.findViewById(R.id.tvRobot);
        TextView cancelText = view.findViewById(R.id.tvCancel);

        // Phone and cancel dismiss the popup; the chat option leaves it open while the chat
        // request is sent.
        phoneText.setOnClickListener(v -> callServiceNumber(popupWindow, v));
        robotText.setOnClickListener(v -> openWechatService(v));
        cancelText.setOnClickListener(v -> dismissPopup(popupWindow, v));
    }

    private void onPopupDismissed() {
        System.out.println("popWindow消失");
        setShade(false);
    }

    private void callServiceNumber(PopupWindow popupWindow, View v) {
        showServiceHotlineDialog();
        popupWindow.dismiss();
    }

    /**
     * Sends nothing unless a chat API object exists and reports a supported API level of at least
     * the fixed minimum. Otherwise it only shows a toast asking the user to install the app first.
     */
    private void openWechatService(View v) {
        IWXAPI api = MainApplication.getInstance().getWxApi();
        if (api == null || api.getWXAppSupportAPI() < 671090490) {
            Toast.makeText(CustomerServiceActivity.this,
                    R.string.settings_service_install_wx_first, Toast.LENGTH_SHORT).show();
            return;
        }

        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = "YOUR_WECOM_CORP_ID";
        // The user id is appended unquoted inside a JSON scene_param, so an id of 57 adds
        // &scene_param={"user_id":57} to serviceUrl.
        req.url = MainApplication.serviceUrl+ "&scene_param={\"user_id\":" + MainApplication.getInstance().getUser().getId()+ "}";
        api.sendReq(req);
    }

    private static void dismissPopup(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    /**
     * The dialog title is the hotline number built from three joined parts, and the message comes
     * from a string resource. Cancel just closes the dialog.
     */
    private void showServiceHotlineDialog() {
        new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setTitle("400" + "-" + "555" + "-" + "0100")
                .setMessage(getString(R.string.settings_service_service_time))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without telephony the user gets a toast instead of a dial attempt.
                        // ACTION_DIAL only opens the dialer with the number filled in and places
                        // no call. The catch covers devices where starting the dialer throws, for
                        // example when no dialer app is installed.
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:4005550100"));
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(CustomerServiceActivity.this
                                        , getString(R.string.settings_service_call_service_number), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(CustomerServiceActivity.this
                                    , getString(R.string.settings_service_call_service_number), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();
    }

    @Override
    public void onUrlReceived(String url) {
        loadingDialog.dismiss();

        // The check is a case-sensitive suffix match, so a URL ending in .PDF or carrying a query
        // string after .pdf goes to WebPublicActivity instead of the external viewer.
        if(url.endsWith("pdf")){
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }else{
            // WebPublicActivity receives the URL and the title stored by the most recent tap under
            // the extras url and title.
            Intent intent = new Intent(this, WebPublicActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title",manualTitle);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestDone(int respCode, boolean isOk) {
        loadingDialog.dismiss();
    }
}

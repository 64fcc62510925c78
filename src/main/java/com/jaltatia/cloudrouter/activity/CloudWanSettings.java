/*
 * Shows and edits the router's WAN connection for DHCP, static or PPPoE. Start-up fetches WAN
 * status, then the WAN protocol, which sets protocolType. It then reaches loadWanStatus through
 * the handler, which fetches status again and calls updateViews. updateViews swaps one lazily
 * inflated view per type into typeContainer and fills its status rows from statusEntity and its
 * fields from protocolEntity. While resumed, a Timer posts refreshTask to the UI thread to poll
 * status for DHCP and PPPoE. The retryLimit, ipBusy and pppoeBusy fields shared with the PPPoE
 * callbacks decide when the connect and refresh controls come back.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.entity.CloudWanStatusEntity;
import com.jaltatia.cloudrouter.entity.RouteProtocolEntity;
import com.jaltatia.cloudrouter.entity.RouteProtocolStaticEntity;
import com.jaltatia.cloudrouter.entity.WirelessEntity;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.validator.DhcpGatewayValidator;
import com.jaltatia.cloudrouter.validator.LanIpAddrValidator;
import com.jaltatia.cloudrouter.validator.LanNetmaskValidator;
import com.jaltatia.cloudrouter.validator.PppoePasswordValidator;
import com.jaltatia.cloudrouter.validator.PppoeUsernameValidator;
import com.jaltatia.cloudrouter.validator.DhcpPriDnsValidator;
import com.jaltatia.cloudrouter.validator.DhcpSndDnsValidator;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.TPEditor;
import com.jaltatia.cloudrouter.widget.TextImageViewItem;
import com.jaltatia.cloudrouter.widget.TextViewItem;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import com.jaltatia.cloudrouter.util.AppUtil;

public class CloudWanSettings extends BaseActivity2
{
    ErrorTryAgain mErrorTryAgain;
    /**
     * Created in onResume and cancelled and nulled in onPause, onStop and onDestroy. A cancelled
     * java.util.Timer cannot schedule again, so each resume builds a new one.
     */
    Timer refreshTimer;
    WirelessEntity wirelessEntity;
    DoubleTextImageViewItem mWanboxType;
    /**
     * Selects which type view updateViews shows. It is null until the protocol has loaded, and
     * updateViews and the type item's click both return early while it is null.
     */
    ProtocolType protocolType;
    View dhcpView;
    private View staticView;
    View pppoeView;
    LinearLayout typeContainer;
    LoadingView loadingView;
    private LinearLayout rootLayout;
    TPEditor staticGatewayEditor;
    TPEditor staticIpEditor;
    TPEditor staticNetmaskEditor;
    TPEditor staticPriDnsEditor;
    TPEditor staticSndDnsEditor;
    /**
     * Protocol configuration from getWanProtocol. It is passed to the option screens and replaced
     * by what they return in onActivityResult.
     */
    RouteProtocolEntity protocolEntity;
    /**
     * Latest WAN status, written by loadWanStatus, onSetupFinished and refreshTask. Every
     * refresh*Status method reads it without a null check, so it must be set before any type view
     * is shown.
     */
    CloudWanStatusEntity statusEntity;
    /**
     * The type view now in typeContainer. setEditText and getEditText look up ids only inside it,
     * so it must be the matching view before they are called.
     */
    private View currentView;
    private TPEditor pppoeUsernameEditor;
    TPEditor pppoePasswordEditor;
    
    private final int modeAuto = 0;
    private final int modeDhcp = 1;
    private final int modeStatic = 2;
    private final int modePppoe = 3;
    private final int modeNone = 4;   
    /**
     * Guard flag for acquireIdle and releaseIdle; true means no guarded request is running.
     */
    private boolean idle = true;
    /**
     * Countdown of status polls used by refreshTask before it clears the busy flags. The PPPoE
     * callbacks reset it to 10.
     */
    int retryLimit = 10;
    
    /**
     * The request codes 1, 2 and 3 used by the three option launchers are matched in
     * onActivityResult, which stores the edited protocol entity each screen returns.
     */
    private void openDhcpOptions()
    {
        Intent intent = new Intent(this, CloudWanSettingsDhcpOptions.class);
        intent.putExtra("protocol", protocolEntity);
        startActivityForResult(intent, 1);
    }
    
    private void openStaticOptions()
    {
        Intent intent = new Intent(this, CloudWanSettingsStaticOptions.class);
        intent.putExtra("protocol", protocolEntity);
        startActivityForResult(intent, 2);
    }
    
    private void openPppoeOptions()
    {
        Intent intent = new Intent(this, CloudWanSettingsPppoeOptions.class);
        intent.putExtra("protocol", CloudWanSettings.this.protocolEntity);
        startActivityForResult(intent, 3);
    }
    
    /**
     * Click handler named by the layouts; it dispatches on the clicked view's id, and other ids do
     * nothing.
     */
    public void jumpAction(View view)
    {
        switch (view.getId())
        {
            case R.id.tiv_cloud_wan_settings_dhcp_option:
                openDhcpOptions();
                break;
            case R.id.tiv_cloud_wan_settings_static_option:
                openStaticOptions();
                break;
            case R.id.tiv_cloud_wan_settings_pppoe_option:
                openPppoeOptions();
                break;
            // The refresh-IP button goes through refreshIp, which reloads status whether or not the
            // call succeeds.
            case R.id.btn_cloud_wan_settings_refrsh_ip:
                refreshIp();
                break;
        }
    }
    
    /**
     * Static map from speed/duplex mode keys to their display labels, filled once when the class
     * loads.
     */
    public static Map<String, String> speedModeLabels = new HashMap<String, String>();
    static
    {
        speedModeLabels.put("auto", "自动协商");
        speedModeLabels.put("10F", "10M全双工");
        speedModeLabels.put("10H", "10M半双工");
        speedModeLabels.put("100F", "100M全双工");
        speedModeLabels.put("100H", "100M半双工");
        speedModeLabels.put("1000F", "1000M全双工");
    }
    
    /**
     * Atomic test-and-set: the first caller gets true and clears the flag, and later callers get
     * false until releaseIdle runs.
     */
    final synchronized boolean acquireIdle()
    {
        if (idle)
        {
            idle = false;
            return true;
        }
        return false;
    }
    
    final synchronized void releaseIdle()
    {
        idle = true;
    }
    
    @Override
    protected void onSetupContent()
    {
        inflateContent(R.layout.activity_cloud_wan_settings);
    }
    
    /**
     * Posts to the UI thread so it can be called from API callbacks.
     */
    final void showLoading()
    {
        runOnUiThread(new Runnable(){
            
            @Override
            public void run()
            {
                loadingView.setVisibility(View.VISIBLE);
            }
            
        });
    }
    
    /**
     * Shows the loading view unless a progress dialog exists, then refetches status. On success it
     * normalizes proto and redraws; on failure it shows the retry view in place of the loading
     * view.
     */
    final void loadWanStatus()
    {
        if (progressDialog == null)
        {
            runOnUiThread(new Runnable(){
                
                @Override
                public void run()
                {
                    showLoading();
                }
                
            });
        }
        FirmwareApi.getWanStatus(this, false, null, new ApiCallback()
        {
            
            @Override
            public void onFailure(RequestError error)
            {
                runOnUiThread(new Runnable(){
                    
                    @Override
                    public void run()
                    {
                        mErrorTryAgain.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                    
                });
            }
            
            @Override
            public void onSuccess(Object data)
            {
                statusEntity = (CloudWanStatusEntity)data;
                // A proto of null or "auto" becomes "none", so none of the refresh*Status checks
                // for "dhcp", "pppoe" or "static" match, and their option items stay disabled.
                if (statusEntity.proto == null || "auto".equals(statusEntity.proto))
                {
                    statusEntity.proto = "none";
                }
                updateViews();
            }
            
        });
    }        
   
    /**
     * Builds the link text. If phyStatus is not 1, the physical-down text is returned whatever the
     * other values are. With phyStatus 1, linkStatus 0 to 3 pick a text, and any other linkStatus
     * keeps the initial physical-up text. Example: (1, 0, 8) gives the link-down text followed by
     * "(" + the auth-error text + ")".
     */
    private String physStatusText(int phyStatus, int linkStatus, int errorCode)
    {
        String status = CommonUtils.getStringSafe(R.string.wan_phy_status_up);
        // Only link states 0 and 1 append an error suffix, and only for a nonzero code.
        if (phyStatus == 1)
        {
            if (linkStatus == 0)
            {
                status = CommonUtils.getStringSafe(R.string.wan_link_status_down);
                if (errorCode != 0)
                {
                    status += "(" + linkCodeText(errorCode) + ")";
                }
            }
            else if (linkStatus == 1)
            {
                status = CommonUtils.getStringSafe(R.string.wan_link_status_up);
                if (errorCode != 0)
                {
                    status += "(" + linkCodeText(errorCode) + ")";
                }
            }
            else if (linkStatus == 2)
            {
                status = CommonUtils.getStringSafe(R.string.wan_link_status_linking_up);
            }
            else if (linkStatus == 3)
            {
                status = CommonUtils.getStringSafe(R.string.wan_link_status_linking_down);
            }
        }
        else
        {
            status = CommonUtils.getStringSafe(R.string.wan_phy_status_down);
        }
        
        return status;
    }
    
    /**
     * Maps error codes 0 to 11 to their strings; any other code yields an empty string, so the
     * caller appends "()".
     */
    private String linkCodeText(int errorCode)
    {
        String text = "";
        switch (errorCode)
        {
            case 0:
                text = CommonUtils.getStringSafe(R.string.wan_link_code_normal);
                break;
            case 1:
                text = CommonUtils.getStringSafe(R.string.wan_link_code_manual);
                break;
            case 2:
                text = CommonUtils.getStringSafe(R.string.wan_link_code_unknown);
                break;
            case 3:
                text = CommonUtils.getStringSafe(R.string.wan_link_code_deny);
                break;
            case 4:
                text = CommonUtils.getStringSafe(R.string.wan_link_code_phydown);
                break;
            case 5:
                text = CommonUtils.getStringSafe(R.string.wan_link_code_noecho);
                break;
            case 6:
                text = CommonUtils.getStringSafe(R.string.wan_link_code_srvdown);
                break;
            case 7:
                text = CommonUtils.getStringSafe(R.string.wan_link_code_opt_unsupport);
                break;
            case 8:
                text = CommonUtils.getStringSafe(R.string.wan_link_code_auth_err);
                break;
            case 9:
                text = CommonUtils.getStringSafe(R.string.wan_link_code_auth_unsupport);
                break;
            case 10:
                text = CommonUtils.getStringSafe(R.string.wan_link_code_ip_conflict);
                break;
            case 11:
                text = CommonUtils.getStringSafe(R.string.wan_link_code_inet_err);
                break;
        }
        
        return text;
    }
    
    /**
     * Assumes the id is an EditText inside currentView; a missing id or another view type throws.
     */
    private void setEditText(int id, String content)
    {
        ((EditText)currentView.findViewById(id)).setText(content);
    }

    private void setItemText(View parent, int id, String content)
    {
        ((TextViewItem)parent.findViewById(id)).setRightText(content);
    }

    private String getEditText(int id)
    {
        return ((EditText)currentView.findViewById(id)).getText().toString();
    }
    
    /**
     * Picks the argument for checkProtocol from two module features: 2 when both are supported, 0
     * when only supportDhcp is, and 1 otherwise, which includes neither being supported. All three
     * branches report to checkCallback.
     */
    final void loadProtocolTypes()
    {
        boolean supportDhcp = MainApplication.getModuleSpec().supportFeature(8);
        boolean supportPppoe = MainApplication.getModuleSpec().supportFeature(9);

        if (supportDhcp && supportPppoe)
        {
            FirmwareApi.checkProtocol(CloudWanSettings.this, true, null, 2, checkCallback);
        }
        else if (supportDhcp)
        {
            FirmwareApi.checkProtocol(CloudWanSettings.this, true, null, 0, checkCallback);
        }
        else
        {
            FirmwareApi.checkProtocol(CloudWanSettings.this, true, null, 1, checkCallback);
        }
    }
    
    /**
     * Runs on the UI thread because it is called from network callbacks. The type views are
     * reused, so one instance must never have two parents.
     */
    final void updateViews()
    {
        runOnUiThread(new Runnable(){
            
            @Override
            public void run()
            {
                if (protocolType == null)
                {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // the type views are cached, so detach the previous one before adding again
                typeContainer.removeAllViews();
                switch (protocolType)
                {
                    case DHCP:
                        showDhcpView();
                        break;
                    case STATIC:
                        showStaticView();
                        break;
                    case PPPOE:
                        showPppoeView();
                        break;
                    default:
                        break;
                }
            }
            
        });
    }
    
    /**
     * Inflates and configures the DHCP view once and reuses it. In cloud login the refresh-IP
     * button starts disabled. refreshDhcpStatus still recomputes the button on every redraw and
     * keeps it disabled for cloud login.
     */
    final void showDhcpView()
    {
        mWanboxType.setRightText(R.string.wan_settings_dhcp);
        rootLayout.setBackgroundResource(R.color.color_type_10);
        if (dhcpView == null)
        {
            dhcpView = View.inflate(context, R.layout.activity_cloud_wan_settings_dhcp_flat, null);
            if (MainApplication.isCloudLogin())
            {
                dhcpView.findViewById(R.id.btn_cloud_wan_settings_refrsh_ip).setEnabled(false);
            }
        }
        // The save button is shown for DHCP and static and hidden for PPPoE.
        getRightButton().setVisibility(View.VISIBLE);
        currentView = dhcpView;                        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int top = (int)getResources().getDimension(R.dimen.item_margin_middle);
        params.setMargins(0, top, 0, 0);
        typeContainer.addView(currentView, params);
        refreshDhcpStatus();
    }
    
    /**
     * Inflates the static view once, attaching validators to the five address editors and
     * disabling them under cloud login. On each display it refills them from
     * protocolEntity.static_ip, which must be non-null. Any unsaved edits are overwritten.
     */
    final void showStaticView()
    {
        mWanboxType.setRightText(R.string.wan_settings_static);
        rootLayout.setBackgroundResource(R.color.white);
        if (staticView == null)
        {
            staticView = View.inflate(context, R.layout.activity_cloud_wan_settings_static_flat, null);
            staticGatewayEditor = (TPEditor)staticView.findViewById(R.id.et_cloud_wan_settings_static_gateway);
            staticGatewayEditor.setValidator(false, new DhcpGatewayValidator());
            staticIpEditor = (TPEditor)staticView.findViewById(R.id.et_cloud_wan_settings_static_ip);
            staticIpEditor.setValidator(false, new LanIpAddrValidator());
            staticNetmaskEditor = (TPEditor)staticView.findViewById(R.id.et_cloud_wan_settings_static_netmask);
            staticNetmaskEditor.setValidator(R.string.edit_error_netmask_not_valid, false, new LanNetmaskValidator());
            staticPriDnsEditor =(TPEditor)staticView.findViewById(R.id.et_cloud_wan_settings_static_pri_dns);
            staticPriDnsEditor.setValidator(false, new DhcpPriDnsValidator());
            staticSndDnsEditor =(TPEditor)staticView.findViewById(R.id.et_cloud_wan_settings_static_snd_dns);
            staticSndDnsEditor.setValidator(false,new DhcpSndDnsValidator());
            if (MainApplication.isCloudLogin())
            {
                ViewUtils.setEnabledRecursive(staticView.findViewById(R.id.layout_cloud_wan_settings_static_gateway), false);
                ViewUtils.setEnabledRecursive(staticView.findViewById(R.id.layout_cloud_wan_settings_static_ip), false);
                ViewUtils.setEnabledRecursive(staticView.findViewById(R.id.layout_cloud_wan_settings_static_netmask), false);
                ViewUtils.setEnabledRecursive(staticView.findViewById(R.id.layout_cloud_wan_settings_static_pri_dns), false);
                ViewUtils.setEnabledRecursive(staticView.findViewById(R.id.layout_cloud_wan_settings_static_snd_dns), false);
            }
        }
        getRightButton().setVisibility(View.VISIBLE);
        currentView = staticView;
        // Unlike the DHCP and PPPoE views, this one is added with no extra top margin.
        typeContainer.addView(currentView);
        // currentView was set to staticView just above, so these writes land in the static
        // editors.
        setEditText(R.id.et_cloud_wan_settings_static_gateway, protocolEntity.static_ip.gateway);
        setEditText(R.id.et_cloud_wan_settings_static_ip, protocolEntity.static_ip.ipaddr);
        setEditText(R.id.et_cloud_wan_settings_static_netmask, protocolEntity.static_ip.netmask);
        setEditText(R.id.et_cloud_wan_settings_static_pri_dns, protocolEntity.static_ip.pri_dns);
        setEditText(R.id.et_cloud_wan_settings_static_snd_dns, protocolEntity.static_ip.snd_dns);
        refreshStaticStatus();
    }

    /**
     * Reads the five editor strings as they stand, with no validation. currentView must be
     * staticView, or the lookups fail.
     */
    final RouteProtocolStaticEntity buildStaticEntity()
    {
        RouteProtocolStaticEntity protocol = new RouteProtocolStaticEntity();
        protocol.gateway = getEditText(R.id.et_cloud_wan_settings_static_gateway);
        protocol.ipaddr = getEditText(R.id.et_cloud_wan_settings_static_ip);
        protocol.netmask = getEditText(R.id.et_cloud_wan_settings_static_netmask);
        protocol.pri_dns = getEditText(R.id.et_cloud_wan_settings_static_pri_dns);
        protocol.snd_dns = getEditText(R.id.et_cloud_wan_settings_static_snd_dns);
        return protocol;
    }
    
    
    /**
     * Inflates the PPPoE view once with validators and cloud-login disabling. On each display it
     * refreshes status, then the connect button, then refills credentials from
     * protocolEntity.pppoe, which must be non-null.
     */
    final void showPppoeView()
    {
        mWanboxType.setRightText(R.string.wan_settings_pppoe);
        rootLayout.setBackgroundResource(R.color.color_type_10);
        if (pppoeView == null)
        {
            pppoeView = View.inflate(context, R.layout.activity_cloud_wan_settings_pppoe_flat, null);
            final LinearLayout pppoeLayout = (LinearLayout)pppoeView.findViewById(R.id.cloud_wan_settings_pppoe_layout);
            final ScrollView scrollView = (ScrollView)pppoeView.findViewById(R.id.cloud_wan_settings_pppoe_scroll_view);
            scrollView.setVerticalScrollBarEnabled(false); 
            scrollView.setHorizontalScrollBarEnabled(false);
            ViewTreeObserver vto = pppoeLayout.getViewTreeObserver();
            // Once the view has been laid out, the inner layout is made at least as tall as its
            // scroll view. The listener then removes itself so this runs a single time.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout()
                {
                    pppoeLayout.setMinimumHeight(scrollView.getHeight());
                    pppoeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                
            });
            pppoeUsernameEditor = (TPEditor)pppoeView.findViewById(R.id.et_cloud_wan_settings_pppoe_username);
            pppoeUsernameEditor.setValidator(R.string.edit_error_pppoe_username_not_valid, true, new PppoeUsernameValidator());
            pppoePasswordEditor = (TPEditor)pppoeView.findViewById(R.id.et_cloud_wan_settings_pppoe_password);
            pppoePasswordEditor.setValidator(R.string.edit_error_pppoe_password_not_valid, true, new PppoePasswordValidator());
            
            if (MainApplication.isCloudLogin())
            {
                ViewUtils.setEnabledRecursive(pppoeView.findViewById(R.id.layout_cloud_wan_settings_pppoe_username), false);
                ViewUtils.setEnabledRecursive(pppoeView.findViewById(R.id.layout_cloud_wan_settings_pppoe_password), false);
                pppoeView.findViewById(R.id.btn_cloud_wan_settings_pppoe_connet).setEnabled(false);
            }
        }
        // Hidden for PPPoE, because the connect button acts in place of saving.
        getRightButton().setVisibility(View.GONE);
        currentView = pppoeView;                        
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int top = (int)getResources().getDimension(R.dimen.item_margin_middle);
        lParams.setMargins(0, top, 0, 0);
        typeContainer.addView(currentView, lParams);
        refreshPppoeStatus();
        refreshPppoeItem();
        // The username is URL-decoded; the password is set unchanged.
        setEditText(R.id.et_cloud_wan_settings_pppoe_username, CommonUtils.urlDecode(protocolEntity.pppoe.username));
        setEditText(R.id.et_cloud_wan_settings_pppoe_password, protocolEntity.pppoe.password);
    }
    
    /**
     * The connect button stays disabled while a PPPoE request is being tracked (ipBusy) and always
     * in cloud login.
     */
    private void refreshPppoeItem()
    {
        if (pppoeView != null)
        {
            runOnUiThread(new Runnable(){

                @Override
                public void run()
                {
                    Button connectBtn = (Button)pppoeView.findViewById(R.id.btn_cloud_wan_settings_pppoe_connet);
                    connectBtn.setEnabled(!ipBusy && !MainApplication.isCloudLogin());
                }
                
            });
        }
    }
    
    ProcessDialog progressDialog = null;
    
    /**
     * Set by both PPPoE callbacks after a connect or disconnect request. It disables the option
     * items and buttons until refreshTask clears it.
     */
    boolean ipBusy = false;
    /**
     * Marks that refreshTask's PPPoE branch should clear both flags once retryLimit runs out.
     */
    boolean pppoeBusy = false;
    
    /**
     * Address rows are filled only when proto is "pppoe" and phy_status and link_status are both
     * 1. Otherwise null is passed, so the rows receive no value. The option item is enabled only
     * for a PPPoE proto that is not busy.
     */
    final void refreshPppoeStatus()
    {
        String linkStatus = null;
        String ip = null;
        String priDns = null;
        String sndDns = null;
        String onlineTime = null;
        if (pppoeView != null)
        {
            TextImageViewItem pppoeOption = (TextImageViewItem)pppoeView.findViewById(R.id.tiv_cloud_wan_settings_pppoe_option);
            if (CommonUtils.equals(statusEntity.proto, "pppoe"))
            {
                linkStatus = physStatusText(statusEntity.phy_status, statusEntity.link_status, statusEntity.error_code);
                if (statusEntity.phy_status == 1 && statusEntity.link_status == 1)
                {
                    ip = statusEntity.ipaddr;
                    priDns = statusEntity.pri_dns;
                    sndDns = statusEntity.snd_dns;
                    onlineTime = CommonUtils.formatDuration(statusEntity.up_time);
                }
                pppoeOption.setEnabled(!ipBusy);
                
            }
            else
            {
                pppoeOption.setEnabled(false);
            }
            setItemText(pppoeView, R.id.tvi_cloud_wan_settings_pppoe_link_status, linkStatus);
            setItemText(pppoeView, R.id.tvi_cloud_wan_settings_pppoe_ip, ip);
            setItemText(pppoeView, R.id.tvi_cloud_wan_settings_pppoe_pri_dns, priDns);
            setItemText(pppoeView, R.id.tvi_cloud_wan_settings_pppoe_snd_dns, sndDns);
            setItemText(pppoeView, R.id.tvi_cloud_wan_settings_pppoe_online_time, onlineTime);
            refreshPppoeItem();
        }
    }
    
    /**
     * Follows the same pattern as refreshPppoeStatus for DHCP, adding the gateway row and the
     * refresh-IP button. The button is enabled only when proto is "dhcp", ipBusy is false, there
     * is no cloud login, and the status has a usable address.
     */
    final void refreshDhcpStatus()
    {
        String linkStatus = null;
        String gateway = null;
        String ip = null;
        String priDns = null;
        String sndDns = null;
        if (dhcpView != null)
        {
            Button refrshButton = (Button)dhcpView.findViewById(R.id.btn_cloud_wan_settings_refrsh_ip);
            TextImageViewItem dhcpOption = (TextImageViewItem)dhcpView.findViewById(R.id.tiv_cloud_wan_settings_dhcp_option);
            if (CommonUtils.equals(statusEntity.proto, "dhcp"))
            {
                linkStatus = physStatusText(statusEntity.phy_status, statusEntity.link_status, statusEntity.error_code);
                if (statusEntity.phy_status == 1 && statusEntity.link_status == 1)
                {
                    gateway = statusEntity.gateway;
                    ip = statusEntity.ipaddr;
                    priDns = statusEntity.pri_dns;
                    sndDns = statusEntity.snd_dns;
                }
                
                // Set from the busy and login state first; the address checks below can only turn
                // it off.
                refrshButton.setEnabled(!ipBusy&& !MainApplication.isCloudLogin());
                //判断ip是否为空或者为0.0.0.0，若为真则禁止用户点击“刷新ip”
                if (statusEntity.ipaddr != null)
                {
                    if ("".equals(statusEntity.ipaddr) || "0.0.0.0".equals(statusEntity.ipaddr))
                    {
                        refrshButton.setEnabled(false);
                    }
                }
                else
                {
                    refrshButton.setEnabled(false);
                }
                // While a request is being tracked the option screen cannot be opened.
                dhcpOption.setEnabled(!ipBusy);
            }
            else
            {
                refrshButton.setEnabled(false);
                dhcpOption.setEnabled(false);
            }
            setItemText(dhcpView, R.id.tvi_cloud_wan_settings_dhcp_link_status, linkStatus);
            setItemText(dhcpView, R.id.tvi_cloud_wan_settings_dhcp_gateway, gateway);
            setItemText(dhcpView, R.id.tvi_cloud_wan_settings_dhcp_ip, ip);
            setItemText(dhcpView, R.id.tvi_cloud_wan_settings_dhcp_pri_dns, priDns);
            setItemText(dhcpView, R.id.tvi_cloud_wan_settings_dhcp_snd_dns, sndDns);
        }
    }
    
    /**
     * The static option item is usable only when the router reports "static" as the active proto.
     */
    final void refreshStaticStatus()
    {
        if (staticView != null)
        {
            if (CommonUtils.equals(statusEntity.proto, "static"))
            {
                staticView.findViewById(R.id.tiv_cloud_wan_settings_static_option).setEnabled(true);
            }
            else
            {
                staticView.findViewById(R.id.tiv_cloud_wan_settings_static_option).setEnabled(false);
            }
        }
    }
    
    /**
     * Asks the router to renew the DHCP address under a progress message. The status reloads on
     * success and on failure, so the view always shows the result.
     */
    final void refreshIp()
    {
        FirmwareApi.renewIp(this, true, CommonUtils.getStringSafe(R.string.wan_settings_refrsh_ip_doing),new ApiCallback()
        {
            
            @Override
            public void onFailure(RequestError error)
            {
                loadWanStatus();
            }
            
            @Override
            public void onSuccess(Object data)
            {
                loadWanStatus();
            }
            
        });
    }
    
    /**
     * Same flow as refreshIp but releases the address instead.
     */
    private void giveUpIp()
    {
        FirmwareApi.releaseIp(this, true, CommonUtils.getStringSafe(R.string.wan_settings_give_up_ip_doing),new ApiCallback()
        {
            
            @Override
            public void onFailure(RequestError error)
            {             
                loadWanStatus();
            }
            
            @Override
            public void onSuccess(Object data)
            {
                loadWanStatus();
            }
            
        });
    }

    @Override
    protected void onContentViewReady(View view)
    {
        rootLayout = (LinearLayout)findViewById(R.id.layout_cloud_wan_settings_all);
        mWanboxType = (DoubleTextImageViewItem)findViewById(R.id.dtiv_cloud_wan_settings_type);
        typeContainer = (LinearLayout)findViewById(R.id.layout_cloud_wan_settings_type);
        loadingView = (LoadingView)findViewById(R.id.lv_cloud_wan_settings_loading_action);
        mErrorTryAgain = (ErrorTryAgain)findViewById(R.id.eta_cloud_wan_settings_error);
    }

    /**
     * The save button starts hidden; the type views show it for DHCP and static only. In cloud
     * login it and the type item are disabled, so the type cannot be changed.
     */
    @Override
    protected void onSetupViews()
    {
        setTitle(R.string.setting_wan_title);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
        getRightButton().setVisibility(View.GONE);
        if (MainApplication.isCloudLogin())
        {
            getRightButton().setEnabled(false);
            mWanboxType.setEnabled(false);
        }
    }

    @Override
    protected void onSetupEvents()
    {
        getBackButton().setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        getRightButton().setOnClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View v)
            {
            }

        });
        // Opens the type picker with the current type as an ordinal; onActivityResult handles
        // request code 0.
        mWanboxType.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                if (protocolType == null)
                {
                    return;
                }
                Intent intent = new Intent(CloudWanSettings.this, CloudWanSettingsDetectTypeActivity.class);
                intent.putExtra("protocol", protocolType.ordinal());
                startActivityForResult(intent, 0);
            }
            
        });
        // Hides the error page and restarts the full two-step load.
        mErrorTryAgain.setOnClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View v)
            {
                //隐藏errorPage
                mErrorTryAgain.setVisibility(View.GONE);
                onSetupFinished();
            }
        });
    }

    /**
     * Status is fetched first, then the protocol. Only when both succeed does protocolType get set
     * and the handler trigger loadWanStatus. Either failure shows the retry view; only the first
     * failure path calls releaseIdle.
     */
    @Override
    protected void onSetupFinished()
    {
        loadingView.startLoading(this);
        FirmwareApi.getWanStatus(CloudWanSettings.this, false, null, new ApiCallback()
        {
            
            @Override
            public void onSuccess(Object data)
            {
                statusEntity = (CloudWanStatusEntity)data;
                FirmwareApi.getWanProtocol(CloudWanSettings.this, false, null, new ApiCallback()
                {

                    @Override
                    public void onFailure(RequestError error)
                    {
                        mErrorTryAgain.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Object data)
                    {
                        protocolEntity = (RouteProtocolEntity)data;
                        // Any proto other than "pppoe" or "static", including null, is treated as
                        // DHCP.
                        if ("pppoe".equals(protocolEntity.wan.proto))
                        {
                            protocolType = ProtocolType.PPPOE;
                        }
                        else if ("static".equals(protocolEntity.wan.proto))
                        {
                            protocolType = ProtocolType.STATIC;
                        }
                        else
                        {
                            protocolType = ProtocolType.DHCP;
                        }
                        // The message number is not read; any message makes the handler call
                        // loadWanStatus, which fetches fresh status, normalizes proto and redraws.
                        handler.sendEmptyMessage(2);
                    }

                });
            }

            @Override
            public void onFailure(RequestError error)
            {
                mErrorTryAgain.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                releaseIdle();
            }

        });
    }
    
    /**
     * Created without a Looper, so it runs on the thread that built the activity. Every message,
     * whatever its what, triggers loadWanStatus. Returning false also lets Handler.handleMessage
     * run.
     */
    Handler handler = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg)
        {
            loadWanStatus();
            return false;
        }
        
    });
    
    /**
     * Result of loadProtocolTypes. Both outcomes release the idle flag; only success reloads
     * status.
     */
    private ApiCallback checkCallback = new ApiCallback()
    {

        @Override
        public void onFailure(RequestError error)
        {
            releaseIdle();
        }

        @Override
        public void onSuccess(Object data)
        {
            releaseIdle();
            loadWanStatus();
        }

    };
    
    /**
     * Results other than RESULT_OK are ignored. Code 0 carries a type ordinal from the picker;
     * codes 1 to 3 carry the edited protocol entity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != RESULT_OK)
        {
            return;
        }
        switch (requestCode)
        {
            case 0:
                // The ordinal must be valid in this activity's ProtocolType. A missing extra gives
                // -1, and values()[-1] throws ArrayIndexOutOfBoundsException.
                ProtocolType tmp = ProtocolType.values()[data.getIntExtra("protocol", -1)];
                
                // A new type redraws through the handler; the same type leaves the screen as it
                // is.
                if (tmp != protocolType)
                {
                    protocolType = tmp;
                    handler.sendEmptyMessage(1);
                }
                break;
            case 1:
            case 2:
            case 3:
                // Only the stored entity is replaced. The visible fields update the next time
                // updateViews runs.
                protocolEntity = (RouteProtocolEntity)data.getSerializableExtra("protocol");             
                break;
        }
    }
    
    /**
     * Runs on the UI thread via the Timer. It polls status for DHCP and PPPoE only, and failed
     * polls are ignored until the next tick.
     */
    Runnable refreshTask = new Runnable()
    {
        
        @Override
        public void run()
        {
            if (protocolType == null)
            {
                return;
            }
            switch (protocolType)
            {
                case DHCP:
                    FirmwareApi.getWanStatus(CloudWanSettings.this, false, null, new ApiCallback()
                    {
                        
                        @Override
                        public void onSuccess(Object data)
                        {
                            statusEntity = (CloudWanStatusEntity)data;
                            // Counts polls whose link_status is neither 0 nor 2. With retryLimit
                            // 10, ten such polls bring it to 0, and the eleventh clears ipBusy and
                            // reloads the whole view if it was set.
                            if (statusEntity.link_status != 0 && statusEntity.link_status != 2)
                            {
                                if (retryLimit > 0)
                                {
                                    retryLimit--;
                                }
                                else
                                {
                                    if (ipBusy)
                                    {
                                        ipBusy = false;
                                        loadWanStatus();
                                    }
                                }
                            }
                            // The status rows refresh on every successful poll, whether or not the
                            // countdown moved.
                            refreshDhcpStatus();
                            
                        }
                        
                        @Override
                        public void onFailure(RequestError error)
                        {
                        }
                        
                    });
                    break;
                case PPPOE:
                    FirmwareApi.getWanStatus(CloudWanSettings.this, false, null, new ApiCallback()
                    {
                        
                        @Override
                        public void onSuccess(Object data)
                        {
                            statusEntity = (CloudWanStatusEntity)data;
                            refreshPppoeStatus();
                            // Counts down while link_status is neither 2 nor 3. When retryLimit
                            // reaches 0, both busy flags are cleared and the connect button is
                            // enabled again.
                            if (statusEntity.link_status != 2 && statusEntity.link_status != 3)
                            {
                                if (retryLimit > 0)
                                {
                                    retryLimit--;
                                }
                                else
                                {
                                    if (pppoeBusy)
                                    {
                                        pppoeBusy = false;
                                        ipBusy = false;
                                        refreshPppoeStatus();
                                    }
                                }
                            }
                        }
                        
                        @Override
                        public void onFailure(RequestError error)
                        {
                        }
                        
                    });
                    break;
                default:
                    break;
            }
        }
        
    };
    
    /**
     * Back closes the screen only when the loading view is absent or not loading, so a press
     * during loading is ignored.
     */
    @Override
    public void onBackPressed()
    {
        if (loadingView != null)
        {
            if (!loadingView.isLoading())
            {
                finish();
            }
        }
        else
        {
            finish();
        }
        
    }
    
    /**
     * Stops polling while the activity is not in the foreground.
     */
    @Override
    protected void onPause()
    {
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onPause();
    }
    
    /**
     * The first poll comes 100 ms after resume, then repeats every AppUtil.getRefreshInterval()
     * milliseconds. The TimerTask runs on the Timer's own thread, so it hands refreshTask to the
     * UI thread.
     */
    @Override
    protected void onResume()
    {
        if (refreshTimer == null)
        {
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    if (refreshTask != null)
                    {
                        runOnUiThread(refreshTask);
                    }
                }
            }, 100L, AppUtil.getRefreshInterval());
        }
        super.onResume();
    }
    
    /**
     * Also purges cancelled tasks; the timer may already be null from onPause.
     */
    @Override
    protected void onStop()
    {
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onDestroy();
    }
    
    /**
     * A connect request that the router accepted starts tracking. It resets the countdown, marks
     * both busy flags and disables the connect button until refreshTask clears them. A failure
     * just reloads status.
     */
    ApiCallback pppoeConnectCallback = new ApiCallback()
    {
        
        @Override
        public void onFailure(RequestError error)
        {
            loadWanStatus();
        }
        
        @Override
        public void onSuccess(Object data)
        {
            retryLimit = 10;
            ipBusy = true;
            pppoeBusy = true;
            refreshPppoeStatus();
        }
        
    };
    
    /**
     * Same tracking as pppoeConnectCallback, started after a disconnect request.
     */
    ApiCallback pppoeStopCallback = new ApiCallback()
    {

        @Override
        public void onFailure(RequestError error)
        {
            loadWanStatus();
        }

        @Override
        public void onSuccess(Object data)
        {
            retryLimit = 10;
            ipBusy = true;
            pppoeBusy = true;
            refreshPppoeStatus();
        }
        
    };
    
    /**
     * Both editors must pass their validators, or only an error toast is shown. With PPPoE already
     * active, link states 0 and 2 connect and 1 and 3 disconnect, and any other state sends
     * nothing. With another proto it always connects.
     */
    final void connectPppoe()
    {
        if (pppoeUsernameEditor.isValid() && pppoePasswordEditor.isValid())
        {
            if (CommonUtils.equals(statusEntity.proto, "pppoe"))
            {
                switch (statusEntity.link_status)
                {
                    case 0:
                    case 2:
                        // Sends the editor text as typed, while showPppoeView filled the username
                        // URL-decoded.
                        FirmwareApi.connectPppoe(CloudWanSettings.this, true, CommonUtils.getStringSafe(R.string.wan_settings_pppoe_doing), getEditText(R.id.et_cloud_wan_settings_pppoe_username), getEditText(R.id.et_cloud_wan_settings_pppoe_password), pppoeConnectCallback);
                        break;
                    case 1:
                    case 3:
                        FirmwareApi.disconnectPppoe(CloudWanSettings.this, true, CommonUtils.getStringSafe(R.string.wan_settings_pppoe_doing), pppoeStopCallback);
                        break;
                }
            }
            else
            {
                // Switching to PPPoE from another type goes straight to a connect with the entered
                // credentials.
                FirmwareApi.connectPppoe(CloudWanSettings.this, true, CommonUtils.getStringSafe(R.string.wan_settings_pppoe_doing), getEditText(R.id.et_cloud_wan_settings_pppoe_username), getEditText(R.id.et_cloud_wan_settings_pppoe_password), pppoeConnectCallback);
            }
        }
        else
        {
            ToastUtil.showErrorToast(R.string.edit_error_fields_have_error);
        }
    }
    
    /**
     * Connects or disconnects, then runs the protocol check. On success checkCallback reloads WAN
     * status.
     */
    public void pppoeConnet(View view)
    {
        connectPppoe();
        loadProtocolTypes();
    }
}

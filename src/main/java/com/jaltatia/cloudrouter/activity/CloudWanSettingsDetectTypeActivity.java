/*
 * Lets the user pick the WAN connection type, either by radio button or by asking
 * FirmwareApi.getWanProtocol. The choice goes back to the caller as a ProtocolType ordinal in the
 * "protocol" extra with RESULT_OK. The starting type comes from the same extra in the launching
 * intent. Auto detect goes through the handler to retryTask and startDetect. While its request is
 * open, the detecting flag blocks leaving the screen.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.entity.RouteProtocolEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

public class CloudWanSettingsDetectTypeActivity extends BaseActivity2
{
  
    private RadioGroup typeGroup;
    Button autoDetectButton;
    TextView resultText;
    ProtocolType protocolType;
    /**
     * True from the auto-detect click until startDetect's callback runs; back and the back button
     * only show a toast while it is set.
     */
    boolean detecting;
    
    private void setResultText(CharSequence text)
    {
        ViewUtils.setNoticeText(this, resultText, text, false);
    }
    
    final void showResult(int resid)
    {
        setResultText(CommonUtils.getStringSafe(resid));
    }
    
    /**
     * Finishes with RESULT_OK and the current type; protocolType must be non-null here.
     */
    final void returnProtocol()
    {
        Intent data = new Intent();
        data.putExtra("protocol", protocolType.ordinal());
        setResult(RESULT_OK, data);
        finish();
    }
    
    private void showDetecting()
    {
        runOnUiThread(new Runnable(){
            
            @Override
            public void run()
            {
                showResult(R.string.wan_settings_auto_detecting);
            }
            
        });
    }
    
    final void showDetectFailed()
    {
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                showResult(R.string.wan_settings_detect_failed);
            }

        });
    }
    
    ProcessDialog progressDialog;
    
    /**
     * Shows the detecting notice, then requests the WAN protocol. Only "dhcp", "static" and
     * "pppoe" are recognized, and each returns to the caller at once. Any other value, or a failed
     * request, shows the failure notice and leaves the user on this screen.
     */
    final void startDetect()
    {
        showDetecting();
        // Called with a null activity and no progress message, so only the result text shows
        // progress.
        FirmwareApi.getWanProtocol(null, false, null, new ApiCallback()
        {

            @Override
            public void onSuccess(Object data)
            {
                // Cleared before any outcome is handled, so back works again after a failure.
                detecting = false;
                String proto = ((RouteProtocolEntity)data).wan.proto;
                if ("dhcp".equals(proto))
                {
                    protocolType = ProtocolType.DHCP;
                }
                else if ("static".equals(proto))
                {
                    protocolType = ProtocolType.STATIC;
                }
                else if ("pppoe".equals(proto))
                {
                    protocolType = ProtocolType.PPPOE;
                }
                else
                {
                    showDetectFailed();
                    return;
                }
                returnProtocol();
            }

            @Override
            public void onFailure(RequestError error)
            {
                detecting = false;
                showDetectFailed();
            }

        });
    }
    
    Runnable retryTask = new Runnable()
    {
        
        @Override
        public void run()
        {
            startDetect();
        }
        
    };
    
    /**
     * Bound to the creating thread's Looper; any message runs one detection attempt.
     */
    Handler handler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            retryTask.run();
            return true;
        }

    });
    
    @Override
    protected void onSetupContent()
    {
        inflateContent(R.layout.activity_cloud_wan_settings_type_flat);
    }

    @Override
    protected void onContentViewReady(View view)
    {
        typeGroup = (RadioGroup)findViewById(R.id.rg_cloud_wan_settings_type);
        autoDetectButton = (Button)findViewById(R.id.btn_cloud_wan_settings_type_auto_detect);
        resultText = (TextView)findViewById(R.id.tv_cloud_wan_settings_auto_detect_result);
        
    }

    @Override
    protected void onSetupViews()
    {
        // protocolType must already be set from the intent, since a switch on a null enum throws
        // NullPointerException.
        switch (protocolType)
        {
            case DHCP:
                typeGroup.check(R.id.btn_cloud_wan_settings_type_dhcp);
                break;
            case PPPOE:
                typeGroup.check(R.id.btn_cloud_wan_settings_type_pppoe);
                break;
            case STATIC:
                typeGroup.check(R.id.btn_cloud_wan_settings_type_static);
                break;
            default:
                break;
       }
       setTitle(R.string.wan_settings_type);
       hideRightButton();
       showBackButton();
    }

    @Override
    protected void onSetupData()
    {
        // A missing extra gives -1 and values()[-1] throws, so the caller must always pass an
        // ordinal.
        protocolType = ProtocolType.values()[getIntent().getIntExtra("protocol", -1)];
        detecting = false;
    }

    @Override
    protected void onSetupEvents()
    {
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                ProtocolType oldProtocolType = protocolType;
                switch (checkedId)
                {
                    case R.id.btn_cloud_wan_settings_type_pppoe:
                        protocolType = ProtocolType.PPPOE;
                        break;
                    case R.id.btn_cloud_wan_settings_type_dhcp:
                        protocolType = ProtocolType.DHCP;
                        break;
                    case R.id.btn_cloud_wan_settings_type_static:
                        protocolType = ProtocolType.STATIC;
                        break;
                }
                // Only an actual change finishes; checking the already-selected type leaves the
                // screen open.
                if (protocolType != oldProtocolType)
                {
                    returnProtocol();
                }
                
            }
            
        });
        
        getBackButton().setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (detecting)
                {
                    ToastUtil.showToast(R.string.wan_settings_auto_detecting);
                }
                else
                {
                    returnProtocol();
                }
            }
            
        });
        
        autoDetectButton.setOnClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View v)
            {
                // Set before the message is posted, so a back press in the gap is already blocked.
                detecting = true;
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        if (detecting)
        {
            ToastUtil.showToast(R.string.wan_settings_auto_detecting);
        }
        else
        {
            returnProtocol();
        }
    }

}

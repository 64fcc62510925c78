/*
 * Checks the static-IP and PPPoE WAN form fields through Validator objects that are called with
 * the field and its text. Each validator returns null when the text is accepted, or a
 * ValidationResult with a negative code and a message when it is not. Several of them, once the
 * text passes the local checks, write the value to the router through
 * MainApplication.getRouterComm(). They turn a negative return from that write into the result, so
 * a passing check has already changed the router setting. Device versions 18 and 19 follow
 * different rules for the gateway, primary DNS and both PPPoE fields.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import android.text.TextUtils;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;

public class WanSettingActivity extends TitleBarActivity {

    /**
     * Checks run in order: empty text, then IPv4 syntax, then the zero address, each with its own
     * message. Only text that passes all three reaches the router write.
     */
    protected Validator ipValidator = new Validator() {
        @Override
        public ValidationResult validate(TPCommonEditText input, String content) {
            if (TextUtils.isEmpty(content)) {
                return new ValidationResult(-1, getString(R.string.setting_wan_static_addr_hint));
            } else if (!CommonUtils.isValidIpv4(content)) {
                return new ValidationResult(-1, getString(R.string.edit_error_ip_not_valid));
            } else if (CommonUtils.isZeroIp(content)) {
                return new ValidationResult(-1, getString(R.string.edit_error_ip_net_error));
            } else {
                // AppUtil.ipToInt turns the dotted address into an int, which is stored under
                // protocol/static/ipaddr. A negative return code becomes the result code, paired
                // with the router's last error message, and any other return means success.
                int ret = MainApplication.getRouterComm().setSlpIntValue("protocol", "static", "ipaddr", AppUtil.ipToInt(content));
                if (ret < 0) {
                    return new ValidationResult(ret, MainApplication.getRouterComm().getLastErrorMessage());
                }
                return null;
            }
        }
    };

    /**
     * Runs the same checks in the same order as the IP validator, but a passing mask is stored
     * under network/lan/netmask rather than in the static protocol section.
     */
    protected Validator netmaskValidator = new Validator() {
        @Override
        public ValidationResult validate(TPCommonEditText input, String content) {
            if (TextUtils.isEmpty(content)) {
                return new ValidationResult(-1, getString(R.string.setting_wan_static_mask_hint));
            } else if (!CommonUtils.isValidIpv4(content)) {
                return new ValidationResult(-1, getString(R.string.edit_error_netmask_not_valid));
            } else if (CommonUtils.isZeroIp(content)) {
                return new ValidationResult(-1, getString(R.string.edit_error_netmask_error));
            } else {
                int ret = MainApplication.getRouterComm().setSlpIntValue("network", "lan", "netmask", AppUtil.ipToInt(content));
                if (ret < 0) {
                    return new ValidationResult(ret, MainApplication.getRouterComm().getLastErrorMessage());
                }
                return null;
            }
        }
    };

    protected Validator gatewayValidator = new Validator() {
        @Override
        public ValidationResult validate(TPCommonEditText input, String content) {
            // The device version is read on every call, so the rule follows whichever device is
            // current when the field is validated.
            int deviceVersion = MainApplication.deviceManager.getCurrentDevice().deviceVersion;
            boolean isSpecialModel = deviceVersion == 18 || deviceVersion == 19;
            // these models accept an empty or zero gateway
            if (isSpecialModel && (TextUtils.isEmpty(content) || CommonUtils.isZeroIp(content))) {
                // Returning null here also skips the router write, so an empty or zero gateway on
                // these versions leaves the stored gateway as it was.
                return null;
            }

            if (TextUtils.isEmpty(content)) {
                return new ValidationResult(-1, getString(R.string.setting_wan_static_gate_hint));
            } else if (!CommonUtils.isValidIpv4(content)) {
                return new ValidationResult(-1, getString(R.string.edit_error_gateway_not_valid));
            } else if (CommonUtils.isZeroIp(content)) {
                return new ValidationResult(-1, getString(R.string.edit_error_gateway_error));
            } else {
                // A valid non-zero gateway is stored under protocol/static/gateway, next to the
                // static address.
                int ret = MainApplication.getRouterComm().setSlpIntValue("protocol", "static", "gateway", AppUtil.ipToInt(content));
                if (ret < 0) {
                    return new ValidationResult(ret, MainApplication.getRouterComm().getLastErrorMessage());
                }
                return null;
            }
        }
    };

    protected Validator primaryDnsValidator = new Validator() {
        @Override
        public ValidationResult validate(TPCommonEditText input, String content) {
            int deviceVersion = MainApplication.deviceManager.getCurrentDevice().deviceVersion;
            boolean isSpecialModel = deviceVersion == 18 || deviceVersion == 19;
            // these models accept an empty or zero primary dns
            if (isSpecialModel && (TextUtils.isEmpty(content) || CommonUtils.isZeroIp(content))) {
                return null;
            }

            if (TextUtils.isEmpty(content)) {
                return new ValidationResult(-1, getString(R.string.setting_wan_static_dns_first_hint));
            } else if (!CommonUtils.isValidIpv4(content)) {
                return new ValidationResult(-1, getString(R.string.edit_error_dns_not_valid));
            } else if (CommonUtils.isZeroIp(content)) {
                return new ValidationResult(-1, getString(R.string.edit_error_primary_dns_error));
            } else {
                // The primary DNS goes to the DHCP server section (dhcpd/udhcpd/pri_dns), not to
                // the static protocol section used for the address and gateway.
                int ret = MainApplication.getRouterComm().setSlpIntValue("dhcpd", "udhcpd", "pri_dns", AppUtil.ipToInt(content));
                if (ret < 0) {
                    return new ValidationResult(ret, MainApplication.getRouterComm().getLastErrorMessage());
                }
                return null;
            }
        }
    };

    protected Validator pppoeAccountValidator = new Validator() {
        @Override
        public ValidationResult validate(TPCommonEditText input, String content) {
            int deviceVersion = MainApplication.deviceManager.getCurrentDevice().deviceVersion;
            boolean isSpecialModel = deviceVersion == 18 || deviceVersion == 19;
            // On versions 18 and 19 the account is only checked locally and is never written from
            // here. On other versions it is written with no local checks, so even an empty account
            // is sent and the router's return code decides the result.
            if (isSpecialModel) {
                if (TextUtils.isEmpty(content)) {
                    return new ValidationResult(-1, getString(R.string.setting_wan_pppoe_account_hint));
                } else if (CommonUtils.isAllSpaces(content)) {
                    return new ValidationResult(-6, "宽带账号不能全为空格");
                } else {
                    try {
                        // The limit counts UTF-8 bytes, not characters: 21 three-byte characters
                        // make 63 bytes and pass, while 22 make 66 bytes and fail with code -16.
                        if (content.getBytes("UTF-8").length > 64) {
                            return new ValidationResult(-16, "宽带账号最长为64个字符（1个中文为3个字符）");
                        }
                    } catch (Exception e) {
                        // An encoding failure is logged, and the method then falls through to
                        // return null, so the text is accepted.
                        LogUtil.infoWithTag(WanSettingActivity.class.getName(), e.toString());
                    }
                }
            } else {
                // Other versions store the raw text as a string under protocol/pppoe/username.
                int ret = MainApplication.getRouterComm().setSlpStringValue("protocol", "pppoe", "username", content);
                if (ret < 0) {
                    return new ValidationResult(ret, MainApplication.getRouterComm().getLastErrorMessage());
                }
            }
            return null;
        }
    };

    protected Validator pppoePasswordValidator = new Validator() {
        @Override
        public ValidationResult validate(TPCommonEditText input, String content) {
            RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
            try {
                // Neither branch writes to the router; this validator only checks. Versions 18 and
                // 19 reject empty text and allow up to 128 UTF-8 bytes. Other versions allow empty
                // text but only up to 118 bytes, so a 120-byte password passes on the first group
                // and fails on the second.
                if (device.deviceVersion == 18 || device.deviceVersion == 19) {
                    if (TextUtils.isEmpty(content)) {
                        return new ValidationResult(-1, getString(R.string.setting_wan_pppoe_password_hint));
                    } else if (content.getBytes("UTF-8").length > 128) {
                        return new ValidationResult(-16, "宽带密码最长为128个字符（1个中文为3个字符）");
                    }
                } else {
                    if (content.getBytes("UTF-8").length > 118) {
                        return new ValidationResult(-16, "宽带密码最长为118个字符（1个中文为3个字符）");
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and the password is then accepted by the return below.
                LogUtil.infoWithTag(WanSettingActivity.class.getName(), e.toString());
            }
            return null;
        }
    };

    /**
     * Unlike the primary DNS, this field may always be left empty, and it has no version-specific
     * rule and no separate zero-address message.
     */
    protected Validator secondaryDnsValidator = new Validator() {
        @Override
        public ValidationResult validate(TPCommonEditText input, String content) {
            if (TextUtils.isEmpty(content)) {
                // an empty secondary dns is allowed
                return null;
            } else if (!CommonUtils.isValidIpv4(content)) {
                return new ValidationResult(-1, getString(R.string.edit_error_dns_not_valid));
            }
            // A valid address is stored under dhcpd/udhcpd/snd_dns, beside the primary DNS.
            int ret = MainApplication.getRouterComm().setSlpIntValue("dhcpd", "udhcpd", "snd_dns", AppUtil.ipToInt(content));
            if (ret < 0) {
                return new ValidationResult(ret, MainApplication.getRouterComm().getLastErrorMessage());
            }
            return null;
        }
    };

    @Override
    protected void onSetupContent() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}

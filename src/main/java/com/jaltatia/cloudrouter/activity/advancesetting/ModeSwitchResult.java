/*
 * Runs on the UI thread with the code returned by the capacity-address generation call and applies
 * it to the owning activity through the task that produced it. It first dismisses the shared
 * loading dialog. On 0 it either hands the generated LAN address and mask straight to
 * applyCapacityChange, or only records the new capacity choice and shows the address for the next
 * save. A code of -1 reopens the task's retry dialog, and any other code shows the common error
 * dialog and toast.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

class ModeSwitchResult implements Runnable {
    final ModeSwitchTask task;
    final int code;

    ModeSwitchResult(ModeSwitchTask task2, int result) {
        this.task = task2;
        this.code = result;
    }

    @Override
    public void run() {
        this.task.activity.loadingDialog.dismiss();
        if (this.code == 0) {
            // applyNow is true only when applyCapacityChange got -50144 and called
            // switchCapacity(highCapacity, true). The regenerated address is then saved at once
            // instead of waiting for the save button.
            if (this.task.applyNow) {
                this.task.activity.capacityLanIp = AppUtil.intToIp(this.task.activity.routerComm.getSlpIntValue("network", "gen_massive_sta_capacity_ip", "lan_ip").getIntValue());
                this.task.activity.capacityLanMask = AppUtil.intToIp(this.task.activity.routerComm.getSlpIntValue("network", "gen_massive_sta_capacity_ip", "lan_mask").getIntValue());
                this.task.activity.applyCapacityChange();
                return;
            }
            String ip = AppUtil.intToIp(this.task.activity.routerComm.getSlpIntValue("network", "gen_massive_sta_capacity_ip", "lan_ip").getIntValue());
            String mask = AppUtil.intToIp(this.task.activity.routerComm.getSlpIntValue("network", "gen_massive_sta_capacity_ip", "lan_mask").getIntValue());
            this.task.activity.highCapacity = this.task.high;
            this.task.activity.capacityItem.setRightText((String) this.task.activity.capacityNames.get(this.task.activity.highCapacity ? 1 : 0));
            // The DHCP fields stay editable only while the chosen capacity matches the router's,
            // so they lock as soon as a different level is picked.
            this.task.activity.setEditable(this.task.activity.isCapacityUnchanged());
            this.task.activity.capacityIpText.setText(ip);
            // These two values are what applyCapacityChange later sends with
            // setMassiveStaCapacityIp.
            this.task.activity.capacityLanIp = ip;
            this.task.activity.capacityLanMask = mask;
        } else if (this.code == -1) {
            this.task.dialog.show();
        } else {
            MainApplication.showCustomDialog(this.task.activity.activity, this.code);
            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(this.code));
        }
    }
}

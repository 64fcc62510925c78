/*
 * Click handler for one row's uninstall text. It keeps that row's name, plugin id and version
 * together with the adapter. On click it builds a WarningDialog on the adapter's activity, whose
 * text is the tips string formatted with the plugin name, and shows cancel and a bold OK button.
 * The dialog's buttons go to an UninstallDialogListener, which reads the stored values back from
 * this listener when OK is tapped.
 */
package com.jaltatia.cloudrouter.activity.applicationmanage;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.WarningDialog;

class UninstallClickListener implements View.OnClickListener {
    final String name;
    final String pluginId;
    final String version;
    final PluginUninstallActivity.UninstallAdapter adapter;

    UninstallClickListener(final PluginUninstallActivity.UninstallAdapter adapter, final String name, final String pluginId, final String version) {
        this.adapter = adapter;
        this.name = name;
        this.pluginId = pluginId;
        this.version = version;
    }

    @Override
    public void onClick(View v) {

        WarningDialog dialog = new WarningDialog(adapter.activity);

        dialog.setTitleText(R.string.plugin_uninstall_tool);
        String format = String.format(adapter.activity.getString(R.string.plugin_uninstall_tool_tips), name);
        dialog.setContentText(format);
        dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.common_ok);
        dialog.getRightButton().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        dialog.getRightButton().setTextColor(adapter.activity.getResources().getColor(R.color.color_dialog_normal));
        dialog.setButtonClickListener(new UninstallDialogListener(this, dialog));
        dialog.show();

    }
}

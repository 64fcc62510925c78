/*
 * Lists the router's speed-test history newest first and lets the user edit a row's description,
 * delete one row, or clear all rows. Each router call runs on a pool thread behind a loading
 * dialog and posts its result to the UI thread, where historyList and the adapter are updated
 * together. The base-class hooks depend on each other: onContentViewReady sets speedUnit and the
 * views, onSetupData builds the list and adapter and starts the query, and onSetupViews attaches
 * that adapter to the RecyclerView.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.graphics.Rect;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.SpeedTestHistoryBean;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.adapter.SpeedTestHistoryAdapter;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.AnchoredPopupWindow;
import com.jaltatia.cloudrouter.widget.InputDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpeedTestHistoryActivity extends TitleBarActivity implements SpeedTestHistoryAdapter.OnItemClickListener, SpeedTestHistoryAdapter.OnItemLongClickListener {
    private RecyclerView recyclerView;
    SpeedTestHistoryAdapter adapter;
    /**
     * Kept in adapter order. Every change to it is made on the UI thread and is followed by an
     * adapter notify.
     */
    List<SpeedTestHistoryBean> historyList;
    ConstraintLayout listLayout;
    ConstraintLayout emptyLayout;
    /**
     * Read from the launching intent, defaults to 0 when the extra is absent, and is only passed
     * on to the adapter.
     */
    private int speedUnit;
    private AnchoredPopupWindow popupWindow;
    /**
     * Counts query attempts across calls to bindViews, since nothing resets it.
     */
    private int retryCount = 0;


    private void saveDescription(int position, String description) {
        ProcessDialog processDialog = ViewUtils.showLoadingDialog(this, "");
        processDialog.show();
        // The bean is taken here on the UI thread and handed to the task, so the task works on
        // this entry even if rows move before it runs.
        SpeedTestHistoryBean bean = historyList.get(position);
        SingleThreadPool.getExecutor().execute(new EditDescriptionTask(this, description, bean, processDialog, position));
    }

    private void showEditDialog(int position) {
        String speedData = historyList.get(position).getDescription();
        InputDialog inputDialog = new InputDialog(this);
        inputDialog.setOkText(getString(R.string.common_ok));
        inputDialog.setCancelText(getString(R.string.common_cancel));
        inputDialog.setInputHint(speedData, R.string.speed_test_history_description_edit_hint);
        inputDialog.setTitleText(getString(R.string.speed_test_edit_description));
        inputDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
            }
        });

        inputDialog.setTextChangeListener(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Descriptions are capped at 32 characters. At 33 the error shows, and deleting
                // back down to 32 clears it.
                if (inputDialog.getInputLength() > 32) {
                    inputDialog.showError(getResources().getString(R.string.speed_test_history_description_edit_dialog_out_of_length));
                } else {
                    inputDialog.resetInput();
                }
            }
        });

        inputDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK checks the limit again. Above 32 it does nothing and the dialog stays open
                // with its error, so no save is sent.
                if (inputDialog.getInputText().length() <= 32) {
                    inputDialog.dismiss();
                    saveDescription(position, inputDialog.getInputText());
                }
            }
        });
        inputDialog.setCancelable(true);
        inputDialog.show();
    }

    /**
     * Deletes every history entry on the router. On success the list is emptied and the screen
     * switches to the empty layout with clear-all disabled; on failure the list is kept and a
     * toast appears.
     */
    private void initLayout() {
        ProcessDialog processDialog = ViewUtils.showLoadingDialog(this, "");
        processDialog.show();

        Runnable deleteRunnable = new Runnable() {
            @Override
            public void run() {
                int errCode = RouterSettingsApi.deleteAllSpeedTestHistory();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processDialog.dismiss();
                        if (errCode == 0) {
                            historyList.clear();
                            adapter.notifyDataSetChanged();
                            emptyLayout.setVisibility(View.VISIBLE);
                            listLayout.setVisibility(View.GONE);
                            getRightButton().setEnabled(false);
                        } else {
                            ToastUtil.showErrorToast(R.string.speed_test_history_delete_failed);
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(deleteRunnable);
    }


    /**
     * Fetches the history on a cached-pool thread, retrying when a query fails, then fills and
     * sorts the list on the UI thread.
     */
    private void bindViews() {
        ProcessDialog processDialog = ViewUtils.showLoadingDialog(this, "");
        processDialog.show();

        Runnable queryRunnable = new Runnable() {
            @Override
            public void run() {
                // Query until the router reports success, giving up after three attempts
                int errCode;
                do {
                    // Checked before each query, so at most three queries run. If all three return
                    // non-zero, retryCount goes 1, 2, 3, this branch fires, and the screen shows a
                    // toast and closes through onBackPressed.
                    if (retryCount >= 3) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processDialog.dismiss();
                                ToastUtil.showErrorToast(R.string.speed_test_history_get_failed);
                                onBackPressed();
                            }
                        });
                        return;
                    }
                    errCode = RouterSettingsApi.querySpeedTestHistory();
                    ++retryCount;
                } while (errCode != 0);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processDialog.dismiss();
                        // Appends to whatever the list already holds; onSetupData creates it
                        // empty.
                        historyList.addAll(RouterSettingsApi.getSpeedTestHistoryList());
                        // Sorts by test time in descending order, so the newest test becomes row
                        // 0. Equal times return 0 and keep their fetched order, because
                        // Collections.sort is stable.
                        Collections.sort(historyList, new Comparator<SpeedTestHistoryBean>() {
                            @Override
                            public int compare(SpeedTestHistoryBean o1, SpeedTestHistoryBean o2) {
                                if (o1.getTestTime() < o2.getTestTime()) {
                                    return 1;
                                } else if (o1.getTestTime() > o2.getTestTime()) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        adapter.notifyDataSetChanged();
                        // Runs after the notify, so visibility and the clear-all button follow the
                        // adapter's list.
                        updateEmptyState();
                    }
                });
            }
        };
        CachedThreadPool.getExecutor().execute(queryRunnable);
    }

    private void updateEmptyState() {
        // Treats a null adapter, a null list or a size of zero as empty. The right button is
        // enabled only when rows exist.
        if (null == adapter || null == adapter.getHistory() || adapter.getHistory().size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            getRightButton().setEnabled(false);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            getRightButton().setEnabled(true);
        }
    }

    private void showClearConfirmDialog() {
        WarningDialog warningDialog = new WarningDialog(this);
        warningDialog.setTitleText(R.string.speed_test_clear_dialog_title);
        warningDialog.getLeftButton().setText(R.string.common_cancel);
        warningDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
            }
        });
        warningDialog.getRightButton().setText(R.string.speed_test_clear_dialog_confirm);
        // Only the confirm button sends the delete-all request; cancel just closes the dialog.
        warningDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
                initLayout();
            }
        });
        warningDialog.setCancelable(true);
        warningDialog.show();
    }


    @Override
    protected void onContentViewReady(View contentView) {
        // Must be set here because onSetupData passes speedUnit to the adapter.
        speedUnit = getIntent().getIntExtra("speedUnit", 0);
        recyclerView = findViewById(R.id.speed_test_history_list);
        recyclerView.addItemDecoration(new SpacingItemDecoration(30));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listLayout = findViewById(R.id.speed_test_history_list_layout);
        emptyLayout = findViewById(R.id.speed_test_history_list_empty_layout);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_speed_test_history);
    }

    @Override
    protected void onSetupData() {
        // The list and adapter exist before bindViews starts the query, so the UI-thread result
        // can add to the list and notify the adapter.
        historyList = new ArrayList<>();
        adapter = new SpeedTestHistoryAdapter(context, speedUnit, historyList);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        bindViews();
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right button clears all history after confirmation. The delete paths and
        // updateEmptyState disable it when no rows remain.
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearConfirmDialog();
            }
        });
    }

    @Override
    protected void onSetupViews() {
        setTitleText(getString(R.string.speed_test_history_title));
        showBackButton();
        getRightButton().setText(R.string.speed_test_history_clean_all);
        // Needs the recyclerView from onContentViewReady and the adapter from onSetupData.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int position) {
        // A tap edits the description of the row at this adapter position.
        showEditDialog(position);
    }

    @Override
    public void onItemLongClick(final View view, final int position, float rawX, float rawY) {
        // Inflated with the long-pressed view as parent for its layout parameters, but not
        // attached to it; the popup hosts it instead.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_delete_item, (ViewGroup) view, false);
        View deleteItemView = contentView.findViewById(R.id.popup_window_item_delete);
        deleteItemView.setBackground(ViewUtils.createCornerDrawable(4, getResources().getColor(R.color.white)));
        deleteItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the delete starts, and the position used is the one
                // captured at long-press time.
                popupWindow.dismiss();
                deleteHistoryItem(position);
            }
        });
        // Stored so the delete click above can dismiss this popup. It is anchored at the raw touch
        // point, cut down to whole pixels.
        popupWindow = new AnchoredPopupWindow((TitleBarActivity) context, contentView, view, (int) rawX, (int) rawY);
    }

    /**
     * Shows the loading dialog on the UI thread, then runs the router delete on the single-thread
     * pool. DeleteHistoryTask reads historyList at this position from its own thread.
     */
    public void deleteHistoryItem(final int position) {
        ProcessDialog processDialog = ViewUtils.showLoadingDialog(this, "");
        processDialog.show();

        SingleThreadPool.getExecutor().execute(new DeleteHistoryTask(this, position, processDialog));
    }

    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        int bottomSpacing;

        public SpacingItemDecoration(int bottomSpacing) {
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Extra space below the last item only
            int position = parent.getChildAdapterPosition(view);
            if (position == historyList.size() - 1) {
                // Offsets are in pixels. With 5 rows, only position 4 matches size() - 1 and gets
                // the gap.
                outRect.bottom = bottomSpacing;
            }
        }
    }

}

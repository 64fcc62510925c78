/*
 * Shows a list of string options in a dialog pinned to the bottom of the screen at full width,
 * with an optional title and optional cancel and confirm buttons, and reports taps to an
 * OptionListener. The options and display settings travel in the fragment arguments. newInstance
 * stores the options, and the setters write to the arguments until the fragment is added. During
 * onCreateView, applyArguments reads those values back and applies them to the views once they are
 * found. The listener is a plain field, not an argument, so a fragment recreated by the system
 * starts with none.
 */
package com.jaltatia.cloudrouter.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * shows a list dialog on the bottom of the screen
 */
public class BottomListDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = BottomListDialogFragment.class.getSimpleName();

    private static final String ARGS_OPTIONS = "ARGS_OPTIONS";
    private static final String ARGS_BOTTOM_OPTION_VISIBLE = "ARGS_BOTTOM_OPTION_VISIBLE";
    private static final String ARGS_TITLE_VISIBLE = "ARGS_TITLE_VISIBLE";
    private static final String ARGS_CANCEL_VIEW_VISIBLE = "ARGS_CANCEL_VIEW_VISIBLE";
    private static final String ARGS_TITLE_TEXT = "ARGS_TITLE_TEXT";
    private static final String ARGS_CANCEL_VIEW_TEXT = "ARGS_CANCEL_VIEW_TEXT";
    private static final String ARGS_CONFIRM_VIEW_TEXT = "ARGS_CONFIRM_VIEW_TEXT";
    private static final String ARGS_CONFIRM_VIEW_VISIBLE = "ARGS_CONFIRM_VIEW_VISIBLE";

    private TextView tvDialogTitle;
    private TextView tvDialogCancel;
    private TextView tvDialogConfirm;

    private ListView optionList;

    private View clSelectOptionContainer;
    private View dialogCancelContainer;
    private View dialogConfirmContainer;

    private int itemLayout = R.layout.item_dialog_bottom_list;

    private List<String> options = new ArrayList<>();

    private OptionListener listener;

    /**
     * Reuses a fragment already registered under tag; in that case the options passed here are
     * ignored. The add is skipped while the activity is finishing or the fragment is already
     * added. commitAllowingStateLoss does not throw if the activity state has already been saved.
     */
    public static BottomListDialogFragment show(Activity activity, String tag, ArrayList<String> options) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        BottomListDialogFragment instance = (BottomListDialogFragment) fragmentManager.findFragmentByTag(tag);
        if (instance == null) {
            instance = newInstance(options);
        }

        if (!activity.isFinishing() && instance != null && !instance.isAdded()) {
            fragmentManager.beginTransaction().add(instance, tag).commitAllowingStateLoss();
        }
        return instance;
    }

    /**
     * The setters below add their keys to this same Bundle, so they rely on the arguments set here
     * before the fragment is added.
     */
    public static BottomListDialogFragment newInstance(ArrayList<String> options) {
        BottomListDialogFragment fragment = new BottomListDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARGS_OPTIONS, options);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each setting has a default for when its key is absent: the title, cancel button and option
     * container are shown, confirm is hidden, the title text is null, and the button texts fall
     * back to the common cancel and ok strings. This runs inside onCreateView, where isAdded is
     * already true, so each setter writes to the views rather than back to the arguments.
     */
    private void applyArguments() {
        setTitleText(getArguments().getBoolean(ARGS_TITLE_VISIBLE, true), getArguments().getString(ARGS_TITLE_TEXT));
        setCancelButton(getArguments().getBoolean(ARGS_CANCEL_VIEW_VISIBLE, true), getArguments().getString(ARGS_CANCEL_VIEW_TEXT, getString(R.string.common_cancel)));
        setConfirmButton(getArguments().getBoolean(ARGS_CONFIRM_VIEW_VISIBLE, false), getArguments().getString(ARGS_CONFIRM_VIEW_TEXT, getString(R.string.common_ok)));
        setBottomOptionVisible(getArguments().getBoolean(ARGS_BOTTOM_OPTION_VISIBLE, true));
    }

    private void initViews(View v) {
        tvDialogTitle = (TextView) v.findViewById(R.id.dialog_title);
        clSelectOptionContainer = v.findViewById(R.id.view_container_option);

        dialogCancelContainer = v.findViewById(R.id.view_dialog_cancel);
        tvDialogCancel = (TextView) v.findViewById(R.id.tv_dialog_cancel);
        tvDialogCancel.setOnClickListener(this);
        dialogConfirmContainer = v.findViewById(R.id.view_dialog_confirm);
        tvDialogConfirm = (TextView) v.findViewById(R.id.tv_dialog_confirm);
        tvDialogConfirm.setOnClickListener(this);

        // Must follow the lookups above, because the setters it calls touch the title, cancel,
        // confirm and option container views.
        applyArguments();

        optionList =(ListView)v.findViewById(R.id.dialog_listview);
        optionList.setDivider(new ColorDrawable(getResources().getColor(R.color.black_08)));

        optionList.setDividerHeight(AppUtil.dpToPx(0.5f));

        // The adapter wraps the options list read in onCreate, and each row uses itemLayout, so
        // setItemLayout only has an effect when called before the view is created.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), itemLayout, options);
        optionList.setAdapter(adapter);
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position is the index into the options list.
                    listener.onOptionSelected(position);
                }
            }
        });

    }

    public BottomListDialogFragment setItemLayout(int id){
        this.itemLayout = id;
        return this;
    }

    /**
     * Each setter either updates the live views when the fragment is added, or records the value
     * in the arguments for applyArguments to apply later. Each returns this for chaining.
     */
    public BottomListDialogFragment setBottomOptionVisible(boolean visible) {
        if (isAdded()) {
            clSelectOptionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            getArguments().putBoolean(ARGS_BOTTOM_OPTION_VISIBLE, visible);
        }

        return this;
    }


    public BottomListDialogFragment setCancelButton(boolean visible, String text) {
        if (isAdded()) {
            dialogCancelContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            tvDialogCancel.setText(text);
        } else {
            getArguments().putBoolean(ARGS_CANCEL_VIEW_VISIBLE, visible);
            getArguments().putString(ARGS_CANCEL_VIEW_TEXT, text);
        }

        return this;
    }

    /**
     * With no listener set, taps on rows and buttons do nothing.
     */
    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    public BottomListDialogFragment setConfirmButton(boolean visible, String text) {
        if (isAdded()) {
            dialogConfirmContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            tvDialogConfirm.setText(text);
        } else {
            getArguments().putBoolean(ARGS_CONFIRM_VIEW_VISIBLE, visible);
            getArguments().putString(ARGS_CONFIRM_VIEW_TEXT, text);
        }

        return this;
    }

    public BottomListDialogFragment setTitleText(boolean visible, String text) {
        if (isAdded()) {
            tvDialogTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
            tvDialogTitle.setText(text);
        } else {
            getArguments().putBoolean(ARGS_TITLE_VISIBLE, visible);
            getArguments().putString(ARGS_TITLE_TEXT, text);
        }

        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the cancel and confirm text views register this fragment as their click listener.
        // Neither case dismisses the dialog; that is left to the listener.
        switch (id) {
            case R.id.tv_dialog_cancel:
                if (listener != null) listener.onCancel();
                break;
            case R.id.tv_dialog_confirm:
                if (listener != null) listener.onConfirm();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called here, before the dialog is created, to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
        // Replaces the empty default list with the one stored by newInstance.
        options = getArguments().getStringArrayList(ARGS_OPTIONS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog gets its content, which happens
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Pins the dialog window to the bottom edge and stretches it across the full width.
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        final View view = inflater.inflate(R.layout.dialog_bottom_list, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplied after the dialog is shown so the window stays at full width and content
        // height.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //remove the default background
        getDialog().getWindow().setBackgroundDrawable(null);
    }


    /**
     * Callbacks for a tapped row, given by its index, and for the confirm and cancel buttons.
     */
    public interface OptionListener {
        void onOptionSelected(int index);

        void onConfirm();

        void onCancel();
    }

}

/*
 * Binds a list of plan rule entities to rows of the internet_time_limit layout and passes row
 * events to a single ItemActionListener. The host supplies the list with setData and the listener
 * with setItemListener. getView then fills each row's time, repeat and name text and reports every
 * bind to the listener. A touch listener stores the raw screen coordinates of each press in the
 * row's holder. A later long press can then give the listener both the view and the point where it
 * was pressed.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.RouterPlanRuleEntity;

import java.util.ArrayList;

public class RouterPlanRuleAdapter extends BaseAdapter {

    /**
     * Each callback receives the adapter position. onItemLongClick also receives the raw screen
     * coordinates of the press that started the long click, cut down to int.
     */
    public interface ItemActionListener {
        void onItemBound(int position);
        void onItemClick(int position);
        void onItemLongClick(View v, int x, int y, int position);
    }

    private Context context;
    private ArrayList<RouterPlanRuleEntity> data;
    private ItemActionListener itemListener;

    public RouterPlanRuleAdapter(Context context) { this.context = context; }

    public ArrayList<RouterPlanRuleEntity> getData() { return data; }

    public void setItemListener(ItemActionListener listener) { this.itemListener = listener; }

    /**
     * The list is kept by reference, not copied. This setter does not redraw, so the caller must
     * call notifyDataSetChanged after replacing or changing the list.
     */
    public void setData(ArrayList<RouterPlanRuleEntity> data) { this.data = data; }

    @Override
    public int getCount() {
        return (data == null) ? 0 : data.size();
    }

    @Override
    public Object getItem(int pos) { return data.get(pos); }

    @Override
    public long getItemId(int pos) { return pos; }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        final PlanRuleViewHolder holder;
        // A recycled row already carries its holder in its tag, so the child views are looked up
        // only when a row is first inflated.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.internet_time_limit, null);
            holder = new PlanRuleViewHolder();
            holder.timeText = (TextView) view.findViewById(R.id.tv_internet_time_limit_time);
            holder.repeatText = (TextView) view.findViewById(R.id.tv_internet_time_limit_repeat);
            holder.nameText = (TextView) view.findViewById(R.id.tv_internet_time_limit_name);
            view.setTag(holder);
        } else {
            holder = (PlanRuleViewHolder) view.getTag();
        }

        final RouterPlanRuleEntity entity = data.get(pos);
        if (itemListener != null) {
            itemListener.onItemBound(pos);
        }
        if (entity != null) {
            holder.timeText.setText(entity.toTime());
            holder.repeatText.setText(entity.toRepeat());
            holder.nameText.setText(entity.name);
        }
        // The listeners are set again on every bind. A recycled row must report its new position,
        // not the one captured when it was first shown.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(pos);
                }
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down event is recorded. Returning false leaves the event to the view,
                // so click and long-click detection still run on the same gesture.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.touchX = event.getRawX();
                    holder.touchY = event.getRawY();
                }
                return false;
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(v, (int)holder.touchX, (int)holder.touchY, pos);
                }
                // Returning true consumes the long press, so no click follows on release.
                return true;
            }
        });
        return view;
    }

    /**
     * touchX and touchY stay with the recycled row and are overwritten by the next press on it.
     */
    static class PlanRuleViewHolder {
        TextView timeText;        //限制时间文本
        TextView repeatText;      //限制重复文本
        TextView nameText;        //规则名称
        float touchX;
        float touchY;
    }
}

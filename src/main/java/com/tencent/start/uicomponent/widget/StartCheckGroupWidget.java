/*
 * Shows a list of text options where a tap makes the tapped option the checked one, keeping each
 * Option's checked flag and the visible row's check box in step. The widget and its OptionAdapter
 * share one list instance, mOptions, so getView reads whatever options addOptions or setOptions
 * placed there. init wires the adapter and registers the widget as its own item click listener.
 * onItemClick then reports the newly checked option to the listener given to setListener.
 */
package com.tencent.start.uicomponent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.start.uicomponent.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartCheckGroupWidget extends ListView implements AdapterView.OnItemClickListener {

    public OptionAdapter     mAdapter;
    /**
     * This is the one list the adapter reads. Assigning a new list to this field instead of
     * changing its contents would leave the adapter on the old list.
     */
    public List<Option>      mOptions  = new ArrayList<>();
    public Context           mContext;
    /**
     * Stays null until setListener is called, and every call site checks it before calling.
     */
    public StartCheckGroupListener mListener = null;
    private void init(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;
        mAdapter = new OptionAdapter(mOptions);
        setAdapter(mAdapter);
        setOnItemClickListener(this);
    }
    
    public StartCheckGroupWidget(Context context) {
        super(context);
        init(context, null, 0);
    }
    public StartCheckGroupWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }
    public StartCheckGroupWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    public void addOptions(Option option) {
        mOptions.add(option);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every option is walked; its row is updated only while attached, at child index i minus
        // the first visible position.
        int size = mOptions.size();
        int first = parent.getFirstVisiblePosition();
        // Set when the loop checks the tapped option. If it stays false, either the tapped option
        // was already checked or the loop broke before reaching it, and the block after the loop
        // checks it instead.
        boolean isOptionBoxDeal = false;
        for (int i = 0; i < size; i++) {
               View row = parent.getChildAt(i - first);
               CheckBox child = row == null ? null : (CheckBox) row.findViewById(R.id.item_check);
               boolean checked = mOptions.get(i).isCheck();
               if (i == position && !checked) {
                   if (child != null) {
                       child.setChecked(true);
                   }
                   mOptions.get(i).setCheck(true);
                   isOptionBoxDeal = true;
                   if (mListener != null) {
                       mListener.onOption(mOptions.get(i));
                   }
               } else if (i != position && checked) {
                   if (child != null) {
                       child.setChecked(false);
                   }
                   mOptions.get(i).setCheck(false);
                   // Stops at the first other checked option, so one click clears at most one
                   // earlier choice. With options 0 to 2 and 2 checked, tapping 0 checks 0 at i=0
                   // and clears 2 at i=2. With 0 checked, tapping 2 clears 0 and breaks here,
                   // which leaves checking 2 to the block below.
                   break;
               }
        }
        // Also runs when the tapped option was already checked, so the listener is told again
        // about the same option.
        if (!isOptionBoxDeal) {
            // Takes the check box from the tapped row's own view, which is attached, so no
            // first-visible offset is needed.
            CheckBox child = view.findViewById(R.id.item_check);
            child.setChecked(true);
            mOptions.get(position).setCheck(true);
            if (mListener != null) {
                mListener.onOption(mOptions.get(position));
            }
        }
    }
    
    public void setListener(StartCheckGroupListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the contents of the shared list rather than the list object, so the adapter stays
     * bound to it.
     */
    public void setOptions(Option ... options) {
        mOptions.clear();
        mOptions.addAll(Arrays.asList(options));
    }

    public interface StartCheckGroupListener {
        void onOption(Option option);
    }

    public static class Option {
        public   boolean  checked = false;

        /**
         * The widget never reads this value; callers get it back through getUserData, for example
         * from the Option passed to onOption.
         */
        public Object    userData;
        public CharSequence text;

        public Option() {
        }

        public Option(CharSequence text) {
            this.text = text;
        }

        public Option(CharSequence text, boolean check) {
            this.text = text ;
            this.checked = check;
        }
        public CharSequence getText() {
            return text;
        }
        public Object getUserData() {
            return userData;
        }
        public boolean isCheck() {
            return checked;
        }
        public void setCheck(boolean check) {
            this.checked = check;
        }
        public void setText(CharSequence text) {
            this.text = text;
        }
        public void setUserData(Object userData) {
            this.userData = userData;
        }

        public void toggle() {
            checked = !checked;
        }
    }
    
    /**
     * Non-static so that getView can use the enclosing widget's mContext for inflation.
     */
    public class OptionAdapter extends BaseAdapter {
        public List<Option> mItems = null;
        public OptionAdapter(List<Option> objects) {
            this.mItems = objects;
        }

        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int item) {
            return mItems.get(item);
        }

        public long getItemId(int id) {
            // The position itself serves as the row id.
            return id;
        }

        // binds an option to a row, reusing the row's cached holder
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Passing the list as parent gives the row its layout params, and false leaves
                // attaching the returned row to ListView.
                convertView = inflater.inflate(R.layout.layout_start_side_menu_check_item,
                                               parent, false);

                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_check);
                holder.textView = (TextView) convertView.findViewById(R.id.item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Option option = mItems.get(position);
            // Both fields are set on every bind, because a recycled row still shows the last
            // option it held.
            holder.checkBox.setChecked(option.isCheck());
            holder.textView.setText(option.getText());
            return convertView;
        }

        public final class ViewHolder {
            public CheckBox checkBox;
            public TextView textView;
        }
    }
}

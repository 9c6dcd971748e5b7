/*
 * A list adapter that shows each string of an array as one row. getCount is the array length,
 * getItem returns the string at a position, and getItemId is the position itself. Rows come from
 * item_text_translate, and a recycled row reuses its ViewHolder so findViewById is not called
 * again.
 */
package mivavo.lib.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotia.library.R;

public class PlusTranslateAdapter extends BaseAdapter {

    Context mContext;

    String[] entries;


    public PlusTranslateAdapter(Context _context, String[] lstphrase) {
        this.mContext = _context;

        // The array reference is kept as given, so later changes to the caller's array show up
        // when rows are rebound.
        this.entries = lstphrase;
    }

    public int getCount() {
        return this.entries.length;
    }

    public Object getItem(int position) {
        return this.entries[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row is inflated and tagged. A recycled convertView already carries its
        // holder.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_text_translate,
                    null);

            holder = new ViewHolder();
            holder.tvtranslate = convertView
                    .findViewById(R.id.tv_text_translate);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String entry = entries[position];
        holder.tvtranslate.setText(entry);

        return convertView;
    }

    /**
     * This caches the row's TextView between bindings.
     */
    static class ViewHolder {
        TextView tvtranslate;
    }

}

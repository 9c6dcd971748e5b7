/*
 * Backs a list of phrase rows that can be narrowed by a text filter, with per-row speak,
 * favourite, translate and open-for-practice actions. getView binds each row from the current list
 * and attaches click handlers that capture the row's position. PhraseFilter always searches the
 * full list kept from the constructor and replaces the displayed list with its matches. As a
 * result, every position handed to callbacks, the bookmark store or the practice screen indexes
 * the displayed, possibly filtered, list. Callers set posReminder and indexCurrent to choose which
 * row is highlighted, and set the search and filtering flags to choose what startSpeaking sends.
 */
package com.jalnotia.americanenglish.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.jalnotia.americanenglish.PracticePhraseActivity;
import com.jalnotia.americanenglish.R;
import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.common.DefMessage;
import com.jalnotia.americanenglish.common.Util;
import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;
import com.jalnotia.americanenglish.interfaceobject.OnClickPhrase;

import java.util.ArrayList;
import java.util.Locale;

public class PhraseAdapter extends BaseAdapter implements Filterable {
    Context mContext;
    /**
     * The list currently displayed. publishResults replaces it with each filter result, so row
     * positions always index this list and not the full one.
     */
    ArrayList<GeneralEntry> entries;
    OnClickPhrase onclickPhrase;
    /**
     * -1 means no row is highlighted, since list positions start at 0.
     */
    int posReminder = -1;
    int indexCurrent = -1;
    public Resources res;

    boolean isSearch = false;
    private boolean isFiltering = false;

    /**
     * One filter instance serves every getFilter call.
     */
    PhraseFilter phrasefilter = new PhraseFilter();
    /**
     * The full source list that every filter pass searches. Only the constructor sets it, so
     * setData changes what is shown but not what a later search looks through.
     */
    private ArrayList<GeneralEntry> lstfilter;

    public boolean isFiltering() {
        return isFiltering;
    }

    public void setFiltering(boolean isFiltering) {
        this.isFiltering = isFiltering;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public ArrayList<GeneralEntry> getEntries() {
        return entries;
    }

    /**
     * Returns the same list as getEntries: the displayed list, which is filtered after a search.
     */
    public ArrayList<GeneralEntry> getData() {
        return entries;
    }

    public void setData(ArrayList<GeneralEntry> entries) {
        this.entries = entries;
    }

    public int getPosReminder() {
        return posReminder;
    }

    public void setPosReminder(int posReminder) {
        this.posReminder = posReminder;
    }

    public void setIndexCurrent(int indexCurrent) {
        this.indexCurrent = indexCurrent;
    }

    /**
     * Both fields start as the same list object, so in-place changes to the caller's list show in
     * both until a filter publishes a new list.
     */
    public PhraseAdapter(Context context, int resource, final ArrayList<GeneralEntry> entries, OnClickPhrase onclickPhrase) {
        mContext = context;
        this.entries = entries;
        this.lstfilter = entries;
        this.onclickPhrase = onclickPhrase;
    }

    /**
     * Holds a row's child views, stored in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView tvkorean;
        TextView tvtranslate;
        ImageView img;
        ImageView img_fav;
        ImageView imgTranslate;
        ImageView imgSound;
        CircleButton icspeak;
        LinearLayout lnItemPhrase;
        LinearLayout lnStar;
        ImageView imgStar1;
        ImageView imgStar2;
        ImageView imgStar3;
        ImageView imgStar4;
        ImageView imgStar5;

    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return entries.get(position).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder viHolder;
        // A row is inflated only when the list view offers no recycled one.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_phrase, null);
            viHolder = new ViewHolder();

            viHolder.tvkorean = view
                    .findViewById(R.id.tvkorean);
            viHolder.tvtranslate = view
                    .findViewById(R.id.tvtranslate);
            // img and imgSound are bound to the same view.
            viHolder.img = view.findViewById(R.id.img_sound);
            viHolder.img_fav = view.findViewById(R.id.img_fav);
            viHolder.imgTranslate = view.findViewById(R.id.img_translate);
            viHolder.imgSound = view.findViewById(R.id.img_sound);
            viHolder.icspeak = view
                    .findViewById(R.id.ic_speak);
            viHolder.lnItemPhrase = view
                    .findViewById(R.id.ln_item_phrase);
            viHolder.lnStar = view
                    .findViewById(R.id.ln_star);
            viHolder.imgStar1 = view.findViewById(R.id.img_star1);
            viHolder.imgStar2 = view.findViewById(R.id.img_star2);
            viHolder.imgStar3 = view.findViewById(R.id.img_star3);
            viHolder.imgStar4 = view.findViewById(R.id.img_star4);
            viHolder.imgStar5 = view.findViewById(R.id.img_star5);

            view.setTag(viHolder);
        } else {
            viHolder = (ViewHolder) view.getTag();
        }
        // Every field below is set on each bind, because a recycled row still shows the previous
        // row's text, colours, stars and listeners.
        final GeneralEntry entry = entries.get(position);
        viHolder.tvkorean.setText(entry.getTitle());
        viHolder.tvtranslate.setText(entry.getTranslate());

        if (entry.isShowTranslate()) {
            viHolder.imgTranslate.setVisibility(View.VISIBLE);
        } else {
            viHolder.imgTranslate.setVisibility(View.GONE);
        }

        // posReminder is tested first, so if it equals indexCurrent the row gets the red reminder
        // colours.
        if (position == posReminder) {
            viHolder.tvkorean.setTextColor(mContext.getResources().getColor(
                    R.color.text_red_500_color));
            viHolder.icspeak.setColor(mContext.getResources().getColor(R.color.background_red_500_color));
            viHolder.imgSound.setColorFilter(0xFFFFFFFE);
        } else if (position == indexCurrent) {
            viHolder.tvkorean.setTextColor(mContext.getResources().getColor(
                    R.color.main_jalnotia));
            viHolder.icspeak.setColor(mContext.getResources().getColor(R.color.main_jalnotia));
            viHolder.imgSound.setColorFilter(0xFFFFFFFE);
        } else {
            viHolder.tvkorean.setTextColor(mContext.getResources().getColor(
                    R.color.text_grey_800_color));
            viHolder.icspeak.setColor(mContext.getResources().getColor(R.color.text_grey_200_color));
            viHolder.imgSound.setColorFilter(0xFF616161);
        }

        // A star count from 1 to 5 fills that many stars from the left. Any other value, such as
        // 0, a negative number or 6, clears all five.
        switch (entry.getStar()) {
            case 1:
                viHolder.imgStar1.setImageResource(R.drawable.ic_star_on);
                viHolder.imgStar2.setImageResource(R.drawable.ic_star_off);
                viHolder.imgStar3.setImageResource(R.drawable.ic_star_off);
                viHolder.imgStar4.setImageResource(R.drawable.ic_star_off);
                viHolder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 2:
                viHolder.imgStar1.setImageResource(R.drawable.ic_star_on);
                viHolder.imgStar2.setImageResource(R.drawable.ic_star_on);
                viHolder.imgStar3.setImageResource(R.drawable.ic_star_off);
                viHolder.imgStar4.setImageResource(R.drawable.ic_star_off);
                viHolder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 3:
                viHolder.imgStar1.setImageResource(R.drawable.ic_star_on);
                viHolder.imgStar2.setImageResource(R.drawable.ic_star_on);
                viHolder.imgStar3.setImageResource(R.drawable.ic_star_on);
                viHolder.imgStar4.setImageResource(R.drawable.ic_star_off);
                viHolder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 4:
                viHolder.imgStar1.setImageResource(R.drawable.ic_star_on);
                viHolder.imgStar2.setImageResource(R.drawable.ic_star_on);
                viHolder.imgStar3.setImageResource(R.drawable.ic_star_on);
                viHolder.imgStar4.setImageResource(R.drawable.ic_star_on);
                viHolder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 5:
                viHolder.imgStar1.setImageResource(R.drawable.ic_star_on);
                viHolder.imgStar2.setImageResource(R.drawable.ic_star_on);
                viHolder.imgStar3.setImageResource(R.drawable.ic_star_on);
                viHolder.imgStar4.setImageResource(R.drawable.ic_star_on);
                viHolder.imgStar5.setImageResource(R.drawable.ic_star_on);
                break;
            default:
                viHolder.imgStar1.setImageResource(R.drawable.ic_star_off);
                viHolder.imgStar2.setImageResource(R.drawable.ic_star_off);
                viHolder.imgStar3.setImageResource(R.drawable.ic_star_off);
                viHolder.imgStar4.setImageResource(R.drawable.ic_star_off);
                viHolder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
        }

        // Listeners are replaced on every bind so that each one captures this row's current
        // position, not the position of the row the view showed before.
        viHolder.img_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFav(viHolder.img_fav, position);
            }
        });

        viHolder.icspeak.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback may be null, in which case tapping the speak button does nothing.
                if (onclickPhrase != null) {
                    onclickPhrase.playSoundSd(position);
                }
            }
        });

        viHolder.lnItemPhrase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSpeaking(position);
            }
        });

        viHolder.imgTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the adapter's context to be an Activity.
                Util.translate((Activity) mContext, entry.getTitle(), Def.LANG_CODE_LEARNING);
            }
        });

        // Sets the favourite icon from the entry's remind flag.
        updateRemindUI(viHolder.img_fav, position);

        return view;
    }

    @Override
    public Filter getFilter() {
        return phrasefilter;
    }

    private class PhraseFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query and each candidate string are lowercased with the same default locale,
            // which makes matching case-insensitive.
            String search = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults result = new FilterResults();
            ArrayList<GeneralEntry> lstSearch = new ArrayList<>();
            // Searching the full list rather than the displayed one lets a shorter query widen the
            // results again after a longer one narrowed them.
            for (int i = 0; i < lstfilter.size(); i++) {
                String str = lstfilter.get(i).getTitle() + " " + lstfilter.get(i).getTranslate();
                // A single character matches only the first letter of the title
                if (constraint.length() == 1) {
                    str = lstfilter.get(i).getTitle().substring(0, 1);
                }
                // Example: the query "ho" matches an entry with title "Hello" and translation "How
                // are you". The query "h" only checks first letters, so it matches "Hello" but not
                // "Oh hi". An empty query has length 0, and every string contains "", so all
                // entries come back.
                if (str.toLowerCase(Locale.getDefault()).contains(search)) {
                    lstSearch.add(lstfilter.get(i));
                }
            }
            result.count = lstSearch.size();
            result.values = lstSearch;
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The new list replaces the displayed one, while lstfilter stays the full list. Any
            // position held from before this point refers to the old list.
            entries = (ArrayList<GeneralEntry>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Picks the filled or empty favourite icon from the entry's remind flag.
     */
    private void updateRemindUI(ImageView img_fav, int pos) {
        if (entries.get(pos).isRemind()) {
            img_fav.setImageResource(R.drawable.ic_favorate_on);
        } else {
            img_fav.setImageResource(R.drawable.ic_favorate_off);
        }
    }

    /**
     * Flips the entry's remind flag and writes the change to the bookmark database. Clearing the
     * flag removes the entry and setting it adds the entry. A new BookMarkDB is created on each
     * tap.
     */
    private void addFav(ImageView img_fav, int position) {
        BookMarkDB db = new BookMarkDB(mContext);

        if (entries.get(position).isRemind()) {
            entries.get(position).setRemind(false);
            db.removeRemindEntry(entries.get(position));
            Toast.makeText(mContext, R.string.delete_remind, Toast.LENGTH_LONG).show();
        } else {
            entries.get(position).setRemind(true);
            db.addBookmarkEntry(entries.get(position));
            Toast.makeText(mContext, R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
        }
        // notifyDataSetChanged redraws every row, and the direct icon update below changes the
        // tapped row at once.
        notifyDataSetChanged();

        updateRemindUI(img_fav, position);
    }

    /**
     * Opens the practice screen at the tapped row.
     */
    protected void startSpeaking(int position) {
        Intent detail = new Intent(mContext, PracticePhraseActivity.class);
        // In search mode without an active filter, only a search flag is sent. Otherwise the
        // displayed list goes through the Serializable overload of putExtra, so the position
        // matches that list.
        if (isSearch() && !isFiltering()) {
            detail.putExtra(DefMessage.EXTRA_IS_SEARCH, true);
        } else {
            detail.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, getData());
        }
        detail.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, position);
        mContext.startActivity(detail);
    }
}

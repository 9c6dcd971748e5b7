/*
 * Renders a list of GeneralEntry items as either category rows or native ad rows, chosen in
 * getView by each entry's type. Category rows are inflated fresh on every call and filled with the
 * title, translation, progress, a server icon and a star rating. They also get four click targets
 * that start practice activities or hand the tap to an optional OnClickItemCategory callback. Ad
 * rows register their asset views through ViewHolderAdmod and are then filled by
 * populateNativeAdView. Both row kinds take their theme image and title color from the same
 * position-modulo-10 cycle, so ads blend into the pattern.
 */
package com.jalnotia.americanenglish.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.jalnotia.americanenglish.HomeActivity;
import com.jalnotia.americanenglish.ListPharseActivity;
import com.jalnotia.americanenglish.ListeningTestActivity;
import com.jalnotia.americanenglish.PracticePhraseActivity;
import com.jalnotia.americanenglish.R;
import com.jalnotia.americanenglish.RecorderActivity;
import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.entry.GeneralEntry;
import com.jalnotia.americanenglish.interfaceobject.OnClickItemCategory;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
    public Resources res;
    Context mContext;
    /**
     * The list is held by reference, and setData swaps it without notifying the view, so callers
     * must call notifyDataSetChanged themselves. Click listeners look up entries.get(position)
     * only when tapped, so changing this list changes which entry an existing row opens.
     */
    ArrayList<GeneralEntry> entries = new ArrayList<>();
    /**
     * Optional; when it is null, the listening button starts ListeningTestActivity directly
     * instead of delegating.
     */
    OnClickItemCategory onClickItemCategory;
    public void setOnClickItemCategory(OnClickItemCategory onClickItemCategory) {
        this.onClickItemCategory = onClickItemCategory;
    }
    public ArrayList<GeneralEntry> getData() {
        return entries;
    }

    public void setData(ArrayList<GeneralEntry> entries) {
        this.entries = entries;
    }

    /**
     * A null list is accepted here but makes getCount throw a NullPointerException on the first
     * layout pass.
     */
    public CategoryAdapter(Context mContext, ArrayList<GeneralEntry> entries) {
        this.mContext = mContext;
        this.entries = entries;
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
        // Row ids come from the entry's own id rather than its position, so ids stay stable if
        // entries are reordered.
        return entries.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GeneralEntry entry = entries.get(position);
        // Any type other than the two named constants falls through to the default branch and is
        // drawn as a category row.
        switch (entry.getType()) {
            case GeneralEntry.CONTENT_TYPE:
                convertView = initContent(convertView, entry, position);
                break;
            case GeneralEntry.UNIFIED_NATIVE_AD_VIEW_TYPE:
                // Ad rows ignore convertView and inflate a new layout each time, so a fresh
                // ViewHolderAdmod re-registers the asset views on every call.
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.item_ad_unified, null);
                ViewHolderAdmod viewHolderAdmod = new ViewHolderAdmod(convertView);
                UnifiedNativeAd nativeAd = entry.getUnifiedNativeAd();
                UnifiedNativeAdView unifiedNativeAdView = viewHolderAdmod.getAdView();
                populateNativeAdView(nativeAd, unifiedNativeAdView);
                // The ad layout carries its own theme image, and its headline is styled by
                // position, so an ad at index 4 gets theme5 and text_title_color5 like a category
                // row would.
                ImageView imgTheme  = convertView.findViewById(R.id.imgTheme);
                setThemeCategory(position, imgTheme);
                TextView tvTitle = convertView.findViewById(R.id.ad_headline);
                setTitleColor(position, tvTitle);
                break;
            default:
                convertView = initContent(convertView, entry, position);
                break;
        }
        return convertView;
    }

    /**
     * The incoming convertView is discarded and item_category is always inflated anew. The holder
     * is stored as the tag, but this method never reads a tag back, so every call performs all the
     * lookups again.
     */
    private View initContent(View convertView, GeneralEntry entry, final int position) {
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = vi.inflate(R.layout.item_category, null);
        final ViewHolder holder = new ViewHolder();
        holder.lnCategory = convertView.findViewById(R.id.item_general);
        holder.tvtitle = convertView.findViewById(R.id.title);
        holder.tvTranslate = convertView.findViewById(R.id.tv_translate);
        holder.img = convertView.findViewById(R.id.img_category);
        holder.imgTheme = convertView.findViewById(R.id.imgTheme);
        holder.imgTest = convertView.findViewById(R.id.img_test);
        holder.numberBar = convertView.findViewById(R.id.numberbar);
        holder.cbSpeaking = convertView.findViewById(R.id.cb_speaking);
        holder.cbListening = convertView.findViewById(R.id.cb_listening);
        holder.cbRecorder = convertView.findViewById(R.id.cb_recorder);
        holder.imgStar1 = convertView.findViewById(R.id.img_star1);
        holder.imgStar2 = convertView.findViewById(R.id.img_star2);
        holder.imgStar3 = convertView.findViewById(R.id.img_star3);
        holder.imgStar4 = convertView.findViewById(R.id.img_star4);
        holder.imgStar5 = convertView.findViewById(R.id.img_star5);
        convertView.setTag(holder);
        holder.tvtitle.setText(entry.getTitle());
        holder.tvTranslate.setText(entry.getTranslate());
        // The percent goes straight into the ProgressBar, whose maximum comes from the layout
        // rather than from this code.
        holder.numberBar.setProgress(entry.getPercent());
        // The imageloader is a static field in HomeActivity; while it is null the icon keeps its
        // layout default. The file name is built from the lowercased title with spaces replaced by
        // underscores, so the title "Daily Life" requests "ic_daily_life.png" under server_url
        // plus Def.URL_IMAGE_CATEGORY.
        if (HomeActivity.imageloader != null)
            HomeActivity.imageloader.displayImage(mContext.getString(R.string.server_url) + Def.URL_IMAGE_CATEGORY + "ic_" + entry.getTitle().toLowerCase().replace(" ", "_") + ".png", holder.img);
        setThemeCategory(position, holder.imgTheme);
        setTitleColor(position, holder.tvtitle);
        // Java matches the numbered cases even though default comes first, so a star count of 3
        // lights the first three stars and dims the last two. Any value outside 1 to 5, such as 0
        // or 6, turns all five stars off.
        switch (entry.getStar()){
            default:
                holder.imgStar1.setImageResource(R.drawable.ic_star_off);
                holder.imgStar2.setImageResource(R.drawable.ic_star_off);
                holder.imgStar3.setImageResource(R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 1:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_off);
                holder.imgStar3.setImageResource(R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 2:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 3:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 4:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(R.drawable.ic_star_on);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 5:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(R.drawable.ic_star_on);
                holder.imgStar5.setImageResource(R.drawable.ic_star_on);
                break;
        }
        // Tapping the row body passes the whole entry as an extra, so GeneralEntry must be
        // Serializable or Parcelable for this putExtra call to compile. The speaking, listening
        // and recorder buttons pass only the id under "CATEGORY_ID".
        holder.lnCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ListPharseActivity.class);
                intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, entries.get(position));
                mContext.startActivity(intent);
            }
        });

        holder.cbSpeaking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PracticePhraseActivity.class);
                intent.putExtra("CATEGORY_ID", entries.get(position).getId());
                mContext.startActivity(intent);
            }
        });

        holder.cbListening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a callback is set, only the position is handed over, and the callback
                // decides what test to open; no activity is started here.
                if(onClickItemCategory!=null){
                    onClickItemCategory.onClickTest(position);
                }else {
                Intent intent = new Intent(mContext, ListeningTestActivity.class);
                intent.putExtra("CATEGORY_ID", entries.get(position).getId());
                mContext.startActivity(intent);}
            }
        });
        holder.cbRecorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecorderActivity.class);
                intent.putExtra("CATEGORY_ID", entries.get(position).getId());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }


    /**
     * The ten theme drawables cycle by position, with indices 0 to 8 mapping to theme1 through
     * theme9 and 9 reaching theme10 through default. For example, position 23 gives 3, so it shows
     * theme4.
     */
    private void setThemeCategory(int position, ImageView imgtheme) {
        switch (position % 10) {
            case 0:
                imgtheme.setImageResource(R.drawable.theme1);
                break;
            case 1:
                imgtheme.setImageResource(R.drawable.theme2);
                break;
            case 2:
                imgtheme.setImageResource(R.drawable.theme3);

                break;
            case 3:
                imgtheme.setImageResource(R.drawable.theme4);
                break;
            case 4:
                imgtheme.setImageResource(R.drawable.theme5);
                break;
            case 5:
                imgtheme.setImageResource(R.drawable.theme6);
                break;
            case 6:
                imgtheme.setImageResource(R.drawable.theme7);
                break;
            case 7:
                imgtheme.setImageResource(R.drawable.theme8);
                break;
            case 8:
                imgtheme.setImageResource(R.drawable.theme9);
                break;
            default:
                imgtheme.setImageResource(R.drawable.theme10);
                break;
        }
    }

    /**
     * This follows the same modulo-10 cycle as setThemeCategory, so a row's title color always
     * pairs with its theme image. For example, position 23 gets text_title_color4 alongside
     * theme4.
     */
    private void setTitleColor(int position, TextView tvTitle) {
        switch (position % 10) {
            case 0:
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_title_color1));
                break;
            case 1:
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_title_color2));
                break;
            case 2:
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_title_color3));
                break;
            case 3:
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_title_color4));

                break;
            case 4:
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_title_color5));
                break;
            case 5:
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_title_color6));
                break;
            case 6:
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_title_color7));
                break;
            case 7:
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_title_color8));
                break;
            case 8:
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_title_color9));
                break;
            default:
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_title_color10));
                break;
        }
    }

    /**
     * Holds the view lookups for one category row; initContent fills it and attaches it as the
     * row's tag.
     */
    static class ViewHolder {
        ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
        LinearLayout lnCategory;
        TextView tvtitle, tvTranslate;
        ImageView img, imgTheme;
        ImageView imgTest;
        ProgressBar numberBar;
        CircleButton cbSpeaking, cbListening, cbRecorder;
    }
    /**
     * Registering each asset view with the UnifiedNativeAdView lets the ads SDK know which child
     * shows which asset. The constructor is private but can still be called from the enclosing
     * adapter.
     */
    public class ViewHolderAdmod {
        private UnifiedNativeAdView adView;

        public UnifiedNativeAdView getAdView() {
            return adView;
        }

        private ViewHolderAdmod(View itemView) {
            adView = itemView.findViewById(R.id.ad_view);

            // The media view is looked up inside the ad view itself, so the R.id.ad_media child
            // must sit within R.id.ad_view.
            adView.setMediaView(adView.findViewById(R.id.ad_media));

            // Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }
    }

    /**
     * Headline, body and call-to-action are cast to TextView and set without null checks, while
     * the optional assets are shown or hidden one by one. Price and star rating use GONE, which
     * gives up their space, whereas store and advertiser use INVISIBLE, which keeps the layout
     * from shifting.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Optional assets are shown only when present.
        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
        }

        // A missing price collapses its view; a present one is made visible again before the text
        // is set.
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        // A missing store keeps its space so neighbouring views stay aligned.
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // The rating is stored as a Double and converted to float because RatingBar takes a float;
        // a rating of 4.5 shows four and a half stars.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // As with the store, a missing advertiser hides its view but keeps its space.
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This runs last, after every asset view has been filled, so the SDK binds the ad to a
        // fully populated view.
        adView.setNativeAd(nativeAd);
    }
}

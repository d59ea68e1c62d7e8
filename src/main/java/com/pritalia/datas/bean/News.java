/*
 * Models a news item and supplies data-binding adapters for its date, image and video views. Dates
 * come in as strings in the "yyyyMMdd'T'HHmmss" pattern and are parsed each time a getter is
 * called; a missing or unparsable value gives null. setDateText turns a Date into relative text:
 * "today", a count of days, or a full date. loadVideo resolves the media address through
 * WebserviceUrlBuilder before loading it in a WebView. compareTo sorts items by category.
 */
package com.pritalia.datas.bean;

import android.databinding.BindingAdapter;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.WebserviceUrlBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class News extends WSBean implements Comparable<News> {

    protected Category category;
    protected String head;
    protected String sticker;
    protected String teaser;
    protected String visual;
    protected String video;
    protected String content;
    protected List<Category> storeCategories;
    protected String storeId;
    protected String storeName;
    protected String storeGenericName;
    protected String storeLogo;
    protected boolean hotNews;
    protected String validityFrom;
    protected String validityTo;
    protected String publicationDate;
    /**
     * One formatter for each instance is shared by every date getter and by setPublicationDate, so
     * written and parsed strings use the same pattern in the default locale.
     */
    protected SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());

    public News() {
        super();
    }

    public News(String id) {
        super(id);
    }

    @BindingAdapter("date")
    public static void setDateText(TextView view, Date date) {
        String text = "";
        if (date != null) {
            long interval = System.currentTimeMillis() - date.getTime();
            // 86400000 ms is 24 hours.
            if (interval < 86400000) {// one day
                text = view.getContext().getString(R.string.timeline_details_today);
            } else if (interval < 604800000) {// one week
                // Integer division already floors: 3.5 days is 302400000 ms, 302400000 / 86400000
                // = 3, so the plural string is used. daynb is 1 to 6 here, and only 1 takes the
                // singular form.
                int daynb = (int) Math.floor(interval / 86400000);
                if (daynb > 1) {
                    text = String.format(view.getContext().getString(R.string.timeline_details_since_nb_days_plural), daynb);
                } else {
                    text = String.format(view.getContext().getString(R.string.timeline_details_since_nb_days_singular), daynb);
                }
            } else {
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                // From one week on, the text shows the day number, the full month name in the
                // default locale and the year.
                text = String.format(view.getContext().getResources().getString(R.string.timeline_details_since_date), calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + calendar.get(Calendar.YEAR));
            }
        }
        view.setText(text);
    }

    @BindingAdapter("imageUrl")
    public static void loadImage(ImageView view, String url) {
        // R.drawable.blank is passed to ImageUtils as the fallback drawable.
        ImageUtils.loadImageIntoView(view.getContext(), view, url, R.drawable.blank);
    }

    @BindingAdapter("videoUrl")
    public static void loadVideo(WebView view, String video) {
        // The bound value is a media reference that WebserviceUrlBuilder turns into a full URL.
        video = WebserviceUrlBuilder.getInstance(view.getContext()).getMediaUrl(video);
        // Clients and JavaScript are set before loadUrl so they apply to the first page load; a
        // WebViewClient keeps link navigation inside this view.
        view.setWebViewClient(new WebViewClient());
        view.setWebChromeClient(new WebChromeClient());
        view.getSettings().setJavaScriptEnabled(true);
        view.loadUrl(video);
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getSticker() {
        return sticker;
    }

    public String getTeaser() {
        return teaser;
    }

    public String getVisual() {
        return visual;
    }

    public void setVisual(String visual) {
        this.visual = visual;
    }

    public boolean isHotNews() {
        return hotNews;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreGenericName() {
        return storeGenericName;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public List<Category> getStoreCategories() {
        return storeCategories;
    }

    public Date getPublicationDate() {
        Date date = null;
        // Returns null for an empty string or a parse failure; the failure is only printed.
        if (StringUtils.isNotEmpty(publicationDate))
            try {
                date = format.parse(publicationDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        return date;
    }

    public void setPublicationDate(Date publicationDate) {
        // The date must be non-null. Milliseconds are dropped, so reading the value back returns
        // the time truncated to the second.
        this.publicationDate = format.format(publicationDate);
    }

    public Date getValidityFrom() {
        Date date = null;
        if (StringUtils.isNotEmpty(validityFrom))
            try {
                date = format.parse(validityFrom);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        return date;
    }

    public Date getValidityTo() {
        Date date = null;
        if (StringUtils.isNotEmpty(validityTo))
            try {
                date = format.parse(validityTo);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        return date;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    @Override
    public int compareTo(News another) {
        // Orders news by category only; news items with no category come after all others.
        if (category == null || another.getCategory() == null)
            return category == another.getCategory() ? 0 : category == null ? 1 : -1;
        // Both categories are non-null here; ordering is whatever Category.compareTo defines.
        return category.compareTo(another.getCategory());
    }
}

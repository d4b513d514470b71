/*
 * Shows a FAQ page whose body is text with clickable ranges that can start other activities.
 * onCreate puts up a loading view and asks HomePresenter for the text. The result arrives through
 * onClickableText, or through showEmpty, which falls back to a bundled English JSON resource
 * parsed with Gson. Both paths end in showClickableText, which cuts the text into ordered
 * clickable and plain segments, appends each one as a span and only then reveals the scroll view.
 * Tapping a clickable segment builds an Intent from its action in openAction, and scrolling
 * switches the toolbar shadow on and off.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.bean.ClickableRange;
import com.ixlalor.optvassistant.bean.ClickableText;
import com.ixlalor.optvassistant.callback.TvConfigView;
import com.ixlalor.optvassistant.callback.ViewHelper;
import com.ixlalor.optvassistant.ui.presenter.HomePresenter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OPFindDeviceFAQActivity extends BaseBarActivity implements View.OnScrollChangeListener, TvConfigView {
    private TextView contentView;
    private Toolbar toolbar;
    private ScrollView scrollView;
    /**
     * Shown instead of scrollView until the text has been rendered; setContentVisible switches
     * between the two.
     */
    private View loadingView;
    private HomePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_device_faq);
        scrollView = findViewById(R.id.scrollView);
        loadingView = findViewById(R.id.loading_view);
        presenter = new HomePresenter();
        presenter.attachView(this);
        toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
        setTitleRes(R.string.title_activity_check_tv_faq);
        contentView = findViewById(R.id.tv_text_used_for);
        // LinkMovementMethod is what lets taps on the ClickableSpans appended later reach their
        // onClick.
        contentView.setMovementMethod(new LinkMovementMethod());
        findViewById(R.id.scrollView).setOnScrollChangeListener(this);
        // The page starts in the loading state, and only showClickableText switches it to the
        // content.
        setContentVisible(false);
        presenter.loadClickableText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // canScrollVertically(-1) is true once the view has scrolled away from the top, so the
        // toolbar casts a shadow only while content sits beneath it.
        if (v.canScrollVertically(-1)) {
            toolbar.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
        } else {
            toolbar.setElevation(0);
        }
    }

    @Override
    public void showEmpty() {
        Log.d("FAQ", "failed");
        // On failure the text comes from the bundled English raw resource instead. If reading
        // throws, the page stays on the loading view, because only showClickableText reveals the
        // content.
        try (InputStream inputStream = getResources().openRawResource(R.raw.check_tv_faq_en)) {
            InputStreamReader reader = new InputStreamReader(inputStream);
            ClickableText text = new Gson().fromJson(reader, ClickableText.class);
            showClickableText(text);
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onClickableText(ClickableText text) {
        Log.d("FAQ", "success");
        showClickableText(text);
    }

    @Override
    public void onRetry() {
        // Part of TvConfigView; the work is handed to ViewHelper rather than done here.
        ViewHelper.bindView(this);
    }

    @Override
    public void showAppList(List apps) {
        ViewHelper.bindAppList(this, apps);
    }

    // Splits the text into clickable and plain segments and appends each one as a span.
    private void showClickableText(ClickableText text) {
        List<ClickableRange> list = text.getClickableRange();
        // Each range's start and end must lie within the text with start <= end, or substring
        // throws. Sorting first makes each entry's neighbour bound the plain gap after it.
        Collections.sort(text.getClickableRange(), clickableRangeComparator);
        List<ClickableRange> nList = new ArrayList<>();
        // For "Go to Settings now" with one range 6..14, the loop adds the clickable "Settings".
        // Because i == 0 it adds the head 0..6 "Go to ". Because that range is also the last, it
        // adds the tail 14..18 " now". For a middle range, the gap runs to the next range's start
        // instead.
        for (int i = 0; i < list.size(); i++) {
            ClickableRange range = list.get(i);
            nList.add(new ClickableRange(range.getStart(), range.getEnd(),
                    text.getText().substring(range.getStart(), range.getEnd()), true, range.getAction()));
            if (i == 0) {
                nList.add(new ClickableRange(0, range.getStart(),
                        text.getText().substring(0, range.getStart()), false, null));
            }
            if (i == list.size() - 1) {
                nList.add(new ClickableRange(range.getEnd(), text.getText().length(),
                        text.getText().substring(range.getEnd()), false, null));
            } else {
                ClickableRange nRange = list.get(i + 1);
                nList.add(new ClickableRange(range.getEnd(), nRange.getStart(),
                        text.getText().substring(range.getEnd(), nRange.getStart()), false, null));
            }
        }
        // The additions above come out of order, with the clickable piece ahead of its head, so
        // nList is sorted back into text order.
        Collections.sort(nList, clickableRangeComparator);
        for (ClickableRange item : nList) {
            // Drops zero-length pieces, such as the head when the first range starts at 0 or the
            // gap between touching ranges. With no ranges at all, nothing is appended and the
            // empty content is still revealed.
            if (item.getStart() < item.getEnd() && !TextUtils.isEmpty(item.getText())) {
                SpannableString spanText = new SpannableString(item.getText());
                // Every segment gets a span, even the plain ones. openAction ignores items that
                // are not clickable, and updateDrawState skips the default link styling for them,
                // so they draw as normal text.
                ClickableSpan clickableSpan = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        openAction(item);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        if (item.isClickable()) {
                            ds.setUnderlineText(true);
                            ds.setColor(getResources().getColor(R.color.colorAccent));
                        }
                    }
                };
                spanText.setSpan(clickableSpan, 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.append(spanText);
            }
        }
        setContentVisible(true);
    }

    private void setContentVisible(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * startType 1 targets an explicit package and activity and adds data only when it is
     * non-empty. startType 0 builds an implicit intent from the action string, falls back to
     * CATEGORY_DEFAULT when no category is given, and adds data whenever it is non-null. Any other
     * startType leaves the intent with no target.
     */
    private void openAction(ClickableRange item) {
        if (item.isClickable()) {
            if (item.getAction() == null) {
                return;
            }
            Intent intent = new Intent();
            if (item.getAction().getStartType() == 1) {
                intent.setClassName(item.getAction().getPackageName(), item.getAction().getActivityName());
                if (!TextUtils.isEmpty(item.getAction().getData())) {
                    intent.setData(Uri.parse(item.getAction().getData()));
                }
            } else if (item.getAction().getStartType() == 0) {
                intent.setAction(item.getAction().getAction());
                if (!TextUtils.isEmpty(item.getAction().getCategory())) {
                    intent.addCategory(item.getAction().getCategory());
                } else {
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                }
                if (item.getAction().getData() != null) {
                    intent.setData(Uri.parse(item.getAction().getData()));
                }
            }

            // Failures to start, such as no matching activity, are caught and only printed, so a
            // bad entry cannot crash the page.
            try {
                startActivity(intent);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * o1 counts as earlier when its end is at or before o2's start, and later when it ends past
     * o2's start. This orders non-overlapping segments by position, e.g. 0..6 before 6..14.
     */
    private final Comparator clickableRangeComparator = (Comparator<ClickableRange>) (o1, o2) -> {
        if (o1.getEnd() == o2.getStart()) {
            return -1;
        }
        if (o1.getEnd() >= o2.getStart()) {
            return 1;
        }
        return -1;
    };
}
